package brariza.framework.bat.singlejvm;

import java.util.Map;

import brariza.framework.bat.BatchContext;
import brariza.framework.bat.JobExecution;
import brariza.framework.bat.agent.internal.BatchInvoker;
import brariza.framework.bat.agent.log.BatchLogManager;
import brariza.framework.bat.singlejvm.prepost.IPrePostProcessorManager;
import brariza.framework.bat.util.Util;
import brariza.framework.core.ioc.ComponentRegistry;

/**
 * 단일 JVM에서 JobExecution 하나를 수행하는 스레드.
 * <pre>
 * 컨텍스트와 로거 생성 → 작업 전처리기 → 배치 클래스 수행(BatchInvoker) → 리턴코드, 오류, 종료시각 →
 * 상태 7(종료) → 작업 후처리기
 * </pre>
 */
public class BatchRunner extends Thread {

	private JobExecution jobExecution;
	private IPrePostProcessorManager prePostProcessorManager;
	private Map<String, Object> jvmContext;
	private Throwable error;

	public BatchRunner(JobExecution jobExecution, IPrePostProcessorManager prePostProcessorManager, Map<String, Object> jvmContext) {
		super("BatchRunner-" + jobExecution.getJobExecutionId());
		this.jobExecution = jobExecution;
		this.prePostProcessorManager = prePostProcessorManager;
		this.jvmContext = jvmContext;
	}

	@Override
	public void run() {
		BatchContext context = new BatchContext(jobExecution);
		// JVM 전처리기가 남긴 값은 작업 컨텍스트의 속성으로 전달된다.
		for (Map.Entry<String, Object> entry : jvmContext.entrySet()) {
			context.setAttribute(entry.getKey(), entry.getValue());
		}
		try {
			((BatchLogManager) ComponentRegistry.lookup("nc.bat.agent.BatchLogManager")).getLogger(context);
			jobExecution.setState(2);
			prePostProcessorManager.doJobExePreProcessors(context);

			BatchInvoker.invoke(context);
		} catch (Throwable e) {
			error = Util.getCauseException(e);
			jobExecution.setReturnCode(-1);
			jobExecution.setErrorMsg(Util.fitLength(Util.getExceptionMessage(error), 1000));
			Util.logError(context.getLogger(), jobExecution.getErrorMsg(), error);
		} finally {
			jobExecution.setReturnValues(context.getReturnValues());
			jobExecution.setEndTime(System.currentTimeMillis());
			// 후처리기(실행 로그)가 종료 상태를 기록하도록 먼저 상태를 7로 바꾼다.
			jobExecution.setState(7);
			prePostProcessorManager.doJobExePostProcessors(context, error);
		}
	}

	/**
	 * 수행 중 발생한 오류 (없으면 null)
	 */
	public Throwable getError() {
		return error;
	}
}
