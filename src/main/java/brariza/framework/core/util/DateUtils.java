package brariza.framework.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 날짜 유틸리티
 */
public class DateUtils {

	private DateUtils() {
	}

	/**
	 * 날짜를 SimpleDateFormat 패턴(예: yyyy/MM/dd HH:mm:ss)의 문자열로 바꾼다.
	 */
	public static String dateToString(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
