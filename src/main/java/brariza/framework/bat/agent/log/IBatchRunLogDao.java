/*
 * Contract for recording batch runs by execution id: insert at start, update on job end, state and
 * progress changes, plus lookups and deletes.
 */
package brariza.framework.bat.agent.log;

import java.util.Properties;

/**
 * Operation Log 를 insert/update/delete/select하는 operation
 *
 */
public interface IBatchRunLogDao {

    public boolean insertForStart(BatchRunLog runLogVo);
    public boolean updateForJobEnd(BatchRunLog runLogVo);
    public boolean updateStateOnly(String jobExecutionId, int newState, int oldState);
    public boolean updateProgressAndMem(String jobExecutionId, long progressTotal, long progressCurrent, long heapCommitted, long heapUsed);

    public BatchRunLog select(String batchRunLogId);
    public BatchRunLog selectDeep(String batchRunLogId); // with in,return param
    public boolean delete(String batchRunLogId);
    public int selectReturnCode(String jobExecutionId);
    public Properties selectReturnValuesMerge(String jobExecutionId);
    
}
