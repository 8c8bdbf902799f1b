/*
 * Wraps a byte array with an offset and length so a slice can be passed around without copying.
 * The constructors set the fields, and the getters return them unchanged.
 */
package brariza.framework.bat.util;

import java.io.Serializable;

/**
 * byte 배열의 일부(offset, length)를 복사 없이 가리킨다.
 */
public class ByteArray implements Serializable {

	private static final long serialVersionUID = 2466180164376154562L;

	private byte[] byteArray;
	private int offset;
	private int length;

	public ByteArray(byte[] byteArray) {
		// The one-argument form covers the whole array. A null array therefore fails here with
		// NullPointerException when its length is read.
		this(byteArray, 0, byteArray.length);
	}

	public ByteArray(byte[] byteArray, int offset, int length) {
		this.byteArray = byteArray;
		this.offset = offset;
		this.length = length;
	}

	public byte[] getByteArray() {
		return byteArray;
	}

	public int getOffset() {
		return offset;
	}

	public int getLength() {
		return length;
	}

	/**
	 * 가리키는 범위를 기본 인코딩의 문자열로 리턴한다.
	 */
	@Override
	public String toString() {
		return new String(byteArray, offset, length);
	}
}
