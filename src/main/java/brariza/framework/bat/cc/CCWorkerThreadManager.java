package brariza.framework.bat.cc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.util.MSG;
import brariza.framework.bat.util.Util;

/**
 * Worker Thread Pool 관리자.<br>
 *
 */
public class CCWorkerThreadManager {
	private int maxThreadCount;
	private int minThreadCount;
	private long tuningThresholdTime;
	private int poolSize;

	private IBatchContext context;
	private Map<Integer, CCWorkerThread> workerPool = new ConcurrentHashMap<Integer, CCWorkerThread>();
	private CCWorkerThreadTuner tuner;

	/**
	 * 생성자.<br>
	 *
	 * @param minThreadCount      최소 쓰레드 수
	 * @param maxThreadCount      최대 쓰레드 수
	 * @param tuningThresholdTime 기준 응답시간
	 * @param context             배치컨텍스트
	 */
	public CCWorkerThreadManager(int minThreadCount, int maxThreadCount, long tuningThresholdTime,
			IBatchContext context) {
		this.minThreadCount = minThreadCount;
		this.maxThreadCount = maxThreadCount;
		this.tuningThresholdTime = tuningThresholdTime;
		this.context = context;
		this.tuner = new CCWorkerThreadTuner(this.minThreadCount, this.maxThreadCount, this.tuningThresholdTime,
				context.getLogger());
	}

	/**
	 * Worker Thread 생성.<br>
	 *
	 * @param dispatcher CCRunner 객체.
	 * @param seqNo      쓰레드 일련번호.
	 * @return CCWorkerThread 객체.
	 */
	@SuppressWarnings("deprecation")
	CCWorkerThread createWorkerThread(CCRunner dispatcher, int seqNo) {
		// Each worker gets its own input queue bounded at 5 entries. It is registered under seqNo
		// before it starts, so lookups by sequence can find it as soon as it runs.
		CCWorkerThread worker = new CCWorkerThread(dispatcher, seqNo, new LinkedBlockingQueue<>(5), context,
				tuner);
		workerPool.put(Integer.valueOf(seqNo), worker);
		// poolSize counts created workers, and isInputQueueEmpty walks keys 1..poolSize. Workers
		// must therefore be created with consecutive seqNo values starting at 1.
		poolSize++;
		worker.start();
		return worker;
	}

	/**
	 * 쓰레드 일련번호에 해당하는 쓰레드 객체 추출.<br>
	 *
	 * @param seqNo 쓰레드 일련번호.
	 * @return 쓰레드 객체.
	 */
	CCWorkerThread getWorkerThread(int seqNo) {
		return this.workerPool.get(Integer.valueOf(seqNo));
	}

	/**
	 * 입력 큐대기가 가장적은 쓰레드 추출.<br>
	 *
	 * @return 쓰레드 객체.
	 */
	CCWorkerThread getNextWorkerThread() {
		// Only workers 1..currentParallelCount are candidates, so tuning narrows dispatch without
		// stopping threads. This call may also trigger a tuning recalculation.
		return this.workerPool.get(this.getQueueMinimunThread(this.tuner.getCurrentParallelCount()));
	}

	/**
	 * 최대 쓰레드 수.<br>
	 *
	 * @return 최대 쓰레드 수.
	 */
	int getMaxWorkerSize() {
		return this.maxThreadCount;
	}

	/**
	 * 쓰레드 수.<br>
	 *
	 * @return 쓰레드 수.
	 */
	int getWorkerSize() {
		return this.workerPool.size();
	}

	/**
	 * 전 쓰레드 입력 큐가 비었는지 체크.<br>
	 *
	 * @return 비었으면 true.
	 */
	@SuppressWarnings("deprecation")
	boolean isInputQueueEmpty() {
		for (int i = 1; i <= this.poolSize; i++) {
			CCWorkerThread worker = this.workerPool.get(Integer.valueOf(i));

			// Dead workers are skipped, so items left in their queues do not count as pending.
			if (worker.isAlive()) {
				int qsize = worker.getInputQueue().size();

				// worker 가 죽었다면 (에러발생)
				// 큐에 쌓여있는 것은 유실된것이다.
				if (qsize > 0) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * 큐의 대기수가 가장 적은 worker thread의 sequence를 리턴한다.(1부터 시작한다.)
	 *
	 * @param threadCount 워커 쓰레드 수
	 * @return 최소 큐 대기를 가진 워커 쓰레트 인덱스
	 */
	private int getQueueMinimunThread(int threadCount) {
		// An empty queue is returned at once, and ties go to the lowest sequence. With threadCount
		// 0 this returns 0, which has no pool entry.
		int minQueueThreadSeq = 0;
		int minQueueSize = Integer.MAX_VALUE;

		for (int i = 1; i <= threadCount; i++) {
			CCWorkerThread workerThread = this.workerPool.get(Integer.valueOf(i));
			int qsize = workerThread.getInputQueue().size();

			if (qsize == 0) {
				return i;
			}

			if (minQueueSize > qsize) {
				minQueueSize = qsize;
				minQueueThreadSeq = i;
			}
		}

		return minQueueThreadSeq;
	}

	/**
	 * 쓰레드 중지.<br>
	 */
	@SuppressWarnings("deprecation")
	void stopAllThread() {
		for (CCWorkerThread worker : this.workerPool.values()) {
			try {
				context.getLogger().info(MSG.get("cc.worker.stop", worker.getName()));

				// worker stop and wait
				for (int i = 0; worker.isAlive() && i < 10; i++) {
					worker.setRunning(false);
					worker.interrupt();
					Util.sleep(500, true);
				}
			} catch (Throwable ignore) {
			}
		}
	}

	/**
	 * 쓰레드 풀의 쓰레드를 제거.<br>
	 */
	void destroy() {
		// This only drops references and does not stop threads, so stopAllThread should run first.
		workerPool.clear();
	}
}
