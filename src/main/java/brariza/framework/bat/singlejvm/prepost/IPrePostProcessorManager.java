package brariza.framework.bat.singlejvm.prepost;

import java.util.List;
import java.util.Map;

import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.JobExecution;
import brariza.framework.bat.singlejvm.ArgumentParser;

/**
 * 모든 pre/post processor를 관리한다.
 * Jvm당, JobExecutionId 당 한번씩 실행되는 pre/post processor들을 
 * 모두 포함하여, 각각 실행 시점에 관련 processor를 실행시켜야 한다. 
 */
public interface IPrePostProcessorManager
{
    /**
     * 현재 JVM에서 한번 수행되야 하는 사전처리를 실행한다. 
     * 
     * @param arguments JVM에 주어지는 인자 
     * @param context JVM 전체에서 상속 가능한 공간 
     */
    public void doJvmPreProcessors ( ArgumentParser arguments, Map<String, Object> context );

    /**
     * 현재 JVM에서 한번 수행되야 하는 사후처리를 실행한다. 
     * 
     * @param arguments JVM에 주어지는 인자 
     * @param jobexeList 현재 JVM에서 실행시킨 JobExecution 목록 
     * @param context JVM 전체에서 상속 가능한 공간 
     * @param t JVM처리가 실패한 경우 Throwable 객체 
     */
    public void doJvmPostProcessors ( ArgumentParser arguments, List<JobExecution> jobexeList, Map<String, Object> context, Throwable t );
    
    /**
     * JobExecution 1개를 수행전 수행시킨다.
     *  
     * @param context Job 실행과 관련된 정보를 보관
     */
    public void doJobExePreProcessors ( IBatchContext context );
    
    /**
     * JobExecution 1개를 수행후 수행시킨다.
     *  
     * @param context Job 실행과 관련된 정보를 보관
     * @param t JobExecution의 처리가 실패한 경우 Throwable 객체
     */
    public void doJobExePostProcessors ( IBatchContext context, Throwable t );
}
