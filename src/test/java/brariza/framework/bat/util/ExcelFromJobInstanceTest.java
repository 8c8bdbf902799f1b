/*
 * Checks that ExcelFromJobInstance.toExcel writes a JobInstance sheet with one row per instance.
 * It starts a looping job on the agent of this JVM and polls ControllerAdminLocal until the job
 * reports progress. It then builds the sheet from a running instance, whose last execution ID is
 * the live job, and an ended repeating instance. The workbook is written to bytes and read back,
 * and header cells and data cells are asserted by row and column. The live job is stopped in
 * finally, so it is stopped whether or not the assertions pass.
 */
package brariza.framework.bat.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;

import brariza.framework.bat.AgentFixture;
import brariza.framework.bat.JobInstance;
import brariza.framework.bat.controller.admin.ControllerAdminLocal;
import brariza.framework.bat.test.BatchTester;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

/**
 * ExcelFromJobInstance.toExcel, with the progress of a job running on the agent of this JVM.
 */
public class ExcelFromJobInstanceTest {

	@Test
	public void sheetHoldsOneRowPerInstanceWithProgressOfTheRunningOne() throws Exception {
		AgentFixture.start();
		BatchTester tester = AgentFixture.tester();
		// The execution ID is the instance ID passed to start followed by six more digits;
		// getJobProgress is queried with it.
		String exeId = "XLSJOB202601010001000001";
		tester.start("XLSJOB", "XLSJOB202601010001", exeId, "POJO", null, "brariza.sample.batch.LoopBatch", "20260101",
				"20260101", "op", "127.0.0.1", Collections.singletonMap("LOOP_COUNT", "40"));
		try {
			long[] progress = null;
			// Polls at most 100 times at 100 ms each, about 10 s in all, until progress[1] (the
			// current count) reaches 2; progress[0] holds the total.
			for (int i = 0; i < 100 && (progress == null || progress[1] < 2); i++) {
				Thread.sleep(100);
				progress = new ControllerAdminLocal().getJobProgress(exeId);
			}
			// The total equals the LOOP_COUNT of 40 given to the job.
			assertEquals(40, progress[0]);

			JobInstance running = instance("XLSJOB202601010001", "R", exeId, "20260101093000", null);
			JobInstance ended = instance("XLSJOB202601010002", "O", "-", "20260101093000", "20260101093235");
			ended.setRepeatYN("Y");
			ended.setRepeatIntvalGb("EXACT");
			ended.setRepeatExactExp("0930,1030");
			HSSFWorkbook workbook = new HSSFWorkbook();
			// Data row numbering starts at 11, so the two instances show 11 and 12 in column 0.
			new ExcelFromJobInstance().toExcel(workbook, Arrays.asList(running, ended), 11, 0L, "yyyy-MM-dd HH:mm:ss");

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			workbook.write(out);
			// Writing the workbook and parsing it again checks the serialized sheet rather than
			// the in-memory objects.
			HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray())).getSheet("JobInstance");
			assertTrue(cell(sheet.getRow(0), 0).startsWith("Job instances ("));
			assertEquals("Job instance ID", cell(sheet.getRow(2), 2));
			assertEquals("Progress", cell(sheet.getRow(2), 18));
			// Title row 0, header row 2 and data rows 3 and 4 give a last row index of 4.
			assertEquals(4, sheet.getLastRowNum());

			HSSFRow row = sheet.getRow(3);
			assertEquals("11", cell(row, 0));
			assertEquals("XLSJOB202601010001", cell(row, 2));
			assertEquals("POJO", cell(row, 13));
			assertEquals("2026-01-01 09:30:00", cell(row, 16));
			assertTrue(Long.parseLong(cell(row, 18)) >= 2);
			assertEquals("40", cell(row, 19));
			assertTrue(cell(row, 20).endsWith("%"));

			row = sheet.getRow(4);
			assertEquals("12", cell(row, 0));
			assertEquals("0930,1030", cell(row, 11));
			// The ended instance has "-" as its last execution ID and shows "-" where the running
			// one shows live progress.
			assertEquals("-", cell(row, 18));
			// 09:30:00 to 09:32:35 is 155 s, which is 2.58 min; it is shown as 2.5, so the minutes
			// are cut to one decimal, not rounded.
			assertEquals("155s(2.5min)", cell(row, 21));
			assertEquals("20260101", cell(row, 22));
		} finally {
			tester.stop(exeId);
		}
	}

	private static JobInstance instance(String jobInstanceId, String state, String lastJobExeId, String start, String end) {
		JobInstance jobins = new JobInstance();
		jobins.setJobInstanceId(jobInstanceId);
		jobins.setJobId("XLSJOB");
		jobins.setJobType("POJO");
		jobins.setJobState(state);
		jobins.setLastJobExeId(lastJobExeId);
		jobins.setLastStartTime(start);
		jobins.setLastEndTime(end);
		jobins.setProcDate("20260101");
		jobins.setBaseDate("20260101");
		// The last modify time is simply now, because no assertion reads it.
		jobins.setLastModifyTime(new Timestamp(System.currentTimeMillis()));
		return jobins;
	}

	private static String cell(HSSFRow row, int column) {
		// getStringCellValue needs a text cell, so every asserted cell, numbers included, must
		// have been written as text.
		return row.getCell(column).getStringCellValue();
	}
}
