/*
 * Runs FtpSendJob and FtpReceiveJob as POJO jobs on the shared agent, against an FTP server and an
 * SFTP server on loopback. It then checks the files on disk, the return code and the job log.
 * startServers builds both servers and writes a known_hosts entry for the SFTP host key under a
 * temporary user.home, which stopServers restores. sendAndReceive runs the same send, receive and
 * OVERWRITE steps for either protocol. The failure test covers a bad login, a missing directory, a
 * refused store, an unknown host key, an unknown transfer type and a refusing greeting.
 */
package brariza.framework.bat.agent.ijob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import brariza.framework.bat.AgentFixture;
import brariza.framework.bat.test.BatchTester;
import brariza.framework.bat.util.Util;

import org.apache.commons.io.FileUtils;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.auth.password.PasswordAuthenticator;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.session.ServerSession;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * FtpSendJob and FtpReceiveJob run as POJO jobs on the in-process agent against Apache FtpServer
 * and Apache SSHD's SFTP subsystem on loopback, each serving its own temp directory as user/pw.
 */
public class FtpJobTest {

	/**
	 * Numbers both job ids and remote directory names, so no two runs share an execution id, log
	 * file or remote directory.
	 */
	private static final AtomicInteger SEQ = new AtomicInteger();
	private static File ftpRoot, sftpRoot;
	private static FtpServer ftp;
	private static SshServer sftp;
	private static int ftpPort;
	private static String userHome;
	/** the job log of the last run */
	private static String lastLog;

	@BeforeClass
	public static void startServers() throws Exception {
		AgentFixture.start();
		ftpRoot = Files.createTempDirectory("ftp-root").toFile();
		sftpRoot = Files.createTempDirectory("sftp-root").toFile();

		FtpServerFactory f = new FtpServerFactory();
		ListenerFactory l = new ListenerFactory();
		l.setServerAddress("127.0.0.1");
		// The FTP port is chosen ahead of time. SSHD is given port 0 and its chosen port is read
		// through getPort after start.
		ftpPort = AgentFixture.freePort();
		l.setPort(ftpPort);
		f.addListener("default", l.createListener());
		BaseUser u = new BaseUser();
		u.setName("user");
		u.setPassword("pw");
		u.setHomeDirectory(ftpRoot.getPath());
		u.setAuthorities(Collections.singletonList(new WritePermission()));
		f.getUserManager().save(u);
		// ro shares the home and password but has no WritePermission. It can log in, but its
		// stores are refused, as the failure test relies on.
		BaseUser ro = new BaseUser();
		ro.setName("ro");
		ro.setPassword("pw");
		ro.setHomeDirectory(ftpRoot.getPath());
		f.getUserManager().save(ro);
		ftp = f.createServer();
		ftp.start();

		sftp = SshServer.setUpDefaultServer();
		sftp.setHost("127.0.0.1");
		sftp.setPort(0);
		sftp.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		// Accepts only user/pw, so ro and bad passwords cannot log in by SFTP.
		sftp.setPasswordAuthenticator(new PasswordAuthenticator() {
			public boolean authenticate(String user, String pw, ServerSession s) {
				return "user".equals(user) && "pw".equals(pw);
			}
		});
		sftp.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		// Roots every SFTP session at sftpRoot, so REMOTE_PATH resolves under it just as FTP paths
		// resolve under the user's home.
		sftp.setFileSystemFactory(new VirtualFileSystemFactory(sftpRoot.toPath()));
		sftp.start();

		// the SFTP jobs check the server's host key against ${user.home}/.ssh/known_hosts
		File home = tempDir();
		// A host on a non-default port is written as "[host]:port key" in known_hosts. The key is
		// the first public key of the server's provider.
		write(home, ".ssh/known_hosts", "[127.0.0.1]:" + sftp.getPort() + " "
				+ PublicKeyEntry.toString(sftp.getKeyPairProvider().loadKeys(null).iterator().next().getPublic()) + "\n");
		// setProperty returns the previous value, which is kept so stopServers can put it back.
		userHome = System.setProperty("user.home", home.getPath());
	}

	@AfterClass
	public static void stopServers() throws Exception {
		System.setProperty("user.home", userHome);
		ftp.stop();
		sftp.stop();
	}

	@Test
	public void ftpSendAndReceive() throws Exception {
		sendAndReceive("FTP", ftpPort, ftpRoot);
	}

	@Test
	public void sftpSendAndReceive() throws Exception {
		sendAndReceive("SFTP", sftp.getPort(), sftpRoot);
	}

	private void sendAndReceive(String trType, int port, File root) throws Exception {
		File local = tempDir();
		write(local, "a1.dat", "one");
		write(local, "a2.dat", "two");
		write(local, "b.txt", "other");
		// A new remote directory per call keeps FTP and SFTP runs, and repeated runs, from seeing
		// each other's files.
		String remoteDir = "out" + SEQ.incrementAndGet();

		// send into a new remote directory: the two matching files only
		Map<String, String> p = params(trType, port, "pw", local, remoteDir);
		// FILENAME a*.dat matches a1.dat and a2.dat but not b.txt.
		assertEquals(0, run("FtpSendJob", p));
		File remote = new File(root, remoteDir);
		assertEquals("one", read(remote, "a1.dat"));
		assertEquals("two", read(remote, "a2.dat"));
		assertFalse(new File(remote, "b.txt").exists());

		// OVERWRITE=no keeps the remote file
		write(local, "a1.dat", "new");
		p.put("OVERWRITE", "no");
		assertEquals(0, run("FtpSendJob", p));
		assertEquals("one", read(remote, "a1.dat"));
		p.remove("OVERWRITE");
		assertEquals(0, run("FtpSendJob", p));
		assertEquals("new", read(remote, "a1.dat"));

		// receive into a new local directory
		File got = new File(tempDir(), "got");
		// LOCAL_PATH is now a directory that does not exist yet. A count of exactly 2 shows that
		// only the matching files arrived.
		p = params(trType, port, "pw", got, remoteDir);
		assertEquals(0, run("FtpReceiveJob", p));
		assertEquals("new", read(got, "a1.dat"));
		assertEquals("two", read(got, "a2.dat"));
		assertEquals(2, got.list().length);

		// OVERWRITE=no keeps the local file; without OVERWRITE it is replaced
		write(got, "a1.dat", "kept");
		// a2.dat is deleted so the OVERWRITE=no run shows that missing files are still fetched
		// while an existing a1.dat is kept.
		new File(got, "a2.dat").delete();
		p.put("OVERWRITE", "no");
		assertEquals(0, run("FtpReceiveJob", p));
		assertEquals("kept", read(got, "a1.dat"));
		assertEquals("two", read(got, "a2.dat"));
		p.remove("OVERWRITE");
		assertEquals(0, run("FtpReceiveJob", p));
		assertEquals("new", read(got, "a1.dat"));
	}

	@Test
	public void failuresFailTheJobAndMoveNothing() throws Exception {
		File local = tempDir();
		write(local, "a1.dat", "one");
		// in/a1.dat exists on both servers. An a1.dat with "home" also sits at the FTP login
		// directory, so a receive from "nodir" that fell back to it would fetch a file.
		write(ftpRoot, "in/a1.dat", "one");
		write(ftpRoot, "a1.dat", "home");
		write(sftpRoot, "in/a1.dat", "one");

		// a wrong password by FTP fails the job; nothing is fetched
		File got = tempDir();
		// Failed jobs report return code -1. The log text is read from lastLog, which run fills.
		assertEquals(-1, run("FtpReceiveJob", params("FTP", ftpPort, "bad", got, "in")));
		assertTrue(lastLog, lastLog.contains("Exception: not log into the ftp server."));
		assertEquals(0, got.list().length);

		// a missing remote directory fails the receive; nothing is fetched from the login directory
		assertEquals(-1, run("FtpReceiveJob", params("FTP", ftpPort, "pw", got, "nodir")));
		assertEquals(0, got.list().length);

		// a store that the server refuses fails the send
		Map<String, String> p = params("FTP", ftpPort, "pw", local, "in");
		// ro logs in but cannot store, so a2.dat never reaches the server.
		p.put("ID", "ro");
		write(local, "a2.dat", "two");
		assertEquals(-1, run("FtpSendJob", p));
		assertFalse(new File(ftpRoot, "in/a2.dat").exists());

		// by SFTP the refused login fails the job
		assertEquals(-1, run("FtpSendJob", params("SFTP", sftp.getPort(), "bad", local, "bad")));
		assertTrue(lastLog, lastLog.contains("Auth fail"));
		assertFalse(new File(sftpRoot, "bad").exists());

		// a host key that is not in known_hosts is refused
		String home = System.setProperty("user.home", tempDir().getPath());
		try {
			assertEquals(-1, run("FtpSendJob", params("SFTP", sftp.getPort(), "pw", local, "unknown")));
			assertTrue(lastLog, lastLog.contains("reject HostKey"));
			assertFalse(new File(sftpRoot, "unknown").exists());
			assertEquals(-1, run("FtpReceiveJob", params("SFTP", sftp.getPort(), "pw", got, "in")));
			assertTrue(lastLog, lastLog.contains("reject HostKey"));
			assertEquals(0, got.list().length);
		} finally {
			System.setProperty("user.home", home);
		}

		// an unknown TR_TYPE fails the job
		assertEquals(-1, run("FtpSendJob", params("SCP", ftpPort, "pw", local, "scp")));
		assertTrue(lastLog, lastLog.contains("Neither FTP or SFTP not chosen"));
		assertFalse(new File(ftpRoot, "scp").exists());

		// a server that refuses at its greeting fails the job, and the agent lives on
		final ServerSocket refusing = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		new Thread() {
			public void run() {
				try {
					Socket s = refusing.accept();
					s.getOutputStream().write("500 OOPS: refusing\r\n".getBytes());
					s.close();
				} catch (Exception e) {
				}
			}
		}.start();
		assertEquals(-1, run("FtpSendJob", params("FTP", refusing.getLocalPort(), "pw", local, "x")));
		refusing.close();
		assertTrue(lastLog, lastLog.contains("FTP server refused connection."));
	}

	/**
	 * The defaults log in as user with the given password, and FILENAME a*.dat picks the a files.
	 * Callers change ID or OVERWRITE afterwards.
	 */
	private static Map<String, String> params(String trType, int port, String pw, File local, String remote) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("TR_TYPE", trType);
		p.put("HOSTADDRESS", "127.0.0.1");
		p.put("PORT", String.valueOf(port));
		p.put("ID", "user");
		p.put("PASSWORD", pw);
		p.put("LOCAL_PATH", local.getPath());
		p.put("REMOTE_PATH", remote);
		p.put("FILENAME", "a*.dat");
		return p;
	}

	/** Runs the job on the agent and waits for its end; returns its return code. */
	private static int run(String job, Map<String, String> params) throws Exception {
		// The job id is FTPT<n>, the instance id adds "I" and the execution id adds "E".
		String jobId = "FTPT" + SEQ.incrementAndGet();
		String ins = jobId + "I", exe = jobId + "E";
		BatchTester t = AgentFixture.tester();
		// The component is built from FtpSendJob's package plus the simple name, so
		// "FtpReceiveJob" resolves in the same package.
		t.start(jobId, ins, exe, "POJO", null, FtpSendJob.class.getPackage().getName() + "." + job, "20240101", "20240101",
				"test", "127.0.0.1", params);
		// Polls up to 300 × 100 ms, about 30 s, without asserting the end. The return code read
		// afterwards decides the test.
		for (int i = 0; i < 300 && t.getState(exe) != 99; i++) {
			Util.sleep(100);
		}
		// Keeps the log in lastLog so tests can assert on its error messages.
		lastLog = FileUtils.readFileToString(new File(t.getLogFilename("20240101", jobId, ins)), "UTF-8");
		return AgentFixture.scheduler().getJobExecutionReturnCode(exe);
	}

	private static File tempDir() throws Exception {
		return Files.createTempDirectory("ftp-local").toFile();
	}

	private static void write(File dir, String name, String text) throws Exception {
		FileUtils.writeStringToFile(new File(dir, name), text, "UTF-8");
	}

	private static String read(File dir, String name) throws Exception {
		return FileUtils.readFileToString(new File(dir, name), "UTF-8");
	}
}
