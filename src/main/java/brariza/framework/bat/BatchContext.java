/*
 * Holds the per-run state a batch job reads and writes: its JobExecution, logger, attributes,
 * return values and transaction. It also holds the DB sessions, record handlers and file streams
 * registered during the run. Input parameters, operator details and progress are forwarded to the
 * JobExecution. That object must be set, through the constructor or setJobExecution, before those
 * methods run, or they throw NullPointerException. setDefaultDBSession also registers the session
 * through addDBSession, which keeps the session list free of duplicates.
 */
package brariza.framework.bat;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.transaction.UserTransaction;

import brariza.framework.bat.agent.IJobRunnerCallBack;
import brariza.framework.bat.agent.log.ILogger;
import brariza.framework.bat.base.AbsRecordHandler;
import brariza.framework.bat.base.DBSession;

/**
 * IBatchContext 구현체. 작업 실행마다 하나씩 만들어진다.
 * 작업 종료 시 정리할 DB 세션, 레코드핸들러, 파일 스트림 목록을 함께 보관한다.
 */
public class BatchContext implements IBatchContext {

	private JobExecution jobExecution;
	private ILogger logger;
	/**
	 * Guarded by this object's monitor through the synchronized getAttribute and setAttribute, so
	 * threads of one run can share values.
	 */
	private Map<String, Object> attributes = new HashMap<String, Object>();
	private Object batchObject;
	/**
	 * Starts empty; setReturnValues replaces the whole object, so later setReturnValue calls write
	 * into the replacement and throw NullPointerException if null was installed.
	 */
	private Properties returnValues = new Properties();
	private String auditId;
	private UserTransaction userTransaction;
	private String defaultDataSourceKey;
	private DBSession defaultDBSession;
	private IJobRunnerCallBack jobRunnerCallBack;

	/**
	 * Copy-on-write lists let one thread iterate a snapshot while another registers sessions or
	 * handlers.
	 */
	private List<DBSession> dbSessions = new CopyOnWriteArrayList<DBSession>();
	private List<AbsRecordHandler> recordHandlerList = new CopyOnWriteArrayList<AbsRecordHandler>();
	/**
	 * Plain ArrayLists with no synchronization; the getters hand out these live lists, not copies.
	 */
	private List<InputStream> fileInputStreamList = new ArrayList<InputStream>();
	private List<OutputStream> fileOutputStreamList = new ArrayList<OutputStream>();

	public BatchContext() {
	}

	public BatchContext(JobExecution jobExecution) {
		this.jobExecution = jobExecution;
	}

	public JobExecution getJobExecution() {
		return jobExecution;
	}

	public void setJobExecution(JobExecution jobExecution) {
		this.jobExecution = jobExecution;
	}

	/**
	 * Looks the key up in the JobExecution's own parameter map; returns null when the key is
	 * absent.
	 */
	public String getInParameter(String key) {
		return getInParameters().get(key);
	}

	public Map<String, String> getInParameters() {
		return jobExecution.getInParameters();
	}

	public ILogger getLogger() {
		return logger;
	}

	public void setLogger(ILogger logger) {
		this.logger = logger;
	}

	public synchronized Object getAttribute(String key) {
		return attributes.get(key);
	}

	public synchronized void setAttribute(String key, Object value) {
		attributes.put(key, value);
	}

	public Object getBatchObject() {
		return batchObject;
	}

	public void setBatchObject(Object batchObject) {
		this.batchObject = batchObject;
	}

	public Properties getReturnValues() {
		return returnValues;
	}

	public void setReturnValues(Properties returnValues) {
		this.returnValues = returnValues;
	}

	/**
	 * Writes into whichever Properties object setReturnValues last installed.
	 */
	public void setReturnValue(String key, String value) {
		returnValues.setProperty(key, value);
	}

	public String getAuditId() {
		return auditId;
	}

	public void setAuditId(String auditId) {
		this.auditId = auditId;
	}

	public String getOperatorId() {
		return jobExecution.getOperatorId();
	}

	public String getOperatorIp() {
		return jobExecution.getOperatorIp();
	}

	public String getOperatorType() {
		return jobExecution.getOperatorType();
	}

	/**
	 * UserTransaction이 주어진(EJB 컨테이너 안에서 수행되는) 작업이면 true
	 */
	public boolean isEjb() {
		return userTransaction != null;
	}

	public UserTransaction getUserTransaction() {
		return userTransaction;
	}

	public void setUserTransaction(UserTransaction userTransaction) {
		this.userTransaction = userTransaction;
	}

	public String getDefaultDataSourceKey() {
		return defaultDataSourceKey;
	}

	public void setDefaultDataSourceKey(String defaultDataSourceKey) {
		this.defaultDataSourceKey = defaultDataSourceKey;
	}

	public DBSession getDefaultDBSession() {
		return defaultDBSession;
	}

	/**
	 * 기본 세션도 세션 목록에 넣어, 작업 종료 시 열린 세션과 함께 정리되게 한다.
	 */
	public void setDefaultDBSession(DBSession session) {
		this.defaultDBSession = session;
		// Passing null clears the default but leaves any previously registered session in the
		// list.
		if (session != null)
			addDBSession(session);
	}

	/**
	 * Writes straight to the JobExecution; nothing here checks that current stays at or below
	 * total.
	 */
	public void setProgressTotal(long total) {
		jobExecution.setProgressTotal(total);
	}

	public void setProgressCurrent(long current) {
		jobExecution.setProgressCurrent(current);
	}

	public IJobRunnerCallBack getJobRunnerCallBack() {
		return jobRunnerCallBack;
	}

	public void setJobRunnerCallBack(IJobRunnerCallBack jobRunnerCallBack) {
		this.jobRunnerCallBack = jobRunnerCallBack;
	}

	public List<DBSession> getDBSessions() {
		return dbSessions;
	}

	public void addDBSession(DBSession session) {
		// List.contains uses equals, so registering the same session twice (for example
		// setDefaultDBSession then addDBSession) stores it once.
		if (!dbSessions.contains(session))
			dbSessions.add(session);
	}

	/**
	 * There is no add method for handlers, so callers add to this live list directly.
	 */
	public List<AbsRecordHandler> getRecordHandlerList() {
		return recordHandlerList;
	}

	public List<InputStream> getFileInputStreamList() {
		return fileInputStreamList;
	}

	/**
	 * No duplicate check, unlike addDBSession; a stream added twice appears twice.
	 */
	public void addFileInputStream(InputStream in) {
		fileInputStreamList.add(in);
	}

	public List<OutputStream> getFileOutputStreamList() {
		return fileOutputStreamList;
	}

	public void addFileOutputStream(OutputStream out) {
		fileOutputStreamList.add(out);
	}
}
