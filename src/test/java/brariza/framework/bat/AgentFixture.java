package brariza.framework.bat;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import brariza.framework.bat.agent.StarterMain;
import brariza.framework.bat.test.BatchTester;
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

	public static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		try {
			return s.getLocalPort();
		} finally {
			s.close();
		}
	}
}
