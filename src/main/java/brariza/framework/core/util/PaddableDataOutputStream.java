package brariza.framework.core.util;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 문자열을 지정한 인코딩의 바이트로 쓰고, 고정 길이 필드로 쓸 때는 padding 바이트를 채우는 DataOutputStream.
 * <pre>
 * - 인코딩을 지정하지 않으면 기본 인코딩을 쓴다.
 * - 고정 길이 쓰기는 정확히 length 바이트를 쓴다. 값이 더 길면 앞쪽 length 바이트만 쓴다.
 * </pre>
 */
public class PaddableDataOutputStream extends DataOutputStream {

	private String encoding;

	public PaddableDataOutputStream(OutputStream out) {
		super(out);
	}

	public PaddableDataOutputStream(OutputStream out, String encoding) {
		super(out);
		this.encoding = encoding;
	}

	private byte[] toBytes(String s) throws IOException {
		return encoding == null ? s.getBytes() : s.getBytes(encoding);
	}

	/**
	 * 문자열을 padding 없이 쓴다.
	 */
	public void writeString(String s) throws IOException {
		write(toBytes(s));
	}

	/**
	 * 문자열을 length 바이트로 쓰고 모자라는 만큼 왼쪽에 padByte를 채운다.
	 */
	public void writeStringWithLPadding(String s, int length, byte padByte) throws IOException {
		writeBytesWithLPadding(toBytes(s), length, padByte);
	}

	/**
	 * 문자열을 length 바이트로 쓰고 모자라는 만큼 오른쪽에 padByte를 채운다.
	 */
	public void writeStringWithRPadding(String s, int length, byte padByte) throws IOException {
		writeBytesWithRPadding(toBytes(s), length, padByte);
	}

	/**
	 * 바이트를 length 바이트로 쓰고 모자라는 만큼 왼쪽에 padByte를 채운다.
	 */
	public void writeBytesWithLPadding(byte[] b, int length, byte padByte) throws IOException {
		writePadding(length - b.length, padByte);
		write(b, 0, Math.min(b.length, length));
	}

	/**
	 * 바이트를 length 바이트로 쓰고 모자라는 만큼 오른쪽에 padByte를 채운다.
	 */
	public void writeBytesWithRPadding(byte[] b, int length, byte padByte) throws IOException {
		write(b, 0, Math.min(b.length, length));
		writePadding(length - b.length, padByte);
	}

	private void writePadding(int count, byte padByte) throws IOException {
		for (int i = 0; i < count; i++) {
			write(padByte);
		}
	}
}
