/*
 * Checks how ArgumentParser fills defaults and handles repeated or unknown options.
 */
package brariza.framework.bat.singlejvm;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import brariza.framework.bat.util.Util;

import org.junit.Test;

public class ArgumentParserTest {

	@Test
	public void defaultsComeFromTheFirstClass() {
		ArgumentParser p = new ArgumentParser();
		// Expected: the job and group ids come from the first -BC class's simple name. Only the
		// first '=' splits a -PARAM, so A is "b=c", and a -PARAM without '=' is dropped. The last
		// X and the last -INS_SEQ win, unknown options are ignored, and without -EXE_SEQ the
		// sequence is -1.
		p.parse(new String[] { "-BC=abc.Batch001", "-BC=abc.Batch002[5]", "-PARAM=A=b=c", "-PARAM=NOVALUE", "-PARAM=X=1",
				"-PARAM=X=2", "-INS_SEQ=3", "-INS_SEQ=4", "-UNKNOWN=z" });
		assertEquals("Batch001", p.getJobId());
		assertEquals("Batch001", p.getJobGroupId());
		assertEquals(Util.getCurrentYYYYMMDD(), p.getProcDate());
		assertEquals(p.getProcDate(), p.getBaseDate());
		assertEquals("SCH", p.getOperatorType());
		assertEquals("", p.getOperatorId());
		assertEquals("", p.getJobDesc());
		assertEquals(Arrays.asList("abc.Batch001", "abc.Batch002[5]"), p.getBatchClassList());
		assertEquals("b=c", p.getParams().get("A"));
		assertEquals("2", p.getParams().get("X"));
		assertEquals(2, p.getParams().size());
		assertEquals(4, p.getInstanceIdSeq());
		assertEquals(-1, p.getExecutionIdSeq());
	}
}
