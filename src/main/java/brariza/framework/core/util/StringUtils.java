package brariza.framework.core.util;

import java.math.BigDecimal;

/**
 * 문자열 유틸리티
 */
public class StringUtils {

	private StringUtils() {
	}

	/**
	 * 값을 문자열로 바꾼다. null은 null, BigDecimal은 지수 표기 없이 바꾼다.
	 */
	public static String transferToString(Object value) {
		if (value == null)
			return null;
		if (value instanceof BigDecimal)
			return ((BigDecimal) value).toPlainString();
		return value.toString();
	}

	/**
	 * 기본 인코딩의 바이트 길이가 length가 되도록 왼쪽에 padChar를 채운다. 이미 length 이상이면 그대로 리턴한다.
	 * 예: lpadByte("5", ' ', 3) = "  5"
	 */
	public static String lpadByte(String s, char padChar, int length) {
		String str = s == null ? "" : s;
		int padLength = length - str.getBytes().length;
		if (padLength <= 0)
			return str;
		StringBuilder sb = new StringBuilder(str.length() + padLength);
		for (int i = 0; i < padLength; i++) {
			sb.append(padChar);
		}
		return sb.append(str).toString();
	}
}
