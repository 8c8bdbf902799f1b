package brariza.framework.bat.agent.internal;

import java.util.Map;

import brariza.framework.bat.util.Util;

import org.apache.commons.logging.Log;

/**
 * 작업 파라미터 SLEEP_SECONDS 초 동안 잠자는 테스트용 POJO 배치 (SleepJobRunner가 실행한다).
 * <pre>
 * 1초마다 진행 현재건수가 1씩 오른다 (전체건수 = SLEEP_SECONDS).
 * 일시중지 중에는 건수가 오르지 않고, 강제종료하면 인터럽트되어 실패로 끝난다.
 * </pre>
 */
public class SleepJob {

	private Map<String, String> inParameters;
	private Log log;
	private volatile boolean suspended;
	private long progressTotal;
	private long progressCurrent;

	public void setInParameters(Map<String, String> inParameters) {
		this.inParameters = inParameters;
	}

	public void setLog(Log log) {
		this.log = log;
	}

	public void execute() throws InterruptedException {
		progressTotal = Util.toLong(inParameters.get("SLEEP_SECONDS"));
		Util.logInfo(log, "SleepJob sleeps " + progressTotal + " seconds.");

		while (progressCurrent < progressTotal) {
			Thread.sleep(1000L);
			if (!suspended) {
				progressCurrent++;
			}
		}
		Util.logInfo(log, "SleepJob woke up.");
	}

	public long getProgressTotal() {
		return progressTotal;
	}

	public long getProgressCurrent() {
		return progressCurrent;
	}

	public void onSuspend() {
		suspended = true;
	}

	public void onResume() {
		suspended = false;
	}
}
