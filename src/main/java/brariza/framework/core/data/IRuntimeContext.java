package brariza.framework.core.data;

import java.io.Serializable;

/**
 * 온라인 컨텍스트의 실행환경 정보
 */
public interface IRuntimeContext extends Serializable {
}
