/*
 * Starts the real bin/run_scheduler script as a separate process with a temporary home and free
 * ports, then drives it from outside, with command tools in child JVMs and an RMI batch caller. A
 * daemon thread copies the process's combined output into a shared buffer, and waitFor polls that
 * buffer, so progress is checked by the text the scheduler prints. runLog reads the scheduler's H2
 * file database in the temporary home and retries until the execution's row reaches state 7. All
 * tests share the one process, started in startScheduler and destroyed in stopScheduler.
 */
package brariza.framework.bat.scheduler;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.HashMap;

import brariza.framework.bat.AgentFixture;
import brariza.framework.bat.ChildJvm;
import brariza.framework.bat.controller.client.BatchCallerOnlineContextAware;
import brariza.framework.core.data.OnlineContext;
import brariza.framework.core.data.user.UserInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The scheduler started by bin/run_scheduler (its README command), driven by the Activate commands
 * and BatchCaller clients over RMI.
 */
public class SchedulerTest {

	private static File home;
	private static String port;
	private static Process scheduler;
	/**
	 * A StringBuffer, because the reader thread appends to it while the test thread reads it.
	 */
	private static final StringBuffer output = new StringBuffer();

	@BeforeClass
	public static void startScheduler() throws Exception {
		home = Files.createTempDirectory("brariza-sched").toFile();
		port = String.valueOf(AgentFixture.freePort());
		// Stderr is merged into stdout so that one reader sees all output.
		ProcessBuilder pb = new ProcessBuilder(new File("bin/run_scheduler").getAbsolutePath()).redirectErrorStream(true);
		pb.environment().put("BRARIZA_HOME", home.getPath());
		pb.environment().put("CLASSPATH", new File("target/test-classes").getAbsolutePath());
		// Each port comes from AgentFixture.freePort. Only the scheduler RMI port is kept in port,
		// for the clients.
		pb.environment().put("JAVA_OPTS", "-Dsystem.id=SCHEDTEST -DNC_SCHEDULER_RMI_PORT=" + port + " -DNC_BATAGENT_RMI_PORT="
				+ AgentFixture.freePort() + " -DNC_BATAGENT_UDP_PORT=" + AgentFixture.freePort());
		scheduler = pb.start();
		final InputStream in = scheduler.getInputStream();
		Thread reader = new Thread() {
			public void run() {
				byte[] buf = new byte[4096];
				try {
					// Reads until end of stream; an IOException just ends the thread.
					for (int n; (n = in.read(buf)) > 0;) {
						output.append(new String(buf, 0, n, StandardCharsets.UTF_8));
					}
				} catch (Exception ignore) {
				}
			}
		};
		// A daemon thread, so it cannot keep the test JVM running.
		reader.setDaemon(true);
		reader.start();
		waitFor("The batch scheduler started. system.id=SCHEDTEST");
		// These lines are checked only after the ready line has appeared, so they must be printed
		// before it.
		assertTrue(output.toString(), output.indexOf("Starting the batch scheduler. system.id=SCHEDTEST") >= 0);
		assertTrue(output.toString(), output.indexOf("Version : ") >= 0);
	}

	@AfterClass
	public static void stopScheduler() {
		// destroy ends the process; the temporary home is left on disk.
		scheduler.destroy();
	}

	private static void waitFor(String text) throws Exception {
		// Polls up to 600 times at 100 ms, and fails at once with the whole output if the process
		// has exited.
		for (int i = 0; i < 600 && output.indexOf(text) < 0; i++) {
			assertTrue(output.toString(), scheduler.isAlive());
			Thread.sleep(100);
		}
		assertTrue(output.toString(), output.indexOf(text) >= 0);
	}

	/** RETURN_CODE and return values (XML) of an execution's run log, once the job has ended. */
	private static String runLog(String exeId) throws Exception {
		// AUTO_SERVER=TRUE lets this connection open the database file the scheduler process also
		// uses.
		try (Connection con = DriverManager.getConnection("jdbc:h2:file:" + home + "/db/brariza;AUTO_SERVER=TRUE", "sa", "");
				PreparedStatement ps = con.prepareStatement("SELECT L.RETURN_CODE, V.DATA_XML FROM SKF_BAT_RUN_LOG L LEFT JOIN SKF_BAT_RUN_LOG_RETVAL V"
						+ " ON V.JOB_EXECUTION_ID = L.JOB_EXECUTION_ID WHERE L.JOB_EXECUTION_ID = ? AND L.STATE = 7")) {
			ps.setString(1, exeId);
			// Retries up to 300 times at 100 ms, then fails with the scheduler output. The LEFT
			// JOIN still returns a row, with null XML, for a job that has no return values.
			for (int i = 0; i < 300; i++) {
				ResultSet rs = ps.executeQuery();
				if (rs.next()) {
					return rs.getInt(1) + " " + rs.getString(2);
				}
				Thread.sleep(100);
			}
		}
		throw new AssertionError(output.toString());
	}

	@Test
	public void activateAndForceRunRunsTheJobOnTheSchedulersAgent() throws Exception {
		// The arguments are host, port, job id, proc date, operator and password. The instance id
		// is job id, date and 0001, and the execution id adds 000001.
		ChildJvm r = ChildJvm.run(null, ActivateAndForceRunCmd.class.getName(), "127.0.0.1", port, "LOOPJOB", "20260101", "op", "pw");
		assertTrue(r.output, r.output.contains("Activation OK. JobInstanceId=LOOPJOB202601010001/JobExecutionId=LOOPJOB202601010001000001"));
		waitFor("Job start : LOOPJOB LOOPJOB202601010001 (Loop batch, 3 loops)");
		waitFor("Job end   : LOOPJOB LOOPJOB202601010001 (Loop batch, 3 loops)");
		assertTrue(runLog("LOOPJOB202601010001000001").startsWith("0 "));
		// The job's log is read from batch/log/<proc date>/<job id>/<instance id>.log under the
		// scheduler's home.
		String log = new String(Files.readAllBytes(new File(home, "batch/log/20260101/LOOPJOB/LOOPJOB202601010001.log").toPath()),
				StandardCharsets.UTF_8);
		assertTrue(log, log.contains("LOOP : 3"));
	}

	@Test
	public void activateAndLockAndForceRunRunsTheJob() throws Exception {
		ChildJvm r = ChildJvm.run(null, ActivateAndLockAndForceRunCmd.class.getName(), "127.0.0.1", port, "LOOPJOB", "20260102", "op",
				"pw");
		assertTrue(r.output, r.output.contains("Activation OK. JobInstanceId=LOOPJOB202601020001/JobExecutionId=LOOPJOB202601020001000001"));
		waitFor("Job end   : LOOPJOB LOOPJOB202601020001 (Loop batch, 3 loops)");
	}

	@Test
	public void onlineCallRunsTheJobWithTheCallersContext() throws Exception {
		UserInfo user = new UserInfo();
		user.setLoginId("user01");
		// The caller's context carries user01, and COMPONENTNAME_LOCAL_ONLY names
		// OnlineContextBatch, which returns that login id. user01 must therefore appear in the
		// return-values XML.
		String exeId = new BatchCallerOnlineContextAware("127.0.0.1", Integer.parseInt(port)).callBatchJob("ONLINEJOB",
				new HashMap<String, String>(Collections.singletonMap("COMPONENTNAME_LOCAL_ONLY", OnlineContextBatch.class.getName())),
				new OnlineContext(null, user, null, null, null));
		String runLog = runLog(exeId);
		assertTrue(runLog, runLog.startsWith("0 ") && runLog.contains("user01"));
	}

	@Test
	public void unknownJobAndMissingArgumentsAreReported() throws Exception {
		// The first call reaches the scheduler with an undefined job. The second leaves out host
		// and port, so the tool gets four arguments and prints usage.
		ChildJvm r = ChildJvm.run(null, ActivateAndForceRunCmd.class.getName(), "127.0.0.1", port, "NOSUCHJOB", "20260101", "op", "pw");
		assertTrue(r.output, r.output.contains("Error: brariza.framework.bat.SchedulerException: No job definition [NOSUCHJOB]"));
		r = ChildJvm.run(null, ActivateAndForceRunCmd.class.getName(), "NOSUCHJOB", "20260101", "op", "pw");
		assertTrue(r.output, r.output.contains(
				"Usage: ActivateAndForceRunCmd [Controller IP] [Controller Port] [JobId] [PROC_DATE] [Operator Id] [Operator Password]"));
	}
}
