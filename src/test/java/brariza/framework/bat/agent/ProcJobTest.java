/*
 * Tests jobs that run outside the agent's JVM on the shared agent. A PROC job runs a Java main,
 * and the test checks its stdout and exit code. SJVM jobs start a single JVM that reports progress
 * back to the agent, and one of them is stopped. It also checks that a UDP receiver frees its port
 * at destroy and that the agent wrote its own row at start. Job start and polling reuse
 * AgentJobTest's helpers.
 */
package brariza.framework.bat.agent;

import static brariza.framework.bat.agent.AgentJobTest.sleep;
import static brariza.framework.bat.agent.AgentJobTest.start;
import static brariza.framework.bat.agent.AgentJobTest.waitEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import brariza.framework.bat.AgentException;
import brariza.framework.bat.AgentFixture;
import brariza.framework.bat.JobExecution;
import brariza.framework.bat.agent.singlejvm.SingleJvmEventProcessor;
import brariza.framework.bat.singlejvm.SingleJVMBatchMain;
import brariza.framework.bat.test.BatchTester;
import brariza.framework.bat.test.MockScheduler;
import brariza.framework.bat.util.DESEncryption;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * PROC and SJVM jobs (processes started through bin/run_java_program and bin/run_batch_jvm),
 * the single JVM's progress over UDP (and its receiver's port, released at destroy) and the agent-self row,
 * on the agent AgentFixture starts.
 */
public class ProcJobTest {

	private static BatchTester tester;
	private static MockScheduler scheduler;

	@BeforeClass
	public static void startAgent() throws Exception {
		AgentFixture.start();
		tester = AgentFixture.tester();
		scheduler = AgentFixture.scheduler();
	}

	@Test(timeout = 60000)
	public void procJobRunsAJavaProgramWithItsArgumentsAndExitCode() throws Exception {
		// DESEncryption's main runs as a separate program. Its output goes to <instance id>.stdout
		// in the job log's directory and must contain the encoding of the execution id.
		String exeId = start(tester, "PROCJOB", "PROC", DESEncryption.class.getName());
		waitEnd(tester, exeId);
		assertEquals(0, scheduler.getJobExecutionReturnCode(exeId));
		File logFile = new File(tester.getLogFilename("20240101", "PROCJOB", "PROCJOB202401010001"));
		String stdout = new String(Files.readAllBytes(new File(logFile.getParentFile(), "PROCJOB202401010001.stdout").toPath()), StandardCharsets.UTF_8);
		assertTrue(stdout, stdout.contains(new DESEncryption().encode(exeId)));

		// an on-demand job whose id starts with E is a PROC job; the program fails (no -BC=) with exit code 1
		Map<String, String> in = new HashMap<String, String>();
		// The in-parameter chooses the main class. invokeOnDemandJob returns the execution id that
		// waitEnd then polls.
		in.put("COMPONENTNAME_LOCAL_ONLY", SingleJVMBatchMain.class.getName());
		String failedId = scheduler.invokeOnDemandJob("EJOB", in, "tester", "127.0.0.1");
		waitEnd(tester, failedId);
		assertEquals(1, scheduler.getJobExecutionReturnCode(failedId));
	}

	@Test(timeout = 90000)
	public void sjvmJobReportsProgressUnderTheAgentsIdAndEnds() throws Exception {
		// The component is a command line. The single pair "-PARAM=LOOP_COUNT"/"4" reaches
		// LoopBatch, as the progress total of 4 shows.
		String exeId = start(tester, "SJVMJOB", "SJVM", "run_batch_jvm -BC=brariza.sample.batch.LoopBatch", "-PARAM=LOOP_COUNT", "4");
		assertEquals(4, singleJvmExecution(exeId).getProgressTotal());
		waitEnd(tester, exeId);
		assertEquals(0, scheduler.getJobExecutionReturnCode(exeId));
		// Once the job has ended, no working execution is left, including the single JVM's own
		// entry.
		assertTrue(tester.getWorkingJobExecutions().isEmpty());
	}

	@Test(timeout = 90000)
	public void sjvmJobCannotSuspendAndStopKillsIt() throws Exception {
		// LOOP_COUNT 100 keeps the job running while suspend and stop are tried.
		String exeId = start(tester, "KILLJOB", "SJVM", "run_batch_jvm -BC=brariza.sample.batch.LoopBatch", "-PARAM=LOOP_COUNT", "100");
		// Waits for a progress report so suspend is tried while the single JVM is running.
		singleJvmExecution(exeId);
		try {
			tester.suspend(exeId);
			fail();
		} catch (AgentException e) {
			assertEquals("This job type cannot SUSPEND.", e.getMessage());
		}
		// After stop, waitEnd is still needed before the return code is read. The asserted code is
		// 137.
		tester.stop(exeId);
		waitEnd(tester, exeId);
		assertEquals(137, scheduler.getJobExecutionReturnCode(exeId));
	}

	/** Waits until the single JVM of an SJVM job has reported progress to the agent. */
	private static JobExecution singleJvmExecution(String exeId) {
		// Loops with no limit of its own; the calling test's timeout bounds it. The single JVM
		// reports under the execution id plus "-LoopBatchT001", and progressCurrent > 0 shows a
		// report arrived.
		while (true) {
			sleep(200);
			for (JobExecution je : tester.getWorkingJobExecutions()) {
				if (je.getJobExecutionId().equals(exeId + "-LoopBatchT001") && je.getProgressCurrent() > 0) {
					return je;
				}
			}
		}
	}

	@Test
	public void udpReceiverReleasesItsPortAtDestroy() throws Exception {
		// Uses a receiver of its own on a free port, not the agent's. If destroy left the port
		// bound, opening a DatagramSocket on it below would throw and fail the test.
		SingleJvmEventProcessor receiver = new SingleJvmEventProcessor();
		receiver.setEnabled(true);
		receiver.setPort(AgentFixture.freePort());
		receiver.init();
		receiver.destroy();
		new DatagramSocket(receiver.getPort()).close();
	}

	@Test
	public void agentRowIsWrittenAtStart() throws Exception {
		Connection con = AgentFixture.db();
		try {
			ResultSet rs = con.createStatement().executeQuery("SELECT AGENT_IP, AGENT_PORT FROM SKF_BAT_AGENT_SELF WHERE AGENT_ID = 'TESTSYS'");
			assertTrue(rs.next());
			assertEquals("127.0.0.1", rs.getString(1));
			assertEquals(String.valueOf(AgentFixture.rmiPort), rs.getString(2));
		} finally {
			con.close();
		}
	}
}
