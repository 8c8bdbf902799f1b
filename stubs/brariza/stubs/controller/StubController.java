package brariza.stubs.controller;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import brariza.framework.bat.AdminAuth;
import brariza.framework.bat.JobDefinition;
import brariza.framework.bat.JobExecution;
import brariza.framework.bat.JobInstance;
import brariza.framework.bat.SchedulerException;
import brariza.framework.bat.controller.IJobRunPreProcessor;
import brariza.framework.bat.controller.internal.ParameterManager;
import brariza.framework.bat.test.MockScheduler;
import brariza.framework.bat.util.Util;

/**
 * STAND-IN for the batch controller (the scheduler server that keeps job definitions and job
 * instances in its database, schedules them and commands agents on other machines).
 * <pre>
 * Built on MockScheduler (on-demand jobs, job-end callbacks and the job-end post-processor), it adds
 * only the operator commands ControllerAdmin sends: activate, activate-and-lock (with lock) and
 * force-run. Job definitions (job id, description, job type, component, parameters) come from the
 * scheduler configuration; job instances are kept in memory. Force-run calls the configured
 * IJobRunPreProcessor, then starts the execution on the agent client (the agent of this JVM).
 * </pre>
 */
public class StubController extends MockScheduler {

	private Map<String, JobDefinition> jobDefinitionMap = new HashMap<String, JobDefinition>();
	private Map<String, JobInstance> jobInstanceMap = new ConcurrentHashMap<String, JobInstance>();
	private IJobRunPreProcessor jobRunPreProcessor;
	private ParameterManager parameterManager = new ParameterManager();

	public void setJobDefinitions(List<JobDefinition> jobDefinitions) {
		for (JobDefinition jobdef : jobDefinitions) {
			jobDefinitionMap.put(jobdef.getJobId(), jobdef);
		}
	}

	public void setJobRunPreProcessor(IJobRunPreProcessor jobRunPreProcessor) {
		this.jobRunPreProcessor = jobRunPreProcessor;
	}

	/**
	 * 작업 인스턴스 ID 는 작업ID + 처리일자 + 4자리 일련번호.
	 */
	public synchronized String activateJob(String jobId, String procDate, AdminAuth auth) {
		JobDefinition jobdef = jobDefinitionMap.get(jobId);
		if (jobdef == null) {
			throw new SchedulerException("main.jobdef.notfound", jobId);
		}
		String jobInstanceId;
		int seq = 0;
		do {
			jobInstanceId = jobId + procDate + new DecimalFormat("0000").format(++seq);
		} while (jobInstanceMap.containsKey(jobInstanceId));
		JobInstance jobins = new JobInstance();
		jobins.setJobInstanceId(jobInstanceId);
		jobins.setJobId(jobId);
		jobins.setDescription(jobdef.getDescription());
		jobins.setJobType(jobdef.getJobType());
		jobins.setComponentName(jobdef.getComponentName());
		jobins.setProcDate(procDate);
		jobins.setBaseDate(procDate);
		jobInstanceMap.put(jobInstanceId, jobins);
		return jobInstanceId;
	}

	public String activateAndLockJob(String jobId, String procDate, AdminAuth auth) {
		String jobInstanceId = activateJob(jobId, procDate, auth);
		lockJob(jobInstanceId, auth);
		return jobInstanceId;
	}

	/**
	 * @return 잠금 상태가 바뀌었으면 true
	 */
	public boolean lockJob(String jobInstanceId, AdminAuth auth) {
		JobInstance jobins = getJobInstanceOrError(jobInstanceId);
		synchronized (jobins) {
			boolean changed = !jobins.isLocked();
			jobins.setLocked(true);
			return changed;
		}
	}

	/**
	 * 작업실행 ID 는 작업 인스턴스 ID + 6자리 수행 횟수.
	 */
	public String forceRunJob(String jobInstanceId, AdminAuth auth) {
		JobInstance jobins = getJobInstanceOrError(jobInstanceId);
		JobExecution je = new JobExecution();
		synchronized (jobins) {
			jobins.setRunCount(jobins.getRunCount() + 1);
			je.setJobExecutionId(jobInstanceId + new DecimalFormat("000000").format(jobins.getRunCount()));
		}
		je.setJobId(jobins.getJobId());
		je.setJobInstanceId(jobInstanceId);
		je.setDescription(jobins.getDescription());
		je.setJobType(jobins.getJobType());
		je.setComponentName(jobins.getComponentName());
		je.setProcDate(jobins.getProcDate());
		je.setBaseDate(jobins.getBaseDate());
		je.setOperatorId(auth.getOpId());
		je.setOperatorIp(auth.getIp());
		Map<String, String> params = jobDefinitionMap.get(jobins.getJobId()).getParameters();
		je.setInParameters(params == null ? new HashMap<String, String>() : new HashMap<String, String>(params));
		je.setAgentNode(Util.getHostname());
		parameterManager.setupJobParameter(je, System.getProperties(), System.getenv());

		if (jobRunPreProcessor != null) {
			jobRunPreProcessor.doPreProcess(jobins, je);
		}
		getAgentClient().start(je);
		return je.getJobExecutionId();
	}

	private JobInstance getJobInstanceOrError(String jobInstanceId) {
		JobInstance jobins = jobInstanceMap.get(jobInstanceId);
		if (jobins == null) {
			throw new SchedulerException("main.jobins.notfound", jobInstanceId);
		}
		return jobins;
	}
}
