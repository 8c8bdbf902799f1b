package brariza.framework.bat.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * 프레임워크 메시지. 메시지 키를 번들(brariza/framework/bat/util/messages.properties)에서 찾아
 * {0}..{n} 인자로 포맷한다. 번들에 없는 키는 키 자체를 리턴한다.
 */
public class MSG {

	private static final String BUNDLE_NAME = "brariza.framework.bat.util.messages";

	private MSG() {
	}

	public static String get(String key) {
		return format(BUNDLE_NAME, key, (Object[]) null);
	}

	public static String get(String key, Object... args) {
		return format(BUNDLE_NAME, key, args);
	}

	/**
	 * 번들에서 key를 찾아 포맷한다. Label도 같은 방식을 쓴다.
	 */
	static String format(String bundleName, String key, Object... args) {
		String pattern;
		try {
			pattern = ResourceBundle.getBundle(bundleName).getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
		if (args == null || args.length == 0)
			return pattern;
		return MessageFormat.format(pattern, args);
	}
}
