/*
 * Builds the iBatis SQL map client used for batch database work and ties it to a transaction
 * manager made from a named data source. The dsFactory, txManagerFactory and dataSourceName fields
 * are injected through setters and must all be set before init is called. init looks up the
 * DataSource by name, asks the factory for a TransactionManager over it, builds the client from
 * the inherited configFile and, when the client is a SqlMapClientImpl, installs that manager on
 * its delegate. Any failure on this path surfaces as a BatchFwkException carrying the config file
 * name.
 */
package brariza.framework.bat.agent.db;

import com.ibatis.sqlmap.engine.impl.SqlMapClientImpl;
import com.ibatis.sqlmap.engine.transaction.TransactionManager;

import javax.sql.DataSource;

import brariza.framework.bat.BatchFwkException;
import brariza.framework.integration.db.DsFactory;
import brariza.framework.integration.db.ISqlManager;
import brariza.framework.integration.db.TxManagerFactory;
import brariza.framework.integration.db.internal.AbsSqlManager;
import brariza.framework.integration.ibatis.SqlMapClientHelper;

/**
 * 배치의 쿼리 수행 객체 클래스로서, DB 작업을 수행할 때 사용된다.
 * 설정에서 dsFactory, txManagerFactory, dataSourceName 의 값들을 이용하여 DataSource 를 따로 얻어온다.
 * 
 */
public class FwkSqlManager extends AbsSqlManager
{
	private String dataSourceName;
	private DsFactory dsFactory;
	private TxManagerFactory txManagerFactory;
	
	public FwkSqlManager()
	{	
	}
	public ISqlManager getOtherMapper(String config)
	{
		return null;
	}
	public ISqlManager getOtherManager(String datasourceName)
	{
		
		return null;
	}
	
	public String getDataSourceName()
	{
		return dataSourceName;
	}
	public void setDataSourceName(String dataSourceName)
	{
		this.dataSourceName = dataSourceName;
	}
	public DsFactory getDsFactory()
	{
		return dsFactory;
	}
	public void setDsFactory(DsFactory dsFactory)
	{
		this.dsFactory = dsFactory;
	}
	public TxManagerFactory getTxManagerFactory()
	{
		return txManagerFactory;
	}
	public void setTxManagerFactory(TxManagerFactory txManagerFactory)
	{
		this.txManagerFactory = txManagerFactory;
	}
	
	public void init()
	{
		try
		{
			// The data source must be resolved first because the transaction manager is created
			// over it.
			DataSource dataSource = dsFactory.getDataSource(dataSourceName);
			TransactionManager txManager = txManagerFactory.getTxManager(dataSource);
			
			setSqlMap(SqlMapClientHelper.buildSqlMapClient(configFile, null));
			

			// Only a SqlMapClientImpl exposes the delegate, so only then is the transaction
			// manager replaced; any other client keeps the manager it was built with.
			if (getSqlMap() instanceof SqlMapClientImpl)
			{
				SqlMapClientImpl impl = (SqlMapClientImpl) getSqlMap();
				impl.getDelegate().setTxManager(txManager);
			}
		}
		catch (Exception e)
		{
			// Wraps every exception from the lookup, the factory or the build, with configFile as
			// the message argument.
			throw new BatchFwkException("fwk.batch.build.sqlmapclient.error", e, new Object[] { configFile });
		}
	}
}
