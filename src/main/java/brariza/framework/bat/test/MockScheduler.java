/*
 * Stands in for the batch controller during tests by launching on-demand jobs through an agent
 * client and tracking their executions in memory. invokeOnDemandJob builds an instance id from the
 * job id, today's date and an in-memory counter, and an execution id from a counter file on disk.
 * It fills a JobExecution with the merged parameters, stores it in jobExecutionMap and passes it
 * to the agent client. The agent reports completion through callBackJobEnd, which replaces the
 * stored execution so the state, return code and return value queries see the finished run. init
 * must run before any launch, because it creates the sequence map and the ParameterManager; every
 * interface method outside this flow throws RuntimeException.
 */
package brariza.framework.bat.test;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import brariza.framework.bat.AdminAuth;
import brariza.framework.bat.BatchRuntimeException;
import brariza.framework.bat.IControllerService;
import brariza.framework.bat.JobDefinition;
import brariza.framework.bat.JobDefinitionStg;
import brariza.framework.bat.JobExecution;
import brariza.framework.bat.JobInstance;
import brariza.framework.bat.JobLogFileLocation;
import brariza.framework.bat.ParallelGroup;
import brariza.framework.bat.agent.client.IAgentClient;
import brariza.framework.bat.controller.IJobEndPostProcessor;
import brariza.framework.bat.controller.internal.ParameterManager;
import brariza.framework.bat.util.ByteArray;
import brariza.framework.bat.util.Util;

/**
 * 테스트 런스탠드에서 사용할 MockObject.  
 */
public class MockScheduler implements IControllerService {
	/**
	 * Created in init and used by invokeOnDemandJob to finish the job parameters from system
	 * properties and environment variables.
	 */
	private ParameterManager parameterManager;
	private IAgentClient agentClient;
	/**
	 * Merged into every launch after the caller's parameters, so on a name clash the global value
	 * wins.
	 */
	private Map<String, String> globalParameters;
	private IJobEndPostProcessor jobEndPostProcessor;
	private IComponentNameMapperForOnDemand componentNameMapperForOnDemand;
	/**
	 * "SPLIT", compared ignoring case, records the operator type and the plain caller id; any
	 * other value records the caller id with an "OD:" prefix and sets no operator type.
	 */
	private String operatorIdLogic = "SPLIT";

	/**
	 * Keyed by execution id. Launches and agent callbacks both write it, and this class never
	 * removes an entry.
	 */
	private Map<String, JobExecution> jobExecutionMap;
	/**
	 * Holds one counter per jobId+procDate string. It is only touched inside the synchronized
	 * makeNewJobInsId and stays null until init runs.
	 */
	private Map<String, AtomicInteger> jobInsSeqMap;

	public MockScheduler() {
		jobExecutionMap = new ConcurrentHashMap<String, JobExecution>();
	}

	public void init() {
		// In insertion order, at most 100 keys are kept. Adding a 101st key drops the oldest
		// counter, so if that job and date pair comes back, its numbering restarts at 0001.
		jobInsSeqMap = new LinkedHashMap<String, AtomicInteger>() {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<String, AtomicInteger> eldest) {
				return size() > 100;
			}
		};
		parameterManager = new ParameterManager();

		// setup ComponentNameMapperForOnDemand
		if (componentNameMapperForOnDemand == null) {
			// The default applies only when no mapper was injected, so a setter call made before
			// init takes precedence.
			componentNameMapperForOnDemand = new DefaultComponentNameMapperForOnDemand();
		}
		System.out.println("■ MockScheduler initialized at [" + System.getProperty("system.id") + "]");
		System.out.println(" >> GlobalParam:" + globalParameters);
		System.out.println(" >> jobEndPostProcessor:" + jobEndPostProcessor);
		System.out.println(" >> componentNameMapperForOnDemand:" + componentNameMapperForOnDemand);
		System.out.println(" >> operatorIdLogic:" + operatorIdLogic);
	}
	
	public void destroy() {
	}

	public IAgentClient getAgentClient() {
		return agentClient;
	}

	public void setAgentClient(IAgentClient agent) {
		this.agentClient = agent;
	}
	

	public void setGlobalParameters(Map<String, String> globalParameters) {
		this.globalParameters = globalParameters;
	}
	

	public IJobEndPostProcessor getJobEndPostProcessor() {
		return jobEndPostProcessor;
	}
	public void setJobEndPostProcessor(IJobEndPostProcessor jobEndPostProcessor) {
		this.jobEndPostProcessor = jobEndPostProcessor;
	}

	public IComponentNameMapperForOnDemand getComponentNameMapperForOnDemand() {
		return componentNameMapperForOnDemand;
	}

	public void setComponentNameMapperForOnDemand(IComponentNameMapperForOnDemand componentNameMapperForOnDemand) {
		this.componentNameMapperForOnDemand = componentNameMapperForOnDemand;
	}

	public String getOperatorIdLogic() {
		return operatorIdLogic;
	}

	public void setOperatorIdLogic(String operatorIdLogic) {
		this.operatorIdLogic = operatorIdLogic;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////
	// IControllerService Impl
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////
	public boolean isAlive() {
		// The mock reports itself as running at all times, with no check behind it.
		return true;
	}

	public String getSystemId() {
		return Util.getSystemId();
	}

	public boolean callBackJobEnd(JobExecution jobexe) {
		// The put replaces the execution stored at launch with the one the agent reports, so later
		// queries by this id return the final state and return code.
		jobExecutionMap.put(jobexe.getJobExecutionId(), jobexe);

		System.out.println("■ Job End [" + jobexe + "], return Code=" + jobexe.getReturnCode() + ", return value=" + jobexe.getReturnValues());

		// do post process
		try {
			// Failures in the post processor, including Errors, are printed and swallowed, so the
			// callback still returns true to the agent.
			if (jobEndPostProcessor != null) {
				jobEndPostProcessor.doPostProcess(jobexe);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return true;

	}

	/**
	 * The suspend and resume callbacks store nothing, so state queries keep returning whatever
	 * execution was last put for that id.
	 */
	public boolean callBackJobSuspend(JobExecution je) {
		return true;
	}

	public boolean callBackJobResume(JobExecution je) {
		return true;
	}

	// jobInsId + 6자리 일련번호. 일련번호는 disk상의 해당잡인스턴스아이디.eid 파일에 유지한다.
	// disk상에 일련번호가 깨지면(여기서 해당잡아이디.eid 파일) jobExecutionId가 중복될것이므로 주의..
	private String makeNewJobExeId(String jobInsId) {
		// Reads the counter from the file, adds one and writes it back. Example: a file holding 41
		// is rewritten as 42 and the id becomes jobInsId + "000042". With no file, the parent
		// directories are created and the counter starts at 1, giving "000001".
		int eidBase = 0;
		// If BRARIZA_HOME is not set, string concatenation gives a path starting with
		// "null/batch/test/".
		File f = new File(System.getProperty("BRARIZA_HOME") + "/batch/test/" + jobInsId + ".eid");
		if (f.exists()) {
			BufferedReader in = null;
			try {
				in = new BufferedReader(new FileReader(f));
				String line = in.readLine();
				// An empty file makes readLine return null, and an unparsable line makes parseInt
				// throw. Both cases are caught and the counter falls back to 0, so the next id
				// ends in 000001.
				eidBase = Integer.parseInt(line);
			} catch (Exception e) {
				try {
					in.close();
				} catch (Exception ign) {
				}
				eidBase = 0;
			} catch (Throwable e) {
				// Throwables that are not Exceptions close the reader and are rethrown instead of
				// resetting the counter.
				try {
					in.close();
				} catch (Exception ign) {
				}
				throw e;
			}
			try {
				in.close();
			} catch (Exception ign) {
			}
		} else {
			// Creating the directory lets the PrintWriter below create the counter file on this
			// first use.
			f.getParentFile().mkdirs();
		}
		eidBase++;
		PrintWriter out = null;
		try {
			// PrintWriter truncates the file and writes only the new value. Write errors are
			// ignored, so the id is still built from the counter held in memory.
			out = new PrintWriter(f);
			out.println(eidBase + "");

		} catch (Exception e) {
		} finally {
			try {
				out.close();
			} catch (Exception ign) {
			}
		}

		// The pattern pads to six digits: 7 formats as 000007. Values above 999999 print all their
		// digits, which lengthens the id.
		DecimalFormat df = new DecimalFormat("000000");
		return jobInsId + df.format(eidBase);
	}

	/**
	 * Synchronized so that two launches for the same job and date cannot read the same counter
	 * value. The result is jobId + procDate + the sequence padded to four digits: 7 gives "0007",
	 * 42 gives "0042", and 12345 stays "12345".
	 */
	private synchronized String makeNewJobInsId(String jobId, String procDate) {
		// The key is a plain concatenation, so two different job and date pairs that join to the
		// same string share one counter.
		AtomicInteger lastseq = jobInsSeqMap.get(jobId + procDate);
		if (lastseq == null) {
			lastseq = new AtomicInteger();
			jobInsSeqMap.put(jobId + procDate, lastseq);

		}
		// A fresh counter starts at 0, so the first call for a key yields 1.
		int seq = lastseq.incrementAndGet();
		if (seq < 10)
			return jobId + procDate + "000" + seq;
		if (seq < 100)
			return jobId + procDate + "00" + seq;
		if (seq < 1000)
			return jobId + procDate + "0" + seq;
		return jobId + procDate + "" + seq;
	}

	public String invokeOnDemandJob(String jobId, Map<String, String> inParam, String callerId, String callerIp) {
		// Same launch with no online transaction context attached.
		return invokeOnDemandJob(jobId, inParam, callerId, callerIp, null);
	}

	public String invokeOnDemandJob(String jobId, Map<String, String> inParam, String callerId, String callerIp, byte[] onlineCtx) {
		// Today's date in the JVM's default time zone feeds the instance id and baseDate, whatever
		// PROC_DATE the caller passes.
		String yyyymmdd = new SimpleDateFormat("yyyyMMdd").format(new Date());
		String jobInsId = makeNewJobInsId(jobId, yyyymmdd);
		String jobExeId = makeNewJobExeId(jobInsId);

		// get procDate, baseDate
		String jobType = jobId.startsWith("C") ? "CENTERCUT" : jobId.startsWith("E") ? "PROC"
				: "EJB";
		// The mapper receives the caller's original map, which may be null, not the merged copy
		// built below.
		String className = componentNameMapperForOnDemand.getComponentName(jobId, inParam);
		// Only procDate reads PROC_DATE. The instance id above always carries today's date, so a
		// run for an earlier PROC_DATE still gets today in its id.
		String procDate = Util.nvl(inParam == null ? null : inParam.get("PROC_DATE"), yyyymmdd);
		String baseDate = yyyymmdd;

		// setup parameters
		Map<String, String> inParameters = inParam == null ? new HashMap<String, String>() : new HashMap<String, String>(inParam);

		// The copy above leaves the caller's map unchanged. Because putAll runs after the copy, a
		// global parameter overrides a caller parameter of the same name.
		inParameters.putAll(globalParameters);

		// create JobExecution
		JobExecution je = new JobExecution();
		try {
			je.setJobId(jobId);
			je.setJobInstanceId(jobInsId);
			je.setJobExecutionId(jobExeId);
			// getLocalHost can throw UnknownHostException, which the catch below wraps like any
			// other setup failure.
			je.setAgentNode(InetAddress.getLocalHost().getHostName());
			je.setComponentName(className);
			// jobType was chosen from the first letter of jobId: "C" gives CENTERCUT, "E" gives
			// PROC, and any other start, lowercase included, gives EJB.
			je.setJobType(jobType);
			je.setProcDate(procDate);
			je.setBaseDate(baseDate);

			// operatorId, 약속된 형태를 유지해준다.
			if ("SPLIT".equalsIgnoreCase(operatorIdLogic)) {
				// Example: with callerId "u1", SPLIT yields operator type OND and operator id
				// "u1"; any other logic yields operator id "OD:u1".
				je.setOperatorType("OND");
				je.setOperatorId(callerId);
			} else {
				je.setOperatorId("OD:" + callerId);
			}
			je.setOperatorIp(callerIp);

			// 온라인트랜잭션옵션 데이터 설정.
			je.setOptionalData(onlineCtx);

			je.setOnDemand(true);
			je.setInParameters(inParameters);

			// parameter 최종 설정
			parameterManager.setupJobParameter(je, System.getProperties(), System.getenv());

			// Storing before start matters. If the agent ends the job quickly, callBackJobEnd's
			// put lands after this one and is not overwritten by the launch-time object.
			jobExecutionMap.put(je.getJobExecutionId(), je);

			agentClient.start(je);

		} catch (Exception e) {
			// Any Exception from setup, parameter handling or start is wrapped with code B0000999.
			// If start fails, the entry stored above remains in the map.
			throw new BatchRuntimeException("B0000999", e);
		}

		return je.getJobExecutionId();
	}

	public int getJobExecutionState(String jobExecutionId) {
		// 99 is returned for an id this mock never stored; otherwise the stored execution's own
		// state is returned.
		JobExecution je = jobExecutionMap.get(jobExecutionId);
		if (je == null)
			return 99;
		else
			return je.getState();
	}

	public int getJobExecutionReturnCode(String jobExecutionId) {
		try {
			// An unknown id makes get return null, and the resulting exception is caught, so the
			// caller sees Integer.MIN_VALUE instead of an error.
			return jobExecutionMap.get(jobExecutionId).getReturnCode();
		} catch (Exception e) {
			return Integer.MIN_VALUE;
		}
	}

	public Properties getJobExecutionReturnValues(String jobExecutionId) {
		try {
			// The same pattern as above: an unknown id, or any exception while reading, yields
			// null.
			return jobExecutionMap.get(jobExecutionId).getReturnValues();
		} catch (Exception e) {
			return null;
		}
	}

	public Collection<JobExecution> getRunningJobExecutions() {
		// From here to the end of the class, every interface method throws RuntimeException("Not
		// implemented"). Tests can only use the on-demand launch, the callbacks and the three
		// execution queries above.
		throw new RuntimeException("Not implemented");
	}

	public List<JobDefinition> getJobDefinitionList(String queryCondition, boolean deep) {
		throw new RuntimeException("Not implemented");
	}

	public List<JobDefinition> getJobDefinitionList(Map queryParamMap, boolean deep) {
		throw new RuntimeException("Not implemented");
	}

	public JobDefinition getJobDefinition(String jobId) {
		throw new RuntimeException("Not implemented");
	}

	public boolean existJobDefinition(String jobId) {
		throw new RuntimeException("Not implemented");
	}

	public List<JobInstance> getJobInstanceList(String queryCondition, String orderBy, boolean deep) {
		throw new RuntimeException("Not implemented");
	}

	public List<JobInstance> getJobInstanceList(Map queryParamMap, boolean deep) {
		throw new RuntimeException("Not implemented");
	}

	public JobInstance getJobInstance(String jobInstanceId) {
		throw new RuntimeException("Not implemented");
	}

	public JobInstance getJobInstanceSimple(String jobInstanceId) {
		throw new RuntimeException("Not implemented");
	}

	public boolean existJobInstance(String jobInstanceId) {
		throw new RuntimeException("Not implemented");
	}

	public List<JobExecution> getJobExecutionListByJobInstanceId(String jobInstanceId, boolean deep) {
		throw new RuntimeException("Not implemented");
	}

	public JobExecution getJobExecutionDeep(String jobExecutionId) {
		throw new RuntimeException("Not implemented");
	}

	public JobLogFileLocation getJobLogFileLocation(String jobInstanceId) {
		throw new RuntimeException("Not implemented");
	}

	public JobLogFileLocation getSubJobLogFileLocation(String jobInstanceId) {
		throw new RuntimeException("Not implemented");
	}

	public ByteArray readLogFile(String jobInstanceId, JobLogFileLocation location, int offset, int length) {
		throw new RuntimeException("Not implemented");
	}

	public ByteArray readAgentFile(String agentId, String filename, int offset, int length) {
		throw new RuntimeException("Not implemented");
	}

	public List getJobListWillBeActivated(String procDate) {
		throw new RuntimeException("Not implemented");
	}

	public List getDayListWillBeActivated(String jobId, String yyyymm) {
		throw new RuntimeException("Not implemented");
	}

	public String activateJob(String jobId, String procDate, AdminAuth auth) {
		throw new RuntimeException("Not implemented");
	}

	public String activateAndLockJob(String jobId, String procDate, AdminAuth auth) {
		throw new RuntimeException("Not implemented");
	}

	public boolean lockJob(String jobInstanceId, AdminAuth auth) {
		throw new RuntimeException("Not implemented");
	}

	public boolean unlockJob(String jobInstanceId, AdminAuth auth) {
		throw new RuntimeException("Not implemented");
	}

	public String forceRunJob(String jobInstanceId, AdminAuth auth) {
		throw new RuntimeException("Not implemented");
	}

	public void reRunJob(String jobInstanceId, AdminAuth auth) {
		throw new RuntimeException("Not implemented");
	}

	public void stopJob(String jobInstanceId, AdminAuth auth) {
		throw new RuntimeException("Not implemented");
	}

	public void resumeJob(String jobInstanceId, AdminAuth auth) {
		throw new RuntimeException("Not implemented");
	}

	public void suspendJob(String jobInstanceId, AdminAuth auth) {
		throw new RuntimeException("Not implemented");
	}

	public void confirmJob(String jobInstanceId, AdminAuth auth) {
		throw new RuntimeException("Not implemented");
	}

	public JobInstance modifyJobInstance(JobInstance jobInstance, AdminAuth auth) {
		throw new RuntimeException("Not implemented");
	}

	public int addJobDefinition(JobDefinition jobdef, AdminAuth auth) {
		throw new RuntimeException("Not implemented");
	}

	public JobDefinition modifyJobDefinition(JobDefinition jobdef, AdminAuth auth) {
		throw new RuntimeException("Not implemented");
	}

	public boolean deleteJobDefinition(String jobDefId, AdminAuth auth) {
		throw new RuntimeException("Not implemented");
	}

	public boolean deleteJobDefinitionStg(String reqNo, AdminAuth auth) {
		throw new RuntimeException("Not implemented");
	}

	public void shutdown(String id, String password, String ip) {
		throw new RuntimeException("Not implemented");
	}

	public void forceEndOk(String jobInstanceId, AdminAuth auth) {
		throw new RuntimeException("Not implemented");
	}

	public Map getCalendarList() {
		throw new RuntimeException("Not implemented");
	}

	public List getCalendarDayList(String calendarId) {
		throw new RuntimeException("Not implemented");
	}

	public void reloadCalendar() {
		throw new RuntimeException("Not implemented");
	}

	public String addJobDefinitionStg(JobDefinitionStg jobdef, AdminAuth auth) {
		throw new RuntimeException("Not implemented");
	}

	public List<JobDefinitionStg> getJobDefinitionStgList(String queryCondition, boolean deep) {
		throw new RuntimeException("Not implemented");
	}

	public JobDefinitionStg getJobDefinitionStg(String reqNo, String jobId) {
		throw new RuntimeException("Not implemented");
	}

	public void approveJobDefinitionStgToJobDefinition(String reqNo, String jobId, String reqARReason, AdminAuth auth) {
		throw new RuntimeException("Not implemented");
	}

	public void rejectJobDefinitionStgToJobDefinition(String reqNo, String jobId, String reqARReason, AdminAuth auth) {
		throw new RuntimeException("Not implemented");
	}

	public List validateJobDefinition(JobDefinition jobdef) {
		throw new RuntimeException("Not implemented");
	}

	public boolean changeJobDefinitionLogLevel(String jobId, String loglevel, AdminAuth auth) {
		throw new RuntimeException("Not implemented");
	}

	public boolean changeJobInstanceLogLevel(String jobInstanceId, String loglevel, AdminAuth auth) {
		throw new RuntimeException("Not implemented");
	}

	public List<String> getTimePlanForExactRepeat(JobDefinition jobdef) {
		throw new RuntimeException("Not implemented");
	}

	public List<String> getTimePlanForExactRepeat(JobInstance jobins) {
		throw new RuntimeException("Not implemented");
	}

	public Map getBaseDateMonthlyMap(String jobId, String yyyymm) {
		throw new RuntimeException("Not implemented");
	}

	public JobInstance modifyJobInstanceParameters(String jobInstanceId, Map newParams, AdminAuth auth) {
		throw new RuntimeException("Not implemented");
	}

	public void reloadGlobalParameters(AdminAuth auth) {
		throw new RuntimeException("Not implemented");
	}

	public void addGlobalParameter(String paramName, String paramValue, AdminAuth auth) {
		throw new RuntimeException("Not implemented");
	}

	public void deleteGlobalParameter(String paramName, AdminAuth auth) {
		throw new RuntimeException("Not implemented");
	}

	public Map getGlobalParameters() {
		throw new RuntimeException("Not implemented");
	}

	public void modifyGlobalParameter(String paramName, String paramValue, AdminAuth auth) {
		throw new RuntimeException("Not implemented");
	}

	public Map evaluateParameters(String agentId, Map paramMap, String baseDateCalId, String baseDateLogic) {
		throw new RuntimeException("Not implemented");
	}

	public List<brariza.framework.bat.JobDefinition> getJobDefinitionListByJobIdList(List jobIdList, boolean deep) {
		throw new RuntimeException("Not implemented");
	}

	public Map getJobExecutionThreadStackTrace(String jobInstanceId) {
		throw new RuntimeException("Not implemented");
	}

	public void addParallelGroup(ParallelGroup pg, AdminAuth auth) {
		throw new RuntimeException("Not implemented");
	}

	public void deleteParallelGroup(String groupName, AdminAuth auth) {
		throw new RuntimeException("Not implemented");
	}

	public List<ParallelGroup> getAllParallelGroups() {
		throw new RuntimeException("Not implemented");
	}

	public ParallelGroup getParallelGroup(String groupName) {
		throw new RuntimeException("Not implemented");
	}

	public void modifyParallelGroup(ParallelGroup pg, AdminAuth auth) {
		throw new RuntimeException("Not implemented");
	}

	public List getDayListWillBeActivated(JobDefinition jobdef, String yyyymm) {
		throw new RuntimeException("Not implemented");
	}

	public Map getBaseDateMonthlyMap(JobDefinition jobdef, String yyyymm) {
		throw new RuntimeException("Not implemented");
	}

	public List<String> getJobTypeUsingList() {
		throw new RuntimeException("Not implemented");
	}

	public List validateJobInstance(JobInstance jobins) {
		throw new RuntimeException("Not implemented");
	}

	public List<JobInstance> getJobInstanceList(Map queryParamMap, boolean deep, int skip, int maxResult) {
		throw new RuntimeException("Not implemented");
	}

	public int getJobInstanceCount(Map queryParamMap) {
		throw new RuntimeException("Not implemented");
	}

	public List<String> getLogLevelUsingList() {
		throw new RuntimeException("Not implemented");
	}

	public void getJobDefinitionStgListWithRH(String queryCondition, Object rowHandler) {
		throw new RuntimeException("Not implemented");
	}

	public void getJobInstanceListWithRowHandler(Map queryParamMap, Object rowHandler) {
		throw new RuntimeException("Not implemented");
	}

	public List<Map> getJobDefinitionListFreeColumn(Map queryParamMap) {
		throw new RuntimeException("Not implemented");
	}

	public void getJobInstanceListFreeColumnWithRowHandler(Map queryParamMap, Object rowHandler) {
		throw new RuntimeException("Not implemented");
	}

	public JobLogFileLocation getStdoutJobLogFileLocation(String jobInstanceId) {
		throw new RuntimeException("Not implemented");
	}

	public boolean isScheduledDay(JobDefinition jobdef, String yyyymmdd) {
		throw new RuntimeException("Not implemented");
	}

	public String getSystemConfigValue(String key) {
		throw new RuntimeException("Not implemented");
	}

	public void forceChangeToGhost(String jobInstanceId, AdminAuth auth) {
		throw new RuntimeException("Not implemented");
	}

	@Override
	public boolean modifyJobInstanceAgentId(String jobInstanceId, String newAgentId, AdminAuth auth) {
		throw new RuntimeException("Not implemented");
	}

	@Override
	public List<Map> getJobInstanceListFreeColumn(Map queryParamMap) {
		throw new RuntimeException("Not implemented");
	}

}
