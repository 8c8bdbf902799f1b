/*
 * Records each job execution in a run-log store. doPreProcess inserts a start row and
 * doPostProcess updates it at the end; each copies the JobExecution and the current heap figures
 * from the platform MemoryMXBean. Both steps use the same system.id check. A start-row failure
 * ends the whole JVM, while an end-update failure is thrown as an unchecked exception.
 */
package brariza.framework.bat.singlejvm.prepost;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;

import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.agent.log.BatchRunLog;
import brariza.framework.bat.agent.log.IBatchRunLogDao;
import brariza.framework.bat.util.Util;

import org.apache.commons.logging.Log;

public class JobExeDBLogWriter implements IJobExePreProcessor, IJobExePostProcessor
{
    /**
     * Must be injected before the hooks run. If it is null, the start hook fails into its exit
     * path.
     */
    private IBatchRunLogDao batchRunLogDao;
    
    public JobExeDBLogWriter ( )
    {
    }
    
    public void init ( )
    {
        
    }
    
    public void destroy ( )
    {
        
    }

    public IBatchRunLogDao getBatchRunLogDao ( )
    {
        return this.batchRunLogDao;
    }

    public void setBatchRunLogDao ( IBatchRunLogDao batchRunLogDao )
    {
        this.batchRunLogDao = batchRunLogDao;
    }
    
    // system.id가 localhost이면 DB 로그를 남기지 않는다.
    public void doPreProcess ( IBatchContext context )
    {
        
        if ("localhost".equalsIgnoreCase(System.getProperty("system.id"))) 
            return;
        
        try
        {
            BatchRunLog batchRunLog = new BatchRunLog();
            batchRunLog.copyFromJobExecution(context.getJobExecution());

            MemoryMXBean mem = ManagementFactory.getMemoryMXBean();
            MemoryUsage heapMem = mem.getHeapMemoryUsage();
            
            batchRunLog.setHeapInit(heapMem.getInit());
            batchRunLog.setHeapMax(heapMem.getMax());
            batchRunLog.setHeapCommitted(heapMem.getCommitted());
            batchRunLog.setHeapUsed(heapMem.getUsed());
            // Used-max and used-min both start at the current used value, so the recorded range
            // begins as a single point.
            batchRunLog.setHeapUsedMax(heapMem.getUsed());
            batchRunLog.setHeapUsedMin(heapMem.getUsed());
            
            // The log file name comes from the context logger, so a null logger fails here and
            // takes the exit path below.
            batchRunLog.setLogFilename(context.getLogger().getLogDevice());
            
            this.batchRunLogDao.insertForStart(batchRunLog);
        }
        catch ( Exception e )
        {
            // The failure is reported three ways: the stack trace, the context logger when one is
            // present, and Util.logError.
            e.printStackTrace();
            Log log = context.getLogger();
            if (log != null)
                log.error("Batch Log Insert fail. JobExeId=" + context.getJobExecution().getJobExecutionId(), e);
            Util.logError(log, "Batch Log Insert fail. JobExeId=" + context.getJobExecution().getJobExecutionId(), e);        
            // Exit status 1 stops the JVM at once, so the job and any later hooks never run
            // without a start row.
            System.exit(1);
        }
    }
    
    public void doPostProcess ( IBatchContext context, Throwable t )
    {
        
        // Same localhost check as doPreProcess, so no end update is attempted when no start row
        // was written.
        if ("localhost".equalsIgnoreCase(System.getProperty("system.id"))) 
            return;
        
        try
        {
            BatchRunLog batchRunLog = new BatchRunLog();
            batchRunLog.copyFromJobExecution(context.getJobExecution());
    
            MemoryMXBean mem = ManagementFactory.getMemoryMXBean();
            MemoryUsage heapMem = mem.getHeapMemoryUsage();
            
            batchRunLog.setHeapInit(heapMem.getInit());
            batchRunLog.setHeapMax(heapMem.getMax());
            batchRunLog.setHeapCommitted(heapMem.getCommitted());
            // The end record carries only the four heap values, not the used min/max or the log
            // file name set at start.
            batchRunLog.setHeapUsed(heapMem.getUsed());
            
            this.batchRunLogDao.updateForJobEnd(batchRunLog);
        }catch(Exception e){
        	Log log = context.getLogger();
            if (log != null)
            	log.error("Fail to update batch run log.", e);
            // Unlike the start hook, this one does not exit; the caller decides what happens to
            // the exception.
            throw new RuntimeException("Fail to update batch run log.", e);
        }
    }
}
