package brariza.framework.core.exception;

import brariza.framework.bat.util.MSG;

/**
 * 데이터 접근 중 발생한 오류. errorCode는 SQL 오류코드 또는 메시지 키이다.
 */
public class DataException extends RuntimeException {

	private static final long serialVersionUID = -3412581140283717209L;

	private String errorCode;

	public DataException(String errorCode, Throwable cause) {
		super(MSG.get(errorCode) + (cause == null ? "" : " : " + cause.getMessage()), cause);
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
