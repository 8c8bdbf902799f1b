package brariza.framework.core.data;

import java.util.Map;

/**
 * 온라인 업무 컴포넌트와 주고받는 데이터. 필드명으로 값을 담는 Map 이다.
 */
public interface IDataSet extends Map<String, Object> {
}
