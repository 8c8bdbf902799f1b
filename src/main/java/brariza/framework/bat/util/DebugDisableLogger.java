/*
 * Wraps another commons-logging Log and forwards error, fatal and info calls to it while
 * discarding debug, trace and warn calls. The is*Enabled methods return fixed answers that match
 * this split, without consulting the inner logger. Callers that guard expensive message building
 * with isDebugEnabled therefore skip that work entirely.
 */
package brariza.framework.bat.util;

import org.apache.commons.logging.Log;

/**
 * Log debug,trace,warn disable처리
 */
public class DebugDisableLogger implements Log {
	/**
	 * Receives every forwarded call; it must be non-null for the error, fatal and info methods to
	 * succeed.
	 */
	private Log innerLogger;

	public DebugDisableLogger(Log innerLogger) {
		this.innerLogger = innerLogger;
	}

	/**
	 * error
	 */
	@Override
	public void error(Object message) {
		innerLogger.error(message);
	}

	/**
	 * error
	 */
	@Override
	public void error(Object message, Throwable t) {
		innerLogger.error(message, t);
	}

	/**
	 * fatal
	 */
	@Override
	public void fatal(Object message) {
		innerLogger.fatal(message);
	}

	/**
	 * fatal
	 */
	@Override
	public void fatal(Object message, Throwable t) {
		innerLogger.fatal(message, t);
	}

	/**
	 * info
	 */
	@Override
	public void info(Object message) {
		innerLogger.info(message);
	}

	/**
	 * info
	 */
	@Override
	public void info(Object message, Throwable t) {
		innerLogger.info(message, t);
	}

	/**
	 * debug
	 */
	@Override
	public void debug(Object message) {
	}

	/**
	 * debug
	 */
	@Override
	public void debug(Object message, Throwable t) {
	}

	/**
	 * trace
	 */
	public void trace(Object message) {
	}

	/**
	 * trace
	 */
	public void trace(Object message, Throwable t) {
	}

	/**
	 * warn
	 */
	public void warn(Object message) {
	}

	/**
	 * warn
	 */
	public void warn(Object message, Throwable t) {
	}

	/**
	 * isErrorEnabled
	 */
	@Override
	public boolean isErrorEnabled() {
		// This is a fixed true, so it ignores whatever level the inner logger is configured with.
		return true;
	}

	/**
	 * isFatalEnabled
	 */
	@Override
	public boolean isFatalEnabled() {
		return true;
	}

	/**
	 * isInfoEnabled
	 */
	@Override
	public boolean isInfoEnabled() {
		return true;
	}

	/**
	 * isDebugEnabled
	 */
	@Override
	public boolean isDebugEnabled() {
		// Returning false keeps guarded callers consistent with the no-op debug methods.
		return false;
	}

	/**
	 * isTraceEnabled
	 */
	@Override
	public boolean isTraceEnabled() {
		return false;
	}

	/**
	 * isWarnEnabled
	 */
	@Override
	public boolean isWarnEnabled() {
		// This is false even though warn sits above info in severity, because warn calls are
		// dropped while info calls are forwarded.
		return false;
	}
}
