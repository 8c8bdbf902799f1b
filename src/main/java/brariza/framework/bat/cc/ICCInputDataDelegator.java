package brariza.framework.bat.cc;

/**
 * 입력 자료를 처리하는 클래스의 인터페이스
 *
 */
public interface ICCInputDataDelegator {

	/**
	 * 입력 자료를 처리한다.<br>
	 * 
	 * @param inputData 입력자료
	 */
	void processInputData(CCInputData inputData);

	/**
	 * 비동기 호출 결과로 처리 완료 여부를 확인한다.<br>
	 *
	 * @param callresult 서비스 호출 결과
	 */
	void checkIfFinishedForAsync(CCCallResult callresult);
}
