/*
 * Passes one job execution's suspend, resume and end events on to the controller when there is
 * one, and wakes any thread waiting on the job's lock object after a suspend or an end. It also
 * reads a JobExecution serialized to a file.
 */
package brariza.framework.bat.agent.internal;

import java.io.File;
import java.io.IOException;

import brariza.framework.bat.IControllerService;
import brariza.framework.bat.JobExecution;
import brariza.framework.bat.agent.IJobRunnerCallBack;
import brariza.framework.bat.util.Util;

import org.apache.commons.io.FileUtils;

/**
 * 작업 실행기의 콜백을 컨트롤러(IControllerService)로 전달한다. 작업실행마다 하나씩 만들어진다.
 * 컨트롤러 없이 수행되는 에이전트(controllerService가 null)에서는 전달하지 않는다.
 */
public class JobRunnerCallBack implements IJobRunnerCallBack {

	/**
	 * Null means no controller; each callback then does only its local work.
	 */
	private IControllerService controllerService;

	/** 일시중지/종료 시 notify 할 객체 */
	private Object lockObject;

	public JobRunnerCallBack(IControllerService controllerService) {
		this.controllerService = controllerService;
	}

	/**
	 * Until this is set, the notify step does nothing.
	 */
	public void setLockObjectForNotify(Object jobLockObject) {
		this.lockObject = jobLockObject;
	}

	/**
	 * The waiters are woken only after the controller call returns. Resume wakes no one.
	 */
	public void callBackJobSuspend(JobExecution jobExecution) {
		if (controllerService != null) {
			controllerService.callBackJobSuspend(jobExecution);
		}
		notifyLockObject();
	}

	public void callBackJobResume(JobExecution jobExecution) {
		if (controllerService != null) {
			controllerService.callBackJobResume(jobExecution);
		}
	}

	public boolean callBackJobEnd(JobExecution jobExecution) {
		try {
			// With no controller the end counts as accepted (true). The finally block wakes the
			// waiters even if the controller throws.
			return controllerService == null || controllerService.callBackJobEnd(jobExecution);
		} finally {
			notifyLockObject();
		}
	}

	/**
	 * 직렬화되어 파일에 저장된 JobExecution을 읽는다.
	 */
	public JobExecution getJobExecutionFromFile(String file) {
		try {
			// Reads the whole file into memory first. An IOException is rethrown unchecked.
			return (JobExecution) Util.bytesToObject(FileUtils.readFileToByteArray(new File(file)));
		} catch (IOException e) {
			throw Util.toRuntimeException(e);
		}
	}

	private void notifyLockObject() {
		if (lockObject != null) {
			// notifyAll needs the monitor held, or it throws IllegalMonitorStateException.
			synchronized (lockObject) {
				lockObject.notifyAll();
			}
		}
	}
}
