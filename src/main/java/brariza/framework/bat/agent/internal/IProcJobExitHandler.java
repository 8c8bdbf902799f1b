package brariza.framework.bat.agent.internal;

import brariza.framework.bat.JobExecution;

/**
 * 배치작업 프로세스가 종료될 때의 처리를 구현하는 인터페이스
 */
public interface IProcJobExitHandler {
	
	/**
	 * 배치 작업을 수행한 프로세스 종료시 해야 하는 일을 수행
	 * @param jobexe JobExecution 배치작업
	 * @param runner ProcJobRunner 배치작업실행기
	 * @param errorMessage 넘어오는 예외메세지
	 */
	public void handleProcessExit(JobExecution jobexe, ProcJobRunner runner, String errorMessage);
	
}
