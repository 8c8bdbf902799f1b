package brariza.framework.bat.singlejvm.prepost;

import java.util.List;
import java.util.Map;

import brariza.framework.bat.JobExecution;
import brariza.framework.bat.singlejvm.ArgumentParser;

/**
 * JVM 당 한번 Job 실행 종료 후 수행되는 처리를 정의한다.
 *  
 * @see brariza.framework.bat.singlejvm.prepost.IJvmPreProcessor
 * @see brariza.framework.bat.singlejvm.ArgumentParser
 * @see brariza.framework.bat.JobExecution
 */
public interface IJvmPostProcessor
{
    /**
     * @param arguments
     * @param jobexes
     * @param context
     * @param t
     */
    public void      doPostProcess ( ArgumentParser arguments, List<JobExecution> jobexes, Map<String, Object> context, Throwable t );
}
