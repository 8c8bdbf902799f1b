/*
 * Runs a batch job requested on demand. runBatch picks an IJobRunner from jobRunnerMap by the
 * -JOB_TYPE parameter and asks jobInsExeIdMaker for new instance and execution sequence numbers.
 * It then builds a JobExecution from the request parameters and passes it, with a new
 * BatchContext, to the chosen runner. The context goes on jobExecutionBoard before the runner
 * starts and comes off again if starting throws. runBatch uses every field, so the setters and
 * init have to run before it.
 */
package brariza.framework.bat.agent.internal;

import java.util.HashMap;
import java.util.Map;

import brariza.framework.bat.AgentException;
import brariza.framework.bat.BatchContext;
import brariza.framework.bat.JobExecution;
import brariza.framework.bat.agent.IJobRunner;
import brariza.framework.bat.agent.IOndemandBatchRunner;
import brariza.framework.bat.agent.idgen.IJobInsExeIdMaker;
import brariza.framework.bat.util.MSG;
import brariza.framework.bat.util.Util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 온라인에서 요구받은 배치작업 실행기
 * 
 * <pre>
 *  IJobRunner 구현체를 jobRunnerMap에 맵핑하여, 구분자("-JOB_TYPE" 파라미터)에 따라
 *  해당 구현체를 실행시킨다.
 * </pre>
 */
public class DefaultOndemandBatchRunner implements IOndemandBatchRunner {

	//////////////////////////////////////////////////////////////////////
	// -필드정의
	//////////////////////////////////////////////////////////////////////

	private Map<String, IJobRunner> jobRunnerMap;
	/**
	 * runBatch asks this for the instance sequence and then for the execution sequence, so INS_SEQ
	 * is already in the context when the execution sequence is requested; both ids are built from
	 * that same context.
	 */
	private IJobInsExeIdMaker jobInsExeIdMaker;
	/**
	 * Shared with the runners: runBatch adds the started context here and removes it again only
	 * when start throws.
	 */
	private JobExecutionBoard jobExecutionBoard;
	private Log  log;
	
	//////////////////////////////////////////////////////////////////////
	// -생성자
	//////////////////////////////////////////////////////////////////////

	/**
	 * 생성자
	  */
	public DefaultOndemandBatchRunner() {

	}

	/**
	 * 초기화메소드
	 * <pre>
	 * </pre>
	 */
	public void init() {
		// runBatch logs through the logger named "batch", so init has to run before any request.
		log = LogFactory.getLog("batch");
	}

	/**
	 * 배치 에이전트가 종료할때 호출된다.
	 * <pre>
	 * 배치 에이전트가 종료할때 호출된다.
	 * </pre>
	 */
	public void destroy() {

	}
	
	//////////////////////////////////////////////////////////////////////
	// -스프링 설정 프로퍼티
	//////////////////////////////////////////////////////////////////////

	/**
	 * @return the jobRunnerMap
	 */
	public Map<String, IJobRunner> getJobRunnerMap() {
		return jobRunnerMap;
	}

	/**
	 * @param jobRunnerMap the jobRunnerMap to set
	 */
	public void setJobRunnerMap(Map<String, IJobRunner> jobRunnerMap) {
		this.jobRunnerMap = jobRunnerMap;
	}

	/**
	 * @return the jobInsExeIdMaker
	 */
	public IJobInsExeIdMaker getJobInsExeIdMaker() {
		return jobInsExeIdMaker;
	}

	/**
	 * @param jobInsExeIdMaker the jobInsExeIdMaker to set
	 */
	public void setJobInsExeIdMaker(IJobInsExeIdMaker jobInsExeIdMaker) {
		this.jobInsExeIdMaker = jobInsExeIdMaker;
	}

	/**
	 * @return the jobExecutionBoard
	 */
	public JobExecutionBoard getJobExecutionBoard() {
		return jobExecutionBoard;
	}

	/**
	 * @param jobExecutionBoard the jobExecutionBoard to set
	 */
	public void setJobExecutionBoard(JobExecutionBoard jobExecutionBoard) {
		this.jobExecutionBoard = jobExecutionBoard;
	}

	//////////////////////////////////////////////////////////////////////
	// -공개메소드(or 내부 public) 구현메소드
	//////////////////////////////////////////////////////////////////////

	/**
	 * 배치작업을 실행하고, 실행시킨 작업의 JobExecution.jobExecutionId값을 반환한다.
	 *
	 * @param jobId 배치작업 ID
	 * @param parameters 파라미터 맵
	 * @param onlineContextObject OnlineContext 객체 (사용되지 않음)
	 * @return 생성된 JobExecutionId값
	 */
	@SuppressWarnings("unchecked")
	public String runBatch(String jobId, Map<String, String> parameters, byte[] onlineContextObject) {
		// A missing or unknown -JOB_TYPE gives a null lookup and an AgentException carrying the
		// type, thrown before any sequence number is drawn.
		String jobType = parameters.get("-JOB_TYPE");

		IJobRunner jobRunner = jobRunnerMap.get(jobType);
		if (jobRunner == null) {
			throw new AgentException("agent.jobtype.error", jobType);
		}

		Map<String, String> idMakeContext = new HashMap<String, String>();
		idMakeContext.put("JOB_ID", jobId);
		// With a blank -PROC_DATE the current date from Util is used; the JobExecution below
		// repeats the same fallback.
		idMakeContext.put("PROC_DATE", Util.nvlBlank(parameters.get("-PROC_DATE"), Util.getCurrentYYYYMMDD()));
		int insSeq = jobInsExeIdMaker.getNewJobInsSeq(idMakeContext);
		// Stored as text, e.g. 3 becomes "3", because the context map holds only strings.
		idMakeContext.put("INS_SEQ", insSeq + "");
		int exeSeq = jobInsExeIdMaker.getNewJobExeSeq(idMakeContext);
		idMakeContext.put("EXE_SEQ", exeSeq + "");

		JobExecution jobexe = new JobExecution();
		jobexe.setState(1);
		jobexe.setJobId(jobId);
		jobexe.setJobGroupId(parameters.get("-JOBGROUPID"));
		jobexe.setDescription(parameters.get("-JOB_DESC"));
		jobexe.setProcDate(Util.nvlBlank(parameters.get("-PROC_DATE"), Util.getCurrentYYYYMMDD()));
		// BASE_DATE falls back to the processing date just set, so a request with neither date
		// gets the current date for both.
		jobexe.setBaseDate(Util.nvlBlank(parameters.get("-BASE_DATE"), jobexe.getProcDate()));
		jobexe.setJobType(jobType);
		jobexe.setAgentNode(Util.getSystemId());
		// OND is the operator type for every job started through this path; -CALLER supplies the
		// operator id.
		jobexe.setOperatorType("OND");
		jobexe.setOperatorId(parameters.get("-CALLER"));
		jobexe.setComponentName(parameters.get("-COMPONENT_NAME"));
		jobexe.setLogLevel(parameters.get("-LOG_LEVEL"));
		jobexe.setStartTime(System.currentTimeMillis());
		jobexe.setInParameters(parameters);
		
		// GET_JVMID=TRUE is added only after both sequences are drawn, and both id builders
		// receive it.
		idMakeContext.put("GET_JVMID", "TRUE");
		jobexe.setJobInstanceId(jobInsExeIdMaker.makeJobInstanceId(idMakeContext));
		jobexe.setJobExecutionId(jobInsExeIdMaker.makeJobExecutionId(idMakeContext));

		//파라미터에서 -PARAM=로 시작하는 것들을 ProgramParameter로 보낸다.
		Map paramMap = jobexe.getInParameters();

		// Copies each entry whose key starts with -PARAM= into the job's in-parameter map; entries
		// with null keys are skipped.
		for (Map.Entry<String, String> entry : parameters.entrySet()) {
			if (entry.getKey() != null && entry.getKey().startsWith("-PARAM=")) {
				paramMap.put(entry.getKey(), entry.getValue());
			} 
		}
		
		// Passing the sequences as -INS_SEQ and -EXE_SEQ lets SingleJvmJobRunner forward them as
		// they are instead of deriving them from the execution id.
		paramMap.put("-INS_SEQ", insSeq + "");
		paramMap.put("-EXE_SEQ", exeSeq + "");
		
		BatchContext batchContext = new BatchContext();
		batchContext.setJobExecution(jobexe);
		// setupBatchContext runs before the add, so the board receives a context that is already
		// set up.
		jobRunner.getAgentMain().setupBatchContext(batchContext);

		jobExecutionBoard.add(batchContext);

		try {
			Util.logInfo(log, MSG.get("agent.do.start.job", jobexe.getJobExecutionId(), jobexe.getDescription()));

			// The runner reports the job's end through the context's own callback.
			jobRunner.start(jobexe, batchContext, batchContext.getJobRunnerCallBack());

		} catch (Throwable e) {
			// Any Throwable from start, Errors included, takes the job off the board, is logged
			// and is rethrown as an AgentException carrying the execution id, so the caller gets
			// no id for a job that did not start.
			jobExecutionBoard.remove(jobexe.getJobExecutionId());

			Util.logError(log, MSG.get("agent.fail.start.job", jobexe.getJobExecutionId()), e);
			throw new AgentException("agent.fail.start.job", e, new Object[] { jobexe.getJobExecutionId() });
		}
		
		return jobexe.getJobExecutionId();
	}

}
