/*
 * Runs batch job logic and gives it transaction, database, file and shared-memory helpers. A job
 * calls startExecute, which sets up the default data source key, audit id, logger,
 * instance-variable table name and record handlers, runs beforeExecute, execute and afterExecute,
 * and then in its finally block rolls back any open JTA transaction, publishes per-statement
 * counters and ends sessions, files and record handlers. Most helpers read state that startExecute
 * sets (batchContext, logger, handlerForSingle, handlerForMulti), so they only work once it has
 * begun. txBeginTime is shared state: it is nonzero only while a transaction started here is open,
 * and the commit, rollback and suspend-wait methods all read it.
 */
package brariza.framework.bat.base;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.transaction.Status;
import javax.transaction.UserTransaction;

import brariza.framework.bat.AgentException;
import brariza.framework.bat.BatchContext;
import brariza.framework.bat.BatchFwkException;
import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.agent.IBatchSqlManagerFactory;
import brariza.framework.bat.agent.internal.BatchSqlManager;
import brariza.framework.bat.agent.log.BatchLogManager;
import brariza.framework.bat.agent.log.ILogger;
import brariza.framework.bat.agent.mem.HeapSharedMemoryManager;
import brariza.framework.bat.agent.mem.SharedMap;
import brariza.framework.bat.agent.mem.SharedQueue;
import brariza.framework.bat.util.FileToolHelper;
import brariza.framework.bat.util.IFileTool;
import brariza.framework.bat.util.MSG;
import brariza.framework.bat.util.Util;
import brariza.framework.core.component.IBizClassLoadManager;
import brariza.framework.core.data.IDataSet;
import brariza.framework.core.data.IOnlineContext;
import brariza.framework.core.data.IRecord;
import brariza.framework.core.data.IRecordSet;
import brariza.framework.core.exception.DataException;
import brariza.framework.core.ioc.ComponentRegistry;
import brariza.framework.coreext.pojo.biz.OnlineBizComponent;
import brariza.framework.coreext.pojo.biz.SharedBizComponent;
import brariza.framework.integration.db.ISqlManager;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;

/**
 * Subclasses supply execute; every DB helper resolves statement names against the concrete
 * subclass, checks for a forced stop first, and records call and row counts in dbReport.
 */
public abstract class AbsBatchComponent {

  /**
   * Resolved from the component registry in the constructor and stays null if the lookup fails;
   * callOnlineBizComponent is its only user here.
   */
  protected IBizClassLoadManager   bizClassLoadManager;
  private IBatchSqlManagerFactory  batSqlManagerFactory;
  private BatchLogManager          batchLogManager;
  /**
   * Required: the constructor throws AgentException when this lookup yields null, and the six
   * fields below are copied from it once.
   */
  private FwkConfiguration         fwkConfiguration;
  /**
   * May be null; startExecute then keeps the context's own default data source key, while
   * dbNewSession calls it directly.
   */
  private IDataSourceKeyResolver   dsKeyResolver;
  /**
   * Every DB helper passes its parameter object through this filter together with a context before
   * running the statement.
   */
  private IDBInputParameterWrapper dbInParamWrapper;
  private IDBOutputValueFilter     dbOutValueFilter;
  private ISqlLoggerWrapper        sqlLogWrapper;
  private IAuditIdMaker            auditIdMaker;
  private IOnlineContextMaker      onlineContextMaker;
  /**
   * Assigned at the start of startExecute; each overload without a context argument delegates with
   * this field.
   */
  protected IBatchContext          batchContext;
  /**
   * Holds the runtime exception that startExecute rethrows; the catch block fills it only when it
   * is still null after the framework-exception check, so a value already present is kept.
   */
  protected Throwable              exceptionInExecute;

  /**
   * Keyed by statement name in first-use order; index 0 counts calls and index 1 sums affected or
   * fetched rows, and startExecute stores the whole map in the context as __DB_REPORT_LOG.
   */
  private Map<String, AtomicInteger[]> dbReport                   = new LinkedHashMap<String, AtomicInteger[]>();

  /**
   * 트랜잭션 시작된 시간을 보관한다
   */
  private long                         txBeginTime;
  /**
   * Starts at construction time, so the first traced step reports the time since the component was
   * created.
   */
  private long                         traceLogBeforeTime        = System.currentTimeMillis();
  private long                         traceLogElap;
  /**
   * 트랜잭션 전환시 트랜잭션 처리시간을 로깅할 지 여부
   */
  private boolean                      logTxMethod;
  /**
   * 작업변수를 저장할 테이블명
   */
  private String                       instVarSaveTableName      = "SKF_BAT_INST_VAR";

  /**
   * Shared by every dbSelectSingle call and reset with init() before each query; created afresh by
   * each startExecute.
   */
  private RecordHandlerForSingle       handlerForSingle;
  /**
   * Shared by every dbSelectMulti call and reset with init() before each query, so the result
   * object reflects only the latest query.
   */
  private RecordHandlerForMulti        handlerForMulti;

  /**
   * Passed to every BatchRowHandler so row headers can be reused across queries of this component.
   */
  private Map                          recordHeaderCache         = new HashMap();                    // Record Type별 Row헤더 캐시

  /**
   * Variables registered by createTxVar; each is committed or rolled back right after the
   * UserTransaction commit or rollback succeeds.
   */
  private Map<String, TxVar>           txVarMap                  = new HashMap<String, TxVar>();

  /**
   * Set only in startExecute, so any helper that logs needs startExecute to have run first.
   */
  private ILogger                      logger;

  @SuppressWarnings("unchecked")
  public AbsBatchComponent() {
    // Each lookup turns a registry failure into null instead of an exception.
    bizClassLoadManager = (IBizClassLoadManager) lookupComponentIgnoreNoExist("nc.core.IBizClassLoadManager");
    batSqlManagerFactory = (IBatchSqlManagerFactory) lookupComponentIgnoreNoExist("nc.bat.agent.BatchSqlManagerFactory");
    batchLogManager = (BatchLogManager) lookupComponentIgnoreNoExist("nc.bat.agent.BatchLogManager");
    fwkConfiguration = (FwkConfiguration) lookupComponentIgnoreNoExist("nc.bat.agent.FwkConfiguration");

    if (fwkConfiguration != null) {
      dsKeyResolver = fwkConfiguration.getDataSourceKeyResolver();
      dbInParamWrapper = fwkConfiguration.getDbInputParameterWrapper();
      dbOutValueFilter = fwkConfiguration.getDbOutputValueFilter();
      sqlLogWrapper = fwkConfiguration.getSqlLogWrapper();
      auditIdMaker = fwkConfiguration.getAuditIdMaker();
      onlineContextMaker = fwkConfiguration.getOnlineContextMaker();
      // Transaction timing is logged when the configured mode is on, true or yes in any letter
      // case; any other value, null included, turns it off.
      logTxMethod = "on".equalsIgnoreCase(fwkConfiguration.getDefaultLogTxMode()) || "true".equalsIgnoreCase(fwkConfiguration.getDefaultLogTxMode())
          || "yes".equalsIgnoreCase(fwkConfiguration.getDefaultLogTxMode());
    } else {
      // AbsBatchComponent는 반드시 nc.bat.agent.FwkConfiguration 빈이 정의되어 있어야 한다.
      throw new AgentException("agent.fwkconfiguration.notset");
    }
  }

  private Object lookupComponentIgnoreNoExist(String componentId) {
    try {
      // Any exception from the registry, not only a missing id, is swallowed and reported as null.
      return ComponentRegistry.lookup(componentId);
    } catch (Exception ignore) {
      return null;
    }
  }

  /**
   * 배치로직을 기술한다.
   * @param context 일괄작업 실행정보를 제공한다.
   */
  public abstract void execute(IBatchContext context);


  /**
   * 배치로직이 시작하기 전에 startExecute()에서 호출된다.
   * 
   * @param context
   */
  public void beforeExecute(IBatchContext context) {
  }

  /**
   * 배치로직이 끝난 후 startExecute()에서 호출된다.
   * 
   * @param context
   */
  public void afterExecute(IBatchContext context) {
  }

  /**
   * Reports the time since the previous traced step and moves the baseline forward; with trace off
   * nothing changes. Example: baseline 1000 and currentTime 1250 logs "[step]\t(250) ms" and sets
   * the baseline to 1250.
   */
  protected void printTraceLog(String step, long currentTime) {
    if (logger.isTraceEnabled()) {
      traceLogElap = currentTime - traceLogBeforeTime;
      traceLogBeforeTime = currentTime;
      logger.trace("[" + step + "]\t(" + traceLogElap + ") ms");
    }
  }

  protected void printTraceLog(String step) {
    if (logger.isTraceEnabled()) {
      printTraceLog(step, System.currentTimeMillis());
    }
  }

  /**
   * Throwable 핸들링
   * 
   * @param msgName
   * @param e
   * @param param
   * @return
   */
  private BatchFwkException logAndMakeBatchFwkException(String msgName, Throwable e, Object... param) {
    // Without a cause only the message is logged and a new exception built from the message key
    // and arguments.
    if (e == null) {
      logger.error(MSG.get(msgName, param));
      return new BatchFwkException(msgName, param);
    } else {
      logger.error(MSG.get(msgName, param), e);
      // An existing BatchFwkException is returned as is so it is not wrapped twice, although it is
      // still logged.
      if (e instanceof BatchFwkException) {
        return (BatchFwkException) e;
      } else {
        return new BatchFwkException(msgName, e, param);
      }
    }
  }

  /**
   * Ends every session still marked started; a failure is logged and the loop goes on, so one bad
   * session does not leave the others open.
   */
  private void cleanupDBSession(BatchContext context) {
    for (DBSession session : context.getDBSessions()) {
      if (session.isSessionStarted()) {
        try {
          logger.info(MSG.get("fwk.dbsession.end.forcibly", session.getDataSourceKey(), session.getDataSource().toString()));
          dbEndSession(session);
        } catch (Exception ignore) {
          logger.error(MSG.get("fwk.dbsession.end.forcibly.error", session.getDataSourceKey(), session.getDataSource().toString()), ignore);
        }
      }
    }
  }

  private void destroyRecordHandlers(BatchContext context) {
    // Iterates over a copy, so any change destroy() makes to the context's list cannot disturb the
    // loop.
    List<AbsRecordHandler> tmp = new LinkedList<AbsRecordHandler>(context.getRecordHandlerList());
    for (AbsRecordHandler recordHandler : tmp) {
      recordHandler.destroy();
    }
    tmp.clear();
  }

  /**
   * job에서 execute(IBatchContext context) 를 호출할 때는 startExecute() 함수를 대신 호출한다.
   * 
   * @param context
   */
  public void startExecute(IBatchContext context) {
    // Set before anything else because checkAndThrowIfStopForced and the no-context overloads read
    // this field.
    batchContext = context;

    try {
      // IDataSourceKeyResolver로 부터 defaultDataSourceId를 획득한다.
      if (dsKeyResolver != null) {
        // Overrides the context's default data source key; sessions created later through
        // getDefaultDBSession use this key.
        context.setDefaultDataSourceKey(dsKeyResolver.getDefaultDataSourceKey(context));
      }

      // IAuditIdMaker로 부터 AuditId를 획득한다.
      if (auditIdMaker != null) {
        ((BatchContext) context).setAuditId(auditIdMaker.makeAuditId(context));
      }

      // Must run before execute, since saveValue, loadValue and deleteSavedValue pass the
      // resulting table name to their SQL.
      initInstVarDmlSql(context);

      // The logger is only available from here on; failures in the two steps above reach the
      // finally block before it is set.
      logger = getLogger(context);

      // A non-blank LOG_TX_METHOD job parameter replaces the configured transaction-logging mode
      // for this run; a blank one keeps it.
      if (!isBlank(context.getInParameter("LOG_TX_METHOD"))) {
        logTxMethod =
            "on".equalsIgnoreCase(context.getInParameter("LOG_TX_METHOD")) || "true".equalsIgnoreCase(context.getInParameter("LOG_TX_METHOD"))
                || "yes".equalsIgnoreCase(context.getInParameter("LOG_TX_METHOD"));
      }

      // Created after the logger and before beforeExecute, so hook code may already use
      // dbSelectSingle and dbSelectMulti.
      handlerForSingle = new RecordHandlerForSingle(context);
      handlerForMulti = new RecordHandlerForMulti(context);

      beforeExecute(context);

      // Return code 0 is set only when execute returns normally; any throwable skips it and goes
      // to the catch.
      execute(context);

      // 정상 종료 시 ReturnCode를 0으로 설정한다.
      context.getJobExecution().setReturnCode(0);
    } catch (Throwable e) {
      // Only a RuntimeException whose class lives under brariza.framework is rethrown as found;
      // anything else is wrapped. Example: a NullPointerException from execute becomes a
      // BatchFwkException with key com.error.occurred.below and the cause's text.
      Throwable cause = Util.getCauseException(e);
      if (cause.getClass().getName().startsWith("brariza.framework") && cause instanceof RuntimeException) {
        exceptionInExecute = cause;
      }
      if (exceptionInExecute == null) {
        exceptionInExecute = new BatchFwkException("com.error.occurred.below", cause, new Object[] { cause.toString() });
      }
      throw (RuntimeException) exceptionInExecute;
    } finally {
      // State 6 is written whether execute succeeded or failed, before the transaction check and
      // afterExecute.
      context.getJobExecution().setState(6);
      // In an EJB context a transaction still open after execute is rolled back here, and any
      // failure of that rollback is ignored so cleanup continues.
      if (context.isEjb()) {
        // Any status other than STATUS_NO_TRANSACTION means a transaction begun during execute was
        // left open.
        if (txStatus(context) != Status.STATUS_NO_TRANSACTION) {
          try {
            logger.info(MSG.get("fwk.txrollback.invoked.forcibly"));
            txRollback(context);
          } catch (Throwable ignore) {
            // ignore
          }
        }
      }

      // afterExecute runs even after a failure; the inner finally makes the cleanup below run even
      // if afterExecute throws.
      try {
        afterExecute(context);
      } finally {
        // Published before sessions end so the report holds every statement counted during the
        // run.
        context.setAttribute("__DB_REPORT_LOG", dbReport);
        cleanupDBSession((BatchContext) context);
        closeOpenedFiles((BatchContext) context);
        destroyRecordHandlers((BatchContext) context);
      }
    }
  }

  /**
   * UserTransaction 획득
   * 
   * @return UserTransaction
   */
  private UserTransaction getUserTransaction(IBatchContext context) {
    // May return null; txStatus reports that as no transaction and txBegin turns it into an error.
    return context.getUserTransaction();
  }

  /**
   * <pre>
   * 현재 트랜잭션의 상태를 얻는다.
   * {@link javax.transaction.Status} 
   * 
   * ex) 트랜잭션 상태가 ACTIVE 여부를 얻고자 할때 
   * boolean active = Status.STATUS_ACTIVE==AbsBatchComponent.txStatus()
   * 
   * @return 트랜잭션 상태값
   * </pre>
   */
  public final int txStatus(IBatchContext context) {
    // Every transaction method refuses to run outside an EJB context and throws with its own name
    // as the message argument.
    if (!context.isEjb()) {
      throw new BatchFwkException("fwk.only.ejb.can.use.txmethod", "txStatus");
    }
    try {
      UserTransaction utx = getUserTransaction(context);
      // A null UserTransaction is reported as STATUS_NO_TRANSACTION, not as an error.
      return (utx != null ? utx.getStatus() : Status.STATUS_NO_TRANSACTION);
    } catch (Exception e) {
      // Status errors are logged and rethrown as BatchFwkException.
      throw logAndMakeBatchFwkException("fwk.usertransaction.getstatus.error", e);
    }
  }

  public final int txStatus() {
    return txStatus(batchContext);
  }

  /**
   * UserTransaction을 begin 시킨다.
   */
  public final void txBegin(IBatchContext context) {
    // The stop check comes after the EJB check, so a forced stop prevents a new transaction from
    // beginning.
    if (!context.isEjb()) {
      throw new BatchFwkException("fwk.only.ejb.can.use.txmethod", "txBegin");
    }
    checkAndThrowIfStopForced();
    try {
      UserTransaction utx = getUserTransaction(context);
      // A missing UserTransaction becomes a NullPointerException that the catch below logs and
      // wraps.
      if (utx == null) {
        throw new NullPointerException("UserTransaction");
      }
      utx.begin();
      // A nonzero value marks an open transaction; commit and rollback act only when it is set,
      // and waitIfSuspend does nothing while it is set.
      txBeginTime = System.currentTimeMillis();
      if (logTxMethod) {
        logger.info("txBegin() ");
      }
      if (logger.isTraceEnabled()) {
        printTraceLog("txBegin", txBeginTime);
      }
    } catch (Throwable e) {
      throw logAndMakeBatchFwkException("com.error.occurred.while", e, "txBegin");
    }
  }

  public final void txBegin() {
    txBegin(batchContext);
  }

  /**
   * UserTransaction을 commit하고, 새로운 UserTransaction을 begin시킨다.
   */
  public final void txCommitAndBegin(IBatchContext context) {
    // Commits the open transaction if there is one, lets a suspended job wait between
    // transactions, then starts a new transaction.
    if (!context.isEjb()) {
      throw new BatchFwkException("fwk.only.ejb.can.use.txmethod", "txCommitAndBegin");
    }
    try {
      // With no open transaction the commit is skipped and the method goes straight to the suspend
      // check and begin.
      if (txBeginTime > 0) {
        getUserTransaction(context).commit();
        // TxVars are committed only after the UserTransaction commit returns; if that commit
        // throws they keep their uncommitted state.
        for (TxVar var : txVarMap.values()) {
          var.commit();
        }
        long curr = System.currentTimeMillis();
        if (logTxMethod) {
          logger.info("txCommitAndBegin() : " + (curr - txBeginTime) + " ms");
        }
        if (logger.isTraceEnabled()) {
          printTraceLog("txCommitAndBegin", curr);
        }
        // Cleared before waitIfSuspend, which returns at once while a transaction is marked open.
        txBeginTime = 0;
      }

      waitIfSuspend(context);

      getUserTransaction(context).begin();
      txBeginTime = System.currentTimeMillis();
      // printTraceLog checks the trace level itself, so calling it here without the guard logs
      // nothing when tracing is off.
      printTraceLog("txCommitAndBegin", txBeginTime);
    } catch (Exception e) {
      throw logAndMakeBatchFwkException("com.error.occurred.while", e, "txCommitAndBegin");
    }
  }

  public final void txCommitAndBegin() {
    txCommitAndBegin(batchContext);
  }

  /**
   * UserTransaction을 commit시킨다.
   */
  public final void txCommit(IBatchContext context) {
    if (!context.isEjb()) {
      throw new BatchFwkException("fwk.only.ejb.can.use.txmethod", "txCommit");
    }
    try {
      // Commits only when a transaction begun here is open, otherwise only the suspend check runs.
      if (txBeginTime > 0) {
        getUserTransaction(context).commit();
        for (TxVar var : txVarMap.values()) {
          var.commit();
        }
        long curr = System.currentTimeMillis();
        if (logTxMethod) {
          logger.info("txCommit() : " + (curr - txBeginTime) + " ms");
        }
        if (logger.isTraceEnabled()) {
          printTraceLog("txCommit", curr);
        }
        txBeginTime = 0;
      }
      // Runs after txBeginTime is cleared, so a suspended job pauses here between transactions.
      waitIfSuspend(context);
    } catch (Exception e) {
      throw logAndMakeBatchFwkException("com.error.occurred.while", e, "txCommit");
    }
  }

  public final void txCommit() {
    txCommit(batchContext);
  }

  /**
   * UserTransaction을 rollback시킨다.
   */
  public final void txRollback(IBatchContext context) {
    if (!context.isEjb()) {
      throw new BatchFwkException("fwk.only.ejb.can.use.txmethod", "txRollback");
    }
    try {
      // With nothing open no rollback is sent; after a rollback every TxVar is rolled back too and
      // the clock is cleared.
      if (txBeginTime > 0) {
        getUserTransaction(context).rollback();
        for (TxVar var : txVarMap.values()) {
          var.rollback();
        }
        long curr = System.currentTimeMillis();
        if (logTxMethod) {
          logger.info("txRollback() : " + (curr - txBeginTime) + " ms");
        }
        if (logger.isTraceEnabled()) {
          printTraceLog("txRollback", curr);
        }
        txBeginTime = 0;
      }
      waitIfSuspend(context);
    } catch (Exception e) {
      throw logAndMakeBatchFwkException("com.error.occurred.while", e, "txRollback");
    }
  }

  public final void txRollback() {
    txRollback(batchContext);
  }

  /**
   * Zero means no transaction begun through these methods is open; otherwise it is the begin time
   * in milliseconds.
   */
  public final long getTxBeginTime() {
    return txBeginTime;
  }

  /**
   * 강제로 종료를 시도 했는지 여부를 판단하고, 강제로 종료를 시도했다면 BatchFwkException을 던져 실행을 stop한다.
   */
  public final void checkAndThrowIfStopForced() {
    // Every DB helper calls this before touching the database, so a forced stop ends the job at
    // its next statement.
    if (batchContext.getJobExecution().isStopForced()) {
      throw new BatchFwkException("com.stop.force");
    }
  }

  /**
   * 현재 작업이 SUSPEND상태인지 체크하고, SUSPEND인 경우 RESUME을 기다린다.
   */
  public final void waitIfSuspend(IBatchContext context) {
    // Never waits while a transaction is open, so a job is not parked holding one; callers check
    // again after commit or rollback.
    if (txBeginTime > 0) {
      return;
    } // 트랜잭션 중이라면 실행하지 않음.
    try {
      // Loops while the state is 3 or 4; the first pass turns 3 into 4, logs SUSPEND and calls the
      // suspend callback once, then each pass waits up to 30 seconds on the JobExecution monitor
      // and reads the state again.
      while (context.getJobExecution().getState() == 3 || context.getJobExecution().getState() == 4) {
        if (context.getJobExecution().getState() != 4) {
          // 최초 Suspend되었을 때만 로그를 남기고 콜백 호출해줌
          context.getJobExecution().setState(4);
          logJobStateChange(context, "SUSPEND");
          ((BatchContext) context).getJobRunnerCallBack().callBackJobSuspend(context.getJobExecution());
        }

        // A forced stop leaves the wait at once without changing the state, so the caller's next
        // stop check ends the job.
        if (batchContext.getJobExecution().isStopForced()) {
          context.getLogger().info("Stop forced");
          return;
        }
        synchronized (context.getJobExecution()) {
          context.getJobExecution().wait(30000L);
        }
      }
      // After the loop only states 5 and 2 go on; any other value is left as it is.
      if (context.getJobExecution().getState() != 5 && context.getJobExecution().getState() != 2) {
        return;
      }
      // State 5 logs RUNNING and fires the resume callback before the state is set to 2; state 2
      // is simply written again.
      if (context.getJobExecution().getState() == 5) {
        // RESUME 상태일 때만 로그 및 콜백을 호출함.
        logJobStateChange(context, "RUNNING");
        ((BatchContext) context).getJobRunnerCallBack().callBackJobResume(context.getJobExecution());
      }
      context.getJobExecution().setState(2);
    } catch (InterruptedException e) {
      // An interrupted wait is rethrown as AgentException.
      throw new AgentException("fwk.on.shutdown", e);
    }
  }

  public final void waitIfSuspend() {
    waitIfSuspend(batchContext);
  }

  private void initInstVarDmlSql(IBatchContext context) {
    // The INST_VAR_TABLE_NAME job parameter picks the table; a blank or missing value falls back
    // to SKF_BAT_INST_VAR.
    instVarSaveTableName = context.getInParameter("INST_VAR_TABLE_NAME");
    instVarSaveTableName = (Util.isBlank(instVarSaveTableName) ? "SKF_BAT_INST_VAR" : instVarSaveTableName);
  }

  /**
   * Upserts one variable keyed by job id, job instance id, job execution id and variable name,
   * with the agent node and current timestamp as audit columns.
   */
  public final void saveValue(IBatchContext context, String key, String value, DBSession session) {
    Map sqlin = new HashMap();
    sqlin.put("jobId", context.getJobExecution().getJobId());
    sqlin.put("jobInstanceId", context.getJobExecution().getJobInstanceId());
    sqlin.put("jobExecutionId", context.getJobExecution().getJobExecutionId());
    sqlin.put("lastModifiedAgent", context.getJobExecution().getAgentNode());
    sqlin.put("lastModifiedDt", Util.getCurrentYYYYMMDDHHMMSS());
    sqlin.put("varName", key);
    sqlin.put("varValue", value);
    sqlin.put("instVarSaveTableName", instVarSaveTableName);

    // Tries the update first and inserts only when no row matched, so a second save of the same
    // key overwrites the value; each call is counted in dbReport.
    int cnt = dbUpdate("brariza.framework.bat.fwk.updateInstVarValue", sqlin, session);
    if (cnt < 1) {
      dbInsert("brariza.framework.bat.fwk.insertInstVarValue", sqlin, session);
    }
    if (logger.isTraceEnabled()) {
      printTraceLog("saveValue(" + key + ")");
    }
  }

  /**
   * Execution Id와 key로 value를 DB에 저장
   */
  public final void saveValue(IBatchContext context, String key, String value) {
    saveValue(context, key, value, getDefaultDBSession(context));
  }

  /**
   * Execution Id와 key로 value를 DB에 저장
   */
  public final void saveValue(String key, String value) {
    saveValue(batchContext, key, value);
  }

  /**
   * Reads one variable for the same key columns; a null session falls back to the default session.
   */
  public final String loadValue(IBatchContext context, String key, DBSession session) {
    Map sqlin = new HashMap();
    sqlin.put("jobId", context.getJobExecution().getJobId());
    sqlin.put("jobInstanceId", context.getJobExecution().getJobInstanceId());
    sqlin.put("jobExecutionId", context.getJobExecution().getJobExecutionId());
    sqlin.put("varName", key);
    sqlin.put("instVarSaveTableName", instVarSaveTableName);

    session = (session == null ? getDefaultDBSession(context) : session);

    IRecord valueRS = dbSelectSingle("brariza.framework.bat.fwk.selectInstVarValue", sqlin, session);
    String value = null;
    // With no matching row the result is null; otherwise the first column of the single row is
    // returned.
    if (valueRS != null) {
      value = valueRS.get(0);
    }
    if (logger.isTraceEnabled()) {
      printTraceLog("loadValue(" + key + ")=" + value);
    }
    return value;
  }

  /**
   * Execution Id와 key로 DB에 저장된 value를 조회
   */
  public final String loadValue(IBatchContext context, String key) {
    return loadValue(context, key, null);
  }

  /**
   * Execution Id와 key로 DB에 저장된 value를 조회
   */
  public final String loadValue(String key) {
    return loadValue(batchContext, key, null);
  }

  /**
   * Deletes the variable for the current execution; the count of deleted rows is recorded in
   * dbReport but not returned.
   */
  public final void deleteSavedValue(IBatchContext context, String key, DBSession session) {
    Map sqlin = new HashMap();
    sqlin.put("jobId", context.getJobExecution().getJobId());
    sqlin.put("jobInstanceId", context.getJobExecution().getJobInstanceId());
    sqlin.put("jobExecutionId", context.getJobExecution().getJobExecutionId());
    sqlin.put("varName", key);
    sqlin.put("instVarSaveTableName", instVarSaveTableName);

    dbDelete("brariza.framework.bat.fwk.deleteInstVarValue", sqlin, session);
    if (logger.isTraceEnabled()) {
      printTraceLog("deleteValue(" + key + ")");
    }
  }

  /**
   * Execution Id와 key로 DB에 저장된 value를 삭제
   */

  public final void deleteSavedValue(IBatchContext context, String key) {
    deleteSavedValue(context, key, getDefaultDBSession(context));
  }

  /**
   * Execution Id와 key로 DB에 저장된 value를 삭제
   */

  public final void deleteSavedValue(String key) {
    deleteSavedValue(batchContext, key);
  }

  /**
   * Memoizes the full statement name for each short name this component has used.
   */
  private Map<String, String> stmtNameCache = new HashMap<String, String>();

  /**
   * A name with a dot is used as given; a bare name is prefixed with the concrete subclass's class
   * name. Example: "selectList" in com.x.MyJob becomes "com.x.MyJob.selectList", while
   * "a.selectList" stays as it is.
   */
  private String makeSqlStatementNameFull(String stmtName) {

    String fullName = stmtNameCache.get(stmtName);
    if (fullName == null) {
      if (stmtName.indexOf(".") > -1) {
        fullName = stmtName;
      } else {
        fullName = getClass().getName() + "." + stmtName;
      }
      stmtNameCache.put(stmtName, fullName);
    }
    return fullName;
  }

  /**
   * DBSession 획득
   * 
   * @return DBSession
   */
  public DBSession getDefaultDBSession(IBatchContext context) {

    // Creates the default session lazily on first use and stores it in the context, so later calls
    // share that session.
    if (context.getDefaultDBSession() == null) {
      String dataSourceName = batSqlManagerFactory.getDataSourceName(context.getDefaultDataSourceKey());
      logDBAccess(context, null, MSG.get("fwk.create.new.dbsession", context.getDefaultDataSourceKey(), dataSourceName));
      BatchSqlManager sqlManager = (BatchSqlManager) batSqlManagerFactory.getBatchSqlManager(context, context.getDefaultDataSourceKey());
      DBSession session = new DBSession(sqlManager, context, context.getDefaultDataSourceKey());
      context.setDefaultDBSession(session);

      logDBAccess(context, sqlManager, "getDefaultDBSession()");
    }
    return context.getDefaultDBSession();
  }

  /**
   * Creates the counter pair under a lock on dbReport, checking again inside it so only one pair
   * exists per name; the counts then use atomic adds. Example: two calls of "upd" affecting 3 and
   * 2 rows give [2, 5].
   */
  private void addDbReport(String stmtName, int callCount, int affectedRows) {
    AtomicInteger[] before = dbReport.get(stmtName);
    if (before == null) {
      synchronized (dbReport) {
        before = dbReport.get(stmtName);
        if (before == null) {
          before = new AtomicInteger[] { new AtomicInteger(), new AtomicInteger() };
          dbReport.put(stmtName, before);
        }
      }
    }
    before[0].addAndGet(callCount);
    before[1].addAndGet(affectedRows);
  }

  /**
   * Called before each statement and paired with releaseSqlLog in the finally block; both do
   * nothing without a configured wrapper.
   */
  private void prepareSqlLog(String stmtName) {
    if (sqlLogWrapper != null) {
      sqlLogWrapper.prepareSqlLog(batchContext, stmtName);
    }
  }

  private void releaseSqlLog() {
    if (sqlLogWrapper != null) {
      sqlLogWrapper.releaseSqlLog(batchContext);
    }
  }

  /**
   * Streams rows to the caller's handler: preStartFetch, the query through a BatchRowHandler, then
   * postEndFetch; onFinally always runs, and an exception it throws replaces any exception already
   * in flight.
   */
  protected void dbSelect(String stmtName, Object param, AbsRecordHandler recordHandler, IBatchContext context) {
    checkAndThrowIfStopForced();

    DBSession session = getDefaultDBSession(context);
    try {
      prepareSqlLog(stmtName);
      ISqlManager sm = session.getSqlManager();
      BatchRowHandler brh =
          new BatchRowHandler(stmtName, recordHandler, batchContext, dbOutValueFilter, recordHeaderCache, batSqlManagerFactory.isReplaceNullResultToEmptyString());

      if (logger.isTraceEnabled()) {
        printTraceLog("dbSelect1(" + stmtName + ")");
      }
      recordHandler.preStartFetch();
      sm.queryForListWithRowHandler(makeSqlStatementNameFull(stmtName), dbInParamWrapper.filter(param, context), brh);
      recordHandler.postEndFetch();
      // Counts one call and the number of rows the row handler received.
      addDbReport(stmtName, 1, brh.getFetchedRowSize());
      if (logger.isTraceEnabled()) {
        printTraceLog("dbSelect2(" + stmtName + ")");
      }
    } catch (DataException e) {
      // Only DataException is logged with its SQL code, statement id and parameter before being
      // rethrown; other exceptions pass through unlogged.
      logger.error("DB Error [SQL Code:" + e.getErrorCode() + "] [SQL ID:" + stmtName + "] [PARAM:" + param + "]");
      throw e;
    } finally {
      try {
        recordHandler.onFinally();
      } catch (Throwable e) {
        throw Util.toRuntimeException(e);
      }
      releaseSqlLog();
    }
  }

  protected void dbSelect(String stmtName, Object param, AbsRecordHandler recordHandler) {
    dbSelect(stmtName, param, recordHandler, batchContext);
  }

  /**
   * Reuses the component's single-record handler, reset before each query, and returns whatever
   * record it collected.
   */
  protected IRecord dbSelectSingle(String stmtName, Object param, IBatchContext context) {
    checkAndThrowIfStopForced();

    DBSession session = getDefaultDBSession(context);

    try {
      prepareSqlLog(stmtName);
      ISqlManager sm = session.getSqlManager();
      handlerForSingle.init();
      BatchRowHandler brh =
          new BatchRowHandler(stmtName, handlerForSingle, batchContext, dbOutValueFilter, recordHeaderCache, batSqlManagerFactory.isReplaceNullResultToEmptyString());
      sm.queryForListWithRowHandler(makeSqlStatementNameFull(stmtName), dbInParamWrapper.filter(param, context), brh);
      addDbReport(stmtName, 1, brh.getFetchedRowSize());
      if (logger.isTraceEnabled()) {
        printTraceLog("dbSelectSingle(" + stmtName + ")");
      }
      // getResult is read before releaseSqlLog runs in the finally block.
      return handlerForSingle.getResult();
    } catch (DataException e) {
      logger.error("DB Error [SQL Code:" + e.getErrorCode() + "] [SQL ID:" + stmtName + "] [PARAM:" + param + "]");
      throw e;
    } finally {
      releaseSqlLog();
    }
  }

  protected IRecord dbSelectSingle(String stmtName, Object param) {
    return dbSelectSingle(stmtName, param, batchContext);
  }

  /**
   * Collects all rows into the shared multi-record handler, reset first, and returns its record
   * set.
   */
  protected IRecordSet dbSelectMulti(String stmtName, Object param, IBatchContext context) {
    checkAndThrowIfStopForced();

    DBSession session = getDefaultDBSession(context);
    try {
      prepareSqlLog(stmtName);
      ISqlManager sm = session.getSqlManager();
      handlerForMulti.init();
      BatchRowHandler brh =
          new BatchRowHandler(stmtName, handlerForMulti, batchContext, dbOutValueFilter, recordHeaderCache, batSqlManagerFactory.isReplaceNullResultToEmptyString());

      sm.queryForListWithRowHandler(makeSqlStatementNameFull(stmtName), dbInParamWrapper.filter(param, context), brh);
      addDbReport(stmtName, 1, brh.getFetchedRowSize());

      if (logger.isTraceEnabled()) {
        printTraceLog("dbSelectMulti(" + stmtName + ")");
      }
      return handlerForMulti.getResult();
    } catch (DataException e) {
      logger.error("DB Error [SQL Code:" + e.getErrorCode() + "] [SQL ID:" + stmtName + "] [PARAM:" + param + "]");
      throw e;
    } finally {
      releaseSqlLog();
    }
  }

  protected IRecordSet dbSelectMulti(String stmtName, Object param) {
    return dbSelectMulti(stmtName, param, batchContext);
  }

  /**
   * Returns the value produced by ISqlManager.insert; dbReport always counts exactly one affected
   * row here.
   */
  protected Object dbInsertAndReturnPK(String stmtName, Object param, IBatchContext context) {
    checkAndThrowIfStopForced();

    DBSession session = getDefaultDBSession(context);

    try {
      try {
        prepareSqlLog(stmtName);
        ISqlManager sm = session.getSqlManager();

        Object ret = sm.insert(makeSqlStatementNameFull(stmtName), dbInParamWrapper.filter(param, context));
        addDbReport(stmtName, 1, 1);
        if (logger.isTraceEnabled()) {
          printTraceLog("dbInsertAndReturnPK(" + stmtName + ")");
        }
        return ret;
      } catch (DataException e) {
        logger.error("DB Error [SQL Code:" + e.getErrorCode() + "] [SQL ID:" + stmtName + "] [PARAM:" + param + "]");
        throw e;
      }
    } finally {
      releaseSqlLog();
    }
  }

  protected Object dbInsertAndReturnPK(String stmtName, Object param) {
    return dbInsertAndReturnPK(stmtName, param, batchContext);
  }

  protected int dbInsert(String stmtName, Object param, IBatchContext context) {
    checkAndThrowIfStopForced();

    DBSession session = getDefaultDBSession(context);
    try {
      try {
        prepareSqlLog(stmtName);
        ISqlManager sm = session.getSqlManager();

        // Runs the insert through ISqlManager.update so the affected-row count can be returned and
        // recorded.
        int cnt = sm.update(makeSqlStatementNameFull(stmtName), dbInParamWrapper.filter(param, context));
        addDbReport(stmtName, 1, cnt);

        if (logger.isTraceEnabled()) {
          printTraceLog("dbInsert(" + stmtName + ")");
        }
        return cnt;
      } catch (DataException e) {
        logger.error("DB Error [SQL Code:" + e.getErrorCode() + "] [SQL ID:" + stmtName + "] [PARAM:" + param + "]");
        throw e;
      }
    } finally {
      releaseSqlLog();
    }
  }

  /**
   * Returns the int count boxed as an Object.
   */
  protected Object dbInsert(String stmtName, Object param) {
    return dbInsert(stmtName, param, batchContext);
  }


  protected int dbUpdate(String stmtName, Object param, IBatchContext context) {
    checkAndThrowIfStopForced();

    DBSession session = getDefaultDBSession(context);

    try {
      try {
        prepareSqlLog(stmtName);
        ISqlManager sm = session.getSqlManager();
        int cnt = sm.update(makeSqlStatementNameFull(stmtName), dbInParamWrapper.filter(param, context));
        addDbReport(stmtName, 1, cnt);
        if (logger.isTraceEnabled()) {
          printTraceLog("dbUpdate(" + stmtName + ")");
        }
        return cnt;
      } catch (DataException e) {
        logger.error("DB Error [SQL Code:" + e.getErrorCode() + "] [SQL ID:" + stmtName + "] [PARAM:" + param + "]");
        throw e;
      }
    } finally {
      releaseSqlLog();
    }
  }

  protected int dbUpdate(String stmtName, Object param) {
    return dbUpdate(stmtName, param, batchContext);
  }

  protected int dbDelete(String stmtName, Object param, IBatchContext context) {
    checkAndThrowIfStopForced();

    DBSession session = getDefaultDBSession(context);

    try {
      try {
        prepareSqlLog(stmtName);
        ISqlManager sm = session.getSqlManager();
        int cnt = sm.delete(makeSqlStatementNameFull(stmtName), dbInParamWrapper.filter(param, context));
        addDbReport(stmtName, 1, cnt);
        if (logger.isTraceEnabled()) {
          printTraceLog("dbDelete(" + stmtName + ")");
        }
        return cnt;
      } catch (DataException e) {
        logger.error("DB Error [SQL Code:" + e.getErrorCode() + "] [SQL ID:" + stmtName + "] [PARAM:" + param + "]");
        throw e;
      }
    } finally {
      releaseSqlLog();
    }
  }

  protected int dbDelete(String stmtName, Object param) {
    return dbDelete(stmtName, param, batchContext);
  }

  /**
   * The filtered parameter is cast back to Map for the procedure call; procedure calls are not
   * counted in dbReport.
   */
  protected Object dbExecuteProcedure(String procId, Map param, IBatchContext context) {
    checkAndThrowIfStopForced();

    DBSession session = getDefaultDBSession(context);
    try {
      try {
        prepareSqlLog(procId);
        ISqlManager sm = session.getSqlManager();
        Object ret = sm.executeProcedure(makeSqlStatementNameFull(procId), (Map) dbInParamWrapper.filter(param, context), null);
        if (logger.isTraceEnabled()) {
          printTraceLog("dbExecuteProcedure(" + procId + ")");
        }
        return ret;
      } catch (DataException e) {
        logger.error("DB Error [SQL Code:" + e.getErrorCode() + "] [PROC ID:" + procId + "] [PARAM:" + param + "]");
        throw e;
      }
    } finally {
      releaseSqlLog();
    }
  }

  protected Object dbExecuteProcedure(String procId, Map param) {
    return dbExecuteProcedure(procId, param, batchContext);
  }

  /**
   * Each context overload resolves the default session and delegates to the session overload of
   * the same name.
   */
  public final void dbBeginBatch(IBatchContext context) {
    dbBeginBatch(getDefaultDBSession(context));
  }

  public final void dbBeginBatch() {
    dbBeginBatch(batchContext);
  }

  public final void dbEndBatch(IBatchContext context) {
    dbEndBatch(getDefaultDBSession(context));
  }

  public final void dbEndBatch() {
    dbEndBatch(batchContext);
  }

  public final void dbCleanupBatch(IBatchContext context) {
    dbCleanupBatch(getDefaultDBSession(context));
  }

  public final void dbCleanupBatch() {
    dbCleanupBatch(batchContext);
  }

  public final void dbStartSession(IBatchContext context) {
    dbStartSession(getDefaultDBSession(context));
  }

  public final void dbStartSession() {
    dbStartSession(batchContext);
  }

  public final void dbStartSession(IBatchContext context, int isolationLevel) {
    dbStartSession(getDefaultDBSession(context), isolationLevel);
  }

  public final void dbStartSession(int isolationLevel) {
    dbStartSession(batchContext, isolationLevel);
  }

  public final void dbEndSession(IBatchContext context) {
    dbEndSession(getDefaultDBSession(context));
  }

  public final void dbEndSession() {
    dbEndSession(batchContext);
  }

  public final void dbCommitSession(IBatchContext context) {
    dbCommitSession(getDefaultDBSession(context));
  }

  public final void dbCommitSession() {
    dbCommitSession(batchContext);
  }

  public final void dbRollbackSession(IBatchContext context) {
    dbRollbackSession(getDefaultDBSession(context));
  }

  public final void dbRollbackSession() {
    dbRollbackSession(batchContext);
  }

  /**
   * Resolves another data source key from the XA flag and option string, builds a session for it
   * and registers it with the context so cleanupDBSession ends it at job end if it is still
   * started.
   */
  protected final DBSession dbNewSession(IBatchContext context, boolean isXA, String optionString) {
    String dataSourceKey = dsKeyResolver.getOtherDataSourceKey(context, isXA, optionString);
    String dataSourceName = batSqlManagerFactory.getDataSourceName(dataSourceKey);
    logDBAccess(context, null, MSG.get("fwk.create.new.dbsession", dataSourceKey, dataSourceName));
    BatchSqlManager sm = (BatchSqlManager) batSqlManagerFactory.getBatchSqlManager(context, dataSourceKey);
    DBSession session = new DBSession(sm, context, dataSourceKey);
    ((BatchContext) context).addDBSession(session);
    logDBAccess(context, sm, "dbNewSession()");
    return session;
  }

  protected final DBSession dbNewSession(IBatchContext context, boolean isXA) {
    return dbNewSession(context, isXA, null);
  }

  /**
   * Session overloads filter parameters with the session's own batch context, while the row
   * handler still receives the component's batchContext.
   */
  protected void dbSelect(String stmtName, Object param, AbsRecordHandler recordHandler, DBSession session) {
    checkAndThrowIfStopForced();

    try {
      prepareSqlLog(stmtName);
      ISqlManager sm = session.getSqlManager();
      BatchRowHandler brh =
          new BatchRowHandler(stmtName, recordHandler, batchContext, dbOutValueFilter, recordHeaderCache, batSqlManagerFactory.isReplaceNullResultToEmptyString());
      if (logger.isTraceEnabled()) {
        printTraceLog("dbSelect1(" + stmtName + ")");
      }
      recordHandler.preStartFetch();
      // Statement names resolve against this component's class even when the session belongs to
      // another data source.
      sm.queryForListWithRowHandler(makeSqlStatementNameFull(stmtName), dbInParamWrapper.filter(param, session.getBatchContext()), brh);
      recordHandler.postEndFetch();
      addDbReport(stmtName, 1, brh.getFetchedRowSize());
      if (logger.isTraceEnabled()) {
        printTraceLog("dbSelect2(" + stmtName + ")");
      }
    } catch (DataException e) {
      logger.error("DB Error [SQL Code:" + e.getErrorCode() + "] [SQL ID:" + stmtName + "] [PARAM:" + param + "]");
      throw e;
    } finally {
      try {
        recordHandler.onFinally();
      } catch (Throwable e) {
        throw Util.toRuntimeException(e);
      }
      releaseSqlLog();
    }
  }

  protected IRecord dbSelectSingle(String stmtName, Object param, DBSession session) {
    checkAndThrowIfStopForced();

    try {
      prepareSqlLog(stmtName);
      ISqlManager sm = session.getSqlManager();
      handlerForSingle.init();
      BatchRowHandler brh =
          new BatchRowHandler(stmtName, handlerForSingle, batchContext, dbOutValueFilter, recordHeaderCache, batSqlManagerFactory.isReplaceNullResultToEmptyString());
      sm.queryForListWithRowHandler(makeSqlStatementNameFull(stmtName), dbInParamWrapper.filter(param, session.getBatchContext()), brh);
      addDbReport(stmtName, 1, brh.getFetchedRowSize());
      if (logger.isTraceEnabled()) {
        printTraceLog("dbSelectSingle(" + stmtName + ")");
      }
      return handlerForSingle.getResult();
    } catch (DataException e) {
      logger.error("DB Error [SQL Code:" + e.getErrorCode() + "] [SQL ID:" + stmtName + "] [PARAM:" + param + "]");
      throw e;
    } finally {
      releaseSqlLog();
    }
  }

  protected IRecordSet dbSelectMulti(String stmtName, Object param, DBSession session) {
    checkAndThrowIfStopForced();

    try {
      prepareSqlLog(stmtName);
      ISqlManager sm = session.getSqlManager();
      handlerForMulti.init();
      BatchRowHandler brh =
          new BatchRowHandler(stmtName, handlerForMulti, batchContext, dbOutValueFilter, recordHeaderCache, batSqlManagerFactory.isReplaceNullResultToEmptyString());
      sm.queryForListWithRowHandler(makeSqlStatementNameFull(stmtName), dbInParamWrapper.filter(param, session.getBatchContext()), brh);
      addDbReport(stmtName, 1, brh.getFetchedRowSize());
      if (logger.isTraceEnabled()) {
        printTraceLog("dbSelectMulti(" + stmtName + ")");
      }
      return handlerForMulti.getResult();
    } catch (DataException e) {
      logger.error("DB Error [SQL Code:" + e.getErrorCode() + "] [SQL ID:" + stmtName + "] [PARAM:" + param + "]");
      throw e;
    } finally {
      releaseSqlLog();
    }
  }

  protected Object dbInsertAndReturnPK(String stmtName, Object param, DBSession session) {
    checkAndThrowIfStopForced();


    try {
      try {
        prepareSqlLog(stmtName);
        ISqlManager sm = session.getSqlManager();
        // The returned key is passed back as is; the report counts one row.
        Object pk = sm.insert(makeSqlStatementNameFull(stmtName), dbInParamWrapper.filter(param, session.getBatchContext()));
        addDbReport(stmtName, 1, 1);
        if (logger.isTraceEnabled()) {
          printTraceLog("dbInsertAndReturnPK(" + stmtName + ")");
        }
        return pk;
      } catch (DataException e) {
        logger.error("DB Error [SQL Code:" + e.getErrorCode() + "] [SQL ID:" + stmtName + "] [PARAM:" + param + "]");
        throw e;
      }
    } finally {
      releaseSqlLog();
    }
  }

  protected int dbInsert(String stmtName, Object param, DBSession session) {
    checkAndThrowIfStopForced();

    try {
      try {
        prepareSqlLog(stmtName);
        ISqlManager sm = session.getSqlManager();
        // Goes through ISqlManager.update, as the default-session variant does.
        int cnt = sm.update(makeSqlStatementNameFull(stmtName), dbInParamWrapper.filter(param, session.getBatchContext()));
        addDbReport(stmtName, 1, cnt);
        if (logger.isTraceEnabled()) {
          printTraceLog("dbInsert(" + stmtName + ")");
        }
        return cnt;
      } catch (DataException e) {
        logger.error("DB Error [SQL Code:" + e.getErrorCode() + "] [SQL ID:" + stmtName + "] [PARAM:" + param + "]");
        throw e;
      }
    } finally {
      releaseSqlLog();
    }
  }

  protected int dbUpdate(String stmtName, Object param, DBSession session) {
    checkAndThrowIfStopForced();
    try {
      try {
        prepareSqlLog(stmtName);
        ISqlManager sm = session.getSqlManager();
        // The returned count is the affected-row count from the SQL manager.
        int cnt = sm.update(makeSqlStatementNameFull(stmtName), dbInParamWrapper.filter(param, session.getBatchContext()));
        addDbReport(stmtName, 1, cnt);
        if (logger.isTraceEnabled()) {
          printTraceLog("dbUpdate(" + stmtName + ")");
        }
        return cnt;
      } catch (DataException e) {
        logger.error("DB Error [SQL Code:" + e.getErrorCode() + "] [SQL ID:" + stmtName + "] [PARAM:" + param + "]");
        throw e;
      }
    } finally {
      releaseSqlLog();
    }
  }

  protected int dbDelete(String stmtName, Object param, DBSession session) {
    checkAndThrowIfStopForced();

    try {
      try {
        prepareSqlLog(stmtName);
        ISqlManager sm = session.getSqlManager();
        // Deleted rows are counted as affected rows in dbReport.
        int cnt = sm.delete(makeSqlStatementNameFull(stmtName), dbInParamWrapper.filter(param, session.getBatchContext()));
        addDbReport(stmtName, 1, cnt);

        if (logger.isTraceEnabled()) {
          printTraceLog("dbDelete(" + stmtName + ")");
        }
        return cnt;
      } catch (DataException e) {
        logger.error("DB Error [SQL Code:" + e.getErrorCode() + "] [SQL ID:" + stmtName + "] [PARAM:" + param + "]");
        throw e;
      }
    } finally {
      releaseSqlLog();
    }
  }

  protected Object dbExecuteProcedure(String procId, Map param, DBSession session) {
    checkAndThrowIfStopForced();

    try {
      try {
        prepareSqlLog(procId);
        ISqlManager sm = session.getSqlManager();
        // The filtered map is sent to the procedure with null as the third argument.
        Object ret = sm.executeProcedure(makeSqlStatementNameFull(procId), (Map) dbInParamWrapper.filter(param, session.getBatchContext()), null);
        if (logger.isTraceEnabled()) {
          printTraceLog("dbExecuteProcedure(" + procId + ")");
        }
        return ret;
      } catch (DataException e) {
        logger.error("DB Error [SQL Code:" + e.getErrorCode() + "] [PROC ID:" + procId + "] [PARAM:" + param + "]");
        throw e;
      }
    } finally {
      releaseSqlLog();
    }
  }

  /**
   * Clears any pending batch before starting a new one, so statements queued by an earlier
   * unfinished batch are dropped.
   */
  public final void dbBeginBatch(DBSession session) {
    BatchSqlManager sm = (BatchSqlManager) session.getSqlManager();
    sm.cleanupBatch();
    sm.beginBatch();
    if (logger.isTraceEnabled()) {
      printTraceLog("dbBeginBatch");
    }
  }

  public final void dbEndBatch(DBSession session) {
    ISqlManager sm = session.getSqlManager();
    // Ends the current batch on the session's SQL manager.
    sm.endBatch();
    if (logger.isTraceEnabled()) {
      printTraceLog("dbEndBatch");
    }
  }

  public final void dbCleanupBatch(DBSession session) {
    BatchSqlManager sm = (BatchSqlManager) session.getSqlManager();
    sm.cleanupBatch();
    if (logger.isTraceEnabled()) {
      printTraceLog("dbCleanupBatch");
    }
  }

  /**
   * Starts a local session, fetches its current connection and marks the session started so
   * dbEndSession and cleanupDBSession will end it.
   */
  public final void dbStartSession(DBSession session) {
    checkAndThrowIfStopForced();

    ISqlManager sm = session.getSqlManager();
    sm.startSession();
    ((BatchSqlManager) sm).getCurrentLocalConnection();
    session.setSessionStarted(true);
    if (logger.isTraceEnabled()) {
      printTraceLog("dbStartSession");
    }
  }

  /**
   * Passes the isolation level to startSession.
   */
  public final void dbStartSession(DBSession session, int isolationLevel) {
    ISqlManager sm = session.getSqlManager();
    sm.startSession(isolationLevel);
    ((BatchSqlManager) sm).getCurrentLocalConnection();
    session.setSessionStarted(true);
    if (logger.isTraceEnabled()) {
      printTraceLog("dbStartSession");
    }
  }

  /**
   * Ends the session only when it is marked started and clears the flag, so a second call changes
   * nothing.
   */
  public final void dbEndSession(DBSession session) {
    if (session.isSessionStarted()) {
      ISqlManager sm = session.getSqlManager();
      sm.endSession();
      session.setSessionStarted(false);
    }
    if (logger.isTraceEnabled()) {
      printTraceLog("dbEndSession");
    }
  }

  public final void dbCommitSession(DBSession session) {
    ISqlManager sm = session.getSqlManager();
    // Commits the session's local work, then checks for suspension; waitIfSuspend does nothing
    // while a JTA transaction is marked open.
    sm.commit();

    if (logger.isTraceEnabled()) {
      printTraceLog("dbCommitSession");
    }

    waitIfSuspend(batchContext);
  }

  public final void dbRollbackSession(DBSession session) {
    // Rolls back local work; unlike the commit path it does not pause for suspension.
    BatchSqlManager sm = (BatchSqlManager) session.getSqlManager();
    sm.rollback();
    if (logger.isTraceEnabled()) {
      printTraceLog("dbRollbackSession");
    }
  }

  /**
   * Get the name of the package for this class
   * 
   * @return the name of the package
   */
  protected final String getPackageName() {
    // Everything before the last dot of the runtime class name. Example: com.x.MyJob gives com.x;
    // with no dot lastIndexOf is -1 and substring throws.
    String c = this.getClass().getName();
    return c.substring(0, c.lastIndexOf("."));
  }

  /**
   * Get the class name
   * 
   * @return String
   */
  protected final String getClassName() {
    // Everything after the last dot. Example: com.x.Outer$Inner gives Outer$Inner.
    String c = this.getClass().getName();
    return c.substring(c.lastIndexOf(".") + 1);
  }

  protected ILogger getLogger(IBatchContext context) {
    return batchLogManager.getLogger(context);
  }

  /**
   * Returns the same logger as getLogger, typed as commons-logging Log.
   */
  protected Log getLog(IBatchContext context) {
    return batchLogManager.getLogger(context);
  }

  private void logJobStateChange(IBatchContext context, String newState) {
    // A logging failure is printed and swallowed so it cannot break the suspend and resume
    // sequence.
    try {
      logger.info("#################### STATE CHANGE LOG ####################");
      logger.info("### Job Execution ID : " + context.getJobExecution().getJobExecutionId());
      logger.info("### New State        : " + newState);
      logger.info("#################### STATE CHANGE LOG ####################");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void logDBAccess(IBatchContext context, BatchSqlManager sqlManager, String msg) {
    // Logs the transaction manager type and data source when a SQL manager is given, only the
    // message otherwise; errors are printed and swallowed.
    try {
      if (logger.isInfoEnabled()) {
        if (sqlManager == null) {
          logger.info("### [DB] " + msg);
        } else {
          String transactionType = sqlManager.getTransactionManagerType();
          logger.info("### [DB] (" + transactionType + ") " + sqlManager.getDataSource() + " " + msg);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final IFileTool getFileTool(String fioId) {
    // Looks up "<fioId>.fio" through Class.getResource on the batch object's class, so a relative
    // name resolves in that class's package. Example: custOut becomes custOut.fio beside the job
    // class.
    String filename = fioId + ".fio";
    if (logger.isDebugEnabled()) {
      logger.debug("getFileTool() fio:" + fioId + ", filename=" + filename);
    }
    URL fioUrl = batchContext.getBatchObject().getClass().getResource(filename);
    return FileToolHelper.getFileTool(fioId, fioUrl);
  }

  /**
   * 온라인 AP환경에 등록된 온라인서비스(기능)를 서브컴포넌트로 호출한다.
   * 
   * @param componentId 온라인서비스ID
   * @param methodName 온라인서비스의 메소드명
   * @param requestData 온라인서비스에 전달할 IDataSet Input 인자
   * @param onlineCtx 온라인서비스에 전달할 IOnlineContext Input 인자
   * @param dedicatedDsKey 전용 DataSource 키 (null이면 해당 속성을 제거함)
   * @return 온라인서비스 실행결과 (IDataSet)
   */
  protected IDataSet callOnlineBizComponent(String componentId, String methodName, IDataSet requestData, IOnlineContext onlineCtx, String dedicatedDsKey) {
    // Checks a forced stop, then refuses shared or online business components unless the
    // configuration permits each kind before invoking the method.
    checkAndThrowIfStopForced();

    Object obj = bizClassLoadManager.getComponentObject(componentId);

    if (!fwkConfiguration.isPermitCallSharedBizComponent() && obj instanceof SharedBizComponent) {
      throw new BatchFwkException("fwk.callonline.sharedcompcall.not.permit");
    }

    if (!fwkConfiguration.isPermitCallOnlineBizComponent() && obj instanceof OnlineBizComponent) {
      throw new BatchFwkException("fwk.callonline.bizcompcall.not.permit");
    }
    // Sets the dedicated data source key, or removes it when null, so a key from an earlier call
    // on the same online context does not carry over.
    if (dedicatedDsKey != null) {
      onlineCtx.setAttribute("__DEDICATED_DATASOURCE_KEY__", dedicatedDsKey);
    } else {
      onlineCtx.removeAttribute("__DEDICATED_DATASOURCE_KEY__");
    }
    IDataSet retval = bizClassLoadManager.invokeComponentMethod(componentId, methodName, requestData, onlineCtx);
    if (logger.isTraceEnabled()) {
      printTraceLog("Call BizComponent [" + componentId + "/" + methodName + "]");
    }
    return retval;
  }

  /**
   * 온라인 AP환경에 등록된 서비스(기능)을 서브컴포넌트로 호출한다.
   * 
   * @param componentId 컴포넌트ID
   * @param methodName 메소드명
   * @param requestData 리퀘스트IDataSet
   * @param onlineCtx 온라인컨텍스트
   * @return 리스폰스IDataSet
   */
  protected IDataSet callOnlineBizComponent(String componentId, String methodName, IDataSet requestData, IOnlineContext onlineCtx) {
    return callOnlineBizComponent(componentId, methodName, requestData, onlineCtx, null);
  }

  /**
   * JobRunner용 온라인컨텍스트 인스턴스 생성
   * 
   * @param context 일괄작업 실행정보를 제공한다.
   * @return nc.core.IOnlineContext 인스턴스
   */
  protected IOnlineContext makeOnlineContext(IBatchContext context) {
    // Delegates to the configured maker.
    return onlineContextMaker.makeOnlineContext(context);
  }

  protected IOnlineContext getOnlineContextFromOndemand() {
    // For on-demand jobs the optional data bytes are deserialized into an online context; other
    // jobs get null.
    if (batchContext.getJobExecution().isOnDemand()) {
      return (IOnlineContext) Util.bytesToObject(batchContext.getJobExecution().getOptionalData());
    }
    return null;
  }

  /**
   * Two nulls count as equal; a null and a non-null never do.
   */
  public boolean isEquals(String a, String b) {
    if (a != null && b != null) {
      return a.equals(b);
    } else if (a == null && b == null) {
      return true;
    } else {
      return false;
    }
  }

  public boolean isBlank(String s) {
    return StringUtils.isBlank(s);
  }

  /**
   * 숫자를 더한다.
   * 입력값이 9자리 이하 일 때는 Integer를 사용하고,
   * 그 이상일 때는 long 을 사용한다.
   * 
   * @param operand1 숫자형식의 문자열
   * @param operand2 더할 숫자
   * @return 결과값 숫자형식의 문자열
   */
  public String addNumber(String operand1, int operand2) {
    // More than nine characters switches to long arithmetic. Example: "1234567890" plus 5 gives
    // "1234567895"; "123" plus 1 gives "124". Length counts every character, and the int sum wraps
    // if it passes Integer.MAX_VALUE.
    if (operand1.length() > 9) {
      return String.valueOf(toLong(operand1) + operand2);
    }
    return String.valueOf(toInt(operand1) + operand2);
  }

  public int toInt(String s) {
    return toInt(s, 0);
  }

  public int toInt(String s, int defaultValue) {
    // Blank or null input gives the default; other input is trimmed and parsed, and non-numeric
    // text throws NumberFormatException.
    return isBlank(s) ? defaultValue : Integer.parseInt(s.trim());
  }

  public long toLong(String s) {
    return toLong(s, 0);
  }

  public long toLong(String s, long defaultValue) {
    // Same blank handling as toInt, parsed as long.
    return isBlank(s) ? defaultValue : Long.parseLong(s.trim());
  }

  public double toDouble(String s) {
    return toDouble(s, 0);
  }

  public double toDouble(String s, double defaultValue) {
    // Same blank handling, parsed as double.
    return isBlank(s) ? defaultValue : Double.parseDouble(s.trim());
  }

  protected final SharedQueue createSharedQueue(String id, String desc, int maxQueueSize, int timeToLive) {
    // Each shared-memory helper looks up the manager in the registry on every call; queues and
    // maps created here are tied to this job's context.
    HeapSharedMemoryManager memManager = (HeapSharedMemoryManager) lookupComponentIgnoreNoExist("nc.bat.agent.HeapSharedMemoryManager");
    return memManager.createSharedQueue(id, desc, maxQueueSize, timeToLive, this.batchContext);
  }

  protected final SharedQueue createSharedQueue(String id, String desc) {
    HeapSharedMemoryManager memManager = (HeapSharedMemoryManager) lookupComponentIgnoreNoExist("nc.bat.agent.HeapSharedMemoryManager");
    return memManager.createSharedQueue(id, desc, this.batchContext);
  }

  protected final SharedQueue getSharedQueue(String id, int timeoutSec) {
    HeapSharedMemoryManager memManager = (HeapSharedMemoryManager) lookupComponentIgnoreNoExist("nc.bat.agent.HeapSharedMemoryManager");
    // An InterruptedException from the timed lookup is rethrown through Util.toRuntimeException.
    try {
      return memManager.getSharedQueue(id, timeoutSec);
    } catch (InterruptedException e) {
      throw Util.toRuntimeException(e);
    }
  }

  protected final SharedMap createSharedMap(String id, String desc, int timeToLive) {
    HeapSharedMemoryManager memManager = (HeapSharedMemoryManager) lookupComponentIgnoreNoExist("nc.bat.agent.HeapSharedMemoryManager");
    return memManager.createSharedMap(id, desc, timeToLive, this.batchContext);
  }

  protected final SharedMap createSharedMap(String id, String desc) {
    HeapSharedMemoryManager memManager = (HeapSharedMemoryManager) lookupComponentIgnoreNoExist("nc.bat.agent.HeapSharedMemoryManager");
    return memManager.createSharedMap(id, desc, this.batchContext);
  }

  protected final SharedMap getSharedMap(String id, int timeoutSec) {
    HeapSharedMemoryManager memManager = (HeapSharedMemoryManager) lookupComponentIgnoreNoExist("nc.bat.agent.HeapSharedMemoryManager");
    try {
      // Converts interruption the same way as getSharedQueue.
      return memManager.getSharedMap(id, timeoutSec);
    } catch (InterruptedException e) {
      throw Util.toRuntimeException(e);
    }
  }

  protected final void removeSharedQueue(String id) {
    HeapSharedMemoryManager memManager = (HeapSharedMemoryManager) lookupComponentIgnoreNoExist("nc.bat.agent.HeapSharedMemoryManager");
    // Removal goes by id only and does not involve this job's context.
    memManager.removeSharedQueue(id);
  }

  protected final void removeSharedMap(String id) {
    HeapSharedMemoryManager memManager = (HeapSharedMemoryManager) lookupComponentIgnoreNoExist("nc.bat.agent.HeapSharedMemoryManager");
    memManager.removeSharedMap(id);
  }

  protected final boolean existsSharedQueue(String id) {
    HeapSharedMemoryManager memManager = (HeapSharedMemoryManager) lookupComponentIgnoreNoExist("nc.bat.agent.HeapSharedMemoryManager");
    return memManager.existsSharedQueue(id);
  }

  protected final boolean existsSharedMap(String id) {
    HeapSharedMemoryManager memManager = (HeapSharedMemoryManager) lookupComponentIgnoreNoExist("nc.bat.agent.HeapSharedMemoryManager");
    return memManager.existsSharedMap(id);
  }

  protected final <T> TxVar createTxVar(String name, T initValue) {
    // Registers the variable under its name, replacing any variable created earlier with the same
    // name.
    TxVar<T> var = new TxVar<T>(name, initValue);
    txVarMap.put(name, var);
    return var;
  }

  protected final InputStream fileOpenInputStream(String filename, int bufferSize) {
    try {
      // A buffer size of 0 opens an unbuffered stream; the stream is registered with the context
      // so closeOpenedFiles closes it when the job ends.
      InputStream in = (bufferSize == 0 ? new FileInputStream(filename) : new BufferedInputStream(new FileInputStream(filename), bufferSize));
      ((BatchContext) batchContext).addFileInputStream(in);
      return in;
    } catch (Exception e) {
      throw logAndMakeBatchFwkException("com.error.occurred.while", e, "Open file input/" + filename);
    }
  }

  protected final InputStream fileOpenInputStream(String filename) {
    // Uses an 8192-byte buffer.
    return fileOpenInputStream(filename, 8192);
  }

  protected final OutputStream fileOpenOutputStream(String filename, int bufferSize) {
    try {
      // Same buffering rule as input; opening with FileOutputStream truncates an existing file.
      OutputStream out = (bufferSize == 0 ? new FileOutputStream(filename) : new BufferedOutputStream(new FileOutputStream(filename), bufferSize));
      ((BatchContext) batchContext).addFileOutputStream(out);
      return out;
    } catch (Exception e) {
      throw logAndMakeBatchFwkException("com.error.occurred.while", e, "Open file output/" + filename);
    }
  }

  protected final OutputStream fileOpenOutputStream(String filename) {
    return fileOpenOutputStream(filename, 8192);
  }

  private void closeOpenedFiles(BatchContext context) {
    // Closes every registered stream and logs each failure without stopping, so one bad stream
    // does not keep others open; closing a buffered output stream flushes it.
    for (InputStream in : context.getFileInputStreamList()) {
      try {
        in.close();
      } catch (Throwable ignore) {
        logger.error("file close error", ignore);
      }
    }
    for (OutputStream out : context.getFileOutputStreamList()) {
      try {
        out.close();
      } catch (Throwable ignore) {
        logger.error("file close error", ignore);
      }
    }
  }

  protected final void fileWrite(OutputStream out, IFileTool filetool, IRecord rec) {
    // The file tool is rebound and initialized only when handed a different stream, so repeated
    // writes to one stream keep its state, while switching streams resets it each time.
    if (filetool.getOutputStream() != out) {
      filetool.setOutputStream(out);
      filetool.initialize();
    }
    try {
      filetool.writeRecordToOut(rec);
    } catch (IOException e) {
      throw logAndMakeBatchFwkException("com.error.occurred.while", e, "Writing to file.");
    }
  }

  protected final void fileRead(InputStream in, IFileTool filetool, AbsRecordHandler handler) {
    // Binds and initializes the tool only when the stream changes, then reads every record into
    // the handler.
    if (filetool.getInputStream() != in) {
      filetool.setInputStream(in);
      filetool.initialize();
    }
    try {
      filetool.readRecordSetFromInputStream("__", handler);
    } catch (IOException e) {
      throw logAndMakeBatchFwkException("com.error.occurred.while", e, "Reading from file.");
    }
  }
}
