/*
 * Runs SingleJVMBatchMain in a child JVM to check argument errors. No arguments print usage and
 * exit with code 1, and a missing -BC fails in ArgumentParser.parse.
 */
package brariza.framework.bat.singlejvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import brariza.framework.bat.ChildJvm;

import org.junit.Test;

public class SingleJVMBatchMainArgsTest {

	private static final String MAIN = SingleJVMBatchMain.class.getName();

	@Test
	public void noArgumentsPrintsUsageAndExits1() throws Exception {
		ChildJvm r = ChildJvm.run(null, MAIN);
		assertEquals(1, r.exitCode);
		assertTrue(r.output, r.output.contains("Usage: run_batch_jvm -BC=classname"));
		assertTrue(r.output.contains("-LOG_LEVEL=DEBUG"));
	}

	@Test
	public void missingClassStopsBeforeLoadingConfiguration() throws Exception {
		ChildJvm r = ChildJvm.run(null, MAIN, "-JOBID=J1");
		assertTrue(r.exitCode != 0);
		assertTrue(r.output, r.output.contains("Missing argument '-BC=classname'"));
		assertTrue(r.output, r.output.contains("ArgumentParser.parse"));
		// No ComponentRegistry in the output shows the failure came before configuration was
		// loaded.
		assertFalse(r.output, r.output.contains("ComponentRegistry"));
	}
}
