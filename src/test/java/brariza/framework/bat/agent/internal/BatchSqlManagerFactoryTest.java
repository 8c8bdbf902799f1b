/*
 * Checks how BatchSqlManagerFactory picks a data source and a transaction manager factory for a
 * data source key. The class setup builds two H2 file databases, "a" and "b". Each has one T_NAME
 * row whose NAME is the database's own name, so the value a query returns shows which database
 * served it. The shared factory gets a data source factory, an ordered key-to-name map and an
 * ordered key-to-transaction-factory map. The tests then get managers through manager() and either
 * query or read the transaction manager type.
 */
package brariza.framework.bat.agent.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

import com.ibatis.sqlmap.engine.transaction.TransactionManager;
import com.ibatis.sqlmap.engine.transaction.jdbc.JdbcTransactionConfig;

import brariza.framework.bat.AgentException;
import brariza.framework.bat.BatchContext;
import brariza.framework.bat.singlejvm.db.NoCommitCloseTxManagerFactory;
import brariza.framework.bat.singlejvm.db.SingleJvmDsFactory;
import brariza.framework.bat.util.DESEncryption;
import brariza.framework.integration.db.TxManagerFactory;

import org.junit.BeforeClass;
import org.junit.Test;

public class BatchSqlManagerFactoryTest {

	/**
	 * The statement id begins with the job class name, the same class manager() sets as the batch
	 * object.
	 */
	private static final String SELECT = SqlMapTestJob.class.getName() + ".selectName";

	private static BatchSqlManagerFactory factory = new BatchSqlManagerFactory();

	/** Data source "a" has the password "pw", given to the factory in its {DES} form; "b" has none. */
	@BeforeClass
	public static void init() throws Exception {
		// A new temporary directory per run, so CREATE TABLE never meets a table left by an
		// earlier run.
		File dir = Files.createTempDirectory("brariza-bsmf").toFile();
		Properties ds = new Properties();
		for (String name : new String[] { "a", "b" }) {
			String url = "jdbc:h2:file:" + dir + "/" + name;
			String pw = name.equals("a") ? "pw" : "";
			// Connecting creates the database file with user sa and this password: "pw" for "a"
			// and an empty one for "b".
			Connection c = DriverManager.getConnection(url, "sa", pw);
			c.createStatement().execute("CREATE TABLE T_NAME (ID INT, NAME VARCHAR(10))");
			PreparedStatement ps = c.prepareStatement("INSERT INTO T_NAME VALUES (1, ?)");
			ps.setString(1, name);
			ps.executeUpdate();
			c.close();
			// Each data source's JDBC settings are keyed by its name in brackets, e.g.
			// "[a].JDBC.ConnectionURL".
			ds.setProperty("[" + name + "].JDBC.Driver", "org.h2.Driver");
			ds.setProperty("[" + name + "].JDBC.ConnectionURL", url);
			ds.setProperty("[" + name + "].JDBC.Username", "sa");
			ds.setProperty("[" + name + "].JDBC.Password", name.equals("a") ? new DESEncryption().encode(pw) : pw);
		}
		SingleJvmDsFactory dsFactory = new SingleJvmDsFactory();
		dsFactory.setPropertiesPerDataSource(ds);
		factory.setDsFactory(dsFactory);

		Map<String, String> dsMap = new LinkedHashMap<String, String>();
		// LinkedHashMap keeps this order, and the order matters: "J1_NonXA" matches both
		// "J.*_NonXA" and "J.*", so it goes to "b" only because that entry comes first.
		dsMap.put("J.*_NonXA", "b");
		dsMap.put("J.*", "a");
		dsMap.put("X_NonXA", "a");
		factory.setDatasourceMap(dsMap);

		Map<String, TxManagerFactory> txMap = new LinkedHashMap<String, TxManagerFactory>();
		// "J1" matches "J.*" and gets NOCOMMITCLOSE; "X_NonXA" matches no key here and falls to
		// "__DEFAULT__", which builds a JDBC TransactionManager.
		txMap.put("J.*", new NoCommitCloseTxManagerFactory());
		txMap.put("__DEFAULT__", new TxManagerFactory() {
			public TransactionManager getTxManager(DataSource dataSource) {
				JdbcTransactionConfig config = new JdbcTransactionConfig();
				config.setDataSource(dataSource);
				return new TransactionManager(config);
			}
		});
		factory.setTxManagerFactories(txMap);
	}

	@Test
	public void runsTheBatchClassStatementOnTheDataSourceOfItsKey() {
		// regular expressions in map order
		assertEquals("b", manager("J1_NonXA").queryForObject(SELECT, 1));
		assertEquals("a", manager("J1").queryForObject(SELECT, 1));
		// an exact key before the expressions
		assertEquals("a", manager("X_NonXA").queryForObject(SELECT, 1));
		try {
			// "Z" matches no key of the data source map, so the factory throws AgentException.
			manager("Z");
			fail();
		} catch (AgentException e) {
			assertEquals("No data source name is mapped to data source key [Z].", e.getMessage());
		}
	}

	@Test
	public void transactionManagerFactoryByExpressionThenDefault() {
		assertEquals("NOCOMMITCLOSE", manager("J1").getTransactionManagerType());
		assertEquals("JDBC", manager("X_NonXA").getTransactionManagerType());
	}

	/**
	 * Each call uses a new BatchContext whose batch object is a SqlMapTestJob; the cast relies on
	 * the factory returning a BatchSqlManager.
	 */
	private static BatchSqlManager manager(String dsKey) {
		BatchContext context = new BatchContext();
		context.setBatchObject(new SqlMapTestJob());
		return (BatchSqlManager) factory.getBatchSqlManager(context, dsKey);
	}
}
