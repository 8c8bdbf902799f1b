package brariza.framework.bat.agent.internal;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.JobExecution;
import brariza.framework.bat.agent.IJobRunnerCallBack;
import brariza.framework.bat.util.Util;

import org.apache.commons.lang.StringUtils;

/**
 * SingleJvm으로 실행되는 프로그램 실행기
 * shell을 직접 실행한다.
 * 기본적으로   shellBaseDirectory+"/"+componentName 에 위치하는 쉘을 실행하여
인자값은 아래와 같은 포멧으로 전달한다.

 *   "-JOBID=JOB000" "-JOBGROUPID=GRP00010" "-JOB_DESC=JOB010의 설명" "-PROC_DATE=20090602"
"-BASE_DATE=20090603" "-CALLER=HOSTBCH15" "-CALLERTYPE=HOST" "-LOG_LEVEL=INFO" "-PARAMn=PVALn"
 * 
 * @see IJobRunner
 */
public class SingleJvmJobRunner extends ProcJobRunner {

	//////////////////////////////////////////////////////////////////////
	// -필드 정의
	//////////////////////////////////////////////////////////////////////

	private String shellBaseDirectory;

	//////////////////////////////////////////////////////////////////////
	// -생성자
	//////////////////////////////////////////////////////////////////////

	/**
	 * 생성자
	 */
	public SingleJvmJobRunner() {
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
	// -스프링 설정 프로퍼티
	//////////////////////////////////////////////////////////////////////

	/**
	 * @return the shellBaseDirectory
	 */
	public String getShellBaseDirectory() {
		return shellBaseDirectory;
	}

	/**
	 * shellBaseDirectory를 설정한다.
	 * @param shellBaseDirectory shellBaseDirectory
	 */
	public void setShellBaseDirectory(String shellBaseDirectory) {
		this.shellBaseDirectory = shellBaseDirectory;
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

		// shellBaseDirectory 설정되었는지 검증
		if (shellBaseDirectory == null || !new File(shellBaseDirectory).isDirectory()) {
			throw new RuntimeException("SingleJvmJobRunner's shellBaseDirectory property not set or not a directory/" + shellBaseDirectory);
		}

		
		// 사용자 쉘의 인자값(ARGn)을 재설정한다.
		Map<String, String> map = je.getInParameters();
		Map<String, String> mapCopy = new LinkedHashMap<String, String>(map);
		int n = 0;

		// 작업실행ID가 작업ID+처리일자+인스턴스순번(4)+실행순번(6)이면 순번을 넘겨, 단일 JVM의 ID가 이 ID를 잇게 한다.
		String seqs = StringUtils.removeStart(je.getJobExecutionId(), je.getJobId() + je.getProcDate());
		if (!mapCopy.containsKey("-INS_SEQ") && seqs.matches("\\d{10}")) {
			mapCopy.put("-INS_SEQ", seqs.substring(0, 4));
			mapCopy.put("-EXE_SEQ", seqs.substring(4));
		}
		
		map.put("ARG" + (++n), wrapStringQuote("-JOBID=" + je.getJobId()));
		if (!Util.isBlank(je.getJobGroupId()))      map.put("ARG" + (++n), wrapStringQuote("-JOBGROUPID=" + je.getJobGroupId()));
		if (!Util.isBlank(je.getDescription()))     map.put("ARG" + (++n), wrapStringQuote("-JOB_DESC=" + je.getDescription()));
		if (!Util.isBlank(je.getProcDate()))        map.put("ARG" + (++n), wrapStringQuote("-PROC_DATE=" + je.getProcDate()));
		if (!Util.isBlank(je.getBaseDate()))        map.put("ARG" + (++n), wrapStringQuote("-BASE_DATE=" + je.getBaseDate()));
		if (!Util.isBlank(je.getOperatorId()))      map.put("ARG" + (++n), wrapStringQuote("-CALLER=" + je.getOperatorId()));
		if (!Util.isBlank(je.getOperatorType()))    map.put("ARG" + (++n), wrapStringQuote("-CALLERTYPE=" + je.getOperatorType()));
		if (!Util.isBlank(je.getLogLevel()))        map.put("ARG" + (++n), wrapStringQuote("-LOG_LEVEL=" + je.getLogLevel()));

		for (Map.Entry<String, String> entry : mapCopy.entrySet()) {
			map.put("ARG" + (++n), wrapStringQuote(entry.getKey() + "=" + entry.getValue()));
		}
		
		
		je.setComponentName(shellBaseDirectory + "/" + je.getComponentName());
		
		super.start(je, context, jobRunnerCallBack);
	}

	private String wrapStringQuote(String s) {
		return "\"" + s + "\"";
	}

	//////////////////////////////////////////////////////////////////////
	// -오버라이딩(overriding) 메소드
	//////////////////////////////////////////////////////////////////////
	@Override
	public void afterProcessExit(JobExecution jobexe) {
		// 단일 JVM이 진행상태를 보내 보드에 올라간 그 작업실행들(ID가 이 작업실행ID-...)도 뺀다.
		for (JobExecution je : getJobExecutionBoard().getJobExecutionList()) {
			if (je.getJobExecutionId().startsWith(jobexe.getJobExecutionId() + "-")) {
				getJobExecutionBoard().remove(je.getJobExecutionId());
			}
		}
		super.afterProcessExit(jobexe);
	}
}
