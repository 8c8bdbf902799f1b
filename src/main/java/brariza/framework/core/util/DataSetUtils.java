package brariza.framework.core.util;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;

import brariza.framework.core.exception.DataException;

/**
 * 조회 결과 값 변환 유틸리티
 */
public class DataSetUtils {

	private DataSetUtils() {
	}

	/**
	 * CLOB은 String, BLOB은 byte[]로 읽어서 리턴한다. 그 외의 값은 그대로 리턴한다.
	 * 
	 * @throws DataException LOB을 읽다가 SQLException이 발생한 경우 (오류코드는 SQL 오류코드)
	 */
	public static Object convertLob(Object value) {
		try {
			if (value instanceof Clob) {
				Clob clob = (Clob) value;
				return clob.getSubString(1, (int) clob.length());
			}
			if (value instanceof Blob) {
				Blob blob = (Blob) value;
				return blob.getBytes(1, (int) blob.length());
			}
		} catch (SQLException e) {
			throw new DataException(String.valueOf(e.getErrorCode()), e);
		}
		return value;
	}
}
