/*
 * Copies the stdout/stderr of spawned job processes into per-job log files on one background
 * thread. add registers a LogWriteEntry keyed by execution id; the entry opens its log file for
 * appending and writes a timestamped header. run polls each entry's stream without blocking,
 * writes whatever is available, and waits on the entries map when a pass reads nothing. remove
 * wakes the thread, allows two seconds for the remaining output to drain, then closes the entry's
 * streams. The map is a ConcurrentHashMap and is also the monitor for these wake-ups.
 */
package brariza.framework.bat.agent.internal;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import brariza.framework.bat.util.Util;
import brariza.framework.core.util.DateUtils;

/**
 * ProcJobRunner 계열로 실행되는 프로세스의 stdout/stderr 출력을 로그 파일로 기록하는 쓰레드
 *
 */
class ProcJobStdoutWriter extends Thread {
	
	//////////////////////////////////////////////////////////////////////
	// -내부 로그기록 엔트리
	//////////////////////////////////////////////////////////////////////
	
	/**
	 * 로그 기록 엔트리
	 * 
	 */
	class LogWriteEntry {
		private String jobExeId;
		private OutputStream stdin;
		private InputStream stdout;
		private File stdoutLogFile;
		private OutputStream stdoutLogOut;
		
		public LogWriteEntry(String jobExeId, OutputStream stdin, InputStream stdout, File stdoutLogFile) throws IOException {
			this.jobExeId = jobExeId;
			this.stdin = stdin;
			this.stdout = stdout;
			this.stdoutLogFile = stdoutLogFile;
			// Opening in append mode keeps any earlier content of the same file.
			this.stdoutLogOut = new BufferedOutputStream(new FileOutputStream(this.stdoutLogFile, true));
			stdoutLogOut.write(("[" + DateUtils.dateToString(new Date(), "yyyy/MM/dd HH:mm:ss") + "] << " + jobExeId + "'s stdout/stderr log >> \n").getBytes());
			stdoutLogOut.flush();
		}
		
		/**
		 * Each stream is closed in its own try and failures are ignored, so one failing close does
		 * not skip the others.
		 */
		void close() {
			try { stdin.close(); } catch (Exception ignore) {}
			try { stdoutLogOut.close(); } catch (Exception ignore) {}
			try { stdout.close(); } catch (Exception ignore) {}
		}
	}

	
	//////////////////////////////////////////////////////////////////////
	// -필드 정의
	//////////////////////////////////////////////////////////////////////
	
	private AgentMain agentMain;
	
	/**
	 * jobExeId -> LogWriteEntry
	 */
	private Map<String, LogWriteEntry> entries = new ConcurrentHashMap<String, LogWriteEntry>();
	
	
	//////////////////////////////////////////////////////////////////////
	// -생성자
	//////////////////////////////////////////////////////////////////////
	
	ProcJobStdoutWriter(AgentMain agentMain) {
		super("ProcJobStdoutWriter");
		this.agentMain = agentMain;
	}
	
	
    //////////////////////////////////////////////////////////////////////
	// -공개메소드
	//////////////////////////////////////////////////////////////////////

	/**
	 * 로그 기록 엔트리 추가
	 */
	void add(String jobExeId, InputStream stdout, File stdoutLogFile, OutputStream stdin) throws IOException {
		// The entry is stored before notifyAll, so the woken thread finds it; a second add with
		// the same id replaces the earlier map entry.
		entries.put(jobExeId, new LogWriteEntry(jobExeId, stdin, stdout, stdoutLogFile));
		synchronized (entries) {
			entries.notifyAll();
		}
	}
	
	/**
	 * The reader is woken first so its next passes can drain leftover output during the two-second
	 * sleep; the calling thread blocks for that time.
	 */
	void remove(String jobExeId) {
		synchronized (entries) {
			entries.notifyAll();
		}
		
		// 남은 출력이 로그로 기록될 수 있도록 잠시 기다린 후 엔트리를 삭제
		Util.sleep(2000L);
		
		LogWriteEntry e = entries.remove(jobExeId);
		if (e != null) {
			e.close();
		}
	}

	//////////////////////////////////////////////////////////////////////
	// -오버라이딩 메소드
	//////////////////////////////////////////////////////////////////////

	@Override
	public void run() {
		// The buffer is shared, so each pass reads at most 4096 bytes per entry and heavy output
		// is drained over several passes.
		byte[] buf = new byte[4096];
		while (!Thread.interrupted() && !agentMain.isDestroyed()) {
			int totalReadLen = 0;
			for (LogWriteEntry entry : entries.values()) {
				try {
					// Checking available() first keeps read from blocking on an idle process,
					// which would stall every other entry.
					int avail = entry.stdout.available();
					if (avail > 0) {
						int readLen = entry.stdout.read(buf);
						if (readLen > 0) {
							// 로그 파일에 기록
							entry.stdoutLogOut.write(buf, 0, readLen);
							entry.stdoutLogOut.flush();
							totalReadLen += readLen;
						}
					}
					
				} catch (IOException e) {
					// A read or write failure drops the entry; this runs on the reader thread,
					// which therefore sleeps for two seconds.
					remove(entry.jobExeId);
				}
			}
			
			// 모두 읽었을 때는 대기 ...
			if (totalReadLen == 0) {
				// Waits up to 2 seconds after an empty pass; add and remove end the wait early
				// through notifyAll.
				try {
					synchronized (entries) {
						entries.wait(2000L);
					}
				} catch (InterruptedException e) {
					return;
				}
				
				// 엔트리가 없으면 10초 더 기다린다.
				if (entries.size() == 0) {
					// With no entries a further wait of up to 10 seconds follows, so an idle
					// writer wakes about every 12 seconds unless notified.
					try {
						synchronized (entries) {
							entries.wait(10000L);
						}
					} catch (InterruptedException e) {
						return;
					}
				}
				
			}
		}
	}		
}
