/*
 * Runs a center-cut job through the plain-object path of PojoJobRunner, overwriting the
 * execution's component name with CCRunner's class name so that class is what gets loaded and run.
 */
package brariza.framework.bat.agent.internal;

import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.JobExecution;
import brariza.framework.bat.agent.IJobRunnerCallBack;
import brariza.framework.bat.cc.CCRunner;

public class CenterCutJobRunner extends PojoJobRunner
{

    public void init() {        
    }
    
    public void destroy() {        
    }
         
    public void start(JobExecution je, IBatchContext context, IJobRunnerCallBack jobRunnerCallBack)
    {
        je.setComponentName(CCRunner.class.getName());
        super.start(je, context, jobRunnerCallBack);
    }                
}
