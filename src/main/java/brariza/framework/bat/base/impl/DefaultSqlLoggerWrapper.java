package brariza.framework.bat.base.impl;

import java.util.HashMap;
import java.util.Map;

import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.base.ISqlLoggerWrapper;
import brariza.framework.core.ServiceConstants;
import brariza.framework.core.ioc.ComponentRegistry;
import brariza.framework.core.log.IContextedSqlLog;

/**
 * 현재 JOB 에 대한 SQL logging 을 위해 logging 의 직전에
 * prepareSqlLog 를 호출하고, logging 을 완료한 직후에 releaseSqlLog 를 호출하여야 한다.
 * ( 이 때 extraInfo 는 _logger 에 logger 객체를 담아서 넘긴다. )
 */
public class DefaultSqlLoggerWrapper implements ISqlLoggerWrapper {
	private static ISqlLoggerWrapper instance = new DefaultSqlLoggerWrapper();
	
	private IContextedSqlLog contextedSqlLog;
	private boolean lookupContextedSqlLogFinished=false;
	
	public DefaultSqlLoggerWrapper() {
		this.init();
	}
	
	public static ISqlLoggerWrapper getInstance () {
		return instance;
	}
	
	public void init() {
		// Do Nothing.
	}

	public void destroy() {
		// Do Nothing.
	}

	public IContextedSqlLog getContextedSqlLog() {
		return contextedSqlLog;
	}

	public void setContextedSqlLog( IContextedSqlLog contextedSqlLog ) {
		this.contextedSqlLog = contextedSqlLog;
	}

	public void prepareSqlLog( IBatchContext batchContext, String stmtName ) {
		if ( batchContext.getLogger().isDebugEnabled() ) { 
			//	1회만 lookup;
			if ( lookupContextedSqlLogFinished == false && contextedSqlLog==null) {
				if( ComponentRegistry.hasComponent( ServiceConstants.CONTEXT_SQL_LOG ) ) {
					contextedSqlLog = (IContextedSqlLog) ComponentRegistry.lookup( ServiceConstants.CONTEXT_SQL_LOG );
				}
				lookupContextedSqlLogFinished = true;
			}
			
			if ( contextedSqlLog != null ) {
				Map<String,Object> extraInfo = new HashMap<String,Object>( 2 ); 
				extraInfo.put( "_statement", stmtName );
				extraInfo.put( "_logger", batchContext.getLogger() );
				contextedSqlLog.setContext( extraInfo );
			}
		}
	}

	public void releaseSqlLog( IBatchContext batchContext ) {
		if ( batchContext.getLogger().isDebugEnabled() ) {
			if ( contextedSqlLog != null ) {

				// null 을 넘겨서 기존의 것을 삭제한다.
				contextedSqlLog.setContext( null );
			}
		}
	}

}
