/*
 * Runs a database-procedure job through the plain-object path of PojoJobRunner, overwriting the
 * execution's component name with DBProcedureJob's class name before delegating.
 */
package brariza.framework.bat.agent.internal;

import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.JobExecution;
import brariza.framework.bat.agent.IJobRunnerCallBack;

public class DBProcedureJobRunner extends PojoJobRunner
{

    public void init() {        
    }
    
    public void destroy() {        
    }
         
    public void start(JobExecution je, IBatchContext context, IJobRunnerCallBack jobRunnerCallBack)
    {
        je.setComponentName(DBProcedureJob.class.getName());
        super.start(je, context, jobRunnerCallBack);
    }                
}
