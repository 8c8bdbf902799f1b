package brariza.framework.bat;

import java.util.List;
import java.util.Map;

/**
 * 컨트롤러(스케쥴러) 서비스 인터페이스.
 * <pre>
 * 에이전트는 작업 종료/일시중지/재개를 이 인터페이스로 알리고,
 * 온라인 호출자와 관리 도구는 온디맨드 작업 실행과 운영 명령에 사용한다.
 * 원격(RMI)으로 호출되므로 인자와 결과는 직렬화 가능해야 한다.
 * </pre>
 */
public interface IControllerService {

	/**
	 * 에이전트가 작업 종료를 알린다.
	 */
	boolean callBackJobEnd(JobExecution jobexe);

	boolean callBackJobSuspend(JobExecution je);

	boolean callBackJobResume(JobExecution je);

	/**
	 * 온디맨드 작업을 실행하고 작업실행ID를 리턴한다.
	 */
	String invokeOnDemandJob(String jobId, Map<String, String> inParam, String callerId, String callerIp, byte[] onlineCtx);

	String activateJob(String jobId, String procDate, AdminAuth auth);

	String activateAndLockJob(String jobId, String procDate, AdminAuth auth);

	String forceRunJob(String jobInstanceId, AdminAuth auth);

	boolean modifyJobInstanceAgentId(String jobInstanceId, String newAgentId, AdminAuth auth);

	List<Map> getJobInstanceListFreeColumn(Map queryParamMap);
}
