package brariza.framework.bat;

import java.util.Map;
import java.util.Properties;

import javax.transaction.UserTransaction;

import brariza.framework.bat.agent.log.ILogger;
import brariza.framework.bat.base.DBSession;

/**
 * 배치 작업 하나의 실행정보(JobExecution, 로거, 속성, 리턴값, DB 세션)를 제공한다.
 */
public interface IBatchContext {

	JobExecution getJobExecution();

	/**
	 * 작업 입력 파라미터 값 (JobExecution의 inParameters)
	 */
	String getInParameter(String key);

	Map<String, String> getInParameters();

	ILogger getLogger();

	Object getAttribute(String key);

	void setAttribute(String key, Object value);

	/**
	 * 수행 중인 배치 객체
	 */
	Object getBatchObject();

	void setBatchObject(Object batchObject);

	Properties getReturnValues();

	void setReturnValues(Properties returnValues);

	void setReturnValue(String key, String value);

	String getAuditId();

	String getOperatorId();

	String getOperatorIp();

	String getOperatorType();

	/**
	 * EJB 컨테이너 안에서 수행 중이면 true. 이때만 getUserTransaction()을 사용할 수 있다.
	 */
	boolean isEjb();

	UserTransaction getUserTransaction();

	String getDefaultDataSourceKey();

	void setDefaultDataSourceKey(String defaultDataSourceKey);

	DBSession getDefaultDBSession();

	void setDefaultDBSession(DBSession session);

	/**
	 * JobExecution의 진행 전체건수를 설정한다.
	 */
	void setProgressTotal(long total);

	/**
	 * JobExecution의 진행 현재건수를 설정한다.
	 */
	void setProgressCurrent(long current);
}
