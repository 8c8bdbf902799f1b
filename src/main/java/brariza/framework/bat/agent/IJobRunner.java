package brariza.framework.bat.agent;

import java.io.File;

import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.JobExecution;
import brariza.framework.bat.JobLogFilenameInfo;
import brariza.framework.bat.agent.internal.AgentMain;

/**
 * 배치 Job 실제 실행부를 추상화 한 인터페이스.
 */
public interface IJobRunner {

	/**
	 * Returns the AgentMain given to setAgentMain when the runner was initialised. The runner
	 * treats it as its parent container, so the value only means something after that call. The
	 * interface does not define what is returned before it.
	 */
	AgentMain getAgentMain();

	/**
	 * JobRunner 가 초기화될 때 상위 컨테이너가 세팅된다.
	 * 
	 * @param agentMain
	 *            the new agent main
	 */
	void setAgentMain(AgentMain agentMain);

	/**
	 * 입력받은 JobLogFilenameInfo 로 부터 JOB 로그파일을 얻는다.
	 * 
	 * @param logFileInfo
	 *            the log file info
	 * @return the sub log file
	 */
	File getSubLogFile(JobLogFilenameInfo logFileInfo);

	/**
	 * 잡 실행시킨다. 이 메소드는 Job 이 끝나거나 중단상태가 될 때까지 블락할 수도 있고. 반환후 콜백에서 값을반환할 수도 있다.
	 * 
	 * @param jobExecution
	 *            the job execution
	 * @param batchContext
	 *            the batch context
	 * @param callback
	 *            the callback
	 */
	void start(JobExecution jobExecution, IBatchContext batchContext,
			IJobRunnerCallBack callback);

	/**
	 * job 실행을 일시 중지시킨다.
	 * 
	 * @param jobExecutionId
	 *            the job execution id
	 */
	void suspend(String jobExecutionId);

	/**
	 * job 실행을 재개한다.
	 * 
	 * @param jobExecutionId
	 *            the job execution id
	 */
	void resume(String jobExecutionId);

	/**
	 * job 실행을 중지시킨다.
	 * 
	 * @param jobExecutionId
	 *            the job execution id
	 */
	void stop(String jobExecutionId);
}
