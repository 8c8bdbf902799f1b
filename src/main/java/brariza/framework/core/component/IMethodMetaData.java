package brariza.framework.core.component;

/**
 * 업무 컴포넌트 메소드(거래) 하나의 메타데이터. 입력과 출력 전문의 필드 구성을 가진다.
 */
public interface IMethodMetaData {

	IIoMetaData getInputIoMetaData();

	IIoMetaData getOutputIoMetaData();
}
