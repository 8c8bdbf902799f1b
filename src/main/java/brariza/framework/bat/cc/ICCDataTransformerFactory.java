package brariza.framework.bat.cc;

/**
 * CCDataTransformer 생성 반환 인터페이스
 */
public interface ICCDataTransformerFactory {
	/**
	 * Lets callers obtain an AbsCCDataTransformer without naming its concrete class.
	 */
	AbsCCDataTransformer createCCDataTransformer();
}
