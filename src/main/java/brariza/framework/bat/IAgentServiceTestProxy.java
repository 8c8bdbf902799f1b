package brariza.framework.bat;

import java.util.List;

/**
 * 에이전트의 테스트용 서비스 (BatchTester가 RMI로 호출한다).
 */
public interface IAgentServiceTestProxy {

	/**
	 * 작업을 실행한다. 작업은 별도 스레드에서 수행되고 이 메소드는 바로 리턴한다.
	 */
	void start(JobExecution jobExecution);

	void stop(String jobExecutionId);

	void suspend(String jobExecutionId);

	void resume(String jobExecutionId);

	/**
	 * 이 에이전트에서 수행 중인 작업실행 목록
	 */
	List<JobExecution> getWorkingJobExecutions();

	/**
	 * 작업실행 상태. 수행 중이 아니면(끝났거나 모르는 작업실행) 99.
	 */
	int getState(String jobExecutionId);

	/**
	 * 작업 인스턴스의 로그 파일 경로
	 */
	String getLogFilename(String procDate, String jobId, String jobInstanceId);

	/**
	 * 로그 파일 인코딩
	 */
	String getLogFileEncoding();

	/**
	 * 작업 진행상태 {전체건수, 현재건수}. 수행 중이 아니면 null.
	 */
	long[] getProgressStatus(String jobExecutionId);
}
