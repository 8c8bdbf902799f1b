/*
 * Builds one file logger per job execution. getLogFilename derives the path from the base
 * directory, processing date, job ID and job instance ID. getLogger creates the parent directories
 * and returns a FileLogger bound to that file, the fixed encoding and the chosen level. Each write
 * opens the file in append mode, writes one timestamped line and an optional stack trace, then
 * closes it, so no stream stays open between calls. Threads writing to the same path are
 * serialized by locking on the interned path string.
 */
package brariza.framework.bat.agent.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.JobExecution;
import brariza.framework.bat.util.Util;

/**
 * 작업 로그를 파일에 기록하는 로거를 만든다.
 * <pre>
 * 로그 파일 : &lt;baseDir&gt;/&lt;PROC_DATE&gt;/&lt;JOB_ID&gt;/&lt;JOB_INSTANCE_ID&gt;.log
 * baseDir 기본값 : ${BRARIZA_HOME}/batch/log
 * 한 줄 형식 : [yyyy/MM/dd HH:mm:ss.SSS] LEVEL 메시지 (예외는 스택트레이스가 뒤따른다)
 * 같은 작업 인스턴스의 재수행은 같은 파일에 이어서 기록한다.
 * </pre>
 */
public class FileLoggerFactory implements ILoggerFactory {

	private String baseDir;
	private final String encoding = "UTF-8";

	public String getBaseDir() {
		// A null baseDir falls back to the home directory's batch/log folder, recomputed on every
		// call rather than stored.
		return baseDir == null ? Util.getHomeDirectory() + File.separator + "batch" + File.separator + "log" : baseDir;
	}

	public void setBaseDir(String baseDir) {
		this.baseDir = baseDir;
	}

	public String getEncoding() {
		return encoding;
	}

	/**
	 * 작업 인스턴스의 로그 파일 경로
	 */
	public String getLogFilename(String procDate, String jobId, String jobInstanceId) {
		// For example, procDate D, jobId J1 and instance I7 give <base>/D/J1/I7.log, so every
		// execution of one instance shares a file.
		return new File(new File(new File(getBaseDir(), procDate), jobId), jobInstanceId + ".log").getPath();
	}

	public ILogger getLogger(IBatchContext context, LogLevel level) {
		JobExecution je = context.getJobExecution();
		File file = new File(getLogFilename(je.getProcDate(), je.getJobId(), je.getJobInstanceId()));
		// The directories must exist before the first append can open the file; the mkdirs result
		// is ignored because an existing directory is fine.
		file.getParentFile().mkdirs();
		return new FileLogger(file, encoding, level);
	}

	// ////////////////////////////////////////////////////////////////////
	// -파일 로거
	// ////////////////////////////////////////////////////////////////////

	/**
	 * 한 줄씩 파일 끝에 덧붙여 기록한다. 여러 스레드가 같은 파일에 기록할 수 있도록 파일 단위로 동기화한다.
	 */
	static class FileLogger implements ILogger {

		private final File file;
		private final String encoding;
		private final LogLevel level;

		FileLogger(File file, String encoding, LogLevel level) {
			this.file = file;
			this.encoding = encoding;
			this.level = level;
		}

		public File getDirectory() {
			return file.getParentFile();
		}

		public String getLogDevice() {
			return file.getPath();
		}

		private boolean enabled(LogLevel l) {
			// Enum order decides filtering: a message passes when its level is declared at or
			// after this logger's level.
			return l.compareTo(level) >= 0;
		}

		private void write(LogLevel l, Object message, Throwable t) {
			if (!enabled(l))
				return;
			// A new SimpleDateFormat is created per call because that class is not thread-safe;
			// the level name is padded to five characters so messages line up.
			String line = "[" + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date()) + "] "
					+ String.format("%-5s", l.name()) + " " + message;
			// Interning gives every FileLogger for the same path the same lock object, even across
			// separate factory calls.
			synchronized (file.getPath().intern()) {
				try {
					Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), encoding);
					PrintWriter out = new PrintWriter(writer);
					try {
						out.println(line);
						if (t != null)
							t.printStackTrace(out);
					} finally {
						out.close();
					}
				} catch (IOException e) {
					// If the file cannot be opened, only the line goes to stderr, without the
					// stack trace.
					System.err.println(line);
				}
			}
		}

		public boolean isTraceEnabled() {
			return enabled(LogLevel.TRACE);
		}

		public boolean isDebugEnabled() {
			return enabled(LogLevel.DEBUG);
		}

		public boolean isInfoEnabled() {
			return enabled(LogLevel.INFO);
		}

		public boolean isWarnEnabled() {
			return enabled(LogLevel.WARN);
		}

		public boolean isErrorEnabled() {
			return enabled(LogLevel.ERROR);
		}

		public boolean isFatalEnabled() {
			return enabled(LogLevel.FATAL);
		}

		public void trace(Object message) {
			write(LogLevel.TRACE, message, null);
		}

		public void trace(Object message, Throwable t) {
			write(LogLevel.TRACE, message, t);
		}

		public void debug(Object message) {
			write(LogLevel.DEBUG, message, null);
		}

		public void debug(Object message, Throwable t) {
			write(LogLevel.DEBUG, message, t);
		}

		public void info(Object message) {
			write(LogLevel.INFO, message, null);
		}

		public void info(Object message, Throwable t) {
			write(LogLevel.INFO, message, t);
		}

		public void warn(Object message) {
			write(LogLevel.WARN, message, null);
		}

		public void warn(Object message, Throwable t) {
			write(LogLevel.WARN, message, t);
		}

		public void error(Object message) {
			write(LogLevel.ERROR, message, null);
		}

		public void error(Object message, Throwable t) {
			write(LogLevel.ERROR, message, t);
		}

		public void fatal(Object message) {
			write(LogLevel.FATAL, message, null);
		}

		public void fatal(Object message, Throwable t) {
			write(LogLevel.FATAL, message, t);
		}
	}
}
