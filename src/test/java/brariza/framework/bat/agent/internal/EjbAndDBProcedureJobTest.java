/*
 * Runs EJB, EJBSO and DBPROC jobs on an agent that AgentFixture starts. Results are checked
 * through the MockScheduler's return codes and return values, the fixture's error messages and the
 * fixture's database connection. startAgent creates EJB_TX_TEST and registers concat as the H2
 * function EJB_TEST_CONCAT. start() builds unique ids and starts a job through BatchTester. run()
 * adds waitForEnd, which polls until the agent reports state 99.
 */
package brariza.framework.bat.agent.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import brariza.framework.bat.AgentFixture;
import brariza.framework.bat.test.BatchTester;
import brariza.framework.bat.test.MockScheduler;

/**
 * EJB and EJBSO jobs through the EJB container stand-in, and DB procedure jobs, on the agent.
 */
public class EjbAndDBProcedureJobTest {

	/**
	 * Static and set once in startAgent, so every test shares one agent.
	 */
	private static BatchTester tester;
	private static MockScheduler scheduler;

	@BeforeClass
	public static void startAgent() throws Exception {
		AgentFixture.start();
		tester = AgentFixture.tester();
		scheduler = AgentFixture.scheduler();
		try (Connection con = AgentFixture.db(); Statement st = con.createStatement()) {
			// IF NOT EXISTS lets setup run again against a database that already has the table or
			// alias.
			st.execute("CREATE TABLE IF NOT EXISTS EJB_TX_TEST (V VARCHAR(10))");
			// CREATE ALIAS binds the SQL function to this class's concat, so concat must stay
			// public static with its String parameters.
			st.execute("CREATE ALIAS IF NOT EXISTS EJB_TEST_CONCAT FOR '" + EjbAndDBProcedureJobTest.class.getName() + ".concat'");
		}
	}

	/** the procedure of the DB procedure jobs */
	public static String concat(String a, String b) {
		// An "X" argument makes the procedure throw, which the DBPROC test expects as return code
		// -1 with "no X here" in the error message.
		if ("X".equals(a)) {
			throw new IllegalArgumentException("no X here");
		}
		return a + "-" + b;
	}

	@Test
	public void ejbJobRunsInUserTransactions() throws Exception {
		try (Connection con = AgentFixture.db(); Statement st = con.createStatement()) {
			// Clears earlier rows so the aggregated value comes only from this run.
			st.execute("DELETE FROM EJB_TX_TEST");
		}
		String exeId = run("EJB", EjbTxBatch.class.getName(), new HashMap<String, String>());
		assertEquals(0, scheduler.getJobExecutionReturnCode(exeId));
		// ROWS is 2 and the table holds A and C, so rolling back B's transaction undid both its
		// insert and its increment of the TxVar.
		assertEquals("2", scheduler.getJobExecutionReturnValues(exeId).getProperty("ROWS"));
		try (Connection con = AgentFixture.db(); ResultSet rs = con.createStatement().executeQuery("SELECT LISTAGG(V, '') WITHIN GROUP (ORDER BY V) FROM EJB_TX_TEST")) {
			rs.next();
			assertEquals("AC", rs.getString(1));
		}

		// the same batch on the POJO runner has no UserTransaction
		exeId = run("POJO", EjbTxBatch.class.getName(), new HashMap<String, String>());
		// The same class on the POJO job type fails with -1 at its first txBegin.
		assertEquals(-1, scheduler.getJobExecutionReturnCode(exeId));
		assertEquals("txBegin can be used only in an EJB job.", AgentFixture.errorMsg(exeId));
	}

	@Test
	public void ejbStartOnlyJobRefusesControl() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("LOOP_COUNT", "2");
		// Each refusal below is expected as a RuntimeException, and the job must still end
		// normally afterwards.
		String exeId = start("EJBSO", "brariza.sample.batch.LoopBatch", params);
		try {
			tester.stop(exeId);
			fail();
		} catch (RuntimeException e) {
			assertEquals("This job type cannot STOP.", e.getMessage());
		}
		try {
			tester.suspend(exeId);
			fail();
		} catch (RuntimeException e) {
			assertEquals("This job type cannot SUSPEND.", e.getMessage());
		}
		try {
			tester.resume(exeId);
			fail();
		} catch (RuntimeException e) {
			assertEquals("This job type cannot RESUME.", e.getMessage());
		}
		// After the three refused requests, the job still runs to its end with return code 0.
		waitForEnd(exeId);
		assertEquals(0, scheduler.getJobExecutionReturnCode(exeId));
	}

	@Test
	public void dbProcedureJobCallsProcedure() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("PROC_ID", "CONCAT");
		params.put("ARG1", "a");
		params.put("ARG2", "b");
		// No component class is passed: the procedure is named by PROC_ID, and its arguments come
		// from ARG1 and ARG2.
		String exeId = run("DBPROC", null, params);
		assertEquals(0, scheduler.getJobExecutionReturnCode(exeId));
		assertEquals("a-b", scheduler.getJobExecutionReturnValues(exeId).getProperty("RESULT"));

		params.put("ARG1", "X");
		exeId = run("DBPROC", null, params);
		assertEquals(-1, scheduler.getJobExecutionReturnCode(exeId));
		assertTrue(AgentFixture.errorMsg(exeId), AgentFixture.errorMsg(exeId).contains("no X here"));
	}

	// ////////////////////////////////////////////////////////////////////

	private static int seq;

	/**
	 * Synchronized because seq is shared. Example: jobType "EJB" gives jobId "TEJB", then insId
	 * "TEJB" + millis + seq, then execution id insId + "000001". seq keeps ids apart when two
	 * starts fall in the same millisecond.
	 */
	private static synchronized String start(String jobType, String component, Map<String, String> params) throws Exception {
		String jobId = "T" + jobType;
		String insId = jobId + System.currentTimeMillis() + (++seq);
		tester.start(jobId, insId, insId + "000001", jobType, null, component, "20240101", "20240101", "tester", "127.0.0.1", params);
		return insId + "000001";
	}

	private static String run(String jobType, String component, Map<String, String> params) throws Exception {
		String exeId = start(jobType, component, params);
		waitForEnd(exeId);
		return exeId;
	}

	/** the agent forgets an execution (state 99) once it has reported its end */
	private static void waitForEnd(String exeId) throws Exception {
		// Polls every 100 ms, at most 300 times (about 30 s). The assertion after the loop fails
		// the test if the state never reaches 99.
		for (int i = 0; i < 300 && tester.getState(exeId) != 99; i++) {
			Thread.sleep(100);
		}
		assertEquals(99, tester.getState(exeId));
	}
}
