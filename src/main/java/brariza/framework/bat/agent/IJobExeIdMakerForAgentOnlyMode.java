package brariza.framework.bat.agent;

/**
 * Agent Only Mode 에서 Job 실행시 사용할 JOB_EXECUTION_ID를 생성하는 용도의 클래스.
 */
public interface IJobExeIdMakerForAgentOnlyMode {

	/**
	 * Agent Only Mode 에서 Job 실행시 사용할 JOB_EXECUTION_ID를 생성하는 메소드.
	 * 
	 * 파일명에 사용할 수 없는 문자가 없도록 주의.
	 * 
	 * @param jobId
	 * @return 새 JOB_EXECUTION_ID
	 */
	String newJobExecutionIdForAgentOnlyMode(String jobId);
}
