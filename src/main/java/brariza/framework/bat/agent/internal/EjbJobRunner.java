package brariza.framework.bat.agent.internal;

import java.lang.reflect.Method;

import javax.naming.InitialContext;

import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.JobExecution;
import brariza.framework.bat.agent.IJobRunnerCallBack;
import brariza.framework.bat.util.Util;

/**
 * EJB 컴퍼넌트 실행기
 *
 * @see IJobRunner
 */
public class EjbJobRunner extends AbsBatchInvokeJobRunner {

	// ////////////////////////////////////////////////////////////////////
	// -생성자
	// ////////////////////////////////////////////////////////////////////
	
	/**
	 * 생성자
	 */
	public EjbJobRunner() {
	}


	/**
	 * 초기화메소드
	 * 에이전트기동과 함께 호출된다.
	 * <pre>
	 * 초기화작업을 수행한다.
	 * </pre>
	 */
	public void init() {

	}

	/**
	 * 배치 에이전트가 종료할때 호출된다.
	 * <pre>
	 * 배치 에이전트가 종료할때 호출된다.
	 * </pre>
	 */
	public void destroy() {

	}


	// ////////////////////////////////////////////////////////////////////
	// -protected/private 메소드
	// ////////////////////////////////////////////////////////////////////

	/**
	 * 작업실행 본체 부분 작성
	 *
	 * @param je JobExecution
	 * @param context BatchContext
	 * @param jobRunnerCallBack  Job수행완료시 호출될 IJobRunnerCallBack 객체 
	 * @return Runnable 
	 * @see brariza.framework.bat.agent.internal.AbsBatchInvokeJobRunner#makeJobRunningMain(brariza.framework.bat.JobExecution, brariza.framework.bat.IBatchContext, brariza.framework.bat.agent.IJobRunnerCallBack)
	 */
	@Override
	protected Runnable makeJobRunningMain(final JobExecution je, final IBatchContext context, final IJobRunnerCallBack jobRunnerCallBack) {
		return new Runnable() {	
			public void run() {

				int returnCode = 0;
				String errorMsg = null;

					try {

						logJobStart(context);

						InitialContext initialContext = new InitialContext();
						Object facadeHome;
						try {
							facadeHome = initialContext.lookup(agentMain.getFwkConfiguration().getBatchFacadeJndiName());
						} finally {
							initialContext.close();
						}
						Object ejbObject = createFacadeObject(facadeHome);
	
						Method ejbMethod = ejbObject.getClass().getMethod("invoke", IBatchContext.class);
						
						/**
						 * OperationReport 기록을 위한 작업 추가
						 */
						setControlReport(context);
						
						ejbMethod.invoke(ejbObject, context);

					} catch (Throwable e) {
						Throwable cause = Util.getCauseException(e);

						returnCode = -1;
						errorMsg = Util.fitLength(Util.getExceptionMessage(cause), 1000); // long-msg가 길어지는 것을 방지함
						
						context.getLogger().error(errorMsg, e);
						if (context.getLogger().isDebugEnabled()) {
							e.printStackTrace();
						}
					} finally {
						je.setEndTime(System.currentTimeMillis());
						je.setReturnCode(returnCode);
						je.setErrorMsg(errorMsg);
						je.setReturnValues(context.getReturnValues());
						je.setState(7);
				
						/**
						 * OperationReport 기록을 위한 작업 추가
						 */
						writeControlReport(context);

						logJobEnd(context);

						// 수행완료 콜백
						jobRunnerCallBack.callBackJobEnd(je);
						getJobExecutionBoard().remove(je.getJobExecutionId());
					}
			}
		};
	}

	private Object createFacadeObject(Object home) throws Exception {
		
		try {
			// home 객체의 메소드 "create"호출(zero argument)
			Method facedeMethodCreate = home.getClass().getMethod("create");

			return facedeMethodCreate.invoke(home);
			
		} catch (Exception e) {
			throw e;
		}
	}

}
