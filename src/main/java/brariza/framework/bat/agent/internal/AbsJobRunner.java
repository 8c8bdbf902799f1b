package brariza.framework.bat.agent.internal;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;

import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.JobExecution;
import brariza.framework.bat.JobLogFilenameInfo;
import brariza.framework.bat.agent.IJobRunner;
import brariza.framework.bat.agent.log.BatchRunLog;
import brariza.framework.bat.agent.log.IBatchRunLogDao;
import brariza.framework.bat.util.MSG;
import brariza.framework.bat.util.Util;

/**
 * 작업 실행기의 공통 부분.
 * <pre>
 * AgentMain(상위 컨테이너)을 보관하고, 작업실행 보드와 작업 수행 스레드 관리자를 제공하며,
 * 작업 시작/종료 시 실행 로그(IBatchRunLogDao)를 기록한다.
 * 실행 로그는 AgentMain에 batchRunLogDao가 설정되어 있고 system.id가 localhost가 아닐 때만 기록한다.
 * </pre>
 *
 * @see IJobRunner
 */
public abstract class AbsJobRunner implements IJobRunner {

	// ////////////////////////////////////////////////////////////////////
	// -필드 정의
	// ////////////////////////////////////////////////////////////////////

	protected AgentMain agentMain;

	// ////////////////////////////////////////////////////////////////////
	// -공개메소드
	// ////////////////////////////////////////////////////////////////////

	public AgentMain getAgentMain() {
		return agentMain;
	}

	public void setAgentMain(AgentMain agentMain) {
		this.agentMain = agentMain;
	}

	/**
	 * 작업 인스턴스의 로그 파일
	 */
	public File getSubLogFile(JobLogFilenameInfo logFileInfo) {
		return new File(agentMain.getLogFilename(logFileInfo.getProcDate(), logFileInfo.getJobId(), logFileInfo.getJobInstanceId()));
	}

	// ////////////////////////////////////////////////////////////////////
	// -protected/private 메소드
	// ////////////////////////////////////////////////////////////////////

	protected JobExecutionBoard getJobExecutionBoard() {
		return agentMain.getJobExecutionBoard();
	}

	protected JobRunThreadManager getJobRunThreadManager() {
		return agentMain.getJobRunThreadManager();
	}

	/**
	 * 작업 시작. 상태를 수행중(2)으로 바꾸고, 작업 로그에 시작을 기록하고, 실행 로그를 추가한다.
	 *
	 * @param context 작업 컨텍스트
	 */
	protected void logJobStart(IBatchContext context) {
		JobExecution je = context.getJobExecution();
		je.setState(2);
		Util.logInfo(context.getLogger(), MSG.get("agent.do.start.job", je.getJobExecutionId(), je.getDescription()) + " " + je.getComponentName());

		IBatchRunLogDao batchRunLogDao = agentMain.getBatchRunLogDao();
		if (batchRunLogDao == null || "localhost".equalsIgnoreCase(Util.getSystemId())) {
			return;
		}

		try {
			BatchRunLog batchRunLog = newBatchRunLog(context, true);
			batchRunLog.setLogFilename(context.getLogger().getLogDevice());

			batchRunLogDao.insertForStart(batchRunLog);
		} catch (Exception e) {
			Util.logError(context.getLogger(), "Batch Log Insert fail. JobExeId=" + je.getJobExecutionId(), e);
		}
	}

	/**
	 * 작업 종료. 작업 로그에 리턴코드를 기록하고, 실행 로그를 종료 상태로 갱신한다.
	 *
	 * @param context 작업 컨텍스트
	 */
	protected void logJobEnd(IBatchContext context) {
		JobExecution je = context.getJobExecution();
		Util.logInfo(context.getLogger(), "Job execution " + je.getJobExecutionId() + " ended. return code=" + je.getReturnCode());

		IBatchRunLogDao batchRunLogDao = agentMain.getBatchRunLogDao();
		if (batchRunLogDao == null || "localhost".equalsIgnoreCase(Util.getSystemId())) {
			return;
		}

		try {
			batchRunLogDao.updateForJobEnd(newBatchRunLog(context, false));
		} catch (Exception e) {
			Util.logError(context.getLogger(), "Fail to update batch run log. JobExeId=" + je.getJobExecutionId(), e);
		}
	}

	/**
	 * 작업실행 정보와 현재 힙 사용량으로 실행 로그를 만든다.
	 * 시작 시에는 최대/최소 사용 힙도 현재 사용 힙으로 한다.
	 */
	private BatchRunLog newBatchRunLog(IBatchContext context, boolean start) {
		BatchRunLog batchRunLog = new BatchRunLog();
		batchRunLog.copyFromJobExecution(context.getJobExecution());

		MemoryUsage heapMem = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
		batchRunLog.setHeapInit(heapMem.getInit());
		batchRunLog.setHeapMax(heapMem.getMax());
		batchRunLog.setHeapCommitted(heapMem.getCommitted());
		batchRunLog.setHeapUsed(heapMem.getUsed());
		if (start) {
			batchRunLog.setHeapUsedMax(heapMem.getUsed());
			batchRunLog.setHeapUsedMin(heapMem.getUsed());
		}
		return batchRunLog;
	}
}
