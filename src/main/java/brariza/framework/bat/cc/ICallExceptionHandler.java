package brariza.framework.bat.cc;

import brariza.framework.bat.IBatchContext;

/**
 * cc 호출시 에러 발생시 보정 로직 구현 인터페이스<br>
 *
 */
public interface ICallExceptionHandler {

	/**
	 * 입력 자료에 대한 전면로그가 존재하는 경우 전면 출력 자료를 구한다. 전면로그가 없는 경우 null을 리턴한다.<br>
	 * 
	 * @param inputData 입력자료
	 * @param context 배치 context
	 * @return 메시지(GM) 형태로된 전면 출력 자료
	 */
	byte[] recoverOutputDataRaw( CCInputData inputData, IBatchContext context ) throws Exception;

	/**
	 * 입력 자료가 cc로 요청이 되었는지 전면로그를 통해 판단한다.<br>
	 * 
	 * @param inputData 입력자료
	 * @param context 배치 context
	 * @return 요청 true
	 */
	boolean isInputDataRequestedOk( CCInputData inputData, IBatchContext context ) throws Exception;

}
