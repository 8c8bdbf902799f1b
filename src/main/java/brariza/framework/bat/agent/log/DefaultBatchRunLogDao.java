/*
 * Persists batch run log records through ISqlManager named statements: a main row per job
 * execution, plus separate parameter and return-value rows stored as XML. The write methods other
 * than updateProgressAndMem open a session, run their statements, commit, and end the session in
 * finally, so an exception skips the commit. A job start inserts the main row together with its
 * input parameters, and a job end updates the main row and then writes the return values. Reads
 * rebuild a BatchRunLog and, for selectDeep, attach the XML-decoded parameters and return values.
 */
package brariza.framework.bat.agent.log;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import brariza.framework.bat.util.Util;
import brariza.framework.integration.db.ISqlManager;

/**
 * Operation Log 를 insert/update/delete/select하는 기본 Database Access Object api 구현
 *
 *
 */
public class DefaultBatchRunLogDao implements IBatchRunLogDao {

    /**
     * Set through setSqlManager; every method uses it without a null check, so it must be set
     * before any call.
     */
    private ISqlManager sqlManager;

    public void init() {
    }

    public void destroy() {
    }

    public ISqlManager getSqlManager() {
        return sqlManager;
    }

    public void setSqlManager(ISqlManager sqlManager) {
        this.sqlManager = sqlManager;
    }

    /**
     * Returns true when the main insert reports at least one row; the parameter insert's count is
     * ignored, though an exception from it still skips the commit.
     */
    public boolean insertForStart(BatchRunLog batchRunLog) {
        try {
            sqlManager.startSession();
            int cnt = insertBatchRunLogForStart(batchRunLog);
            insertBatchRunLogParam(batchRunLog);
            sqlManager.commit();
            return cnt > 0;
        } finally {
            sqlManager.endSession();
        }
    }

    /**
     * Exactly one main row must match; any other count returns false before commit is reached.
     */
    public boolean updateForJobEnd(BatchRunLog batchRunLog) {
        try {
            sqlManager.startSession();
            batchRunLog.setLastModifyTime(new Timestamp(System.currentTimeMillis()));
            // Messages of 300 characters or more go through Util.fitLength with a limit of 990;
            // shorter ones are stored as given.
            if (!Util.isBlank(batchRunLog.getErrorMsg()) && batchRunLog.getErrorMsg().length() >= 300) {
                batchRunLog.setErrorMsg(Util.fitLength(batchRunLog.getErrorMsg(), 990));
            }
            int updateCnt = sqlManager.update("bat.agent.runlog.updateBatchRunLogForEnd", batchRunLog);

            if (updateCnt != 1) { // must be a one row
                return false;
            }

            // If inserting return values throws, the return-value rows for this execution id are
            // deleted and the insert runs once more; a second failure propagates and skips the
            // commit.
            try {
                insertBatchRunLogReturnValue(batchRunLog);
            } catch (Exception e) {
                //delete and retry
                deleteBatchRunLogReturnValue(batchRunLog.getJobExecutionId());
                insertBatchRunLogReturnValue(batchRunLog);
            }

            sqlManager.commit();
            return true;
        } finally {
            sqlManager.endSession();
        }
    }

    /**
     * newState goes in as state and oldState as oldState; success means exactly one row changed,
     * and any other count returns false without a commit.
     */
    @SuppressWarnings("unchecked")
    public boolean updateStateOnly(String jobExecutionId, int newState, int oldState) {
        try {
            sqlManager.startSession();
            Map map = new HashMap();
            map.put("jobExecutionId", jobExecutionId);
            map.put("state", newState);
            map.put("oldState", oldState);
            map.put("lastModifyTime", new Timestamp(System.currentTimeMillis()));
            int updateCnt = sqlManager.update("bat.agent.runlog.updateBatchRunLogStateOnly", map);
            if (updateCnt != 1) { // must be a one row
                return false;
            }
            sqlManager.commit();
            return true;
        } finally {
            sqlManager.endSession();
        }
    }

    /**
     * Runs its single update without startSession, commit or endSession, unlike the methods around
     * it, and treats any positive row count as success.
     */
    @SuppressWarnings("unchecked")
    public boolean updateProgressAndMem(String jobExecutionId, long total, long current, long heapCommitted, long heapUsed) {
        Map map = new HashMap();
        map.put("jobExecutionId", jobExecutionId);
        map.put("progressTotal", total);
        map.put("progressCurrent", current);
        map.put("heapUsed", heapUsed);
        map.put("heapCommitted", heapCommitted);
        map.put("lastModifyTime", new Timestamp(System.currentTimeMillis()));

        int updateCnt = sqlManager.update("bat.agent.runlog.updateBatchRunLogProgressAndHeap", map);
        return updateCnt > 0;
    }

    public BatchRunLog select(String jobExecutionId) {
        return selectBatchRunLogMain(jobExecutionId);
    }

    /**
     * Returns null when no main row exists; the helpers return empty collections rather than null
     * when no XML row is stored.
     */
    public BatchRunLog selectDeep(String jobexeId) {
        BatchRunLog jobexe = selectBatchRunLogMain(jobexeId);
        if (jobexe == null) {
            return null;
        }

        Map params = selectBatchRunLogParam(jobexeId);
        if (params != null) {
            jobexe.setInParameters(params);
        }
        Properties retvalues = selectBatchRunLogReturnValues(jobexeId);
        if (retvalues != null) {
            jobexe.setReturnValues(retvalues);
        }

        return jobexe;
    }

    /**
     * Deletes the main row and its parameter and return-value rows in one session; the result
     * reflects only the main-row count.
     */
    public boolean delete(String jobexeId) {
        try {
            sqlManager.startSession();
            int cnt = sqlManager.delete("bat.agent.runlog.deleteBatchRunLog", jobexeId);
            deleteBatchRunLogParam(jobexeId);
            deleteBatchRunLogReturnValue(jobexeId);
            sqlManager.commit();
            return cnt > 0;
        } finally {
            sqlManager.endSession();
        }
    }

    /**
     * Appending % makes the argument a prefix pattern, so every execution whose id starts with
     * jobExecutionId is read. Returns -1 when none match, otherwise the first nonzero code in list
     * order, or 0 if all are zero: codes [0, 3, 5] give 3.
     */
    public int selectReturnCode(String jobExecutionId) {

        List<BatchRunLog> runlogList = selectBatchRunLogMainMulti(jobExecutionId + "%");
        if (runlogList == null || runlogList.size() == 0) {
            return -1;
        }

        int returnCode = 0;
        for (BatchRunLog runlog : runlogList) {
            if (runlog.getReturnCode() != 0) {
                returnCode = runlog.getReturnCode();
                break;
            }
        }

        return returnCode;
    }
    
    /**
     * Null when no execution matches the prefix; otherwise later entries in the list overwrite
     * earlier ones with the same key, so {a=1} then {a=2} yields a=2.
     */
    public Properties selectReturnValuesMerge(String jobExecutionId) {
    	
    	List<BatchRunLog> runlogList = selectBatchRunLogMainMulti(jobExecutionId + "%");
    	if (runlogList == null || runlogList.size() == 0) {
    		return null;
    	}
    	
    	Properties retval = new Properties();
    	for (BatchRunLog runlog : runlogList) {
    		Properties returnValue = selectBatchRunLogReturnValues(runlog.getJobExecutionId());
    		retval.putAll(returnValue);
    	}
    	
    	return retval;
    }

    // private methods

    @SuppressWarnings("unchecked")
    private int insertBatchRunLogForStart(BatchRunLog batchRunLog) {
        // Stamps lastModifyTime on the caller's object before the insert, so the object and the
        // row carry the same value.
        batchRunLog.setLastModifyTime(new Timestamp(System.currentTimeMillis()));
        return sqlManager.update("bat.agent.runlog.insertBatchRunLogForStart", batchRunLog);
    }

    @SuppressWarnings("unchecked")
    private void insertBatchRunLogParam(BatchRunLog batchRunLog) {
        Map map = new HashMap();
        map.put("jobExecutionId", batchRunLog.getJobExecutionId());
        map.put("xml", Util.mapToXml(batchRunLog.getInParameters()));
        sqlManager.update("bat.agent.runlog.insertBatchRunLogParam", map);
    }

    @SuppressWarnings("unchecked")
    private void insertBatchRunLogReturnValue(BatchRunLog batchRunLog) {
        // Writes nothing when there are no return values; getReturnValues must not return null.
        if (batchRunLog.getReturnValues().size() > 0) {
            Map map = new HashMap();
            map.put("jobExecutionId", batchRunLog.getJobExecutionId());
            map.put("xml", Util.mapToXml(batchRunLog.getReturnValues()));
            sqlManager.update("bat.agent.runlog.insertBatchRunLogReturnValue", map);
        }
    }

    private boolean deleteBatchRunLogParam(String jobexeId) {
        int cnt = sqlManager.update("bat.agent.runlog.deleteBatchRunLogParam", jobexeId);
        return cnt > 0;
    }

    private boolean deleteBatchRunLogReturnValue(String jobexeId) {
        int cnt = sqlManager.update("bat.agent.runlog.deleteBatchRunLogReturnValue", jobexeId);
        return cnt > 0;
    }

    private BatchRunLog selectBatchRunLogMain(String jobExecutionId) {
        return (BatchRunLog) sqlManager.queryForObject("bat.agent.runlog.selectBatchRunLog", jobExecutionId);
    }
    
    @SuppressWarnings("unchecked")
    private List<BatchRunLog> selectBatchRunLogMainMulti(String jobExecutionIdLike) {
    	return sqlManager.queryForList("bat.agent.runlog.selectBatchRunLogMulti", jobExecutionIdLike);
    }

    @SuppressWarnings("unchecked")
    private Map<String, String> selectBatchRunLogParam(String jobExecutionId) {
        // The row comes back as a map keyed by column name; a missing row or a null DATA_XML
        // yields an empty map.
        Map retval = (Map) sqlManager.queryForObject("bat.agent.runlog.selectBatchRunLogParams", jobExecutionId);
        String xml = (retval == null) ? null : (String) retval.get("DATA_XML");
        return (xml == null) ? new HashMap() : Util.xmlToMap(xml);
    }

    @SuppressWarnings("unchecked")
    private Properties selectBatchRunLogReturnValues(String jobExecutionId) {
        Map retval = (Map) sqlManager.queryForObject("bat.agent.runlog.selectBatchRunLogReturnValues", jobExecutionId);
        String xml = (retval == null) ? null : ((String) retval.get("DATA_XML"));
        return (xml == null) ? new Properties() : Util.xmlToMapToProperties(xml);
    }
}
