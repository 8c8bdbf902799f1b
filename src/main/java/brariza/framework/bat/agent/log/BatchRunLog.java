/*
 * Holds one run-log row of a job execution, as a plain getter/setter bean that a mapping layer can
 * fill or read. Two copy methods move the fields it shares with JobExecution in each direction,
 * turning epoch milliseconds into Timestamps and back, with 0 and null standing for each other.
 * The heap figures, logFilename and lastModifyTime have no counterpart in JobExecution, so neither
 * copy method touches them, and they must be set through their own setters. The input parameters
 * and return values pass by reference, not as copies.
 */
package brariza.framework.bat.agent.log;

import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import brariza.framework.bat.JobExecution;

/**
 * 작업 실행 로그(Batch Run Log) 한 건. 실행 로그 테이블과 iBatis 로 매핑된다.
 * JobExecution 의 저장 대상 항목과 힙 사용량, 로그 파일, 최종 수정시각을 가진다.
 */
public class BatchRunLog {
    /** 작업 실행 ID */
    private String jobExecutionId;
    /** 작업 ID */
    private String jobId;
    /** 작업그룹 ID */
    private String jobGroupId;
    /** 작업 인스턴스 ID */
    private String jobInstanceId;
    /** 작업 설명 */
    private String description;
    /** 처리일자 (yyyyMMdd) */
    private String procDate;
    /** 기준일자 (yyyyMMdd) */
    private String baseDate;
    /** 작업유형 */
    private String jobType;
    /** 수행 에이전트 */
    private String agentNode;
    /** 호출자 유형 */
    private String operatorType;
    /** 호출자 ID */
    private String operatorId;
    /** 호출자 IP */
    private String operatorIp;
    /** 배치 컴퍼넌트 */
    private String componentName;
    /** 프로세스 ID */
    private String procId;
    /** 호스트명 */
    private String hostname;
    /** OS 사용자 */
    private String osUser;
    /** 로그레벨 */
    private String logLevel;
    /** 상태 (JobExecution 의 상태 값) */
    private int state;
    /** 리턴코드 */
    private int returnCode;
    /** 오류 메시지 */
    private String errorMsg;
    /** 시작시각 */
    private Timestamp startTime;
    /** 종료시각 */
    private Timestamp endTime;
    /** 진행 전체건수 */
    private long progressTotal;
    /** 진행 현재건수 */
    private long progressCurrent;
    /** 힙 초기 크기 */
    private long heapInit;
    /** 힙 최대 크기 */
    private long heapMax;
    /** 힙 확보 크기 */
    private long heapCommitted;
    /** 힙 사용량 */
    private long heapUsed;
    /** 힙 사용량 최대값 */
    private long heapUsedMax;
    /** 힙 사용량 최소값 */
    private long heapUsedMin;
    /** 로그 파일 */
    private String logFilename;
    /** 최종 수정시각 */
    private Timestamp lastModifyTime;
    /** 입력 파라미터 (별도 테이블) */
    private Map<String, String> inParameters = new LinkedHashMap<String, String>();
    /** 리턴값 (별도 테이블) */
    private Properties returnValues = new Properties();

    /**
     * Every field keeps its default here: strings and Timestamps are null, numbers are 0, and the
     * two parameter containers start empty rather than null.
     */
    public BatchRunLog() {
    }

    /**
     * JobExecution 의 값을 복사한다. 시각(ms)은 Timestamp 로 바꾸며 0 은 null 이다.
     * 입력 파라미터와 리턴값은 같은 객체를 참조한다.
     */
    public void copyFromJobExecution(JobExecution jobexe) {
        // Plain assignment for every field that JobExecution has. The heap fields, logFilename and
        // lastModifyTime keep whatever they held before the call.
        jobExecutionId = jobexe.getJobExecutionId();
        jobId = jobexe.getJobId();
        jobGroupId = jobexe.getJobGroupId();
        jobInstanceId = jobexe.getJobInstanceId();
        description = jobexe.getDescription();
        procDate = jobexe.getProcDate();
        baseDate = jobexe.getBaseDate();
        jobType = jobexe.getJobType();
        agentNode = jobexe.getAgentNode();
        operatorType = jobexe.getOperatorType();
        operatorId = jobexe.getOperatorId();
        operatorIp = jobexe.getOperatorIp();
        componentName = jobexe.getComponentName();
        procId = jobexe.getProcId();
        hostname = jobexe.getHostname();
        osUser = jobexe.getOsUser();
        logLevel = jobexe.getLogLevel();
        // The state is copied as a raw int with no check or mapping.
        state = jobexe.getState();
        returnCode = jobexe.getReturnCode();
        errorMsg = jobexe.getErrorMsg();
        // A 0 time becomes null. For example, a running execution with endTime 0 is stored with a
        // null endTime, while startTime 1000 becomes a Timestamp of 1000 ms.
        startTime = toTimestamp(jobexe.getStartTime());
        endTime = toTimestamp(jobexe.getEndTime());
        progressTotal = jobexe.getProgressTotal();
        progressCurrent = jobexe.getProgressCurrent();
        // This assigns whatever object the getter returns, and no copy is made here, so the
        // default empty map is replaced.
        inParameters = jobexe.getInParameters();
        // The same goes for the return values: the Properties object from the JobExecution
        // replaces this bean's own.
        returnValues = jobexe.getReturnValues();
    }

    /**
     * copyFromJobExecution 의 반대로 JobExecution 에 값을 설정한다. null 시각은 0 이다.
     */
    public void copyToJobExecution(JobExecution jobexe) {
        // This is the reverse of copyFromJobExecution and overwrites every shared field of the
        // target, including with null when this bean holds null.
        jobexe.setJobExecutionId(jobExecutionId);
        jobexe.setJobId(jobId);
        jobexe.setJobGroupId(jobGroupId);
        jobexe.setJobInstanceId(jobInstanceId);
        jobexe.setDescription(description);
        jobexe.setProcDate(procDate);
        jobexe.setBaseDate(baseDate);
        jobexe.setJobType(jobType);
        jobexe.setAgentNode(agentNode);
        jobexe.setOperatorType(operatorType);
        jobexe.setOperatorId(operatorId);
        jobexe.setOperatorIp(operatorIp);
        jobexe.setComponentName(componentName);
        jobexe.setProcId(procId);
        jobexe.setHostname(hostname);
        jobexe.setOsUser(osUser);
        jobexe.setLogLevel(logLevel);
        jobexe.setState(state);
        jobexe.setReturnCode(returnCode);
        jobexe.setErrorMsg(errorMsg);
        // A null Timestamp becomes 0. So a time of 0 makes the round trip through both copy
        // methods unchanged (0 to null and back to 0).
        jobexe.setStartTime(startTime == null ? 0 : startTime.getTime());
        jobexe.setEndTime(endTime == null ? 0 : endTime.getTime());
        jobexe.setProgressTotal(progressTotal);
        jobexe.setProgressCurrent(progressCurrent);
        // The map and Properties objects are handed over as they are, so later changes through
        // either object show up in both.
        jobexe.setInParameters(inParameters);
        jobexe.setReturnValues(returnValues);
    }

    /**
     * Only exactly 0 counts as unset. Any other value, negative ones included, becomes a real
     * Timestamp.
     */
    private static Timestamp toTimestamp(long millis) {
        return millis == 0 ? null : new Timestamp(millis);
    }

    public String getJobExecutionId() {
        return jobExecutionId;
    }

    public void setJobExecutionId(String jobExecutionId) {
        this.jobExecutionId = jobExecutionId;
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
     * The same int that JobExecution.getState returns, with no translation.
     */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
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

    public Timestamp getStartTime() {
        return startTime;
    }

    /**
     * Stores the Timestamp as given; the 0 to null rule applies only inside copyFromJobExecution.
     */
    public void setStartTime(Timestamp startTime) {
        this.startTime = startTime;
    }

    public Timestamp getEndTime() {
        return endTime;
    }

    public void setEndTime(Timestamp endTime) {
        this.endTime = endTime;
    }

    public long getProgressTotal() {
        return progressTotal;
    }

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
     * The heap fields are filled only through their setters, because neither copy method sets
     * them.
     */
    public long getHeapInit() {
        return heapInit;
    }

    public void setHeapInit(long heapInit) {
        this.heapInit = heapInit;
    }

    public long getHeapMax() {
        return heapMax;
    }

    public void setHeapMax(long heapMax) {
        this.heapMax = heapMax;
    }

    public long getHeapCommitted() {
        return heapCommitted;
    }

    public void setHeapCommitted(long heapCommitted) {
        this.heapCommitted = heapCommitted;
    }

    public long getHeapUsed() {
        return heapUsed;
    }

    public void setHeapUsed(long heapUsed) {
        this.heapUsed = heapUsed;
    }

    public long getHeapUsedMax() {
        return heapUsedMax;
    }

    public void setHeapUsedMax(long heapUsedMax) {
        this.heapUsedMax = heapUsedMax;
    }

    public long getHeapUsedMin() {
        return heapUsedMin;
    }

    public void setHeapUsedMin(long heapUsedMin) {
        this.heapUsedMin = heapUsedMin;
    }

    public String getLogFilename() {
        return logFilename;
    }

    /**
     * This is the only way logFilename gets a value; neither copy method touches it.
     */
    public void setLogFilename(String logFilename) {
        this.logFilename = logFilename;
    }

    public Timestamp getLastModifyTime() {
        return lastModifyTime;
    }

    /**
     * Not set by either copy method, so the caller provides it.
     */
    public void setLastModifyTime(Timestamp lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public Map<String, String> getInParameters() {
        return inParameters;
    }

    /**
     * Accepts null, which replaces the default empty map, and copyToJobExecution then passes that
     * null on.
     */
    public void setInParameters(Map<String, String> inParameters) {
        this.inParameters = inParameters;
    }

    public Properties getReturnValues() {
        return returnValues;
    }

    /**
     * Replaces the default empty Properties. A null here is passed on to JobExecution by
     * copyToJobExecution.
     */
    public void setReturnValues(Properties returnValues) {
        this.returnValues = returnValues;
    }
}
