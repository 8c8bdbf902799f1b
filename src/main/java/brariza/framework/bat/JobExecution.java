/*
 * Carries one run of a job between controller and agent. It holds identifiers, dates, caller
 * details, component, host and process data, input parameters, the result (return code, error
 * message, return values), progress counters and a lifecycle state. It is Serializable so it can
 * cross remote calls, and its setters store values without validation. Only state and stopForced
 * are volatile, so a write to either by one thread is seen by other threads reading it without a
 * lock.
 */
package brariza.framework.bat;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 작업 실행(Job Execution) 정보.
 * <pre>
 * 상태(state) 값
 *   1 : 생성됨
 *   2 : 수행중 (재개됨)
 *   3 : 일시중지 요청
 *   4 : 일시중지됨
 *   5 : 재개 요청
 *   6 : 배치 로직 수행 완료
 *   7 : 종료
 * 작업 수행 스레드와 제어 스레드가 이 객체를 모니터로 wait/notify 한다.
 * </pre>
 */
public class JobExecution implements Serializable {

	/**
	 * Both ends of a remote call must load this class with the same UID, or deserialization fails
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = -6024531874370193645L;
	/** 작업 ID */
	private String jobId;
	/** 작업그룹 ID */
	private String jobGroupId;
	/** 작업 인스턴스 ID */
	private String jobInstanceId;
	/** 작업 실행 ID */
	private String jobExecutionId;
	/** 작업 설명 */
	private String description;
	/** 처리일자 (yyyyMMdd) */
	private String procDate;
	/** 기준일자 (yyyyMMdd) */
	private String baseDate;
	/** 작업유형 (EJB, PROC, SJVM, CENTERCUT ...) */
	private String jobType;
	/** 수행 에이전트 */
	private String agentNode;
	/** 호출자 유형 (OND, SCH, USR, EXT_SCH) */
	private String operatorType;
	/** 호출자 ID */
	private String operatorId;
	/** 호출자 IP */
	private String operatorIp;
	/** 배치 컴퍼넌트 (클래스명, 프로그램) */
	private String componentName;
	/** 프로세스 ID */
	private String procId;
	/** 호스트명 */
	private String hostname;
	/** OS 사용자 */
	private String osUser;
	/** 로그레벨 */
	private String logLevel;
	/** 시작시각 (ms) */
	private long startTime;
	/** 종료시각 (ms) */
	private long endTime;
	/** 입력 파라미터 (복사하지 않고 그대로 보관한다) */
	private Map<String, String> inParameters = new LinkedHashMap<String, String>();
	/** 리턴코드 */
	private int returnCode;
	/** 오류 메시지 */
	private String errorMsg;
	/** 리턴값 */
	private Properties returnValues = new Properties();
	/** 진행 전체건수 */
	private long progressTotal;
	/** 진행 현재건수 */
	private long progressCurrent;
	/** 온디맨드 호출자가 보낸 부가데이터 (직렬화된 IOnlineContext) */
	private byte[] optionalData;
	/** 상태 */
	private volatile int state;
	/** 강제종료 요청 여부 */
	private volatile boolean stopForced;
	/** 온디맨드 호출 여부 */
	private boolean onDemand;

	/**
	 * Fields start at Java defaults plus empty inParameters and returnValues: state 0, which is
	 * not one of the listed codes, times and counts 0, and both flags false.
	 */
	public JobExecution() {
	}

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public String getJobGroupId() {
		return jobGroupId;
	}

	public void setJobGroupId(String jobGroupId) {
		this.jobGroupId = jobGroupId;
	}

	public String getJobInstanceId() {
		return jobInstanceId;
	}

	public void setJobInstanceId(String jobInstanceId) {
		this.jobInstanceId = jobInstanceId;
	}

	public String getJobExecutionId() {
		return jobExecutionId;
	}

	public void setJobExecutionId(String jobExecutionId) {
		this.jobExecutionId = jobExecutionId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getProcDate() {
		return procDate;
	}

	public void setProcDate(String procDate) {
		this.procDate = procDate;
	}

	public String getBaseDate() {
		return baseDate;
	}

	public void setBaseDate(String baseDate) {
		this.baseDate = baseDate;
	}

	public String getJobType() {
		return jobType;
	}

	public void setJobType(String jobType) {
		this.jobType = jobType;
	}

	public String getAgentNode() {
		return agentNode;
	}

	public void setAgentNode(String agentNode) {
		this.agentNode = agentNode;
	}

	public String getOperatorType() {
		return operatorType;
	}

	public void setOperatorType(String operatorType) {
		this.operatorType = operatorType;
	}

	public String getOperatorId() {
		return operatorId;
	}

	public void setOperatorId(String operatorId) {
		this.operatorId = operatorId;
	}

	public String getOperatorIp() {
		return operatorIp;
	}

	public void setOperatorIp(String operatorIp) {
		this.operatorIp = operatorIp;
	}

	public String getComponentName() {
		return componentName;
	}

	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}

	public String getProcId() {
		return procId;
	}

	public void setProcId(String procId) {
		this.procId = procId;
	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public String getOsUser() {
		return osUser;
	}

	public void setOsUser(String osUser) {
		this.osUser = osUser;
	}

	public String getLogLevel() {
		return logLevel;
	}

	public void setLogLevel(String logLevel) {
		this.logLevel = logLevel;
	}

	/**
	 * Milliseconds; duration is endTime minus startTime, e.g. start 1000 and end 4500 give 3500
	 * ms. endTime stays 0 until set.
	 */
	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	/**
	 * Returns the live map; BatchContext.getInParameters hands out this same object, so changes
	 * made there show here.
	 */
	public Map<String, String> getInParameters() {
		return inParameters;
	}

	/**
	 * Stores the map as given; a null here makes BatchContext.getInParameter throw
	 * NullPointerException.
	 */
	public void setInParameters(Map<String, String> inParameters) {
		this.inParameters = inParameters;
	}

	public int getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public Properties getReturnValues() {
		return returnValues;
	}

	/**
	 * Replaces the object; a null here makes later getReturnValues callers receive null.
	 */
	public void setReturnValues(Properties returnValues) {
		this.returnValues = returnValues;
	}

	public long getProgressTotal() {
		return progressTotal;
	}

	/**
	 * BatchContext.setProgressTotal forwards here; no relation to progressCurrent is enforced.
	 */
	public void setProgressTotal(long progressTotal) {
		this.progressTotal = progressTotal;
	}

	public long getProgressCurrent() {
		return progressCurrent;
	}

	public void setProgressCurrent(long progressCurrent) {
		this.progressCurrent = progressCurrent;
	}

	/**
	 * Returns the array itself, so modifying it changes what this object holds and serializes.
	 */
	public byte[] getOptionalData() {
		return optionalData;
	}

	public void setOptionalData(byte[] optionalData) {
		this.optionalData = optionalData;
	}

	public int getState() {
		return state;
	}

	/**
	 * Any int is accepted, including values outside codes 1 to 7; the volatile write is seen at
	 * once by threads polling getState.
	 */
	public void setState(int state) {
		this.state = state;
	}

	public boolean isStopForced() {
		return stopForced;
	}

	/**
	 * Volatile, so a stop request set by a controlling thread is seen by the running thread at its
	 * next isStopForced check.
	 */
	public void setStopForced(boolean stopForced) {
		this.stopForced = stopForced;
	}

	public boolean isOnDemand() {
		return onDemand;
	}

	public void setOnDemand(boolean onDemand) {
		this.onDemand = onDemand;
	}

	@Override
	public String toString() {
		// Produces, for example, "JobExecution[JE01, MyBatch, state=2]"; null fields print as
		// "null".
		return "JobExecution[" + jobExecutionId + ", " + componentName + ", state=" + state + "]";
	}
}
