package brariza.framework.bat.agent.client;

import brariza.framework.bat.JobExecution;

/**
 * 컨트롤러가 에이전트에 작업 실행을 요청할 때 쓰는 클라이언트 인터페이스.
 */
public interface IAgentClient {

	/**
	 * 에이전트에서 작업을 시작한다.
	 *
	 * @param jobExecution 작업실행
	 */
	void start(JobExecution jobExecution);
}
