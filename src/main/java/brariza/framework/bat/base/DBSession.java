/*
 * Holds an ISqlManager together with the batch context and data source key, so batch code receives
 * this holder instead of the manager itself. The constructor and setters are package-private, so
 * only this package can create a session or change its manager, context or started flag.
 */
package brariza.framework.bat.base;

import javax.sql.DataSource;

import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.agent.internal.BatchSqlManager;
import brariza.framework.integration.db.ISqlManager;

/**
 * SqlManager를 직접 전달하지 않고 중간객체를 통해 실행하도록 함
 */
public class DBSession {
    
    /**
     * False until package code calls setSessionStarted; nothing in this class sets it.
     */
    private boolean sessionStarted;
    private String dataSourceKey;
    
    private ISqlManager sqlManager;
    private IBatchContext batchContext;
    
    DBSession(ISqlManager sqlManager, IBatchContext batchContext, String dataSourceKey) {
        this.sqlManager = sqlManager;
        this.batchContext = batchContext;
        this.dataSourceKey = dataSourceKey;
    }
    
    public ISqlManager getSqlManager() {
        return sqlManager;
    }
    
    void setSqlManager(ISqlManager sqlManager) {
        this.sqlManager = sqlManager;
    }
    
    IBatchContext getBatchContext() {
        return batchContext;
    }
    
    void setBatchContext(IBatchContext batchContext) {
        this.batchContext = batchContext;
    }
    
    public boolean isSessionStarted() {
        return sessionStarted;
    }
    
    void setSessionStarted(boolean start) {
        sessionStarted = start;
    }    
    
    /**
     * 현재 트랜잭션 매니저와 연결되어있는 데이터소스 반환
     * 
     * @return 데이터소스
     */
    public DataSource getDataSource() {        
        return sqlManager.getDataSource();
    }
    
    /**
     * 데이터소스 키 반환
     * 
     * @return datasource key
     */
    public String getDataSourceKey() {
        return dataSourceKey;
    }
    
    /**
     * XA 트랜잭션 여부
     * 
     * @return true : external tx manager, false : normal
     */
    public boolean isXA() {
        // Requires sqlManager to be a BatchSqlManager, since the cast fails otherwise. Only the
        // type "EXTERNAL" counts as XA, and a null type gives false.
        String txManagerType = ((BatchSqlManager) sqlManager).getTransactionManagerType();
        return "EXTERNAL".equals(txManagerType);
    }
    
    @Override
    public String toString() {
        // Asks the manager for its data source on each call.
        return this.getClass() + "[" + dataSourceKey + ":" + sqlManager.getDataSource() + "]";
    }
    
    
}
