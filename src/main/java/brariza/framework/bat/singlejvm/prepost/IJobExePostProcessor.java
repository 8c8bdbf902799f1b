package brariza.framework.bat.singlejvm.prepost;

import brariza.framework.bat.IBatchContext;

/**
 * JobExeId 별로, Job 실행 종료 후 수행되는 처리를 정의한다.
 * 
 * @see brariza.framework.bat.singlejvm.prepost.IJobExePreProcessor
 */
public interface IJobExePostProcessor
{
    /**
     * @param context
     * @param t
     */
    public void      doPostProcess ( IBatchContext context, Throwable t );
}
