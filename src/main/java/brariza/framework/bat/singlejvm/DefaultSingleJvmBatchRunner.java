/*
 * Runs every requested batch class inside the current JVM and ends the process with the result.
 * execute builds one JobExecution per class and thread, giving each one ids from the injected id
 * maker and a parameter map of user and built-in values. It then starts a BatchRunner for each and
 * polls their states once a second, printing a line as each one ends. After all runners are joined
 * it runs the JVM post processors with the first failure found and calls System.exit with its
 * return code. jobExecutionList must be injected before execute, which appends to it.
 */
package brariza.framework.bat.singlejvm;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import brariza.framework.bat.JobExecution;
import brariza.framework.bat.agent.idgen.IJobInsExeIdMaker;
import brariza.framework.bat.singlejvm.prepost.IPrePostProcessorManager;
import brariza.framework.bat.util.Util;

import org.apache.commons.lang.StringUtils;

public class DefaultSingleJvmBatchRunner implements ISingleJvmBatchRunner {

	private List<JobExecution> jobExecutionList;
	private IPrePostProcessorManager prePostProcessorManager;
	private IJobInsExeIdMaker jobInsExeIdMaker;
	/**
	 * Runners keyed by job execution id. They are used after the wait to join each thread and to
	 * fetch the failing runner's error.
	 */
	private Map<String, BatchRunner> runnerList = new HashMap<String, BatchRunner>();

	public void init() {
	}

	public void destroy() {
	}

	public List<JobExecution> getJobExecutionList() {
		return jobExecutionList;
	}

	public void setJobExecutionList(List<JobExecution> jobExecutionList) {
		this.jobExecutionList = jobExecutionList;
	}

	public IPrePostProcessorManager getPrePostProcessorManager() {
		return prePostProcessorManager;
	}

	public void setPrePostProcessorManager(
			IPrePostProcessorManager prePostProcessorManager) {
		this.prePostProcessorManager = prePostProcessorManager;
	}

	public IJobInsExeIdMaker getJobInsExeIdMaker() {
		return jobInsExeIdMaker;
	}

	public void setJobInsExeIdMaker(IJobInsExeIdMaker jobInsExeIdMaker) {
		this.jobInsExeIdMaker = jobInsExeIdMaker;
	}

	@Override
	public void execute(String[] arguments, ArgumentParser argParser) {
		String pid = Util.getJvmPID();
		String hostname = Util.getHostname();
		long startTime = System.currentTimeMillis();

		// Create JobExecution for BatchRunner & BatchListener.
		Map<String, String> idMakeContext = new HashMap<String, String>();
		idMakeContext.put("JOB_ID", argParser.getJobId());
		idMakeContext.put("PROC_DATE", argParser.getProcDate());

		// A negative sequence from the parser means none was given, so the id maker supplies one
		// from the context holding JOB_ID and PROC_DATE.
		int insSeq = (argParser.getInstanceIdSeq() >= 0) ? argParser
				.getInstanceIdSeq() : jobInsExeIdMaker
				.getNewJobInsSeq(idMakeContext);
		// INS_SEQ goes into the context before the execution sequence is requested, so that
		// request sees it too.
		idMakeContext.put("INS_SEQ", String.valueOf(insSeq));
		int exeSeq = (argParser.getExecutionIdSeq() >= 0) ? argParser
				.getExecutionIdSeq() : jobInsExeIdMaker
				.getNewJobExeSeq(idMakeContext);
		idMakeContext.put("EXE_SEQ", String.valueOf(exeSeq));

		Map<String, Object> jvmContext = new HashMap<String, Object>();
		// jvmContext is shared: the same map is later handed to every BatchRunner and to the JVM
		// post processors.
		prePostProcessorManager.doJvmPreProcessors(argParser, jvmContext);

		ParameterHelper paramHelper = new ParameterHelper();
		int startMsgLength = 0;

		for (String className : argParser.getBatchClassList()) {
			// className may contain [n]. (n is a count of threads)
			String realClassName = StringUtils.substringBeforeLast(className,
					"[");
			String threadCountStr = StringUtils.substringBetween(className,
					"[", "]");
			// For "abc.Batch002[5]" the class is "abc.Batch002" and the count is 5. With no
			// brackets, threadCountStr is null and Util.toInt is given 1 as its fallback.
			int threadCount = Util.toInt(threadCountStr, 1);

			for (int i = 1; i <= threadCount; i++) {
				JobExecution jobexe = new JobExecution();
				jobexe.setJobId(argParser.getJobId());
				jobexe.setJobGroupId(argParser.getJobGroupId());
				jobexe.setDescription(argParser.getJobDesc());
				jobexe.setProcDate(argParser.getProcDate());
				jobexe.setBaseDate(argParser.getBaseDate());
				jobexe.setJobType("SJVM");
				jobexe.setAgentNode(Util.getSystemId());
				jobexe.setOperatorType(argParser.getOperatorType());
				jobexe.setOperatorId(argParser.getOperatorId());
				jobexe.setStartTime(startTime);
				// Each thread gets its own copy, so its THREAD_NO, JOB_EXE_ID and the like stay its own.
				jobexe.setInParameters(new LinkedHashMap<String, String>(argParser.getParams()));
				jobexe.setComponentName(realClassName);
				jobexe.setProcId(pid);
				jobexe.setHostname(hostname);
				jobexe.setOsUser(System.getProperty("user.name"));

				// One context map is reused for every thread, so these three keys are overwritten
				// before each pair of id calls. THREAD_COUNT here is the raw bracket text, which
				// may be null, unlike the number put into the parameter map.
				idMakeContext.put("CLASSNAME", realClassName);
				idMakeContext.put("THREAD_NO", String.valueOf(i));
				idMakeContext.put("THREAD_COUNT", threadCountStr);

				// execution id or instance id make
				jobexe.setJobInstanceId(jobInsExeIdMaker
						.makeJobInstanceId(idMakeContext));
				jobexe.setJobExecutionId(jobInsExeIdMaker
						.makeJobExecutionId(idMakeContext));

				if (!Util.isBlank(argParser.getLogLevel()))
					jobexe.setLogLevel(argParser.getLogLevel());

				jobexe.setState(1);

				// Set built-in parameters to interpret later.
				Map paramMap = jobexe.getInParameters();
				// Built-ins go in after the copy of the user's -PARAM values, so a user parameter
				// with the same name, such as JOB_ID, is replaced.
				paramMap.put("THREAD_COUNT", String.valueOf(threadCount));
				paramMap.put("THREAD_NO", String.valueOf(i));
				paramMap.put("JOB_ID", jobexe.getJobId());
				paramMap.put("JOB_INS_ID", jobexe.getJobInstanceId());
				paramMap.put("JOB_EXE_ID", jobexe.getJobExecutionId());
				paramMap.put("JOBGROUP_ID", jobexe.getJobGroupId());
				paramMap.put("PROC_DATE", jobexe.getProcDate());
				paramMap.put("BASE_DATE", jobexe.getBaseDate());
				paramMap.put("SYSTEM_ID", Util.getSystemId());
				paramMap.put("COMPONENT_NAME", realClassName);
				paramMap.put("DATE", Util.getCurrentYYYYMMDD());
				paramMap.put("TIME", Util.getCurrentHHMMSS());
				paramMap.put("DATETIME", Util.getCurrentYYYYMMDDHHMMSS());
				paramMap.put("BRARIZA_HOME", Util.getHomeDirectory());
				paramMap.put("JOB_DESC", jobexe.getDescription());
				if (!Util.isBlank(argParser.getLogLevel()))
					paramMap.put("LOG_LEVEL", argParser.getLogLevel());

				// Runs on the finished map, after the built-ins are in place.
				paramHelper.interpretParam(paramMap);

				// Runners are started only once every JobExecution has been built and its start
				// line printed.
				jobExecutionList.add(jobexe);
				String startMsg = String.format("[Starting ] %s  %s  %s",
						jobexe.getJobId(), jobexe.getJobInstanceId(), jobexe
								.getComponentName());
				System.out.println(startMsg);
				startMsgLength = Math.max(startMsgLength, startMsg.length());

			}// ~for(int i=1 ; i<=threadCount ; i++)
		}// ~for (String className : argParser.getBatchClassList())

		for (JobExecution jobexe : jobExecutionList) {
			BatchRunner runner = new BatchRunner(jobexe,
					prePostProcessorManager, jvmContext);
			runnerList.put(jobexe.getJobExecutionId(), runner);
			runner.start();
		}// ~for (JobExecution jobexe : jobExecutionList)

		Set<JobExecution> endedJobExeList = new HashSet<JobExecution>();
		boolean allEnded;
		// wait all threads end.
		do {
			// Sleeping first means the first check comes a second after the starts.
			Util.sleep(1000);

			allEnded = true;
			for (JobExecution jobexe : jobExecutionList) {
				// State 7 marks an ended run. The scan stops at the first run not yet ended, so
				// end lines appear in list order: a run that ended behind a still-running one is
				// reported on a later pass.
				if (jobexe.getState() == 7) {
					// Runs already reported are skipped so each end line prints once.
					if (endedJobExeList.contains(jobexe))
						continue;
					endedJobExeList.add(jobexe);

					long elapTime = jobexe.getEndTime() - jobexe.getStartTime();
					if (jobexe.getReturnCode() == 0) {
						System.out.printf("[End OK   ]   (%s) %s  %s  %s \n",
								Util.milliSecondsToTime(elapTime, false),
								jobexe.getJobId(), jobexe.getJobInstanceId(),
								jobexe.getComponentName());
					} else {
						System.out
								.printf(
										"[End Fail ] (%s) %s  %s  %s  [%s-%s] \n",
										Util.milliSecondsToTime(elapTime, false),
										jobexe.getJobId(),
										jobexe.getJobInstanceId(), jobexe
												.getComponentName(), jobexe
												.getReturnCode(), jobexe
												.getErrorMsg());
					}
				} else {
					allEnded = false;
					break;
				}
			}// ~for (JobExecution jobexe : jobExecutionList)
		} while (!allEnded);

		// A runner sets state 7 before its post processors write the run log, so wait for them
		// before the JVM exits.
		for (BatchRunner runner : runnerList.values()) {
			try {
				// An interrupted join is ignored and the loop moves on to the next runner.
				runner.join();
			} catch (InterruptedException ignore) {
			}
		}

		int returnCode = 0;
		Throwable error = null;
		// Only the first failed run in list order decides the exit code and the error passed on.
		// For example, with return codes 0, 3 and 5 the JVM exits with 3.
		for (JobExecution jobexe : jobExecutionList) {
			// 에러가 발생한 단계를 기억한다.
			if (jobexe.getReturnCode() != 0) {
				returnCode = jobexe.getReturnCode();
				error = runnerList.get(jobexe.getJobExecutionId()).getError();
				break;
			}
		}// ~for (JobExecution jobexe : jobExecutionList)

		// error is null when every run returned 0.
		prePostProcessorManager.doJvmPostProcessors(argParser, jobExecutionList,
				jvmContext, error);

		// Exit current JVM
		System.exit(returnCode);
	}

}
