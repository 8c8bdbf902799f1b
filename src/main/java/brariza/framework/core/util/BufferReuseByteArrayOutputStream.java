package brariza.framework.core.util;

import java.io.ByteArrayOutputStream;

/**
 * 주어진 byte 배열을 버퍼로 그대로 쓰는 ByteArrayOutputStream.
 * 배열이 모자라면 더 큰 배열로 바뀌므로, 쓰기가 끝난 뒤 getByteArray()로 현재 배열을 받아 다시 쓴다.
 * 유효한 길이는 size() 이다.
 */
public class BufferReuseByteArrayOutputStream extends ByteArrayOutputStream {

	public BufferReuseByteArrayOutputStream(byte[] buffer) {
		super(0);
		this.buf = buffer;
	}

	/**
	 * 복사 없이 현재 버퍼 배열을 리턴한다. (배열 길이는 size()보다 길 수 있다.)
	 */
	public byte[] getByteArray() {
		return buf;
	}
}
