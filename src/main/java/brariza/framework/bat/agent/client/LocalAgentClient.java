package brariza.framework.bat.agent.client;

import brariza.framework.bat.JobExecution;
import brariza.framework.bat.agent.internal.AgentMain;

/**
 * 같은 JVM의 에이전트(AgentMain)에 작업 실행을 요청하는 클라이언트 (MockScheduler가 사용한다).
 */
public class LocalAgentClient implements IAgentClient {

	private AgentMain agentMain;

	public void setAgentMain(AgentMain agentMain) {
		this.agentMain = agentMain;
	}

	public void start(JobExecution jobExecution) {
		agentMain.start(jobExecution);
	}
}
