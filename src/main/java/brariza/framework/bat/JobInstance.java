/*
 * Serializable record of a job instance as the controller sees it. It holds identity, state code
 * and text, lock flag, time window, repeat and confirmation settings, agent and component, last
 * run times and ids, and run counters. There is no logic: every field is read and written through
 * a getter and setter with no checks, so the formats noted on the fields are kept only by whoever
 * fills them. Times are strings except lastModifyTime, a java.sql.Timestamp.
 */
package brariza.framework.bat;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * 작업 인스턴스 (처리일자별로 활성화된 작업 정의) 정보.
 */
public class JobInstance implements Serializable {

	/**
	 * The sender and receiver must use the same UID, or deserialization fails with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -8260945177386021547L;
	/** 작업그룹 ID */
	private String jobGroupId;
	/** 작업 인스턴스 ID */
	private String jobInstanceId;
	/** 작업 ID */
	private String jobId;
	/** 작업 설명 */
	private String description;
	/** 정상종료 횟수 */
	private int endOkCount;
	/** 수행 횟수 */
	private int runCount;
	/** 작업 상태 (I W O F R P S G X) */
	private String jobState;
	/** 작업 상태 표시 문자열 */
	private String jobStateText;
	/** 잠금 여부 */
	private boolean locked;
	/** 수행 시작 가능 시각 */
	private String timeFrom;
	/** 수행 종료 한계 시각 */
	private String timeUntil;
	/** 반복 여부 (Y/N) */
	private String repeatYN;
	/** 반복 구분 (EXACT: 지정 시각 반복) */
	private String repeatIntvalGb;
	/** 지정 시각 반복 표현식 */
	private String repeatExactExp;
	/** 반복 간격 */
	private int repeatIntval;
	/** 확인 필요 여부 (Y/N) */
	private String confirmNeedYN;
	/** 확인자 */
	private String confirmed;
	/** 작업유형 */
	private String jobType;
	/** 수행 에이전트 */
	private String agentNode;
	/** 배치 컴퍼넌트 */
	private String componentName;
	/** 최종 시작시각 (yyyyMMddHHmmss) */
	private String lastStartTime;
	/** 최종 종료시각 (yyyyMMddHHmmss) */
	private String lastEndTime;
	/** 최종 작업실행 ID (없으면 "-") */
	private String lastJobExeId;
	/** 처리일자 (yyyyMMdd) */
	private String procDate;
	/** 기준일자 (yyyyMMdd) */
	private String baseDate;
	/** 최종 변경시각 */
	private Timestamp lastModifyTime;

	/**
	 * Strings start null, counters 0 and locked false, so lastJobExeId is null, not "-", until a
	 * setter stores it.
	 */
	public JobInstance() {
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

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Independent of runCount; nothing here keeps endOkCount at or below runCount.
	 */
	public int getEndOkCount() {
		return endOkCount;
	}

	public void setEndOkCount(int endOkCount) {
		this.endOkCount = endOkCount;
	}

	public int getRunCount() {
		return runCount;
	}

	public void setRunCount(int runCount) {
		this.runCount = runCount;
	}

	/**
	 * Stored as a string; nothing checks it against the listed state letters.
	 */
	public String getJobState() {
		return jobState;
	}

	public void setJobState(String jobState) {
		this.jobState = jobState;
	}

	public String getJobStateText() {
		return jobStateText;
	}

	public void setJobStateText(String jobStateText) {
		this.jobStateText = jobStateText;
	}

	/**
	 * The is-prefix makes this the JavaBeans read method of the boolean property "locked".
	 */
	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public String getTimeFrom() {
		return timeFrom;
	}

	public void setTimeFrom(String timeFrom) {
		this.timeFrom = timeFrom;
	}

	public String getTimeUntil() {
		return timeUntil;
	}

	public void setTimeUntil(String timeUntil) {
		this.timeUntil = timeUntil;
	}

	/**
	 * Y/N flag kept as a string: callers must compare text, and null means it was never set.
	 */
	public String getRepeatYN() {
		return repeatYN;
	}

	public void setRepeatYN(String repeatYN) {
		this.repeatYN = repeatYN;
	}

	public String getRepeatIntvalGb() {
		return repeatIntvalGb;
	}

	public void setRepeatIntvalGb(String repeatIntvalGb) {
		this.repeatIntvalGb = repeatIntvalGb;
	}

	public String getRepeatExactExp() {
		return repeatExactExp;
	}

	public void setRepeatExactExp(String repeatExactExp) {
		this.repeatExactExp = repeatExactExp;
	}

	/**
	 * An int defaulting to 0 until set; read together with repeatYN and repeatIntvalGb.
	 */
	public int getRepeatIntval() {
		return repeatIntval;
	}

	public void setRepeatIntval(int repeatIntval) {
		this.repeatIntval = repeatIntval;
	}

	/**
	 * Y/N string like repeatYN; confirmed holds the confirmer separately and is not checked
	 * against it.
	 */
	public String getConfirmNeedYN() {
		return confirmNeedYN;
	}

	public void setConfirmNeedYN(String confirmNeedYN) {
		this.confirmNeedYN = confirmNeedYN;
	}

	public String getConfirmed() {
		return confirmed;
	}

	public void setConfirmed(String confirmed) {
		this.confirmed = confirmed;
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

	public String getComponentName() {
		return componentName;
	}

	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}

	/**
	 * Fixed-width 14-digit strings, so comparing two values as strings gives the same order as
	 * comparing the times.
	 */
	public String getLastStartTime() {
		return lastStartTime;
	}

	public void setLastStartTime(String lastStartTime) {
		this.lastStartTime = lastStartTime;
	}

	public String getLastEndTime() {
		return lastEndTime;
	}

	public void setLastEndTime(String lastEndTime) {
		this.lastEndTime = lastEndTime;
	}

	public String getLastJobExeId() {
		return lastJobExeId;
	}

	public void setLastJobExeId(String lastJobExeId) {
		this.lastJobExeId = lastJobExeId;
	}

	/**
	 * Eight-digit yyyyMMdd strings sort as strings in date order, the same as baseDate.
	 */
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

	/**
	 * Returns the mutable Timestamp object itself; calling setTime on it changes this instance's
	 * value.
	 */
	public Timestamp getLastModifyTime() {
		return lastModifyTime;
	}

	public void setLastModifyTime(Timestamp lastModifyTime) {
		this.lastModifyTime = lastModifyTime;
	}
}
