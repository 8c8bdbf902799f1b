/*
 * Runs each requested job execution with the runner registered for its job type, after building a
 * context for it and placing it on the shared execution board, and removes it from the board again
 * if the runner fails to start. Stop, suspend and resume find the execution on the board and pass
 * the call to the runner for its type, while state and progress queries read the board directly.
 * Setters must be called before init, because init hands this agent to every runner and starts the
 * shared output-writer thread. The start method also needs init, since the log it writes to is
 * only assigned there.
 */
package brariza.framework.bat.agent.internal;

import java.util.List;
import java.util.Map;

import brariza.framework.bat.AgentException;
import brariza.framework.bat.BatchContext;
import brariza.framework.bat.IAgentServiceTestProxy;
import brariza.framework.bat.IControllerService;
import brariza.framework.bat.JobExecution;
import brariza.framework.bat.agent.IJobRunner;
import brariza.framework.bat.agent.log.BatchLogManager;
import brariza.framework.bat.agent.log.FileLoggerFactory;
import brariza.framework.bat.agent.log.IBatchRunLogDao;
import brariza.framework.bat.base.FwkConfiguration;
import brariza.framework.bat.util.MSG;
import brariza.framework.bat.util.Util;
import brariza.framework.core.ioc.ComponentRegistry;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 배치 에이전트 본체.
 * <pre>
 * 작업유형(JobExecution.jobType)별 실행기(IJobRunner)를 가지고, 요청받은 작업실행을
 * 작업 로거와 작업 종료 콜백을 가진 BatchContext로 만들어 JobExecutionBoard에 올리고 해당 실행기로 시작한다.
 * 작업 종료는 콜백으로 컨트롤러(IControllerService)에 알린다.
 * BatchTester가 사용하는 테스트 서비스(IAgentServiceTestProxy)도 제공한다.
 * </pre>
 */
public class AgentMain implements IAgentServiceTestProxy {

	/** COMPONENT_ID */
	public static final String COMPONENT_ID = "nc.bat.agent.AgentMain";

	// ////////////////////////////////////////////////////////////////////
	// -필드 정의
	// ////////////////////////////////////////////////////////////////////

	/** 작업유형 -> 실행기 */
	private Map<String, IJobRunner> jobRunnerMap;
	/**
	 * Shared with the runners. start adds the context here before the runner begins, and
	 * ProcJobRunner reads the context back from here and removes it when the process ends.
	 */
	private JobExecutionBoard jobExecutionBoard;
	private JobRunThreadManager jobRunThreadManager;
	private FwkConfiguration fwkConfiguration;
	/**
	 * May be null when the agent runs without a controller; JobRunnerCallBack then skips
	 * forwarding.
	 */
	private IControllerService controllerService;
	private IBatchRunLogDao batchRunLogDao;
	private FileLoggerFactory fileLoggerFactory;

	/**
	 * Stays null until init runs, which is why destroy checks it before interrupting.
	 */
	private ProcJobStdoutWriter procJobStdoutWriter;
	/**
	 * Volatile so that threads polling isDestroyed see the write from destroy without any locking.
	 */
	private volatile boolean destroyed;
	private Log log;

	// ////////////////////////////////////////////////////////////////////
	// -생성자
	// ////////////////////////////////////////////////////////////////////

	/**
	 * 생성자
	 */
	public AgentMain() {
	}

	/**
	 * 초기화메소드
	 * <pre>
	 * 각 실행기에 자신을 설정하고, 프로세스 작업의 출력 기록 스레드를 시작한다.
	 * </pre>
	 */
	public void init() {
		// Assigned only here, so start and its failure logging need init to have run first.
		log = LogFactory.getLog("batch");

		// Throws NullPointerException if setJobRunnerMap was not called. Each runner gets this
		// agent so that it can reach shared parts such as the output writer.
		for (IJobRunner jobRunner : jobRunnerMap.values()) {
			jobRunner.setAgentMain(this);
		}

		procJobStdoutWriter = new ProcJobStdoutWriter(this);
		// A daemon thread, so it does not keep the JVM alive after the agent's other threads end.
		procJobStdoutWriter.setDaemon(true);
		procJobStdoutWriter.start();
	}

	/**
	 * 배치 에이전트가 종료할때 호출된다.
	 */
	public void destroy() {
		// The flag is set before the interrupt, so a thread woken by the interrupt already sees
		// isDestroyed as true.
		destroyed = true;
		if (procJobStdoutWriter != null) {
			procJobStdoutWriter.interrupt();
		}
	}

	// ////////////////////////////////////////////////////////////////////
	// -스프링 설정 프로퍼티
	// ////////////////////////////////////////////////////////////////////

	public void setJobRunnerMap(Map<String, IJobRunner> jobRunnerMap) {
		this.jobRunnerMap = jobRunnerMap;
	}

	public JobExecutionBoard getJobExecutionBoard() {
		return jobExecutionBoard;
	}

	public void setJobExecutionBoard(JobExecutionBoard jobExecutionBoard) {
		this.jobExecutionBoard = jobExecutionBoard;
	}

	public JobRunThreadManager getJobRunThreadManager() {
		return jobRunThreadManager;
	}

	public void setJobRunThreadManager(JobRunThreadManager jobRunThreadManager) {
		this.jobRunThreadManager = jobRunThreadManager;
	}

	public FwkConfiguration getFwkConfiguration() {
		return fwkConfiguration;
	}

	public void setFwkConfiguration(FwkConfiguration fwkConfiguration) {
		this.fwkConfiguration = fwkConfiguration;
	}

	public void setControllerService(IControllerService controllerService) {
		this.controllerService = controllerService;
	}

	/**
	 * 실행 로그를 기록할 DAO (없으면 실행 로그를 남기지 않는다)
	 */
	public IBatchRunLogDao getBatchRunLogDao() {
		return batchRunLogDao;
	}

	public void setBatchRunLogDao(IBatchRunLogDao batchRunLogDao) {
		this.batchRunLogDao = batchRunLogDao;
	}

	/**
	 * 작업 로그 파일 위치를 알려주는 로거 팩토리 (BatchLogManager가 쓰는 것과 같은 것)
	 */
	public void setFileLoggerFactory(FileLoggerFactory fileLoggerFactory) {
		this.fileLoggerFactory = fileLoggerFactory;
	}

	// ////////////////////////////////////////////////////////////////////
	// -공개메소드
	// ////////////////////////////////////////////////////////////////////

	public boolean isDestroyed() {
		return destroyed;
	}

	/**
	 * 작업 컨텍스트에 작업 로거(nc.bat.agent.BatchLogManager)와 작업 종료 콜백을 설정한다.
	 */
	public void setupBatchContext(BatchContext context) {
		((BatchLogManager) ComponentRegistry.lookup("nc.bat.agent.BatchLogManager")).getLogger(context);
		// The lookup line above discards its result on purpose. BatchLogManager.getLogger stores a
		// new logger in a BatchContext as a side effect. A new callback is made for each context.
		context.setJobRunnerCallBack(new JobRunnerCallBack(controllerService));
	}

	/**
	 * 작업을 시작한다.
	 *
	 * @param jobExecution 작업실행
	 */
	public void start(JobExecution jobExecution) {
		// An unknown type throws here, before anything is registered, so no cleanup is needed.
		IJobRunner jobRunner = jobRunnerMap.get(jobExecution.getJobType());
		if (jobRunner == null) {
			throw new AgentException("agent.jobtype.error", jobExecution.getJobType());
		}

		BatchContext batchContext = new BatchContext(jobExecution);
		setupBatchContext(batchContext);
		// Stamped before the execution goes on the board, so any listing of working executions
		// already shows a start time.
		jobExecution.setStartTime(System.currentTimeMillis());

		// Must come before jobRunner.start, because a runner thread may look up this context on
		// the board right away, as ProcJobRunner does when the process ends.
		jobExecutionBoard.add(batchContext);

		try {
			Util.logInfo(log, MSG.get("agent.do.start.job", jobExecution.getJobExecutionId(), jobExecution.getDescription()));

			// The context's own callback is passed, so the runner and the context report to the
			// same controller. ProcJobRunner returns here at once and does its work on a separate
			// thread.
			jobRunner.start(jobExecution, batchContext, batchContext.getJobRunnerCallBack());

		} catch (Throwable e) {
			// Any Throwable, Errors included, removes the entry again, so a failed start leaves
			// nothing on the board before the exception is wrapped and rethrown.
			jobExecutionBoard.remove(jobExecution.getJobExecutionId());

			Util.logError(log, MSG.get("agent.fail.start.job", jobExecution.getJobExecutionId()), e);
			throw new AgentException("agent.fail.start.job", e, new Object[] { jobExecution.getJobExecutionId() });
		}
	}

	public void stop(String jobExecutionId) {
		// Throws AgentException from getJobRunner if the id is not on the board or its type has no
		// runner.
		getJobRunner(jobExecutionId).stop(jobExecutionId);
	}

	public void suspend(String jobExecutionId) {
		getJobRunner(jobExecutionId).suspend(jobExecutionId);
	}

	public void resume(String jobExecutionId) {
		getJobRunner(jobExecutionId).resume(jobExecutionId);
	}

	public List<JobExecution> getWorkingJobExecutions() {
		return jobExecutionBoard.getJobExecutionList();
	}

	public int getState(String jobExecutionId) {
		JobExecution jobExecution = jobExecutionBoard.getJobExecution(jobExecutionId);
		// An id that is unknown or already removed gives 99 instead of an exception.
		return jobExecution == null ? 99 : jobExecution.getState();
	}

	public String getLogFilename(String procDate, String jobId, String jobInstanceId) {
		return fileLoggerFactory.getLogFilename(procDate, jobId, jobInstanceId);
	}

	public String getLogFileEncoding() {
		return fileLoggerFactory.getEncoding();
	}

	/**
	 * POJO 배치는 진행건수 메소드를 불러 JobExecution에 반영한 뒤 리턴한다.
	 */
	public long[] getProgressStatus(String jobExecutionId) {
		JobExecution jobExecution = jobExecutionBoard.getJobExecution(jobExecutionId);
		if (jobExecution == null) {
			return null;
		}
		// This may update the progress fields of the JobExecution, so the two values are read only
		// after the call.
		BatchInvoker.fillProgressStatusForPojo(jobExecutionBoard.getBatchContext(jobExecutionId));
		return new long[] { jobExecution.getProgressTotal(), jobExecution.getProgressCurrent() };
	}

	// ////////////////////////////////////////////////////////////////////
	// -protected/private 메소드
	// ////////////////////////////////////////////////////////////////////

	ProcJobStdoutWriter getProcJobStdoutWriter() {
		// Package-private; ProcJobRunner uses it to register and flush each process's output.
		return procJobStdoutWriter;
	}

	/**
	 * 수행 중인 작업실행의 실행기
	 */
	private IJobRunner getJobRunner(String jobExecutionId) {
		JobExecution jobExecution = jobExecutionBoard.getJobExecution(jobExecutionId);
		if (jobExecution == null) {
			throw new AgentException("agent.jobexecution.notfound", jobExecutionId);
		}
		// This is the same type lookup as in start, because the board stores executions and not
		// runners.
		IJobRunner jobRunner = jobRunnerMap.get(jobExecution.getJobType());
		if (jobRunner == null) {
			throw new AgentException("agent.jobtype.error", jobExecution.getJobType());
		}
		return jobRunner;
	}
}
