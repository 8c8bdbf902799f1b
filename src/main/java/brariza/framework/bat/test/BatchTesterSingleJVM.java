/*
 * Builds "-KEY=value" strings from the start arguments and calls SingleJVMBatchMain.main directly
 * with them, so the batch is launched inside the current JVM.
 */
package brariza.framework.bat.test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import brariza.framework.bat.singlejvm.SingleJVMBatchMain;
import brariza.framework.bat.util.Util;

public class BatchTesterSingleJVM 
{
    public void start(String bc, String jobId, String jobGroupId, String procDate, String baseDate, int insSeq, int exeSeq, 
    		  String callerType, String caller, String logLevel, Map<String, String> paramMap)
    		    throws Exception
    {
    	// 입력값을 SingleJVMBatchMain 실행 인자(-KEY=value) 목록으로 구성한다.
    	List<String> argumentList = new ArrayList<String>();
    	
    	// -BC is always added; a null bc becomes "-BC=null" by string concatenation.
    	argumentList.add("-BC="+ bc);
    	
        // Each optional text value is added only when Util.isBlank is false for it.
        if(!Util.isBlank(jobId)) {
        	argumentList.add("-JOBID="+ jobId);
        }
        if(!Util.isBlank(jobGroupId)) {
        	argumentList.add("-JOBGROUPID="+ jobGroupId);
        }
        if(!Util.isBlank(procDate)) {
        	argumentList.add("-PROC_DATE="+ procDate);
        }
        if(!Util.isBlank(baseDate)) {
        	argumentList.add("-BASE_DATE="+ baseDate);
        }
        
        // Both sequence numbers are always added, so 0 gives "-INS_SEQ=0".
        argumentList.add("-INS_SEQ="+ insSeq);
        argumentList.add("-EXE_SEQ="+ exeSeq);
        
        if(!Util.isBlank(callerType)) {
        	argumentList.add("-CALLERTYPE="+ callerType);
        }
        if(!Util.isBlank(caller)) {
        	argumentList.add("-CALLER="+ caller);
        }
        if(!Util.isBlank(logLevel)) {
        	argumentList.add("-LOG_LEVEL="+ logLevel);
        }
        
        // -PARAM=name=value 형태
        if(!Util.isBlank(jobId)) {
            // A jobId of "J1" yields both "-JOBID=J1" and "-PARAM=JOB_ID=J1".
            argumentList.add("-PARAM=JOB_ID="+ jobId);
        }
        
        // A null paramMap throws NullPointerException here, before launch; a JOB_ID key in it adds
        // a second JOB_ID parameter after the one above.
        for(Map.Entry<String, String> entry :paramMap.entrySet()) {
            argumentList.add("-PARAM="+ entry.getKey() +"="+ entry.getValue());            
        }
        
        System.out.println("Launching SingleJVMBatchMain "+ argumentList);
        // single jvm batch를 실행한다.
        SingleJVMBatchMain.main( argumentList.toArray( new String[argumentList.size()]) );
    }

}
