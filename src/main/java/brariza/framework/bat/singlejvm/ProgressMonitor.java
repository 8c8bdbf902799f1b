/*
 * Reports each job's progress and the JVM heap figures to an agent channel from a background
 * thread. The enabled flag, interval, channel and job list must be set before init, which starts
 * the thread only when enabled is true. Each pass sleeps for the interval, reads the committed and
 * used heap bytes once, and sends them along with every job's progress totals.
 */
package brariza.framework.bat.singlejvm;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.util.List;

import brariza.framework.bat.JobExecution;
import brariza.framework.bat.singlejvm.channel.IAgentChannel;
import brariza.framework.bat.util.Util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 배치 작업의 진행 상황을 주기적으로 에이전트채널쪽으로 전송해주는 모니터입니다.
 */
public class ProgressMonitor implements Runnable {

	private boolean enabled;
	private long interval;
	private IAgentChannel agentChannel;
	private Thread thisThread;
	private Log log;
	private List<JobExecution> jobExecutionList;

	/**
	 * 모니터링 쓰레드를 생성하고 시작합니다.
	 */
	public void init() {
		// log is set before the thread starts because run logs through it.
		log = LogFactory.getLog("batch");
		if (enabled) {
			try {
				thisThread = new Thread(this, "ProgressMonitor");
				// A daemon thread does not keep the JVM alive once the batch threads are done.
				thisThread.setDaemon(true);
				thisThread.start();
				Util.logInfo(log, "ProgressMonitor started");
			} catch (Exception e) {
				throw Util.toRuntimeException(e);
			}
		}// fi(enabled)

	}

	public void destroy() {
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public long getInterval() {
		return interval;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public IAgentChannel getAgentChannel() {
		return agentChannel;
	}

	public void setAgentChannel(IAgentChannel agentChannel) {
		this.agentChannel = agentChannel;
	}

	public List<JobExecution> getJobExecutionList() {
		return jobExecutionList;
	}

	public void setJobExecutionList(List<JobExecution> jobExecutionList) {
		this.jobExecutionList = jobExecutionList;
	}

	/**
	 * 이 쓰레드에서 수행할 작업 내용입니다.
	 */
	public void run() {
		while (enabled) {
			try {
				Util.sleep(interval);

				// Nothing is sent while the list is unset or empty; the loop just sleeps again.
				if (jobExecutionList == null || jobExecutionList.size() == 0)
					continue;

				// Retrieve memory information.
				MemoryMXBean mem = ManagementFactory.getMemoryMXBean();
				// One heap reading per pass, so every job in a pass is sent the same memory
				// figures.
				MemoryUsage heapMem = mem.getHeapMemoryUsage();
				long heapCommitted = heapMem.getCommitted();
				long heapUsed = heapMem.getUsed();

				// send progress.
				for (JobExecution jobexe : jobExecutionList) {
					agentChannel.sendProgressAndMem(
							jobexe.getJobExecutionId(),
							jobexe.getProgressTotal(),
							jobexe.getProgressCurrent(), 
							heapCommitted, heapUsed);
				}// ~for (JobExecution jobexe : jobExecutionList)
			} catch (Throwable e) {
				// Any Throwable is logged and the loop continues, so one failed pass does not stop
				// monitoring. A send that fails skips the remaining jobs of that pass.
				Util.logError(log, "[ProgressMonitor] sendProgress fail.", e);
			}
		}// ~while(enabled)
	}

}
