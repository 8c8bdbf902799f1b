package brariza.framework.bat.cc;

/**
 * CCDao 생성 인터페이스
 */
public interface ICCDaoFactory {
	/**
	 * Lets callers obtain an AbsCCDao without naming its concrete class.
	 */
	AbsCCDao createCCDao();
}
