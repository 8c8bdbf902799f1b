/*
 * Creates a fresh BatchSqlManager for each request of a batch context and data-source key. The key
 * resolves to a data-source name through the explicit map first, then through regular-expression
 * keys of that same map. That name is fetched from dsFactory, and the transaction manager comes
 * from the factory whose key pattern matches, or from "__DEFAULT__". The map and its compiled
 * patterns are kept in step only by setDatasourceMap (or setDatasourceProperties), which must be
 * called before any manager is requested; init and destroy do nothing.
 */
package brariza.framework.bat.agent.internal;

import com.ibatis.sqlmap.engine.transaction.TransactionManager;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import brariza.framework.bat.AgentException;
import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.agent.IBatchSqlManagerFactory;
import brariza.framework.integration.db.DsFactory;
import brariza.framework.integration.db.ISqlManager;
import brariza.framework.integration.db.TxManagerFactory;

public class BatchSqlManagerFactory implements IBatchSqlManagerFactory {
    
    private Map datasourceMap;
    private DsFactory dsFactory;
    private Map<String, TxManagerFactory> txManagerFactories;    
    private Map<Pattern, String> datasourceRegExpMap;
    private boolean replaceNullResultToEmptyString = false;
    
    public void init(){
        
    }
    
    public void destroy(){
        
    }    
  
    public DsFactory getDsFactory() {
        return dsFactory;
    }

    public void setDsFactory(DsFactory dsFactory) {
        this.dsFactory = dsFactory;
        
    }
       

    /**
     * A copy, so changes to the returned Properties do not reach the lookup maps.
     */
    public Properties getDatasourceProperties() {
        Properties p = new Properties();
        p.putAll(this.datasourceMap);
        return p;
    }
 

    public void setDatasourceProperties(Properties datasourceProperties) {
        setDatasourceMap(datasourceProperties);
    }

    public Map getDatasourceMap() {
        return datasourceMap;
    }

    /**
     * Every key is also compiled as a regular expression, so a malformed key fails here. The
     * LinkedHashMap keeps the source map's iteration order, which decides the winner when several
     * patterns match.
     */
    public void setDatasourceMap(Map datasourceMap) {
        this.datasourceMap = datasourceMap;
        
        datasourceRegExpMap = new LinkedHashMap<Pattern, String>();
        
        Iterator iter = this.datasourceMap.entrySet().iterator();
        while(iter.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry)iter.next();
            Pattern pattern = Pattern.compile(entry.getKey());
            datasourceRegExpMap.put(pattern, entry.getValue());
        }
    }

    public Map<String,TxManagerFactory> getTxManagerFactories() {
        return txManagerFactories;
    }

    public void setTxManagerFactories(
        Map<String,TxManagerFactory> txManagerFactoryMap) {
        this.txManagerFactories = txManagerFactoryMap;
    }    
    
    public boolean isReplaceNullResultToEmptyString() {
        return replaceNullResultToEmptyString;
    }

    public void setReplaceNullResultToEmptyString(
        boolean replaceNullResultToEmptyString) {
        this.replaceNullResultToEmptyString = replaceNullResultToEmptyString;
    }
            
    public ISqlManager getBatchSqlManager(IBatchContext context, String dsKey){
        return createBatchSqlManager(context, dsKey);
    }
    
    /**
     * Skips "__DEFAULT__" during pattern matching and returns it only when no other key matches
     * the whole dsKey; without a default entry the result is null.
     */
    private TxManagerFactory getTxManagerFactory(String dsKey) {
        for(Map.Entry<String, TxManagerFactory> entry : txManagerFactories.entrySet()) {        
            if(entry.getKey().equals("__DEFAULT__")) { 
                continue;
            }
            
            if(dsKey.matches(entry.getKey())) {
                return entry.getValue();
            }
        }
        
        return txManagerFactories.get("__DEFAULT__");
    }        
    
    private String findMatchedDataSourceName(String dsKey) {
        for(Map.Entry<Pattern, String> entry : datasourceRegExpMap.entrySet()) {
            if(entry.getKey().matcher(dsKey).matches()) {
                return entry.getValue();
            }
        }
        
        return null;
    }    
    
    /**
     * Keeps two cases apart: no name is configured for the key, or the factory returned no
     * DataSource for the name.
     */
    private DataSource getDataSource(String datasourceKey) {
        String jndiName = getDataSourceName(datasourceKey);
        
        if(jndiName == null) {            
            throw new AgentException("agent.cannot.find.datasource.name", datasourceKey);
        }
        
        DataSource ds = dsFactory.getDataSource(jndiName);
        
        if(ds == null) {
            throw new AgentException("agent.cannot.find.datasource", datasourceKey, jndiName);
        }
        
        return ds;
    }
    
    /**
     * 데이터소스 키로부터 데이터소스 이름을 구한다
     * 우선 키와 이름간 명시적 매핑으로부터 찾고 명시적으로 매핑되지 않은 경우 정규식 기반 매핑으로부터 찾는다 
     * @param dataSourceKey
     * @return 데이터소스 이름
     */
    public String getDataSourceName(String dataSourceKey){
        String jndiName = (String)this.datasourceMap.get(dataSourceKey);
        
        if(jndiName == null) {
            // Only keys missing from the explicit map reach the patterns; with key "ORA.*" mapped
            // to "jdbc/ora", dsKey "ORA_HR" matches the whole pattern and yields "jdbc/ora".
            jndiName = findMatchedDataSourceName(dataSourceKey);
        }
        
        return jndiName;
    }
    
    /**
     * The data source is resolved first, so an unknown key fails before any transaction manager is
     * built. The null-result flag is set before init so the new manager is fully configured before
     * use.
     */
    private BatchSqlManager createBatchSqlManager(IBatchContext context, String dsKey){
        DataSource ds = getDataSource(dsKey);
        TxManagerFactory txManagerFactory = getTxManagerFactory(dsKey);        
        TransactionManager txManager = txManagerFactory.getTxManager(ds);
        
        BatchSqlManager bsm = new BatchSqlManager(context, ds, txManager);
        
        bsm.setReplaceNullResultToEmptyString(replaceNullResultToEmptyString);
        bsm.init();
        
        return bsm;
    }
 
   

}
