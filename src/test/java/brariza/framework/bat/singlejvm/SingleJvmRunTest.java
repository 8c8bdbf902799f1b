/*
 * Runs batches through bin/run_batch_jvm in child processes with a temporary BRARIZA_HOME. It then
 * checks the console output, the log file under that home and the run log in its H2 file database.
 * The one home is shared by all tests, which use different job ids or dates so log paths and run
 * log ids stay apart. TesterMain runs LoopBatch through BatchTesterSingleJVM in a child JVM
 * instead.
 */
package brariza.framework.bat.singlejvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import brariza.framework.bat.ChildJvm;
import brariza.framework.bat.test.BatchTesterSingleJVM;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs batches through bin/run_batch_jvm, as batch authors do.
 */
public class SingleJvmRunTest {

	private static File home;

	@BeforeClass
	public static void makeHome() throws Exception {
		home = Files.createTempDirectory("brariza-sjvm").toFile();
	}

	private static ChildJvm runBatchJvm(String... args) throws Exception {
		// env sets BRARIZA_HOME, JAVA_OPTS and CLASSPATH for the script's process only. The test
		// classes on the classpath make EchoBatch loadable.
		List<String> cmd = new ArrayList<String>(Arrays.asList("env", "BRARIZA_HOME=" + home, "JAVA_OPTS=-Dsystem.id=SJVMTEST",
				"CLASSPATH=" + new File("target/test-classes").getAbsolutePath(),
				new File("bin/run_batch_jvm").getAbsolutePath()));
		cmd.addAll(Arrays.asList(args));
		return ChildJvm.exec(cmd);
	}

	@Test
	public void loopBatchRunsAndLeavesItsLogAndRunLog() throws Exception {
		ChildJvm r = runBatchJvm("-BC=brariza.sample.batch.LoopBatch", "-JOBID=LOOPTEST", "-PROC_DATE=20261201",
				"-PARAM=LOOP_COUNT=3");
		assertEquals(r.output, 0, r.exitCode);
		assertTrue(r.output.contains("[Arguments] [-BC=brariza.sample.batch.LoopBatch"));
		// The run name is the job id, the date and 0001, then the batch's simple name and thread
		// T001. The log file below has the same name.
		assertTrue(r.output.contains("[Starting ] LOOPTEST  LOOPTEST202612010001-LoopBatchT001"));
		assertTrue(r.output.contains("[End OK   ]"));

		File log = new File(home, "batch/log/20261201/LOOPTEST/LOOPTEST202612010001-LoopBatchT001.log");
		String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("LOOP : 1") && text.contains("LOOP : 2") && text.contains("LOOP : 3"));
		// LOOP_COUNT=3 must give exactly three loop lines.
		assertTrue(!text.contains("LOOP : 4"));

		Connection con = DriverManager.getConnection("jdbc:h2:file:" + home + "/db/brariza;AUTO_SERVER=TRUE", "sa", "");
		try {
			// LIKE matches any execution of this job and date, and only the first row is checked.
			ResultSet rs = con.createStatement().executeQuery(
					"SELECT STATE, RETURN_CODE FROM SKF_BAT_RUN_LOG WHERE JOB_EXECUTION_ID LIKE 'LOOPTEST20261201%'");
			assertTrue(rs.next());
			assertEquals(7, rs.getInt(1));
			assertEquals(0, rs.getInt(2));
		} finally {
			con.close();
		}
	}

	@Test
	public void threadsGetTheirOwnParametersAndTheGivenSequences() throws Exception {
		// [2] asks for two threads, and -INS_SEQ=7 and -EXE_SEQ=9 appear as 0007 and 000009 in the
		// id. In FILE, JOB_ID, PROC_DATE, THREAD_NO and the system property user.name are
		// replaced, while the unknown ${NOPE} stays as written.
		ChildJvm r = runBatchJvm("-BC=" + EchoBatch.class.getName() + "[2]", "-JOBID=ECHO", "-PROC_DATE=20261202", "-INS_SEQ=7",
				"-EXE_SEQ=9", "-PARAM=FILE=/out/${JOB_ID}_${PROC_DATE}_${THREAD_NO}_${user.name}_${NOPE}");
		assertEquals(r.output, 0, r.exitCode);
		String user = System.getProperty("user.name");
		assertTrue(r.output, r.output.contains("ECHO THREAD_NO=1 JOB_EXE_ID=ECHO202612020007000009-EchoBatchT001 FILE=/out/ECHO_20261202_1_"
				+ user + "_${NOPE}"));
		// Thread 2 gets T002 and its own THREAD_NO of 2.
		assertTrue(r.output, r.output.contains("ECHO THREAD_NO=2 JOB_EXE_ID=ECHO202612020007000009-EchoBatchT002 FILE=/out/ECHO_20261202_2_"));
	}

	@Test
	public void failingAndUnknownClassesEndFailed() throws Exception {
		// FAIL makes EchoBatch throw, so "boom" appears with the failure line; no -JOBID is given
		// here.
		ChildJvm r = runBatchJvm("-BC=" + EchoBatch.class.getName(), "-PARAM=FAIL=boom");
		assertTrue(r.exitCode != 0);
		assertTrue(r.output, r.output.contains("[End Fail ]") && r.output.contains("boom"));

		// A class that cannot be found also ends failed, and its name appears in the output.
		r = runBatchJvm("-BC=no.such.Batch");
		assertTrue(r.exitCode != 0);
		assertTrue(r.output, r.output.contains("[End Fail ]") && r.output.contains("no.such.Batch"));
	}

	/** Runs the batch through BatchTesterSingleJVM, as a batch author's test main does. */
	public static class TesterMain {
		public static void main(String[] args) throws Exception {
			Map<String, String> params = Collections.singletonMap("LOOP_COUNT", "1");
			// Starts LoopBatch under job id TESTER for 20261203, with LOOP_COUNT=1.
			new BatchTesterSingleJVM().start("brariza.sample.batch.LoopBatch", "TESTER", null, "20261203", null, 1, 1, null, null, null,
					params);
		}
	}

	@Test
	public void batchTesterSingleJvmRunsTheBatch() throws Exception {
		// The home reaches the child JVM through the environment map rather than a script.
		ChildJvm r = ChildJvm.run(Collections.singletonMap("BRARIZA_HOME", home.getPath()), TesterMain.class.getName());
		assertEquals(r.output, 0, r.exitCode);
		assertTrue(r.output, r.output.contains("[End OK   ]") && r.output.contains("TESTER"));
		// The tester's run prints JOB_ID=TESTER as a -PARAM, so the job id reaches the batch as a
		// parameter.
		assertTrue(r.output, r.output.contains("-PARAM=JOB_ID=TESTER"));
	}
}
