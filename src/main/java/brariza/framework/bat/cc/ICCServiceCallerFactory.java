package brariza.framework.bat.cc;

/**
 * cc service 호출자 생성 인터페이스
 */
public interface ICCServiceCallerFactory {
	/**
	 * Lets callers obtain an AbsCCServiceCaller without naming its concrete class.
	 */
	AbsCCServiceCaller createCCServiceCaller();
}
