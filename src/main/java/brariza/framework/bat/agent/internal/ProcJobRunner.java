package brariza.framework.bat.agent.internal;

import java.io.File;

import brariza.framework.bat.AgentException;
import brariza.framework.bat.BatchContext;
import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.JobExecution;
import brariza.framework.bat.JobLogFilenameInfo;
import brariza.framework.bat.agent.IJobRunnerCallBack;
import brariza.framework.bat.util.Util;

/**
 * 프로세스 실행기.
 * <pre>
 * 작업실행마다 실행 쉘(홈디렉토리/batch/runner/작업실행ID.sh)을 만들어
 * componentName 을 인자 ARG1, ARG2, ... (작업 파라미터) 로 실행한다.
 * 프로세스의 stdout/stderr 는 작업 로그 디렉토리의 "작업인스턴스ID.stdout" 파일에 이어서 기록되고,
 * 프로세스의 종료코드가 작업의 리턴코드가 된다.
 * 강제종료는 실행 쉘과 그 자식 프로세스들을 kill 한다. 일시중지/재개는 지원하지 않는다.
 * </pre>
 *
 * @see IJobRunner
 */
public class ProcJobRunner extends AbsJobRunner {

	// ////////////////////////////////////////////////////////////////////
	// -필드 정의
	// ////////////////////////////////////////////////////////////////////

	private IProcessHelper processHelper = new UnixProcessHelper();

	private IProcJobExitHandler procJobExitHandler;

	// ////////////////////////////////////////////////////////////////////
	// -생성자
	// ////////////////////////////////////////////////////////////////////

	/**
	 * 생성자
	 */
	public ProcJobRunner() {
	}

	// ////////////////////////////////////////////////////////////////////
	// -스프링 설정 프로퍼티
	// ////////////////////////////////////////////////////////////////////

	public void setProcessHelper(IProcessHelper processHelper) {
		this.processHelper = processHelper;
	}

	/**
	 * @return 프로세스 종료 처리기. 있으면 afterProcessExit 대신 불린다 (없으면 null)
	 */
	public IProcJobExitHandler getProcJobExitHandler() {
		return procJobExitHandler;
	}

	public void setProcJobExitHandler(IProcJobExitHandler procJobExitHandler) {
		this.procJobExitHandler = procJobExitHandler;
	}

	// ////////////////////////////////////////////////////////////////////
	// -공개메소드(or 내부 public) 구현메소드
	// ////////////////////////////////////////////////////////////////////

	/**
	 * 작업 수행 스레드에서 프로세스를 실행한다. 이 메소드는 바로 리턴한다.
	 *
	 * @param je JobExecution
	 * @param context BatchContext
	 * @param jobRunnerCallBack Job수행완료시 호출될 IJobRunnerCallBack 객체 (BatchContext의 것과 같다)
	 */
	public void start(final JobExecution je, final IBatchContext context, IJobRunnerCallBack jobRunnerCallBack) {
		getJobRunThreadManager().newThreadAndStart(context, new Runnable() {
			public void run() {
				runProcess(je, context);
			}
		});
	}

	/**
	 * 실행 쉘과 그 자식 프로세스들을 kill 한다.
	 *
	 * @param jobExecutionId 작업수행생성아이디
	 */
	public void stop(String jobExecutionId) {
		JobExecution jobexe = getJobExecutionBoard().getJobExecution(jobExecutionId);
		if (jobexe == null) {
			throw new AgentException("agent.jobexecution.notfound", jobExecutionId);
		}
		jobexe.setStopForced(true);

		IBatchContext context = getJobExecutionBoard().getBatchContext(jobExecutionId);
		for (String processId : processHelper.listProcesses(processHelper.getRunnerShellFilename(jobExecutionId), context.getLogger())) {
			processHelper.killProcess(processId, context.getLogger());
		}
	}

	public void suspend(String jobExecutionId) {
		throw new AgentException("agent.thistype.cannot.suspend", "SUSPEND");
	}

	public void resume(String jobExecutionId) {
		throw new AgentException("agent.thistype.cannot.resume", "RESUME");
	}

	/**
	 * 프로세스의 stdout/stderr 로그 파일
	 */
	@Override
	public File getSubLogFile(JobLogFilenameInfo logFileInfo) {
		return new File(super.getSubLogFile(logFileInfo).getParentFile(), logFileInfo.getJobInstanceId() + ".stdout");
	}

	/**
	 * 프로세스 종료 후 처리. 실행 로그를 종료로 갱신하고, 콜백으로 종료를 알리고, 작업실행 보드에서 뺀다.
	 *
	 * @param jobexe 종료된 작업실행
	 */
	public void afterProcessExit(JobExecution jobexe) {
		IBatchContext context = getJobExecutionBoard().getBatchContext(jobexe.getJobExecutionId());

		logJobEnd(context);

		// 수행완료 콜백
		((BatchContext) context).getJobRunnerCallBack().callBackJobEnd(jobexe);
		getJobExecutionBoard().remove(jobexe.getJobExecutionId());
	}

	// ////////////////////////////////////////////////////////////////////
	// -protected/private 메소드
	// ////////////////////////////////////////////////////////////////////

	/**
	 * 실행 쉘을 만들어 실행하고, 출력을 stdout 로그에 기록하며 종료를 기다린다.
	 */
	private void runProcess(JobExecution je, IBatchContext context) {
		String jobExecutionId = je.getJobExecutionId();
		ProcJobStdoutWriter stdoutWriter = agentMain.getProcJobStdoutWriter();

		int returnCode = -1;
		String errorMsg = null;

		try {
			logJobStart(context);

			String shellFilename = processHelper.createRunnerShell(context);
			Process process = processHelper.execProcess(shellFilename, context);

			File stdoutLogFile = getSubLogFile(new JobLogFilenameInfo(je.getProcDate(), je.getJobId(), je.getJobInstanceId()));
			stdoutWriter.add(jobExecutionId, process.getInputStream(), stdoutLogFile, process.getOutputStream());

			returnCode = process.waitFor();

		} catch (Throwable e) {
			Throwable cause = Util.getCauseException(e);

			errorMsg = Util.fitLength(Util.getExceptionMessage(cause), 1000); // long-msg가 길어지는 것을 방지함
			context.getLogger().error(errorMsg, e);
		} finally {
			// 남은 출력을 기록하고 로그 파일을 닫는다.
			stdoutWriter.remove(jobExecutionId);

			je.setEndTime(System.currentTimeMillis());
			je.setReturnCode(returnCode);
			je.setErrorMsg(errorMsg);
			je.setState(7);

			// 종료 처리기가 있으면 종료 처리(afterProcessExit 호출 포함)를 맡긴다.
			if (procJobExitHandler != null) {
				procJobExitHandler.handleProcessExit(je, this, errorMsg);
			} else {
				afterProcessExit(je);
			}
		}
	}
}
