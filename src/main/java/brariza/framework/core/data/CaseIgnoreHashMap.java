/*
 * Keeps String keys in upper case (Locale.ENGLISH) on put, get, containsKey and remove, so "name"
 * and "NAME" reach the same entry; non-String keys pass through unchanged.
 */
package brariza.framework.core.data;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 문자열 키의 대소문자를 구분하지 않는 HashMap. 문자열 키는 대문자로 바꾸어 저장한다.
 */
public class CaseIgnoreHashMap extends HashMap<String, Object> {

	private static final long serialVersionUID = -8264417937400126541L;

	public CaseIgnoreHashMap() {
	}

	@Override
	public Object put(String key, Object value) {
		return super.put((String) toKey(key), value);
	}

	@Override
	public void putAll(Map<? extends String, ? extends Object> m) {
		// Sends each entry through put so that bulk inserts are folded the same way as single
		// puts.
		for (Map.Entry<? extends String, ? extends Object> e : m.entrySet()) {
			put(e.getKey(), e.getValue());
		}
	}

	@Override
	public Object get(Object key) {
		return super.get(toKey(key));
	}

	@Override
	public boolean containsKey(Object key) {
		return super.containsKey(toKey(key));
	}

	@Override
	public Object remove(Object key) {
		return super.remove(toKey(key));
	}

	private static Object toKey(Object key) {
		// A fixed locale keeps folding the same whatever the JVM default locale is.
		return key instanceof String ? ((String) key).toUpperCase(Locale.ENGLISH) : key;
	}
}
