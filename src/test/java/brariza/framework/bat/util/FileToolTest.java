/*
 * Tests the CSV and SAM file tools. One test runs CsvToSamBatch end to end in a child JVM. The
 * others drive CSVFileTool and SAMFileTool directly on in-memory streams to check their error
 * messages. Read failures surface as BatchFwkException with a SAMFileException cause. Misuse found
 * at definition time, or before initialize(), throws SAMFileException directly.
 */
package brariza.framework.bat.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import brariza.framework.bat.BatchFwkException;
import brariza.framework.bat.ChildJvm;
import brariza.framework.bat.SAMFileException;
import brariza.framework.bat.singlejvm.SingleJVMBatchMain;
import brariza.framework.core.data.Record;
import brariza.framework.core.data.RecordSet;

public class FileToolTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void batchConvertsCsvToSamAndBackThroughFioFiles() throws Exception {
		File in = tmp.newFile("in.csv"), sam = new File(tmp.getRoot(), "out.sam"), out = new File(tmp.getRoot(), "out.csv");
		// The input mixes CRLF and LF endings, a quoted comma, doubled quotes, a blank line,
		// trailing spaces ("Park  ") and an empty last cell.
		write(in, "Kim,x,12,1500.25,plain\r\n\"Lee, Jr.\",y,-7,-0.5,\"say \"\"hi\"\"\"\n\nPark  ,z,0,3,\n");
		Map<String, String> sys = new HashMap<String, String>();
		sys.put("BRARIZA_HOME", tmp.newFolder("home").getPath());
		sys.put("system.id", "localhost");
		// SingleJVMBatchMain gets the batch class with -BC and each file path as -PARAM=KEY=value,
		// under a temporary BRARIZA_HOME.
		ChildJvm r = ChildJvm.run(sys, SingleJVMBatchMain.class.getName(), "-BC=" + CsvToSamBatch.class.getName(),
				"-PARAM=IN=" + in, "-PARAM=SAM=" + sam, "-PARAM=OUT=" + out);
		assertEquals(r.output, 0, r.exitCode);
		String nl = System.getProperty("line.separator");
		// In the expected SAM output, the blank line is skipped and the trailing spaces of Park
		// are trimmed. The second column is not written. Names are padded to 10 characters,
		// numbers are zero-padded after the sign, text is padded, and each line ends with *** and
		// the platform separator.
		assertEquals("Kim       00012001500.25plain       ***" + nl
				+ "Lee, Jr.  -0007-000000.5say \"hi\"    ***" + nl
				+ "Park      00000000000003            ***" + nl, read(sam));
		// The CSV written back ends each line with LF. Its second column is empty because SAM
		// never held it, and cells with commas or quotes are quoted again with their quotes
		// doubled.
		assertEquals("Kim,,12,1500.25,plain\n\"Lee, Jr.\",,-7,-0.5,\"say \"\"hi\"\"\"\nPark,,0,3,\n", read(out));
	}

	@Test
	public void csvLineWithTooFewCellsFails() throws Exception {
		CSVFileTool csv = new CSVFileTool();
		csv.addColumnInfo("A", 1);
		csv.addColumnInfo("B", 1);
		try {
			readCsv(csv, "a,b\nonly\n");
			fail();
		} catch (BatchFwkException e) {
			// A line with fewer cells than defined columns is rejected, and the message echoes the
			// offending line.
			assertEquals("The line has 1 cells but 2 columns are defined : [only]", ((SAMFileException) e.getCause()).getMessage());
		}
	}

	@Test
	public void unknownColumnTypeFails() throws Exception {
		try {
			// SAMFileTool rejects the unknown type 8 at definition time, while CSVFileTool accepts
			// it and fails only when a value is read.
			new SAMFileTool().addColumnInfo("A", 3, 8);
			fail();
		} catch (SAMFileException e) {
			assertEquals("Wrong column type 8.", e.getMessage());
		}
		CSVFileTool csv = new CSVFileTool();
		csv.addColumnInfo("A", 8);
		try {
			readCsv(csv, "1\n");
			fail();
		} catch (BatchFwkException e) {
			assertEquals("The value of column [A] does not fit type 8.", ((SAMFileException) e.getCause()).getMessage());
		}
	}

	@Test
	public void csvCellLongerThanMaxCellSizeFails() throws Exception {
		CSVFileTool csv = new CSVFileTool();
		csv.setMaxCellSize(5);
		csv.addColumnInfo("A", 1);
		assertEquals("12345", readCsv(csv, "12345\n").getRecord(0).get("A"));
		try {
			readCsv(csv, "123456\n");
			fail();
		} catch (BatchFwkException e) {
			// With a limit of 5, a five-character cell passes and a sixth character fails; the
			// message shows the first 5 characters.
			assertEquals("A cell is larger than 5 characters : 12345", ((SAMFileException) e.getCause()).getMessage());
		}
	}

	@Test
	public void toolsFailUntilInitializeIsCalled() throws Exception {
		SAMFileTool sam = new SAMFileTool();
		sam.setOutputStream(new ByteArrayOutputStream());
		try {
			sam.writeRecordToOut(new Record());
			fail();
		} catch (SAMFileException e) {
			assertEquals("initialize() was not called.", e.getMessage());
		}
		CSVFileTool csv = new CSVFileTool();
		csv.setInputStream(new ByteArrayInputStream(new byte[0]));
		try {
			csv.readRecordSetFromInputStream("rs");
			fail();
		} catch (SAMFileException e) {
			assertEquals("initialize() was not called.", e.getMessage());
		}
	}

	@Test
	public void readToEolFailsWhenTheLineIsLongerThanTheBuffer() throws Exception {
		ByteArrayInputStream in = new ByteArrayInputStream("abc\r\nabcd\n".getBytes("UTF-8"));
		// "abc\r\n" returns 3, the length without the line ending, so a 4-byte buffer is enough.
		// The CRLF is consumed, which leaves "abcd\n" for the next call.
		assertEquals(3, SAMFileTool.readToEol(in, new byte[4]));
		try {
			SAMFileTool.readToEol(in, new byte[3]);
			fail();
		} catch (SAMFileException e) {
			assertEquals("The line is longer than the buffer (3 bytes).", e.getMessage());
		}
	}

	/**
	 * The order matters: set the stream, then initialize, then read, as the initialize test above
	 * requires.
	 */
	private static RecordSet readCsv(CSVFileTool csv, String data) throws Exception {
		csv.setInputStream(new ByteArrayInputStream(data.getBytes("UTF-8")));
		csv.initialize();
		return (RecordSet) csv.readRecordSetFromInputStream("rs");
	}

	private static void write(File f, String s) throws Exception {
		Files.write(f.toPath(), s.getBytes("UTF-8"));
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}
}
