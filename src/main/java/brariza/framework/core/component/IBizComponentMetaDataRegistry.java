package brariza.framework.core.component;

/**
 * 거래ID(txId)로 업무 컴포넌트 메소드의 메타데이터를 찾아준다.
 */
public interface IBizComponentMetaDataRegistry {

	/**
	 * @throws brariza.framework.core.exception.WrongConfigurationException 거래ID가 등록되어 있지 않은 경우
	 */
	IMethodMetaData getMethodMetaData(String txId);
}
