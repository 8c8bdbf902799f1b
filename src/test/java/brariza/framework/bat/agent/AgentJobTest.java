/*
 * Drives the agent that AgentFixture starts in this JVM. Each test starts a job over RMI through
 * BatchTester, polls its state and progress, and checks the return code and values that reach
 * MockScheduler. ProcJobTest also uses the static helpers start, waitEnd and sleep. The agent is
 * shared across test classes, and each test here uses its own job id, so the derived execution ids
 * do not collide.
 */
package brariza.framework.bat.agent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import brariza.framework.bat.AgentException;
import brariza.framework.bat.AgentFixture;
import brariza.framework.bat.test.BatchTester;
import brariza.framework.bat.test.MockScheduler;
import brariza.framework.core.ioc.ComponentRegistry;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * POJO, SLEEP and on-demand jobs of the agent started as bin/run_agent does, driven through
 * BatchTester over RMI; job ends are checked at the agent's MockScheduler.
 */
public class AgentJobTest {

	private static final String PROC_DATE = "20240101";

	private static BatchTester tester;
	private static MockScheduler scheduler;

	/**
	 * AgentFixture.start returns at once when the agent is already registered, so this class
	 * reuses an agent that an earlier class started.
	 */
	@BeforeClass
	public static void startAgent() throws Exception {
		AgentFixture.start();
		tester = AgentFixture.tester();
		scheduler = AgentFixture.scheduler();
	}

	/** Starts a job through BatchTester with ids as MockScheduler makes them; returns the execution id. */
	static String start(BatchTester tester, String jobId, String type, String component, String... params) throws Exception {
		// params are flat key/value pairs. For example, ("LOOP_COUNT", "5", "USE_CONTROL_REPORT",
		// "Y") gives two entries. An odd count fails with an index error at params[i + 1].
		Map<String, String> in = new HashMap<String, String>();
		for (int i = 0; i < params.length; i += 2) {
			in.put(params[i], params[i + 1]);
		}
		// For LOOPJOB the instance id is "LOOPJOB" + PROC_DATE + "0001", and the execution id adds
		// "000001". The tests rebuild the instance id the same way when they look up log files.
		String insId = jobId + PROC_DATE + "0001";
		tester.start(jobId, insId, insId + "000001", type, null, component, PROC_DATE, PROC_DATE, "op", "127.0.0.1", in);
		return insId + "000001";
	}

	static void waitEnd(BatchTester tester, String exeId) {
		// Polls every 100 ms, up to 600 times (about 60 s), then asserts state 99, the state these
		// tests treat as ended. A job that never ends fails this assert instead of looping
		// forever.
		for (int i = 0; i < 600 && tester.getState(exeId) != 99; i++) {
			sleep(100);
		}
		assertEquals(99, tester.getState(exeId));
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Wraps the interrupt so callers need not declare InterruptedException.
			throw new RuntimeException(e);
		}
	}

	@Test(timeout = 60000)
	public void loopBatchRunsSuspendsResumesAndReportsItsEnd() throws Exception {
		String exeId = start(tester, "LOOPJOB", "POJO", "brariza.sample.batch.LoopBatch", "LOOP_COUNT", "5", "USE_CONTROL_REPORT", "Y");
		// Waits until element 1 of the progress status reaches 2, so the job is mid-loop before it
		// is suspended. Element 0 is then checked against LOOP_COUNT 5.
		while (tester.getProgressStatus(exeId)[1] < 2) {
			sleep(100);
		}
		assertEquals(2, tester.getState(exeId));
		assertEquals(5, tester.getProgressStatus(exeId)[0]);

		tester.suspend(exeId);
		while (tester.getState(exeId) != 4) {
			sleep(100);
		}
		// Takes a snapshot once state 4 is seen after suspend. It must be unchanged 2.5 s later,
		// which shows the loop made no progress while suspended.
		long[] suspended = tester.getProgressStatus(exeId);
		sleep(2500);
		assertArrayEquals(suspended, tester.getProgressStatus(exeId));
		tester.resume(exeId);

		ByteArrayOutputStream log = new ByteArrayOutputStream();
		ByteArrayOutputStream stdout = new ByteArrayOutputStream();
		PrintStream console = System.out;
		// Captures System.out while the log is read, because the scheduler's "Job end" line is
		// asserted on stdout below. The original stream is put back in finally even if the read
		// fails.
		System.setOut(new PrintStream(stdout, true));
		try {
			tester.readJobLogTo(PROC_DATE, "LOOPJOB", "LOOPJOB" + PROC_DATE + "0001", exeId, new PrintStream(log, true));
		} finally {
			System.setOut(console);
		}
		String text = log.toString();
		assertTrue(text, text.contains("New State        : SUSPEND") && text.contains("LOOP : 5"));
		// Asserted with no polling right after readJobLogTo returns.
		assertEquals(99, tester.getState(exeId));

		File logFile = new File(tester.getLogFilename(PROC_DATE, "LOOPJOB", "LOOPJOB" + PROC_DATE + "0001"));
		assertTrue(logFile.getPath(), logFile.isFile());
		// The control report file sits beside the job log because USE_CONTROL_REPORT is Y.
		assertTrue(new File(logFile.getParentFile(), "LoopBatch.rst").isFile());
		assertEquals(0, scheduler.getJobExecutionReturnCode(exeId));
		assertTrue(stdout.toString(), stdout.toString().contains("Job end   : LOOPJOB LOOPJOB" + PROC_DATE + "0001"));
	}

	@Test(timeout = 60000)
	public void stopEndsARunningJobFailed() throws Exception {
		String exeId = start(tester, "STOPJOB", "POJO", "brariza.sample.batch.LoopBatch", "LOOP_COUNT", "100");
		while (tester.getProgressStatus(exeId)[1] < 1) {
			sleep(100);
		}
		// With LOOP_COUNT 100 the job is still running here. State 99 and return code -1 are
		// asserted at once after stop, without waitEnd.
		tester.stop(exeId);
		assertEquals(99, tester.getState(exeId));
		assertEquals(-1, scheduler.getJobExecutionReturnCode(exeId));
	}

	@Test(timeout = 60000)
	public void plainPojoReturnValuesReachTheController() throws Exception {
		String exeId = start(tester, "PLAINJOB", "POJO", PlainPojo.class.getName(), "IN", "hello");
		waitEnd(tester, exeId);
		assertEquals(0, scheduler.getJobExecutionReturnCode(exeId));
		assertEquals("hello", scheduler.getJobExecutionReturnValues(exeId).getProperty("OUT"));
	}

	@Test(timeout = 60000)
	public void onDemandSleepJobEndsAndUnknownTypeFails() throws Exception {
		// The on-demand runner is taken from the registry in this JVM, not through RMI.
		IOndemandBatchRunner runner = (IOndemandBatchRunner) ComponentRegistry.lookup("nc.bat.agent.OndemandBatchRunner");
		Map<String, String> params = new HashMap<String, String>();
		params.put("-JOB_TYPE", "SLEEP");
		params.put("SLEEP_SECONDS", "1");
		long startTime = System.currentTimeMillis();
		String exeId = runner.runBatch("SLEEPJOB", params, null);
		waitEnd(tester, exeId);
		// An elapsed time of at least 1000 ms shows that SLEEP_SECONDS 1 was honoured.
		assertTrue(System.currentTimeMillis() - startTime >= 1000);
		assertEquals(0, scheduler.getJobExecutionReturnCode(exeId));

		// The unknown type is rejected by runBatch itself, before any execution starts.
		params.put("-JOB_TYPE", "NOPE");
		try {
			runner.runBatch("SLEEPJOB", params, null);
			fail();
		} catch (AgentException e) {
			assertEquals("Unknown job type [NOPE].", e.getMessage());
		}
	}
}
