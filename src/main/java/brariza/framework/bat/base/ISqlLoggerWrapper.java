package brariza.framework.bat.base;

import brariza.framework.bat.IBatchContext;

/**
 * sql 로그관련 통제를 위한 wrapper 인터페이스
 */
public interface ISqlLoggerWrapper {
    
    /**
     * SQL 로깅 준비
     * @param batchContext 배치콘텍스트
     * @param sql 해당 SQL
     */
    public void prepareSqlLog(IBatchContext batchContext, String sql);
    
    /**
     * SQL 로깅 해제
     * @param batchContext 배치콘텍스트
     */
    public void releaseSqlLog(IBatchContext batchContext);

}
