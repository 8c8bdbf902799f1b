/*
 * Runs the FileMerge sample through the bin/run_batch_jvm script, with a temporary home and an
 * input directory of sorted files. It then checks the merged output file and the run log row the
 * job left in the home's H2 database.
 */
package brariza.sample.batch;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import brariza.framework.bat.ChildJvm;

public class FileMergeTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readmeCommandMergesSortedFilesAndReportsProgress() throws Exception {
		File dir = tmp.newFolder("in"), home = tmp.newFolder("home"), out = new File(tmp.getRoot(), "merged.txt");
		// Sorted inputs mix LF and CRLF endings and include an empty file. The .txt file must be
		// ignored because the name filter is *.dat.
		write(new File(dir, "a.dat"), "0001 a\n0004 a\n0009 a\n");
		write(new File(dir, "b.dat"), "0002 b\r\n0003 b\r\n0010 b\r\n");
		write(new File(dir, "c.dat"), "");
		write(new File(dir, "skip.txt"), "0000 skip\n");
		// env sets BRARIZA_HOME for the script. The merge key is the characters from 0 to 4, here
		// the four-digit prefix.
		ChildJvm r = ChildJvm.exec(Arrays.asList("env", "BRARIZA_HOME=" + home, "bin/run_batch_jvm", "-BC=brariza.sample.batch.FileMerge",
				"-PARAM=DIRECTORY=" + dir, "-PARAM=FILENAME=*.dat", "-PARAM=KEY_BEGIN=0", "-PARAM=KEY_END=4", "-PARAM=OUTPUT_FILE=" + out));
		assertEquals(r.output, 0, r.exitCode);
		String nl = System.getProperty("line.separator");
		// The lines are interleaved by key across the files, and each ends with the platform
		// separator whatever its input ending was.
		assertEquals("0001 a" + nl + "0002 b" + nl + "0003 b" + nl + "0004 a" + nl + "0009 a" + nl + "0010 b" + nl,
				new String(Files.readAllBytes(out.toPath()), "UTF-8"));
		// This reads the H2 database file the run created under home/db; AUTO_SERVER=TRUE lets
		// this connection open it alongside any other process.
		Connection con = DriverManager.getConnection("jdbc:h2:file:" + home + "/db/brariza;AUTO_SERVER=TRUE", "sa", "");
		try {
			ResultSet rs = con.createStatement().executeQuery("SELECT STATE, PROGRESS_CURRENT FROM SKF_BAT_RUN_LOG WHERE JOB_ID = 'FileMerge'");
			rs.next();
			assertEquals(7, rs.getInt(1));
			// Progress equals the 6 merged lines; the skipped .txt line is not counted.
			assertEquals(6, rs.getLong(2));
		} finally {
			con.close();
		}
	}

	private static void write(File f, String s) throws Exception {
		Files.write(f.toPath(), s.getBytes("UTF-8"));
	}
}
