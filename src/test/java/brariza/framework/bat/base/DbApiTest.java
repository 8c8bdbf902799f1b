/*
 * Runs DbTestBatch with a chosen CASE on a BatchRunner thread and checks the database afterwards.
 * init sets a temporary BRARIZA_HOME, initializes the ComponentRegistry from the single JVM
 * configuration, and creates the test table, sequence and a second saved-values table. sql() runs
 * one statement on the "main" data source and returns the first column of the first row. run()
 * fails the test if the job's return code is not 0.
 */
package brariza.framework.bat.base;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import brariza.framework.bat.JobExecution;
import brariza.framework.bat.singlejvm.BatchRunner;
import brariza.framework.bat.singlejvm.prepost.IPrePostProcessorManager;
import brariza.framework.core.ioc.ComponentRegistry;
import brariza.framework.integration.db.DsFactory;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The batch-author DB API: DbTestBatch runs on the single JVM's runner thread (BatchRunner) with
 * the single JVM's configuration, in a fresh home; the run log is written as in a real run.
 */
public class DbApiTest {

	/**
	 * Numbers each run so each execution gets its own instance and execution id; saved values
	 * depend on this.
	 */
	private static final AtomicInteger SEQ = new AtomicInteger();

	@BeforeClass
	public static void init() throws Exception {
		System.setProperty("BRARIZA_HOME", Files.createTempDirectory("brariza-dbapi").toString());
		ComponentRegistry.init(new String[] { "config/component/brariza-bat-singlejvm.xml" });
		sql("CREATE TABLE DBT_ITEM (ID INT PRIMARY KEY, NAME VARCHAR(20), GRP VARCHAR(10))");
		sql("CREATE SEQUENCE DBT_SEQ START WITH 100");
		// WHERE 1 = 0 copies the columns of SKF_BAT_INST_VAR but no rows, giving an empty table of
		// the same shape.
		sql("CREATE TABLE DBT_INST_VAR AS SELECT * FROM SKF_BAT_INST_VAR WHERE 1 = 0");
	}

	@Test
	public void selectInsertUpdateDelete() throws Exception {
		run("CASE=crud");
	}

	@Test
	public void sessionsCommitRollbackBatchAndEndAtJobEnd() throws Exception {
		run("CASE=session");
		// 10 was rolled back and 15 was left uncommitted in the open session, so only 11 to 14
		// remain after the job ends.
		assertEquals("11,12,13,14", sql("SELECT LISTAGG(ID, ',') WITHIN GROUP (ORDER BY ID) FROM DBT_ITEM WHERE GRP = 'S'"));
	}

	@Test
	public void savedValuesPerExecutionAndTable() throws Exception {
		// Two runs on the default table leave two KEEP rows because each run has its own execution
		// id. The run with INST_VAR_TABLE_NAME writes its one row to DBT_INST_VAR instead.
		run("CASE=saved");
		run("CASE=saved");
		run("CASE=saved", "INST_VAR_TABLE_NAME=DBT_INST_VAR");
		assertEquals("2", sql("SELECT COUNT(*) FROM SKF_BAT_INST_VAR WHERE VAR_NAME = 'KEEP'"));
		assertEquals("1", sql("SELECT COUNT(*) FROM DBT_INST_VAR WHERE VAR_NAME = 'KEEP'"));
	}

	@Test
	public void autoCommitRollsBackTheErrorBlockAndRetriesItRecordByRecord() throws Exception {
		run("CASE=autoCommit");
		// With blocks of 3, the records fall into 21-23 (index 0), 24-26 (index 1) and 27 (index
		// 2). Only block 1 fails, on the existing 25. Its retry keeps 24 and 26, so 25 is missing
		// from group A.
		assertEquals("21,22,23,24,26,27", sql("SELECT LISTAGG(ID, ',') WITHIN GROUP (ORDER BY ID) FROM DBT_ITEM WHERE GRP = 'A'"));
	}

	@Test
	public void multiThreadAndMapReturnHandlers() throws Exception {
		run("CASE=handlers");
		run("CASE=slowWorker");
	}

	private static void run(String... params) throws Exception {
		int n = SEQ.incrementAndGet();
		JobExecution je = new JobExecution();
		je.setJobId("DBT");
		je.setProcDate("20240101");
		je.setJobInstanceId("DBT202401010001-T" + n);
		je.setJobExecutionId("DBT202401010001000001-T" + n);
		je.setComponentName(DbTestBatch.class.getName());
		for (String p : params)
			je.getInParameters().put(p.substring(0, p.indexOf('=')), p.substring(p.indexOf('=') + 1));
		BatchRunner runner = new BatchRunner(je, (IPrePostProcessorManager) ComponentRegistry.lookup("nc.bat.singlejvm.PrePostProcessorManager"),
				new HashMap<String, Object>());
		// Starts the job on its own thread and joins it, so the checks see the finished run.
		runner.start();
		runner.join();
		assertEquals(je.getErrorMsg(), 0, je.getReturnCode());
	}

	private static String sql(String sql) throws Exception {
		Connection c = ((DsFactory) ComponentRegistry.lookup("nc.bat.agent.DsFactory")).getDataSource("main").getConnection();
		Statement st = c.createStatement();
		try {
			// execute returns false for DDL and updates, which give null; a query gives the first
			// column of its first row. The commit in finally ends the statement's work on this
			// connection.
			if (!st.execute(sql))
				return null;
			ResultSet rs = st.getResultSet();
			rs.next();
			return rs.getString(1);
		} finally {
			st.close();
			c.commit();
		}
	}
}
