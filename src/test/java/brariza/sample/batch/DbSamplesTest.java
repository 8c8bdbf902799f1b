package brariza.sample.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import brariza.framework.bat.ChildJvm;
import brariza.framework.bat.singlejvm.SingleJVMBatchMain;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/**
 * The DB samples in the single JVM, as bin/run_batch_jvm runs them, on a fresh home: the tables are
 * made on first use and the instance sequence of JOB_ID+PROC_DATE goes on in the next JVM.
 */
public class DbSamplesTest {

	private static final String MAIN = SingleJVMBatchMain.class.getName();

	@Test
	public void samplesRunAndSequencesContinueInTheNextJvm() throws Exception {
		File home = Files.createTempDirectory("brariza-samples").toFile();
		Map<String, String> props = Collections.singletonMap("BRARIZA_HOME", home.getPath());
		ChildJvm r = ChildJvm.run(props, MAIN, "-BC=" + AutoCommitRecordHandlerSample.class.getName(), "-BC=" + MapReturnSample.class.getName(),
				"-JOBID=S", "-PROC_DATE=20240101");
		assertEquals(r.output, 0, r.exitCode);
		assertEquals(r.output, 2, r.output.split("\\[End OK").length - 1);
		String log = FileUtils.readFileToString(new File(home, "batch/log/20240101/S/S202401010001-AutoCommitRecordHandlerSampleT001.log"), "UTF-8");
		assertTrue(log.contains("calledcount=4000, [AA3999,3999]"));
		assertTrue(log.contains("error block list : [2]"));

		r = ChildJvm.run(props, MAIN, "-BC=" + MapReturnSample.class.getName(), "-JOBID=S", "-PROC_DATE=20240101");
		assertEquals(r.output, 0, r.exitCode);
		assertTrue(r.output, r.output.contains("S202401010002-MapReturnSampleT001"));
	}
}
