package brariza.framework.bat.agent.internal;

import brariza.framework.bat.AgentException;

/**
 * EJB 컴퍼넌트 실행기
 *
 * @see IJobRunner
 */
public class EjbStartOnlyJobRunner extends EjbJobRunner {

	// ////////////////////////////////////////////////////////////////////
	// -생성자
	// ////////////////////////////////////////////////////////////////////

	/**
	 * 생성자
	 */
	public EjbStartOnlyJobRunner() {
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

	/**
	 * 실행중인 작업 중지
	 * 
	 * <pre>
	 * </pre>
	 *
	 * @param jobExecutionId 작업수행생성아이디
	 */
	@Override
	public void stop(String jobExecutionId) {
		throw new AgentException("agent.thistype.cannot.stop", "STOP");
	}

	/**
	 * 실행중인 작업 일시중지(suspend) 요청
	 * 
	 * <pre>
	 * </pre>
	 *
	 * @param jobExecutionId 작업수행생성아이디
	 */
	@Override
	public void suspend(String jobExecutionId) {
		throw new AgentException("agent.thistype.cannot.suspend", "SUSPEND");
	}

	/**
	 * 실행중인 작업 중지 재개(resume) 요청
	 * 
	 * <pre>
	 * </pre>
	 *
	 * @param jobExecutionId 작업수행생성아이디
	 */
	@Override
	public void resume(String jobExecutionId) {
		throw new AgentException("agent.thistype.cannot.resume", "RESUME");
	}

}
