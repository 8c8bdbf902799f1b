package brariza.framework.bat.agent.singlejvm;

/**
 * 단일 JVM 배치가 에이전트에 UDP로 보낸 이벤트 (1003: 진행상태).
 */
public class SingleJvmEvent {

	/** 이벤트 명령 (1001 ~ 1004) */
	private String command;
	private String jobExecutionId;
	private long progressTotal;
	private long progressCurrent;
	private long heapCommitted;
	private long heapUsed;

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getJobExecutionId() {
		return jobExecutionId;
	}

	public void setJobExecutionId(String jobExecutionId) {
		this.jobExecutionId = jobExecutionId;
	}

	public long getProgressTotal() {
		return progressTotal;
	}

	public void setProgressTotal(long progressTotal) {
		this.progressTotal = progressTotal;
	}

	public long getProgressCurrent() {
		return progressCurrent;
	}

	public void setProgressCurrent(long progressCurrent) {
		this.progressCurrent = progressCurrent;
	}

	public long getHeapCommitted() {
		return heapCommitted;
	}

	public void setHeapCommitted(long heapCommitted) {
		this.heapCommitted = heapCommitted;
	}

	public long getHeapUsed() {
		return heapUsed;
	}

	public void setHeapUsed(long heapUsed) {
		this.heapUsed = heapUsed;
	}
}
