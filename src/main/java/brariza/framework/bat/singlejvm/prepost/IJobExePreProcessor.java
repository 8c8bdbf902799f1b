package brariza.framework.bat.singlejvm.prepost;

import brariza.framework.bat.IBatchContext;

/**
 * JobExeId 별로, Job 실행 전 수행되는 처리를 정의한다.
 * 
 * @see brariza.framework.bat.singlejvm.prepost.IJobExePostProcessor
 */
public interface IJobExePreProcessor
{
    /**
     * @param context
     */
    public void      doPreProcess ( IBatchContext context );
}
