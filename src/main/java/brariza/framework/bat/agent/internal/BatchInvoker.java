/*
 * Loads the batch component named by the job execution and runs it in one of three ways. It uses
 * startExecute(IBatchContext) when a superclass is AbsBatchComponent, and otherwise
 * execute(IBatchContext). If neither applies, it treats the object as a plain object:
 * setupPojoMethod injects context values through optional setters and caches hook Method objects
 * as context attributes named "_MethodObj_<hook>", then invoke calls the no-arg execute. After
 * that, invoke gathers return values and progress from those cached attributes. The class-load
 * manager is a static shared by every call; prepare looks it up lazily from the component registry
 * before first use.
 */
package brariza.framework.bat.agent.internal;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Properties;

import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.JobExecution;
import brariza.framework.bat.agent.IBatchClassLoadManager;
import brariza.framework.bat.util.Util;
import brariza.framework.core.ioc.ComponentRegistry;

import org.apache.commons.logging.Log;

public class BatchInvoker
{     
    String executeMathodName = "execute";
    /**
     * Shared by all invocations; filled once by prepare and then reused.
     */
    private static IBatchClassLoadManager batchClassLoadManager = null;
    private static void prepare(){
        if(batchClassLoadManager == null){
            batchClassLoadManager = (IBatchClassLoadManager)ComponentRegistry.lookup("nc.bat.agent.BatchClassLoadManager");
        }
    }
    
    /**
     * Exceptions thrown by the component reach the caller wrapped in InvocationTargetException,
     * because none of the reflective calls here catch them.
     */
    @SuppressWarnings({"unchecked"})
    public static void invoke(IBatchContext context) throws Exception
    {
        prepare();
        // The object is loaded under the execution's current component name, before any
        // COMPONENT_NAME override below.
        Object batchObject = batchClassLoadManager.loadAndInitBatchComponent(context.getJobExecution().getComponentName());
                
        // The COMPONENT_NAME in-parameter only renames the execution when it is non-blank and
        // differs from the current name; the object already loaded is kept either way.
        if(            
            Util.isBlank(context.getInParameter("COMPONENT_NAME")) == false
            &&
            context.getJobExecution().getComponentName().equals(context.getInParameter("COMPONENT_NAME")) == false
                
        )
        {
            context.getJobExecution().setComponentName(context.getInParameter("COMPONENT_NAME"));
        }        
        
        // Stored before running so later readers of context.getBatchObject(), such as the
        // BatchSqlManager constructor and fillProgressStatusForPojo, see this instance.
        context.setBatchObject(batchObject) ;
        boolean isSubClassOfAbsBatchComponent = false;
        // The walk starts at the direct superclass and compares class names as strings rather than
        // Class objects, so a class that is itself AbsBatchComponent does not count.
        Class superClass = batchObject.getClass().getSuperclass();
        do{
            if("brariza.framework.bat.base.AbsBatchComponent".equals(superClass.getName())){
                isSubClassOfAbsBatchComponent = true;
                break;
            }
            superClass = superClass.getSuperclass();
        }while(superClass != null);        
        
        
        if(isSubClassOfAbsBatchComponent == true){
            // getMethod finds only public methods, including inherited ones, with exactly this
            // parameter type.
            Method m = batchObject.getClass().getMethod("startExecute", new Class[]{IBatchContext.class});
            m.invoke(batchObject, context);            
        }
        else{
            try{            
	            // Second style: a public execute(IBatchContext) on a class outside the
	            // AbsBatchComponent hierarchy.
	            Method oldExecuteMethod = batchObject.getClass().getMethod("execute",new Class[]{IBatchContext.class});
	            oldExecuteMethod.invoke(batchObject, context);               
            }catch(NoSuchMethodException e){                            
                // No execute(IBatchContext) exists, so the object is run as a plain object; if it
                // also lacks a public no-arg execute, setupPojoMethod's NoSuchMethodException
                // propagates out of invoke.
                setupPojoMethod(context, batchObject);
                Method executeMethod = (Method)context.getAttribute("_MethodObj_execute");
                executeMethod.invoke(batchObject);
                // Reached only when execute() returned normally; an exception from it skips the
                // return code, return values and progress.
                context.getJobExecution().setReturnCode(0);
                
                Method getReturnValuesMethod = (Method)context.getAttribute("_MethodObj_getReturnValues");
                if(getReturnValuesMethod != null){
                    try{
                        // Any failure here is swallowed, including a non-Properties result
                        // (ClassCastException), so return values stay optional.
                        Properties returnValues = (Properties)getReturnValuesMethod.invoke(batchObject);
                        context.setReturnValues(returnValues);
                    }
                    catch(Exception ignore){                        
                    }
                }
                // Progress is read once more after execution, so the final total and current
                // values land on the JobExecution.
                fillProgressStatusForPojo(context);
            }
        }
    }
    

    /**
     * Each hook name comes from the in-parameter METHOD_<hook>, with the conventional name as the
     * fallback for Util.nvlBlank. For example, METHOD_execute=run makes the job's entry point
     * run(). Setters are called at once, in order, when a public method with the exact parameter
     * type exists. Getters and callbacks are only looked up and stored as "_MethodObj_<hook>"
     * attributes. An exception thrown inside a setter is not caught and aborts setup.
     */
    @SuppressWarnings({"unchecked"})
    private static void setupPojoMethod(IBatchContext context, Object batchObject)
    throws NoSuchMethodException, InvocationTargetException, IllegalAccessException
    {
        String mNameExecute =  Util.nvlBlank(context.getInParameter("METHOD_execute"), "execute");
        String mNameSetInParameters =  Util.nvlBlank(context.getInParameter("METHOD_setInParameters"), "setInParameters");
        String mNameSetOperatorId =  Util.nvlBlank(context.getInParameter("METHOD_setOperatorId"), "setOperatorId");
        String mNameSetOperatorIp =  Util.nvlBlank(context.getInParameter("METHOD_setOperatorIp"), "setOperatorIp");
        String mNameSetOperatorType =  Util.nvlBlank(context.getInParameter("METHOD_setOperatorType"), "setOperatorType");
        String mNameSetAuditId =  Util.nvlBlank(context.getInParameter("METHOD_setAuditId"), "setAuditId");
        String mNameSetOnDemand =  Util.nvlBlank(context.getInParameter("METHOD_setOnDemand"), "setOnDemand");
        String mNameSetLog =  Util.nvlBlank(context.getInParameter("METHOD_setLog"), "setLog");
        String mNameGetProgressTotal =  Util.nvlBlank(context.getInParameter("METHOD_getProgressTotal"), "getProgressTotal");
        String mNameGetProgressCurrent =  Util.nvlBlank(context.getInParameter("METHOD_getProgressCurrent"), "getProgressCurrent");
        String mNameGetReturnValues =  Util.nvlBlank(context.getInParameter("METHOD_getReturnValues"), "getReturnValues");        
        String mNameOnStopForced =  Util.nvlBlank(context.getInParameter("METHOD_onStopForced"), "onStopForced");  
        String mNameOnSuspend =  Util.nvlBlank(context.getInParameter("METHOD_onSuspend"), "onSuspend");  
        String mNameOnResume =  Util.nvlBlank(context.getInParameter("METHOD_onResume"), "onResume");  
        
        Class bc = batchObject.getClass();
        
        // Only execute is mandatory: rethrowing stops setup before any setter runs.
        try{
            context.setAttribute("_MethodObj_execute", bc.getMethod(mNameExecute, new Class[]{}));
        }catch(NoSuchMethodException e){
            throw e;
        }
        
        
        try{
            // The parameter type must be exactly Map; a setter declared with HashMap or Properties
            // would not be found.
            Method m = bc.getMethod(mNameSetInParameters, new Class[]{Map.class});
            m.invoke(batchObject, context.getInParameters());
        }catch(NoSuchMethodException ignore){
        } 
        
        
        try{
            Method m = bc.getMethod(mNameSetOperatorId, new Class[]{String.class});
            m.invoke(batchObject, context.getOperatorId());
        }catch(NoSuchMethodException ignore){
        } 

        try{
            Method m = bc.getMethod(mNameSetOperatorIp, new Class[]{String.class});
            m.invoke(batchObject, context.getOperatorIp());
        }catch(NoSuchMethodException ignore){
        }
        
        try{
            Method m = bc.getMethod(mNameSetOperatorType, new Class[]{String.class});
            m.invoke(batchObject, context.getOperatorType());
        }catch(NoSuchMethodException ignore){
        }

        try{
            Method m = bc.getMethod(mNameSetAuditId, new Class[]{String.class});
            m.invoke(batchObject, context.getAuditId());
        }catch(NoSuchMethodException ignore){
        }   
        
        try{
            // Needs a primitive boolean parameter; a setOnDemand(Boolean) is not matched.
            Method m = bc.getMethod(mNameSetOnDemand, new Class[]{boolean.class});
            m.invoke(batchObject, context.getJobExecution().isOnDemand());
        }catch(NoSuchMethodException ignore){
        }   
               
        try{
            Method m = bc.getMethod(mNameSetLog, new Class[]{Log.class});
            m.invoke(batchObject, context.getLogger());
        }catch(NoSuchMethodException ignore){
        }                     
        
        // Stored rather than called, so progress can be polled while execute runs and again after
        // it finishes.
        try{
            context.setAttribute("_MethodObj_getProgressTotal", bc.getMethod(mNameGetProgressTotal, new Class[]{}));
        }catch(NoSuchMethodException ignore){
        } 
        
        try{
            context.setAttribute("_MethodObj_getProgressCurrent", bc.getMethod(mNameGetProgressCurrent, new Class[]{}));
        }catch(NoSuchMethodException ignore){
        } 
        
        try{
            context.setAttribute("_MethodObj_getReturnValues", bc.getMethod(mNameGetReturnValues, new Class[]{}));
        }catch(NoSuchMethodException ignore){
        } 
        
        try{
            context.setAttribute("_MethodObj_onStopForced", bc.getMethod(mNameOnStopForced, new Class[]{}));
        }catch(NoSuchMethodException ignore){
        } 
        
        try{
            context.setAttribute("_MethodObj_onSuspend", bc.getMethod(mNameOnSuspend, new Class[]{}));
        }catch(NoSuchMethodException ignore){
        } 
        
        try{
            context.setAttribute("_MethodObj_onResume", bc.getMethod(mNameOnResume, new Class[]{}));
        }catch(NoSuchMethodException ignore){
        } 
        
    }
    
    /**
     * Public, so progress can be refreshed at any time for a job whose getters were cached by
     * setupPojoMethod. With a null context, or with no cached getters, it changes nothing.
     */
    public static void fillProgressStatusForPojo(IBatchContext context){
        if(context == null){
            return;
        }
        
        JobExecution jobexe = context.getJobExecution();       
        
        Method prgsTotalMethod = (Method)context.getAttribute("_MethodObj_getProgressTotal");
        if(prgsTotalMethod != null){
	        try{
	            // The result is cast to Long, so a getter returning long or Long works; an int
	            // getter fails the cast and the failure is swallowed, leaving the previous value.
	            jobexe.setProgressTotal((Long)prgsTotalMethod.invoke(context.getBatchObject()));
	        }catch(Exception ignore){
	        }
        }
        
        Method prgsCurrentMethod = (Method)context.getAttribute("_MethodObj_getProgressCurrent");
        if(prgsCurrentMethod != null){
	        try{
	            jobexe.setProgressCurrent((Long)prgsCurrentMethod.invoke(context.getBatchObject()));
	        }catch(Exception ignore){
	        }        
        }
    }
}
