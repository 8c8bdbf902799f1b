package brariza.framework.bat.cc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import brariza.framework.bat.util.Util;

import org.apache.commons.logging.Log;

/**
 * 평균 응답시간에 따라 병렬 쓰레드 수를 조정한다.<br>
 */
public class CCWorkerThreadTuner {

	private long thresholdTime;
	private int minThreadCount;
	private int maxThreadCount;
	private int currentParallelCount;
	private AtomicInteger callCounter = new AtomicInteger();
	private boolean valid = true; // 유효성.

	private Log log;

	private ConcurrentHashMap<CCWorkerThread, List<Long>> callTimeBuffer = new ConcurrentHashMap<CCWorkerThread, List<Long>>();

	/**
	 * 생성자.<br>
	 *
	 * @param minThreadCount 최소 쓰레드 수
	 * @param maxThreadCount 최대 쓰레드 수
	 * @param thresholdTime  기준 응답시간
	 * @param log            로그 객체
	 */
	public CCWorkerThreadTuner(int minThreadCount, int maxThreadCount, long thresholdTime, Log log) {
		this.minThreadCount = minThreadCount;
		this.maxThreadCount = maxThreadCount;
		this.thresholdTime = thresholdTime;
		this.log = log;

		// Tuning starts at full parallelism. A disabled tuner stays there, because pushCallTime
		// returns early and the counter never passes 10.
		this.currentParallelCount = maxThreadCount;

		if (minThreadCount > maxThreadCount) {
			Util.logInfo(log, "[Thread tuner] CC_CALL_THREAD_MIN > CC_CALL_THREAD_MAX. disabled.");
			this.valid = false;
		}

		if (thresholdTime == 0) {
			Util.logInfo(log, "[Thread tuner] CC_THREAD_TUNE_THRESHOLD = 0. disabled.");
			this.valid = false;
		}

		if (minThreadCount == maxThreadCount) {
			Util.logInfo(log, "[Thread tuner] CC_CALL_THREAD_MIN = CC_CALL_THREAD_MAX. disabled.");
			this.valid = false;
		}

	}

	/**
	 * 해당 쓰레드가 가진 응답시간 보관 리스트에 응답시간 데이터 삽입.<br>
	 *
	 * @param thread   워커 쓰레드
	 * @param calltime 응답시간
	 */
	synchronized void pushCallTime(CCWorkerThread thread, long calltime) {

		if (!this.valid) {
			return;
		}

		callCounter.incrementAndGet();

		// There is one sample list per worker thread.
		List<Long> callTimeList = this.callTimeBuffer.get(thread);
		if (callTimeList == null) {
			callTimeList = new ArrayList<Long>(10);
			this.callTimeBuffer.put(thread, callTimeList);
		}

		callTimeList.add(calltime);
	}

	/**
	 * 현재 병렬 수 확인.<br>
	 * 
	 * @return 병렬 수
	 */
	public int getCurrentParallelCount() {

		// Recalculation runs only after more than 10 recorded calls, then the counter restarts.
		if (callCounter.get() > 10) {
			this.computeOptimalThreadCount();
			callCounter.set(0);
		}

		return this.currentParallelCount;
	}

	/**
	 * 최적 thread 개수 산출.<br>
	 */
	private synchronized void computeOptimalThreadCount() {

		// The buffer is swapped for a fresh map. Workers push under the same lock, so no sample is
		// added or lost while the old ones are averaged.
		Map<CCWorkerThread, List<Long>> callTimeBufferTmp = callTimeBuffer;
		callTimeBuffer = new ConcurrentHashMap<CCWorkerThread, List<Long>>();

		long max = Long.MIN_VALUE;
		long min = Long.MAX_VALUE;
		long sum = 0;
		int count = 0;

		for (List<Long> callTimeList : callTimeBufferTmp.values()) {

			for (Long callTime : callTimeList) {
				count++;
				sum += callTime;
				max = Math.max(max, callTime);
				min = Math.min(min, callTime);
			}
		}

		if (count == 0) {
			return;
		}

		// 최대/최소값을 제거
		if (count > 2) {
			sum -= (max + min);
			count -= 2;
		}

		long avg = sum / count;

		if (log.isDebugEnabled()) {
			log.debug("[Thread tuning] 평균 응답 시간 : " + avg);
		}

		int currentThreadCountTemp = this.currentParallelCount;

		// Parallelism moves one step at a time: down to minThreadCount when slower than the
		// threshold, up to maxThreadCount when faster than 80% of it. With threshold 1000, avg 850
		// changes nothing and avg 700 adds one.
		if (avg > this.thresholdTime) {
			this.currentParallelCount = Math.max(minThreadCount, --currentParallelCount);

			if (this.currentParallelCount != currentThreadCountTemp) {
				log.info("[Thread tuning] 평균 응답 시간 : " + avg + " ms. 병렬 감소 : " + currentThreadCountTemp + " -> "
						+ this.currentParallelCount);
			}

		} else if (avg < this.thresholdTime * 0.8) {
			this.currentParallelCount = Math.min(maxThreadCount, ++currentParallelCount);

			if (this.currentParallelCount != currentThreadCountTemp) {
				log.info("[Thread tuning] 평균 응답 시간 : " + avg + " ms. 병렬 증가 : " + currentThreadCountTemp + " -> "
						+ this.currentParallelCount);
			}
		}

		callTimeBufferTmp.clear();
	}

}
