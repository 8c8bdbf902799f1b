/*
 * Tests the framework DAOs on the database beans alone, with no agent, in a fresh BRARIZA_HOME, so
 * no rows of earlier runs exist. One test checks how the id maker numbers instances and
 * executions. The other follows run log rows through insert, state and progress updates, end,
 * merged reads and delete.
 */
package brariza.framework.bat.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import brariza.framework.bat.JobExecution;
import brariza.framework.bat.agent.idgen.IJobInsExeIdMaker;
import brariza.framework.bat.agent.log.BatchRunLog;
import brariza.framework.bat.agent.log.IBatchRunLogDao;
import brariza.framework.core.ioc.ComponentRegistry;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The framework DAOs on the database beans of config/common/brariza-bat-db.xml, in a fresh home.
 */
public class FwkDaoTest {

	@BeforeClass
	public static void init() throws Exception {
		// Re-initialising the registry drops any agent AgentFixture started; its next start() then
		// starts a new one.
		System.setProperty("BRARIZA_HOME", Files.createTempDirectory("brariza-fwkdao").toString());
		ComponentRegistry.init(new String[] { "config/common/brariza-bat-db.xml" });
	}

	@Test
	public void idMakerCountsPerJobAndProcDate() {
		IJobInsExeIdMaker maker = (IJobInsExeIdMaker) ComponentRegistry.lookup("nc.bat.agent.JobInsExeIdMaker");
		Map<String, String> j1 = new HashMap<String, String>();
		j1.put("JOB_ID", "J1");
		j1.put("PROC_DATE", "20240101");
		// j2 copies j1 and changes only PROC_DATE, so the counts are kept per job and per proc
		// date: j1 gets 1 then 2, and j2 starts again at 1.
		Map<String, String> j2 = new HashMap<String, String>(j1);
		j2.put("PROC_DATE", "20240102");
		assertEquals(1, maker.getNewJobInsSeq(j1));
		assertEquals(2, maker.getNewJobInsSeq(j1));
		assertEquals(1, maker.getNewJobInsSeq(j2));
		// Execution numbers are counted per instance. INS_SEQ 2 gives 1 then 2, and INS_SEQ 1
		// starts again at 1.
		j1.put("INS_SEQ", "2");
		assertEquals(1, maker.getNewJobExeSeq(j1));
		assertEquals(2, maker.getNewJobExeSeq(j1));
		j1.put("INS_SEQ", "1");
		assertEquals(1, maker.getNewJobExeSeq(j1));
	}

	@Test
	public void runLogRoundTrip() {
		IBatchRunLogDao dao = (IBatchRunLogDao) ComponentRegistry.lookup("nc.bat.agent.BatchRunLogDao");
		// E1 carries in-parameter P=1. E1_2 and EX1 have none. The asserts below show E1_2 read
		// together with E1 by selectReturnCode and selectReturnValuesMerge, and EX1 not.
		assertTrue(dao.insertForStart(runLog("E1", "P", "1")));
		assertTrue(dao.insertForStart(runLog("E1_2", null, null)));
		assertTrue(dao.insertForStart(runLog("EX1", null, null)));

		BatchRunLog log = dao.select("E1");
		assertEquals("J1", log.getJobId());
		assertEquals(2, log.getState());
		assertEquals(1000L, log.getStartTime().getTime());
		// The third argument is the expected old state. The first call moves 2 to 3. The second
		// still expects 2, matches no row and returns false.
		assertTrue(dao.updateStateOnly("E1", 3, 2));
		assertFalse("old state must match", dao.updateStateOnly("E1", 5, 2));
		// The asserts show that the second argument becomes progressCurrent (4) and the fourth
		// becomes heapUsed (200).
		assertTrue(dao.updateProgressAndMem("E1", 10, 4, 300, 200));
		log = dao.select("E1");
		assertEquals(3, log.getState());
		assertEquals(4, log.getProgressCurrent());
		assertEquals(200, log.getHeapUsed());

		// Builds the end record by going through JobExecution and back. It carries state 7, return
		// code 0, end time 2000 and return value R1.
		JobExecution je = new JobExecution();
		log.copyToJobExecution(je);
		je.setState(7);
		je.setReturnCode(0);
		je.setEndTime(2000);
		je.getReturnValues().setProperty("R1", "a");
		BatchRunLog end = new BatchRunLog();
		end.copyFromJobExecution(je);
		assertTrue(dao.updateForJobEnd(end));
		BatchRunLog e12 = dao.select("E1_2");
		e12.setState(7);
		e12.setReturnCode(5);
		e12.getReturnValues().setProperty("R2", "b");
		assertTrue(dao.updateForJobEnd(e12));
		// An id with no row updates nothing and returns false.
		end.setJobExecutionId("NONE");
		assertFalse(dao.updateForJobEnd(end));

		// selectDeep also loads the in-parameters and return values that select leaves out of
		// these asserts.
		log = dao.selectDeep("E1");
		assertEquals(7, log.getState());
		assertEquals(2000L, log.getEndTime().getTime());
		assertEquals("1", log.getInParameters().get("P"));
		assertEquals("a", log.getReturnValues().getProperty("R1"));

		// E1 yields 5, which is E1_2's code and not E1's own 0. EX1, never ended, yields 0. The
		// unknown E9 yields -1.
		assertEquals(5, dao.selectReturnCode("E1"));
		assertEquals(0, dao.selectReturnCode("EX1"));
		assertEquals(-1, dao.selectReturnCode("E9"));
		// The merge holds E1's R1 and E1_2's R2, so its size is 2.
		Properties merged = dao.selectReturnValuesMerge("E1");
		assertEquals(2, merged.size());
		assertEquals("b", merged.getProperty("R2"));

		// The first delete returns true. After it, both reads return null and a second delete
		// returns false.
		assertTrue(dao.delete("E1"));
		assertNull(dao.select("E1"));
		assertNull(dao.selectDeep("E1"));
		assertFalse(dao.delete("E1"));
	}

	/**
	 * Builds a start row: job J1, state 2, start time 1000 ms, and at most one in-parameter.
	 */
	private static BatchRunLog runLog(String exeId, String paramKey, String paramValue) {
		JobExecution je = new JobExecution();
		je.setJobExecutionId(exeId);
		je.setJobId("J1");
		je.setState(2);
		je.setStartTime(1000);
		if (paramKey != null)
			je.getInParameters().put(paramKey, paramValue);
		BatchRunLog log = new BatchRunLog();
		log.copyFromJobExecution(je);
		return log;
	}
}
