package brariza.framework.core.component;

import java.util.Map;

/**
 * 업무 컴포넌트 하나의 메타데이터
 */
public interface IComponentMetaData {

	/**
	 * 거래ID(txId) → 메소드 메타데이터
	 */
	Map<String, IMethodMetaData> getMethodMetaDataMap();
}
