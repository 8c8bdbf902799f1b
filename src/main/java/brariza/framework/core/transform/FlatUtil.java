package brariza.framework.core.transform;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * 고정 길이(FLAT) 필드를 읽는 유틸리티.
 * <pre>
 * - 각 메소드는 필드 길이만큼의 바이트를 모두 읽는다. 스트림이 끝나서 다 읽지 못하면 EOFException을 던진다.
 * - buffer는 읽기용 임시 버퍼이다. null이거나 작으면 새 배열을 만들어 쓴다.
 * </pre>
 */
public class FlatUtil {

	private FlatUtil() {
	}

	/**
	 * 문자열 필드를 기본 인코딩으로 읽는다.
	 * 
	 * @param rtrim true이면 오른쪽 공백(padding)을 제거한다.
	 * @throws EOFException 스트림 끝
	 */
	public static String readString(DataInputStream in, byte[] buffer, int length, boolean rtrim) throws IOException {
		return readString(in, buffer, length, rtrim, null);
	}

	/**
	 * 문자열 필드를 지정한 인코딩으로 읽는다.
	 * 
	 * @param rtrim true이면 오른쪽 공백(padding)을 제거한다.
	 * @param encoding null이면 기본 인코딩
	 * @throws EOFException 스트림 끝
	 */
	public static String readString(DataInputStream in, byte[] buffer, int length, boolean rtrim, String encoding) throws IOException {
		byte[] b = fitBuffer(buffer, 0, length);
		in.readFully(b, 0, length);
		int end = length;
		if (rtrim) {
			while (end > 0 && b[end - 1] == ' ') {
				end--;
			}
		}
		return encoding == null ? new String(b, 0, end) : new String(b, 0, end, encoding);
	}

	/**
	 * 숫자 필드를 읽어서 Short/Integer/Long/Float/Double/BigDecimal 생성자에 그대로 넘길 수 있는 문자열로 리턴한다.
	 * 앞뒤 공백과 앞쪽의 '0' padding을 없앤다. 부호('-', '+')는 맨 앞에 올 수 있다.
	 * 예: "-000123" → "-123", "0012.50" → "12.50", "0000" 또는 공백뿐 → "0"
	 * 
	 * @param offset buffer 안에서 읽은 바이트를 둘 위치
	 * @throws EOFException 스트림 끝
	 */
	public static String readNumber(DataInputStream in, byte[] buffer, int offset, int length) throws IOException {
		byte[] b = fitBuffer(buffer, offset, length);
		in.readFully(b, offset, length);
		String s = new String(b, offset, length, "ISO-8859-1").trim();
		String sign = "";
		if (s.startsWith("-") || s.startsWith("+")) {
			sign = s.startsWith("-") ? "-" : "";
			s = s.substring(1).trim();
		}
		int i = 0;
		while (i < s.length() - 1 && s.charAt(i) == '0' && s.charAt(i + 1) != '.') {
			i++;
		}
		s = s.substring(i);
		return s.length() == 0 ? "0" : sign + s;
	}

	private static byte[] fitBuffer(byte[] buffer, int offset, int length) {
		return (buffer != null && buffer.length >= offset + length) ? buffer : new byte[offset + length];
	}
}
