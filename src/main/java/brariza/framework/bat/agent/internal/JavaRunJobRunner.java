package brariza.framework.bat.agent.internal;

import java.util.Map;

import brariza.framework.bat.AgentException;
import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.JobExecution;
import brariza.framework.bat.agent.IJobRunnerCallBack;
import brariza.framework.bat.util.Util;

/**
 *자바프로그램 실행기.
 * ID_EXE / REQ_ID / PROGRAM_NAME 의 매개변수를 ARG1 / ARG2 / ARG3 으로 전달한다.
 * 그 순서는 배치인스턴스실행ID / 요청번호 / 컴퍼넌트명 이다.
 *
 */
public class JavaRunJobRunner extends ProcJobRunner {

	//////////////////////////////////////////////////////////////////////
	// -필드 정의
	//////////////////////////////////////////////////////////////////////

	private String runCommand;

	private int programNameArgIndex=3; // ARG1 "ID_EXE","REQ_ID","PROGRAM_NAME"

	private long requestIdSeed = System.currentTimeMillis();

	//////////////////////////////////////////////////////////////////////
	// -생성자
	//////////////////////////////////////////////////////////////////////

	/**
	 * 생성자
	 */
	public JavaRunJobRunner() {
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

	//////////////////////////////////////////////////////////////////////
	// -런타임 제약에 따라 getter/setter
	//////////////////////////////////////////////////////////////////////

	/**
	 * @return the runCommand
	 */
	public String getRunCommand() {
		return runCommand;
	}

	/**
	 * @param runCommand the runCommand to set
	 */
	public void setRunCommand(String runCommand) {
		this.runCommand = runCommand;
	}

	/**
	 * @return the programNameArgIndex
	 */
	public int getProgramNameArgIndex() {
		return programNameArgIndex;
	}

	/**
	 * @param programNameArgIndex the programNameArgIndex to set
	 */
	public void setProgramNameArgIndex(int programNameArgIndex) {
		this.programNameArgIndex = programNameArgIndex;
	}

	//////////////////////////////////////////////////////////////////////
	// -공개메소드(or 내부 public) 구현메소드
	//////////////////////////////////////////////////////////////////////

	/**
	 * 실행중인 작업 시작 요청.
	 *
	 * @param je JobExecution
	 * @param context BatchContext
	 * @param jobRunnerCallBack  Job수행완료시 호출될 IJobRunnerCallBack 객체
	 */
	public void start(JobExecution je, IBatchContext context, IJobRunnerCallBack jobRunnerCallBack) {

		// runCommand 설정되었는지 검증 ...
		if (Util.isBlank(runCommand)) {
			throw new AgentException("com.error.occurred.below", "JavaRunJobRunner.runCommand attribute is null");
		}

		Map<String, String> inparams = je.getInParameters();
		inparams.put("ARG1", je.getJobExecutionId());
		inparams.put("ARG2", String.valueOf(requestIdSeed++));
		inparams.put("ARG3", inparams.get("COMPONENT_NAME"));

		je.setComponentName(runCommand);
		super.start(je, context, jobRunnerCallBack);
	}
}
