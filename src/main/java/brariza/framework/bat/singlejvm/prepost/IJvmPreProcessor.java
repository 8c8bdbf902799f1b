package brariza.framework.bat.singlejvm.prepost;

import java.util.Map;

import brariza.framework.bat.singlejvm.ArgumentParser;

/**
 * JVM 당 한번 Job 실행 전 수행되는 처리를 정의한다.
 *  
 * @see brariza.framework.bat.singlejvm.prepost.IJvmPostProcessor
 * @see brariza.framework.bat.singlejvm.ArgumentParser
 */
public interface IJvmPreProcessor
{
    /**
     * @param arguments
     * @param context
     */
    public void      doPreProcess ( ArgumentParser arguments, Map<String, Object> context );
}
