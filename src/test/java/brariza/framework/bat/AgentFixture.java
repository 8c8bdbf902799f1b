package brariza.framework.bat;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import brariza.framework.bat.agent.StarterMain;
import brariza.framework.bat.test.BatchTester;
import brariza.framework.bat.test.MockScheduler;
import brariza.framework.core.ioc.ComponentRegistry;

/**
 * Test helper: starts the batch agent in this JVM as its README command does (StarterMain, every
 * config/component/*.xml.nonwas), with a fresh home directory, free RMI and UDP ports and
 * system.id TESTSYS. The agent is started once and kept until another test re-initialises the
 * component registry; start() then starts a new one.
 */
public class AgentFixture {

	public static File home;
	public static int rmiPort;
	public static int udpPort;

	public static synchronized void start() throws Exception {
		if (ComponentRegistry.hasComponent("nc.bat.agent.AgentMain")) {
			return;
		}
		home = Files.createTempDirectory("brariza-agent").toFile();
		rmiPort = freePort();
		udpPort = freePort();
		System.setProperty("BRARIZA_HOME", home.getPath());
		System.setProperty("NC_BAT_BIN_DIR", new File("bin").getAbsolutePath());
		System.setProperty("NC_BATAGENT_RMI_PORT", String.valueOf(rmiPort));
		System.setProperty("NC_BATAGENT_UDP_PORT", String.valueOf(udpPort));
		System.setProperty("system.id", "TESTSYS");
		StarterMain.main(new String[0]);
	}

	public static BatchTester tester() {
		return new BatchTester(rmiPort);
	}

	/** The agent's controller, where job ends, return codes and return values arrive. */
	public static MockScheduler scheduler() {
		return (MockScheduler) ComponentRegistry.lookup("nc.bat.test.MockScheduler");
	}

	/** A connection to the agent's database. */
	public static Connection db() throws SQLException {
		return DriverManager.getConnection("jdbc:h2:file:" + home + "/db/brariza;AUTO_SERVER=TRUE", "sa", "");
	}

	/** ERROR_MSG of an execution's run log row (the row must be there). */
	public static String errorMsg(String exeId) throws SQLException {
		try (Connection con = db(); PreparedStatement ps = con.prepareStatement("SELECT ERROR_MSG FROM SKF_BAT_RUN_LOG WHERE JOB_EXECUTION_ID = ?")) {
			ps.setString(1, exeId);
			ResultSet rs = ps.executeQuery();
			assertTrue(exeId, rs.next());
			return rs.getString(1);
		}
	}

	public static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		try {
			return s.getLocalPort();
		} finally {
			s.close();
		}
	}
}
