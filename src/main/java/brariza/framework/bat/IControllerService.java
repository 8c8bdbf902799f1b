package brariza.framework.bat;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import brariza.framework.bat.util.ByteArray;

/**
 * 컨트롤러(스케쥴러) 서비스 인터페이스.
 * <pre>
 * 에이전트는 작업 종료/일시중지/재개를 이 인터페이스로 알리고,
 * 온라인 호출자와 관리 도구는 온디맨드 작업 실행, 작업 조회와 운영 명령에 사용한다.
 * 원격(RMI)으로 호출되므로 인자와 결과는 직렬화 가능해야 한다.
 * </pre>
 */
public interface IControllerService {

	boolean isAlive();

	String getSystemId();

	/**
	 * 에이전트가 작업 종료를 알린다.
	 */
	boolean callBackJobEnd(JobExecution jobexe);

	boolean callBackJobSuspend(JobExecution je);

	boolean callBackJobResume(JobExecution je);

	/**
	 * 온디맨드 작업을 실행하고 작업실행ID를 리턴한다.
	 */
	String invokeOnDemandJob(String jobId, Map<String, String> inParam, String callerId, String callerIp);

	String invokeOnDemandJob(String jobId, Map<String, String> inParam, String callerId, String callerIp, byte[] onlineCtx);

	/**
	 * 작업실행 상태. 모르는 작업실행이면 99.
	 */
	int getJobExecutionState(String jobExecutionId);

	int getJobExecutionReturnCode(String jobExecutionId);

	Properties getJobExecutionReturnValues(String jobExecutionId);

	Collection<JobExecution> getRunningJobExecutions();

	List<JobDefinition> getJobDefinitionList(String queryCondition, boolean deep);

	List<JobDefinition> getJobDefinitionList(Map queryParamMap, boolean deep);

	JobDefinition getJobDefinition(String jobId);

	boolean existJobDefinition(String jobId);

	List<JobInstance> getJobInstanceList(String queryCondition, String orderBy, boolean deep);

	List<JobInstance> getJobInstanceList(Map queryParamMap, boolean deep);

	JobInstance getJobInstance(String jobInstanceId);

	JobInstance getJobInstanceSimple(String jobInstanceId);

	boolean existJobInstance(String jobInstanceId);

	List<JobExecution> getJobExecutionListByJobInstanceId(String jobInstanceId, boolean deep);

	JobExecution getJobExecutionDeep(String jobExecutionId);

	JobLogFileLocation getJobLogFileLocation(String jobInstanceId);

	JobLogFileLocation getSubJobLogFileLocation(String jobInstanceId);

	ByteArray readLogFile(String jobInstanceId, JobLogFileLocation location, int offset, int length);

	ByteArray readAgentFile(String agentId, String filename, int offset, int length);

	List getJobListWillBeActivated(String procDate);

	List getDayListWillBeActivated(String jobId, String yyyymm);

	String activateJob(String jobId, String procDate, AdminAuth auth);

	String activateAndLockJob(String jobId, String procDate, AdminAuth auth);

	boolean lockJob(String jobInstanceId, AdminAuth auth);

	boolean unlockJob(String jobInstanceId, AdminAuth auth);

	String forceRunJob(String jobInstanceId, AdminAuth auth);

	void reRunJob(String jobInstanceId, AdminAuth auth);

	void stopJob(String jobInstanceId, AdminAuth auth);

	void resumeJob(String jobInstanceId, AdminAuth auth);

	void suspendJob(String jobInstanceId, AdminAuth auth);

	void confirmJob(String jobInstanceId, AdminAuth auth);

	JobInstance modifyJobInstance(JobInstance jobInstance, AdminAuth auth);

	int addJobDefinition(JobDefinition jobdef, AdminAuth auth);

	JobDefinition modifyJobDefinition(JobDefinition jobdef, AdminAuth auth);

	boolean deleteJobDefinition(String jobDefId, AdminAuth auth);

	boolean deleteJobDefinitionStg(String reqNo, AdminAuth auth);

	void shutdown(String id, String password, String ip);

	void forceEndOk(String jobInstanceId, AdminAuth auth);

	Map getCalendarList();

	List getCalendarDayList(String calendarId);

	void reloadCalendar();

	String addJobDefinitionStg(JobDefinitionStg jobdef, AdminAuth auth);

	List<JobDefinitionStg> getJobDefinitionStgList(String queryCondition, boolean deep);

	JobDefinitionStg getJobDefinitionStg(String reqNo, String jobId);

	void approveJobDefinitionStgToJobDefinition(String reqNo, String jobId, String reqARReason, AdminAuth auth);

	void rejectJobDefinitionStgToJobDefinition(String reqNo, String jobId, String reqARReason, AdminAuth auth);

	List validateJobDefinition(JobDefinition jobdef);

	boolean changeJobDefinitionLogLevel(String jobId, String loglevel, AdminAuth auth);

	boolean changeJobInstanceLogLevel(String jobInstanceId, String loglevel, AdminAuth auth);

	List<String> getTimePlanForExactRepeat(JobDefinition jobdef);

	List<String> getTimePlanForExactRepeat(JobInstance jobins);

	Map getBaseDateMonthlyMap(String jobId, String yyyymm);

	JobInstance modifyJobInstanceParameters(String jobInstanceId, Map newParams, AdminAuth auth);

	void reloadGlobalParameters(AdminAuth auth);

	void addGlobalParameter(String paramName, String paramValue, AdminAuth auth);

	void deleteGlobalParameter(String paramName, AdminAuth auth);

	Map getGlobalParameters();

	void modifyGlobalParameter(String paramName, String paramValue, AdminAuth auth);

	Map evaluateParameters(String agentId, Map paramMap, String baseDateCalId, String baseDateLogic);

	List<JobDefinition> getJobDefinitionListByJobIdList(List jobIdList, boolean deep);

	Map getJobExecutionThreadStackTrace(String jobInstanceId);

	void addParallelGroup(ParallelGroup pg, AdminAuth auth);

	void deleteParallelGroup(String groupName, AdminAuth auth);

	List<ParallelGroup> getAllParallelGroups();

	ParallelGroup getParallelGroup(String groupName);

	void modifyParallelGroup(ParallelGroup pg, AdminAuth auth);

	List getDayListWillBeActivated(JobDefinition jobdef, String yyyymm);

	Map getBaseDateMonthlyMap(JobDefinition jobdef, String yyyymm);

	List<String> getJobTypeUsingList();

	List validateJobInstance(JobInstance jobins);

	List<JobInstance> getJobInstanceList(Map queryParamMap, boolean deep, int skip, int maxResult);

	int getJobInstanceCount(Map queryParamMap);

	List<String> getLogLevelUsingList();

	void getJobDefinitionStgListWithRH(String queryCondition, Object rowHandler);

	void getJobInstanceListWithRowHandler(Map queryParamMap, Object rowHandler);

	List<Map> getJobDefinitionListFreeColumn(Map queryParamMap);

	void getJobInstanceListFreeColumnWithRowHandler(Map queryParamMap, Object rowHandler);

	JobLogFileLocation getStdoutJobLogFileLocation(String jobInstanceId);

	boolean isScheduledDay(JobDefinition jobdef, String yyyymmdd);

	String getSystemConfigValue(String key);

	void forceChangeToGhost(String jobInstanceId, AdminAuth auth);

	boolean modifyJobInstanceAgentId(String jobInstanceId, String newAgentId, AdminAuth auth);

	List<Map> getJobInstanceListFreeColumn(Map queryParamMap);
}
