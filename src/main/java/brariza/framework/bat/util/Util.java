/*
 * Collects stateless static helpers for the batch framework. They cover null and blank handling,
 * lenient number and boolean parsing, exception unwrapping, interruptible sleep, null-tolerant
 * logging, host and process facts, date formatting, Java serialization, and Map conversion through
 * the Properties XML format. Nothing is kept between calls, and every date formatter is created
 * per call. Several helpers build on one another: the number parsers use isBlank, and the
 * serialization and XML methods report failures through toRuntimeException.
 */
package brariza.framework.bat.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.management.ManagementFactory;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.InetAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;

/**
 * 배치 프레임워크 전반에서 사용하는 정적 유틸리티 메소드 모음.
 * 문자열/숫자 변환, 날짜 포맷, 로그, 직렬화, Map과 XML 변환을 제공한다.
 */
public class Util {

	/**
	 * The private constructor keeps the class a holder of static methods only.
	 */
	private Util() {
	}

	// ////////////////////////////////////////////////////////////////////
	// -문자열
	// ////////////////////////////////////////////////////////////////////

	/**
	 * null, 빈 문자열, 공백만 있는 문자열이면 true
	 */
	public static boolean isBlank(String s) {
		// Commons Lang judges whitespace with Character.isWhitespace, so a tab-only string also
		// counts as blank.
		return StringUtils.isBlank(s);
	}

	/**
	 * null이면 "" 를 리턴한다.
	 */
	public static String nvl(String s) {
		return s == null ? "" : s;
	}

	/**
	 * null이면 defaultValue, 아니면 toString() 값을 리턴한다.
	 */
	public static String nvl(Object o, String defaultValue) {
		// Any non-null object, not only strings, is turned into text through toString().
		return o == null ? defaultValue : o.toString();
	}

	/**
	 * blank(null 또는 공백)이면 defaultValue를 리턴한다.
	 */
	public static String nvlBlank(String s, String defaultValue) {
		return isBlank(s) ? defaultValue : s;
	}

	/**
	 * null-safe 비교. 둘 다 null이면 같은 것으로 본다.
	 */
	public static boolean equals(Object a, Object b) {
		// Delegates to a.equals(b), so when a is non-null the result follows a's equals rule.
		return a == null ? b == null : a.equals(b);
	}

	public static Object trimIfNotNull(Object o) {
		// Only strings are trimmed. Null and any other value come back as the same reference.
		return (o instanceof String) ? ((String) o).trim() : o;
	}

	/**
	 * 문자열을 최대 length 글자로 자른다. null은 null.
	 */
	public static String fitLength(String s, int length) {
		// For example, fitLength("ABCDE", 3) gives "ABC". length must be zero or more whenever s
		// is longer than it.
		if (s == null || s.length() <= length)
			return s;
		return s.substring(0, length);
	}

	// ////////////////////////////////////////////////////////////////////
	// -숫자 변환 (blank 나 숫자가 아닌 값은 기본값)
	// ////////////////////////////////////////////////////////////////////

	public static int toInt(String s) {
		return toInt(s, 0);
	}

	public static int toInt(String s, int defaultValue) {
		// Blank input returns the default before parsing, so null never reaches trim().
		if (isBlank(s))
			return defaultValue;
		try {
			// trim()은 공백뿐 아니라 '\0' 같은 제어문자도 제거한다 (UDP 패킷의 길이 필드).
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			// Out-of-range values land here too: '3000000000' exceeds int and yields defaultValue.
			return defaultValue;
		}
	}

	public static long toLong(String s) {
		return toLong(s, 0L);
	}

	public static long toLong(String s, long defaultValue) {
		if (isBlank(s))
			return defaultValue;
		try {
			// Follows the same rules as toInt, but accepts values up to Long.MAX_VALUE.
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * "true", "y", "yes", "on", "1" (대소문자 무시) 이면 true
	 */
	public static boolean toBoolean(String s) {
		if (s == null)
			return false;
		String v = s.trim();
		// Matching ignores case except for '1'. Any other text, including '0' or 'no', gives
		// false.
		return "true".equalsIgnoreCase(v) || "y".equalsIgnoreCase(v) || "yes".equalsIgnoreCase(v) || "on".equalsIgnoreCase(v)
				|| "1".equals(v);
	}

	// ////////////////////////////////////////////////////////////////////
	// -예외
	// ////////////////////////////////////////////////////////////////////

	/**
	 * RuntimeException은 그대로, 그 외에는 RuntimeException으로 감싸서 리턴한다.
	 */
	public static RuntimeException toRuntimeException(Throwable t) {
		if (t instanceof RuntimeException)
			return (RuntimeException) t;
		// Checked exceptions and Errors are wrapped with the original kept as both the message and
		// the cause.
		return new RuntimeException(t.getMessage(), t);
	}

	/**
	 * reflection 호출이 감싼 예외(InvocationTargetException, UndeclaredThrowableException)를 벗겨서
	 * 실제로 발생한 예외를 리턴한다.
	 */
	public static Throwable getCauseException(Throwable t) {
		Throwable e = t;
		// Loops so nested wrappers unwrap fully. For example, an UndeclaredThrowableException
		// holding an InvocationTargetException holding an SQLException yields the SQLException.
		while (e != null) {
			Throwable cause = null;
			if (e instanceof InvocationTargetException) {
				cause = ((InvocationTargetException) e).getTargetException();
			} else if (e instanceof UndeclaredThrowableException) {
				cause = ((UndeclaredThrowableException) e).getUndeclaredThrowable();
			}
			if (cause == null)
				break;
			e = cause;
		}
		// e is null only when t itself is null, because a null target inside a wrapper breaks the
		// loop with e still set. So null input returns null.
		return e == null ? t : e;
	}

	/**
	 * 메시지가 없는 예외는 toString()을 리턴한다.
	 */
	public static String getExceptionMessage(Throwable t) {
		if (t == null)
			return null;
		// toString() includes the class name, so a message-less NullPointerException still yields
		// readable text.
		return t.getMessage() == null ? t.toString() : t.getMessage();
	}

	// ////////////////////////////////////////////////////////////////////
	// -sleep
	// ////////////////////////////////////////////////////////////////////

	/**
	 * 인터럽트되면 RuntimeException을 던진다. (배치 강제종료가 인터럽트로 전달된다.)
	 */
	public static void sleep(long millis) {
		sleep(millis, false);
	}

	/**
	 * @param ignoreInterrupt true 이면 인터럽트되어도 예외 없이 리턴한다.
	 */
	public static void sleep(long millis, boolean ignoreInterrupt) {
		try {
			// Thread.sleep clears the thread's interrupt flag when it throws, and neither branch
			// below sets it again.
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			if (!ignoreInterrupt)
				throw new RuntimeException("Interrupted while sleeping", e);
		}
	}

	// ////////////////////////////////////////////////////////////////////
	// -로그 (log가 null이면 아무것도 하지 않는다)
	// ////////////////////////////////////////////////////////////////////

	public static void logDebug(Log log, String msg) {
		// Each log helper checks for a null log before the level, so callers may pass an unset
		// logger.
		if (log != null && log.isDebugEnabled())
			log.debug(msg);
	}

	public static void logInfo(Log log, String msg) {
		if (log != null && log.isInfoEnabled())
			log.info(msg);
	}

	public static void logWarn(Log log, String msg) {
		if (log != null && log.isWarnEnabled())
			log.warn(msg);
	}

	public static void logWarn(Log log, String msg, Throwable t) {
		if (log != null && log.isWarnEnabled())
			log.warn(msg, t);
	}

	public static void logError(Log log, String msg) {
		if (log != null && log.isErrorEnabled())
			log.error(msg);
	}

	public static void logError(Log log, String msg, Throwable t) {
		if (log != null && log.isErrorEnabled())
			log.error(msg, t);
	}

	/**
	 * 표준출력에 시각과 함께 출력한다.
	 */
	public static void logInfoConsole(String msg) {
		// A new SimpleDateFormat per call avoids sharing that non-thread-safe class. The time
		// shown uses the JVM default time zone.
		System.out.println("[" + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()) + "] " + msg);
	}

	// ////////////////////////////////////////////////////////////////////
	// -시스템 정보
	// ////////////////////////////////////////////////////////////////////

	/**
	 * 시스템 프로퍼티 system.id
	 */
	public static String getSystemId() {
		return System.getProperty("system.id");
	}

	/**
	 * 시스템 프로퍼티 BRARIZA_HOME (없으면 현재 디렉토리)
	 */
	public static String getHomeDirectory() {
		// Falls back to the working directory only when BRARIZA_HOME is absent, not when it is set
		// to an empty value.
		return System.getProperty("BRARIZA_HOME", System.getProperty("user.dir"));
	}

	public static String getHostname() {
		try {
			// UnknownHostException is an IOException, so a failed local name lookup returns
			// "localhost".
			return InetAddress.getLocalHost().getHostName();
		} catch (IOException e) {
			return "localhost";
		}
	}

	public static String getJvmPID() {
		String name = ManagementFactory.getRuntimeMXBean().getName();
		int idx = name.indexOf('@');
		// Takes the text before the first '@', since the runtime name commonly has the form
		// pid@host. The whole name is returned when there is no '@' or it is the first character.
		return idx > 0 ? name.substring(0, idx) : name;
	}

	// ////////////////////////////////////////////////////////////////////
	// -날짜
	// ////////////////////////////////////////////////////////////////////

	public static String getCurrentYYYYMMDD() {
		// Formats in the JVM default time zone, like the other date helpers in this class.
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	public static String getCurrentHHMMSS() {
		return new SimpleDateFormat("HHmmss").format(new Date());
	}

	public static String getCurrentYYYYMMDDHHMMSS() {
		return getYYYYMMDDHHMMSS(System.currentTimeMillis());
	}

	public static String getYYYYMMDDHHMMSS(long millis) {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(millis));
	}

	/**
	 * yyyyMMddHHmmss 문자열을 epoch millisecond로 변환한다.
	 */
	public static long parseYYYYMMDDHHMMSS(String s) {
		try {
			// SimpleDateFormat is lenient by default, so an out-of-range field such as month 13
			// rolls into the next year rather than failing. A null s throws NullPointerException
			// at trim().
			return new SimpleDateFormat("yyyyMMddHHmmss").parse(s.trim()).getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException(s, e);
		}
	}

	/**
	 * 경과시간을 HH:mm:ss (withMillis 이면 HH:mm:ss.SSS) 형태로 변환한다.
	 */
	public static String milliSecondsToTime(long millis, boolean withMillis) {
		// Integer division drops partial seconds, and hours do not wrap at 24. For example,
		// 3723456 ms gives 3723 s, shown as 01:02:03, plus .456 when withMillis is set.
		long sec = millis / 1000;
		String time = String.format("%02d:%02d:%02d", sec / 3600, (sec % 3600) / 60, sec % 60);
		return withMillis ? time + String.format(".%03d", millis % 1000) : time;
	}

	// ////////////////////////////////////////////////////////////////////
	// -직렬화
	// ////////////////////////////////////////////////////////////////////

	public static byte[] objectToBytes(Object o) {
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bout);
			// close() flushes the object stream's buffer into bout, so it must run before
			// toByteArray() reads the bytes.
			out.writeObject(o);
			out.close();
			return bout.toByteArray();
		} catch (IOException e) {
			throw toRuntimeException(e);
		}
	}

	/**
	 * null 이면 null을 리턴한다.
	 */
	public static Object bytesToObject(byte[] bytes) {
		if (bytes == null)
			return null;
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
			try {
				// Any failure here, such as ClassNotFoundException or a corrupt stream, becomes a
				// RuntimeException through toRuntimeException.
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw toRuntimeException(e);
		}
	}

	// ////////////////////////////////////////////////////////////////////
	// -Map <-> XML (java.util.Properties XML 형식, null 값은 저장하지 않음)
	// ////////////////////////////////////////////////////////////////////

	public static String mapToXml(Map<?, ?> map) {
		Properties props = new Properties();
		if (map != null) {
			for (Map.Entry<?, ?> entry : map.entrySet()) {
				// Entries with a null key or value are skipped. Every other key and value is
				// stored as its toString().
				if (entry.getKey() != null && entry.getValue() != null)
					props.setProperty(entry.getKey().toString(), entry.getValue().toString());
			}
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// A null comment writes no comment element. The XML is produced as UTF-8 and decoded
			// back to a String with the same charset.
			props.storeToXML(out, null, "UTF-8");
			return out.toString("UTF-8");
		} catch (IOException e) {
			throw toRuntimeException(e);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Map xmlToMap(String xml) {
		// Copies the loaded Properties into a plain HashMap, so every value comes back as a String
		// whatever its type was before mapToXml.
		return new HashMap(xmlToMapToProperties(xml));
	}

	public static Properties xmlToMapToProperties(String xml) {
		Properties props = new Properties();
		try {
			// Encoding the input as UTF-8 matches what mapToXml writes, so a round trip keeps
			// non-ASCII text. Malformed XML surfaces as a RuntimeException.
			props.loadFromXML(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		} catch (IOException e) {
			throw toRuntimeException(e);
		}
		return props;
	}
}
