/*
 * Unchecked exception for bad settings, with a message and, optionally, the underlying cause.
 */
package brariza.framework.core.exception;

/**
 * 설정(메타데이터 파일 등)이 잘못되었을 때 발생한다.
 */
public class WrongConfigurationException extends RuntimeException {

	private static final long serialVersionUID = 5522394120374960571L;

	public WrongConfigurationException(String message) {
		super(message);
	}

	public WrongConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}
}
