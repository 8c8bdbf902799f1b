package brariza.framework.bat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Test helper: runs a main class in a child JVM with this test JVM's classpath (for programs that
 * end in System.exit) and collects its exit code and output (stdout and stderr together).
 */
public class ChildJvm {

	public final int exitCode;
	public final String output;

	private ChildJvm(int exitCode, String output) {
		this.exitCode = exitCode;
		this.output = output;
	}

	public static ChildJvm run(Map<String, String> systemProperties, String mainClass, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		if (systemProperties != null) {
			for (Map.Entry<String, String> e : systemProperties.entrySet()) {
				cmd.add("-D" + e.getKey() + "=" + e.getValue());
			}
		}
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add(mainClass);
		for (String arg : args) {
			cmd.add(arg);
		}
		return exec(cmd);
	}

	public static ChildJvm exec(List<String> command) throws Exception {
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = p.getInputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return new ChildJvm(p.waitFor(), out.toString("UTF-8"));
	}
}
