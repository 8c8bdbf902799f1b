/*
 * Unit tests for the static helpers in Util, plus the MSG message lookup, DESEncryption and
 * BeanMaker. Each test calls the helpers with sample values and asserts the result, with emphasis
 * on the fallback taken for null, blank or unparsable input.
 */
package brariza.framework.bat.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

public class UtilTest {

	@Test
	public void blankAndNvlRules() {
		assertTrue(Util.isBlank(" \t"));
		assertFalse(Util.isBlank(" a "));
		assertEquals("", Util.nvl(null));
		// The cast picks the Object overload, which falls back to the default for null.
		assertEquals("d", Util.nvl((Object) null, "d"));
		assertEquals("12", Util.nvl(Integer.valueOf(12), "d"));
		assertEquals("d", Util.nvlBlank("  ", "d"));
		// fitLength cuts a longer string to the given length.
		assertEquals("abc", Util.fitLength("abcdef", 3));
	}

	@Test
	public void numbersFallBackToTheDefault() {
		assertEquals(7, Util.toInt(null, 7));
		assertEquals(7, Util.toInt("x1", 7));
		// the length field of an agent UDP packet arrives padded with NUL characters
		assertEquals(166, Util.toInt("166\0"));
		// Surrounding spaces are trimmed before parsing; an empty string falls back to the
		// default.
		assertEquals(3L, Util.toLong(" 3 ", 100));
		assertEquals(100L, Util.toLong("", 100));
		assertTrue(Util.toBoolean("TRUE"));
		// Only a true value parses as true, regardless of case; "no" is false.
		assertFalse(Util.toBoolean("no"));
	}

	@Test
	public void datesAndTimes() {
		long t = Util.parseYYYYMMDDHHMMSS("20261216071530");
		assertEquals("20261216071530", Util.getYYYYMMDDHHMMSS(t));
		assertEquals(8, Util.getCurrentYYYYMMDD().length());
		// 3661999 ms is 1 h 1 min 1.999 s; without milliseconds the fraction is dropped, not
		// rounded, giving 01:01:01.
		assertEquals("01:01:01", Util.milliSecondsToTime(3661999L, false));
		// With milliseconds on, 3250 ms prints as 00:00:03.250.
		assertEquals("00:00:03.250", Util.milliSecondsToTime(3250L, true));
	}

	@Test
	public void mapToXmlRoundTrip() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("A", "1");
		map.put("B", "<x & \"y\">");
		map.put("C", null);
		String xml = Util.mapToXml(map);
		Map<?, ?> back = Util.xmlToMap(xml);
		// The null value for C is dropped, so only A and B survive the round trip, and the escaped
		// markup of B comes back intact.
		assertEquals(2, back.size());
		assertEquals("<x & \"y\">", back.get("B"));
		Properties props = Util.xmlToMapToProperties(xml);
		assertEquals("1", props.getProperty("A"));
	}

	@Test
	public void exceptionsAndSerialization() {
		RuntimeException re = new IllegalStateException("x");
		// A RuntimeException is returned as the same instance, while a checked one is wrapped as
		// the cause.
		assertTrue(re == Util.toRuntimeException(re));
		Exception checked = new Exception("checked");
		assertTrue(Util.toRuntimeException(checked).getCause() == checked);
		// getCauseException unwraps the reflection wrapper to the target exception.
		assertTrue(Util.getCauseException(new java.lang.reflect.InvocationTargetException(re)) == re);
		assertEquals("abc", Util.bytesToObject(Util.objectToBytes("abc")));
		assertNull(Util.bytesToObject(null));
	}

	@Test
	public void messagesFormatAndUnknownKeysComeBack() {
		assertEquals("The job parameter CC_ID is required.", MSG.get("com.job.parameter.required", "CC_ID"));
		assertEquals("The job was stopped by force.", MSG.get("com.stop.force"));
		// An unknown key comes back as the key itself, and its arguments are ignored.
		assertEquals("no.such.key", MSG.get("no.such.key", 1, 2));
	}

	@Test
	public void desEncryptionRoundTrip() {
		DESEncryption des = new DESEncryption();
		String encoded = des.encode("secret");
		assertTrue(encoded.startsWith("{DES}"));
		assertEquals("secret", des.decode(encoded));
	}

	/**
	 * Bean exposes public setters, while the test reads its package-private fields directly.
	 */
	public static class Bean {
		String name;
		int count;
		long size;
		boolean flag;

		public void setName(String name) {
			this.name = name;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public void setSize(long size) {
			this.size = size;
		}

		public void setFlag(boolean flag) {
			this.flag = flag;
		}
	}

	@Test
	public void beanMakerFillsPropertiesFromAMap() {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		// For an array value, only the first element is used, and it is trimmed.
		params.put("name", new String[] { " kim ", "lee" });
		params.put("count", "12");
		// The value exceeds the int range, so it checks conversion to the long property.
		params.put("size", "12345678901");
		params.put("flag", "true");
		Bean bean = new Bean();
		BeanMaker.makeFromHttpParameter(params, bean);
		assertEquals("kim", bean.name);
		assertEquals(12, bean.count);
		assertEquals(12345678901L, bean.size);
		assertTrue(bean.flag);
	}
}
