/*
 * Holds the batch framework settings as bean properties, filled in by setters before init is
 * called. init obtains the "batch" logger and, only when enabled is true, gives each unset
 * strategy its default singleton, then logs the chosen objects. Settings changed after init are
 * stored but no defaults are applied again. destroy does nothing.
 */
package brariza.framework.bat.base;

import brariza.framework.bat.agent.ctrlrpt.DefaultControlReportWriter;
import brariza.framework.bat.agent.ctrlrpt.IControlReportWriter;
import brariza.framework.bat.base.impl.DefaultAuditIdMaker;
import brariza.framework.bat.base.impl.DefaultDBInputParameterWrapper;
import brariza.framework.bat.base.impl.DefaultDBOutputValueFilter;
import brariza.framework.bat.base.impl.DefaultDataSourceKeyResolver;
import brariza.framework.bat.base.impl.DefaultOnlineContextMaker;
import brariza.framework.bat.base.impl.DefaultSqlLoggerWrapper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 배치 프레임웍 설정 클래스. Java Bean스타일로 작성
 */
public class FwkConfiguration {
    
    /**
     * False by default; while false, init leaves every strategy exactly as set, possibly null.
     */
    private boolean enabled;
    
    /**
     * Each strategy stays null until a setter supplies it or init fills in the default.
     */
    private IDataSourceKeyResolver dataSourceKeyResolver;
    private IDBInputParameterWrapper dbInputParameterWrapper;
    private IDBOutputValueFilter dbOutputValueFilter;
    private ISqlLoggerWrapper sqlLogWrapper;
    private IAuditIdMaker auditIdMaker;   
    private IOnlineContextMaker onlineContextMaker;
    private IControlReportWriter controlReportWriter;    
    
    /**
     * Default lookup name; this class only stores and logs it.
     */
    private String batchFacadeJndiName = "ejb/brariza/batch/BatchFacadeLocal";
    
    /** 기본 로그 트랜잭션 모드 설정값 */
    private String defaultLogTxMode; 
    
    /**
     * Stored here only; defaults to false, while the shared-component flag below defaults to true.
     */
    private boolean permitCallOnlineBizComponent = false;
    
    private boolean permitCallSharedBizComponent = true;
    
    /**
     * Assigned only in init, so it is null if init has not run.
     */
    private Log log;
    
    /**
     * 설정 초기화 메서드
     */
    public void init() {
        // The logger is obtained before the enabled check, so log is set even when the framework
        // is disabled.
        log = LogFactory.getLog("batch");
        if (!enabled) {
            return;
        }
        // Only null fields are defaulted, so an object given through setDataSourceKeyResolver
        // before init is kept instead of the default instance.
        if (dataSourceKeyResolver == null) {
            dataSourceKeyResolver = DefaultDataSourceKeyResolver.getInstance();
        }       
        if (dbInputParameterWrapper == null) {
            dbInputParameterWrapper = DefaultDBInputParameterWrapper.getInstance();
        }
        if (dbOutputValueFilter == null) {
            dbOutputValueFilter = DefaultDBOutputValueFilter.getInstance();
        }
        if (sqlLogWrapper == null) {
            sqlLogWrapper = DefaultSqlLoggerWrapper.getInstance();
        }
        if (auditIdMaker == null) {
            auditIdMaker = DefaultAuditIdMaker.getInstance();
        }
        if (onlineContextMaker == null) {
            onlineContextMaker = DefaultOnlineContextMaker.getInstance();
        }
        if (controlReportWriter == null) {
            controlReportWriter = DefaultControlReportWriter.getInstance();
        }
        
        // Reached only when enabled is true; each line shows the object's toString, which tells
        // custom implementations apart from the defaults.
        log.info("================= FwkConfiguration =================");
        log.info("DataSourceKeyResolver   : " + dataSourceKeyResolver);
        log.info("DbInputParameterWrapper : " + dbInputParameterWrapper);
        log.info("DbOutputValueFilter     : " + dbOutputValueFilter);        
        log.info("SqlLogWrapper           : " + sqlLogWrapper);
        log.info("AuditIdMaker            : " + auditIdMaker);
        log.info("OnlineContextMaker      : " + onlineContextMaker);
        log.info("ControlReportWriter     : " + controlReportWriter);
        log.info("BatchFacadeJndi         : " + batchFacadeJndiName);
        log.info("====================================================");
    }
    
    /**
     * 설정 종료 메서드
     */
    public void destroy() {
        
    }
    
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Must be set before init, since init reads it once to decide whether to apply defaults.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    
    public IDataSourceKeyResolver getDataSourceKeyResolver() {
        return dataSourceKeyResolver;
    }
    
    public void setDataSourceKeyResolver(
            IDataSourceKeyResolver dataSourceKeyResolver) {
        this.dataSourceKeyResolver = dataSourceKeyResolver;
    }
    
    public IDBInputParameterWrapper getDbInputParameterWrapper() {
        return dbInputParameterWrapper;
    }
    
    public void setDbInputParameterWrapper(
            IDBInputParameterWrapper dbInputParameterWrapper) {
        this.dbInputParameterWrapper = dbInputParameterWrapper;
    }
    
    public IDBOutputValueFilter getDbOutputValueFilter() {
        return dbOutputValueFilter;
    }
    
    public void setDbOutputValueFilter(IDBOutputValueFilter dbOutputValueFilter) {
        this.dbOutputValueFilter = dbOutputValueFilter;
    }
    
    public ISqlLoggerWrapper getSqlLogWrapper() {
        return sqlLogWrapper;
    }
    
    public void setSqlLogWrapper(ISqlLoggerWrapper sqlLogWrapper) {
        this.sqlLogWrapper = sqlLogWrapper;
    }

    public IAuditIdMaker getAuditIdMaker() {
        return auditIdMaker;
    }
    
    public void setAuditIdMaker(IAuditIdMaker auditIdMaker) {
        this.auditIdMaker = auditIdMaker;
    }
    
    public IOnlineContextMaker getOnlineContextMaker() {
        return onlineContextMaker;
    }
    
    public void setOnlineContextMaker(IOnlineContextMaker onlineContextMaker) {
        this.onlineContextMaker = onlineContextMaker;
    }
    
    public IControlReportWriter getControlReportWriter() {
        return controlReportWriter;
    }
    
    public void setControlReportWriter(IControlReportWriter controlReportWriter) {
        this.controlReportWriter = controlReportWriter;
    }
    
    public String getBatchFacadeJndiName() {
        return batchFacadeJndiName;
    }
    
    public void setBatchFacadeJndiName(String batchFacadeJndiName) {
        this.batchFacadeJndiName = batchFacadeJndiName;
    }

    public String getDefaultLogTxMode() {
        return defaultLogTxMode;
    }

    public void setDefaultLogTxMode(String defaultLogTxMode) {
        this.defaultLogTxMode = defaultLogTxMode;
    }

    public boolean isPermitCallOnlineBizComponent() {
        return permitCallOnlineBizComponent;
    }

    public void setPermitCallOnlineBizComponent(boolean permitCallOnlineBizComponent) {
        this.permitCallOnlineBizComponent = permitCallOnlineBizComponent;
    }

    public boolean isPermitCallSharedBizComponent() {
        return permitCallSharedBizComponent;
    }

    public void setPermitCallSharedBizComponent(boolean permitCallSharedBizComponent) {
        this.permitCallSharedBizComponent = permitCallSharedBizComponent;
    }
    
    
    
}
