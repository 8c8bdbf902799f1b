/*
 * Runs four configurable lists of hooks: per-JVM before and after hooks, and per-job-execution
 * before and after hooks. Each do method walks its list in order and passes its arguments to every
 * hook; a null list means nothing runs. A hook that throws, even with an Error, is logged with the
 * log set in init, and the next hook still runs. No hook failure reaches the caller, and init
 * should run before any do method.
 */
package brariza.framework.bat.singlejvm.prepost;

import java.util.List;
import java.util.Map;

import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.JobExecution;
import brariza.framework.bat.singlejvm.ArgumentParser;
import brariza.framework.bat.util.Util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DefaultPrePostProcessorManager implements IPrePostProcessorManager
{
    /**
     * The lists are injected through the setters and kept as given. A null list is allowed and
     * skips that phase.
     */
    private List<IJvmPreProcessor>       jvmPreProcessors;
    private List<IJvmPostProcessor>      jvmPostProcessors;
    private List<IJobExePreProcessor>    jobExePreProcessors;
    private List<IJobExePostProcessor>   jobExePostProcessors;
    private Log                          log;
            
    public void init ( )
    {
        this.log = LogFactory.getLog("batch");
    }

    public void destroy ( )
    {
        
    }

    public List<IJvmPreProcessor> getJvmPreProcessors ( )
    {
        return jvmPreProcessors;
    }

    public void setJvmPreProcessors ( List<IJvmPreProcessor> jvmPreProcessors )
    {
        this.jvmPreProcessors = jvmPreProcessors;
    }

    public List<IJvmPostProcessor> getJvmPostProcessors ( )
    {
        return jvmPostProcessors;
    }

    public void setJvmPostProcessors ( List<IJvmPostProcessor> jvmPostProcessors )
    {
        this.jvmPostProcessors = jvmPostProcessors;
    }

    public List<IJobExePreProcessor> getJobExePreProcessors ( )
    {
        return jobExePreProcessors;
    }

    public void setJobExePreProcessors ( List<IJobExePreProcessor> jobExePreProcessors )
    {
        this.jobExePreProcessors = jobExePreProcessors;
    }

    public List<IJobExePostProcessor> getJobExePostProcessors ( )
    {
        return jobExePostProcessors;
    }

    public void setJobExePostProcessors ( List<IJobExePostProcessor> jobExePostProcessors )
    {
        this.jobExePostProcessors = jobExePostProcessors;
    }

    /**
     * arguments and context go to each hook as they are, so a hook can leave entries in the shared
     * context for later hooks.
     */
    public void doJvmPreProcessors ( ArgumentParser arguments, Map<String, Object> context )
    {
        if ( this.jvmPreProcessors != null )
        {
            for ( IJvmPreProcessor p : this.jvmPreProcessors )
            {
                try
                {
                    p.doPreProcess(arguments, context);
                }
                catch ( Throwable e )
                {
                    Util.logError(this.log, "Processing " + p, e);
                }
            }
        }
    }
    
    /**
     * t is the JVM-level failure, passed unchanged to every hook. Hook failures are only logged
     * and are never added to it.
     */
    public void doJvmPostProcessors ( ArgumentParser arguments, List<JobExecution> jobexeList, Map<String, Object> context, Throwable t )
    {
        if ( this.jvmPostProcessors != null )
        {
            for ( IJvmPostProcessor p : this.jvmPostProcessors )
            {
                try
                {
                    p.doPostProcess(arguments, jobexeList, context, t);
                }
                catch ( Throwable e )
                {
                    Util.logError(this.log, "Processing " + p, e);
                }
            }
        }
    }

    /**
     * Runs before one job execution; every hook sees the same context object.
     */
    public void doJobExePreProcessors ( IBatchContext context )
    {
        if ( this.jobExePreProcessors != null )
        {
            for ( IJobExePreProcessor p : this.jobExePreProcessors )
            {
                try
                {
                    p.doPreProcess(context);
                }
                catch ( Throwable e )
                {
                    Util.logError(this.log, "Processing " + p, e);
                }
            }
        }
    }
    
    /**
     * Runs after one job execution with the same context. A RuntimeException from a hook, such as
     * JobExeDBLogWriter's end-update failure, is logged here rather than passed on.
     */
    public void doJobExePostProcessors ( IBatchContext context, Throwable t )
    {
        if ( this.jobExePostProcessors != null )
        {
            for ( IJobExePostProcessor p : this.jobExePostProcessors )
            {
                try
                {
                    p.doPostProcess(context, t);
                }
                catch ( Throwable e )
                {
                    Util.logError(this.log, "Processing " + p, e);
                }
            }
        }
    }
    

}
