/*
 * Builds transaction managers from a NoCommitCloseTransactionConfig. The data source comes with
 * each call, while the transaction properties and the inherited commitRequired flag come from this
 * factory. setTransactionProperties therefore has to run before getTxManager.
 */
package brariza.framework.bat.singlejvm.db;

import com.ibatis.sqlmap.engine.transaction.TransactionManager;

import java.util.Properties;

import javax.sql.DataSource;

import brariza.framework.integration.db.TxManagerFactory;

public class NoCommitCloseTxManagerFactory extends TxManagerFactory
{
    protected Properties txProps;

    public NoCommitCloseTxManagerFactory()
    {
    }

    public TransactionManager getTxManager(DataSource datasource)
    {
        TransactionManager txManager = null;
        NoCommitCloseTransactionConfig config = null;
        try
        {
            config = new NoCommitCloseTransactionConfig();
            config.setDataSource(datasource);
            config.setProperties(txProps);
            config.setForceCommit(commitRequired);
            
            txManager = new NoCommitCloseTransactionConfig.TxManager(config);
        }
        catch (Exception e)
        {
            // Any failure while building the config or the manager is rethrown unchecked, with the
            // cause kept.
            throw new RuntimeException("Wrong transactionmanager configuration", e);
        }
        return txManager;
    }

    public void setTransactionProperties(Properties props)
    {
        txProps = props;
    }
}
