/*
 * Starts the agent as a separate process through bin/run_agent, with its own home and system.id
 * RUNAGENT. It then runs BatchTester's main in a child JVM once a second until it exits 0 and the
 * agent's row is present. Finally it checks that the printed list is empty and the row's port is
 * 8120.
 */
package brariza.framework.bat.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;

import brariza.framework.bat.AgentFixture;
import brariza.framework.bat.ChildJvm;
import brariza.framework.bat.test.BatchTester;

import org.junit.Assume;
import org.junit.Test;

/**
 * The README commands: bin/run_agent, then BatchTester's main (fixed port 8120; skipped when the
 * port is taken) lists the idle agent's working executions; the agent's row holds that port.
 */
public class RunAgentTest {

	@Test(timeout = 120000)
	public void batchTesterListsNoExecutionsOfAnIdleAgent() throws Exception {
		// Probes port 8120; if it cannot be bound, Assume skips the test instead of failing it.
		try {
			new ServerSocket(8120).close();
		} catch (Exception busy) {
			Assume.assumeNoException(busy);
		}
		File home = Files.createTempDirectory("brariza-run-agent").toFile();
		ProcessBuilder pb = new ProcessBuilder("bin/run_agent").redirectErrorStream(true)
				.redirectOutput(new File(home, "agent.out"));
		pb.environment().put("BRARIZA_HOME", home.getPath());
		// A free UDP port keeps this agent from clashing with the in-process agent of other tests.
		pb.environment().put("JAVA_OPTS", "-Dsystem.id=RUNAGENT -DNC_BATAGENT_UDP_PORT=" + AgentFixture.freePort());
		Process agent = pb.start();
		try {
			ChildJvm r;
			String agentPort = null;
			do {
				Thread.sleep(1000);
				// Each round asserts the agent is alive, so a crashed agent fails the test at once
				// instead of looping until the timeout.
				assertTrue(agent.isAlive());
				r = ChildJvm.exec(Arrays.asList("java", "-cp", "target/classes:target/lib/*", BatchTester.class.getName()));
				if (r.exitCode == 0) {
					// BatchTester can answer before the agent has written its row
					try (Connection con = DriverManager.getConnection("jdbc:h2:file:" + home + "/db/brariza;AUTO_SERVER=TRUE", "sa", "")) {
						ResultSet rs = con.createStatement().executeQuery("SELECT AGENT_PORT FROM SKF_BAT_AGENT_SELF WHERE AGENT_ID = 'RUNAGENT'");
						if (rs.next()) {
							agentPort = rs.getString(1);
						}
					}
				}
			} while (agentPort == null);
			// r is the last run, the one whose exit code 0 came with the row present.
			assertEquals("[]", r.output.trim());
			assertEquals("8120", agentPort);
		} finally {
			// waitFor makes sure the agent process is gone before the test returns.
			agent.destroy();
			agent.waitFor();
		}
	}
}
