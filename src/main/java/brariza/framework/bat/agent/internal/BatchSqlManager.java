/*
 * Gives one batch job its own iBATIS SQL map, built from a shared config file plus an .xsql
 * resource that sits beside the job class. The constructor takes the job class from the context's
 * batch object, so that object must already be set. init must run before any query: it builds the
 * SqlMapClient and installs the supplied transaction manager into it. Record-set queries are
 * rejected, lookups of other mappers or managers return null, and destroy drops the held
 * references.
 */
package brariza.framework.bat.agent.internal;

import com.ibatis.sqlmap.engine.impl.SqlMapClientImpl;
import com.ibatis.sqlmap.engine.transaction.TransactionManager;

import java.net.URL;
import java.sql.SQLException;

import javax.sql.DataSource;

import brariza.framework.bat.BatchFwkException;
import brariza.framework.bat.IBatchContext;
import brariza.framework.core.data.IOnlineContext;
import brariza.framework.core.data.IRecordSet;
import brariza.framework.core.exception.DataException;
import brariza.framework.integration.db.ISqlManager;
import brariza.framework.integration.db.internal.AbsSqlManager;
import brariza.framework.integration.ibatis.SqlMapClientHelper;

public class BatchSqlManager extends AbsSqlManager implements ISqlManager{

    
    static final String DEFAULT_SQL_CONFIG = "config/sql/batch-job-sql-config.xml";

    static final String XML_ENCODING = "UTF-8";
    static final String XSQL = ".xsql";

    protected IBatchContext context;
  
    protected Class jobClass;
  
    protected DataSource dataSource;

    protected TransactionManager transactionManager;    
   

    public BatchSqlManager(IBatchContext context, DataSource dataSource,TransactionManager transactionManager){
        this.context = context;

        // Requires context.getBatchObject() to be non-null at construction time.
        this.jobClass = context.getBatchObject().getClass();
        
        this.dataSource = dataSource;
        this.transactionManager = transactionManager;        
    }

    public void init() {
        // configFile comes from AbsSqlManager; when nothing has set it, the batch default is used.
        if(configFile == null) {
            configFile = DEFAULT_SQL_CONFIG;
        }
        
        if(transactionManager==null)
            throw new IllegalArgumentException("transactionManager is null");

        try {
            // the job's SQL map is the .xsql resource named after the job class
            URL xsqlURL = jobClass.getResource(jobClass.getSimpleName() + XSQL);
            // A job class MyJob resolves "MyJob.xsql" relative to its own package; if the resource
            // is absent, xsqlURL is null and the resulting NullPointerException is wrapped by the
            // catch below.
            setSqlMap(SqlMapClientHelper.buildSqlMapClient(
                configFile,
                new String[] { xsqlURL.toString() }));
            if(getSqlMap() instanceof SqlMapClientImpl) {
                SqlMapClientImpl impl = (SqlMapClientImpl)getSqlMap();
                
                // Only a SqlMapClientImpl exposes the delegate, so other client types keep their
                // own transaction manager.
                impl.getDelegate().setTxManager(transactionManager);
            }
        }
        catch (Exception e) {
            throw new BatchFwkException("fwk.batch.build.sqlmapclient.error", e, new Object[] { configFile });
        } 
    }    
    
    public void destroy(){
    	context = null;    	
    	jobClass = null;    	
        dataSource = null;
        transactionManager = null;         
    }
    
    public DataSource getDataSource(){
        return dataSource;
    }
    
    public String getTransactionManagerType(){
        // For a config whose string form is "...jdbc.JdbcTransactionConfig@1a2b", the text between
        // the last "." and the last "TransactionConfig" is "Jdbc", returned as "JDBC"; when
        // "TransactionConfig" is absent, substring throws and the raw string is returned.
        String txType = transactionManager.getConfig().toString();
        
        try{
            return txType.substring(txType.lastIndexOf(".")+1, txType.lastIndexOf("TransactionConfig")).toUpperCase();
        }
        catch(Exception ignore){
            return txType;  
        }
    }  
    
    public String getQuery(String queryId) {
    	// Built with no parameter object.
    	return getPreparedString(queryId,null);
    }
    
    public ISqlManager getOtherMapper(String config) { 
        return null;
    }

    public ISqlManager getOtherManager(String datasourceName) { 
        return null;
    }    
    
    public IRecordSet queryForRecordSet(String mapStmtName ,Object obj){
        throw new BatchFwkException("fwk.cannot.use.queryForRecordSet");  
    }
    
    public IRecordSet queryForRecordSet(String mapStmtName , Object queryParam, IOnlineContext onlineContext){
        throw new BatchFwkException("fwk.cannot.use.queryForRecordSet");          
    }

    public void rollback(){
        try {
            SqlMapClientHelper.rollback(getSqlMap());
        }
        catch(Exception e) {
            // Rollback failures are reported as DataException with this code, not as
            // BatchFwkException.
            throw new DataException("SKFS4014", e);
        }
    }
    
    public void cleanupBatch(){
        SqlMapClientHelper.cleanup(getSqlMap());    
    }    
    
    /**
     * Left empty, so nothing is checked on SQL exceptions here.
     */
    protected void checkSQLException(SQLException e) {}
    
}
