package brariza.framework.bat.agent.internal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import brariza.framework.bat.IBatchContext;

/**
 * 작업 수행 스레드를 만들어 시작하고, 수행 중인 스레드를 작업실행ID로 찾아준다.
 * 스레드는 작업이 끝나면 목록에서 빠진다.
 */
public class JobRunThreadManager {

	/** jobExecutionId -> 수행 스레드 */
	private Map<String, Thread> threadMap = new ConcurrentHashMap<String, Thread>();

	/**
	 * 작업 수행 스레드("JobRun-작업실행ID")를 만들어 시작한다.
	 *
	 * @param context 작업 컨텍스트
	 * @param runnable 작업 수행 본체
	 * @return 시작된 스레드
	 */
	public Thread newThreadAndStart(IBatchContext context, final Runnable runnable) {
		final String jobExecutionId = context.getJobExecution().getJobExecutionId();
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					runnable.run();
				} finally {
					threadMap.remove(jobExecutionId);
				}
			}
		}, "JobRun-" + jobExecutionId);
		threadMap.put(jobExecutionId, thread);
		thread.start();
		return thread;
	}

	/**
	 * @return 수행 중인 스레드. 없으면 null
	 */
	public Thread getThread(String jobExecutionId) {
		return threadMap.get(jobExecutionId);
	}
}
