package brariza.framework.bat.agent.log;

import java.io.File;

import org.apache.commons.logging.Log;

/**
 * 작업 실행별 로거. 작업 로그 파일에 기록하는 commons-logging Log 이다.
 */
public interface ILogger extends Log {

	/**
	 * 로그 파일이 있는 디렉토리
	 */
	File getDirectory();

	/**
	 * 로그가 기록되는 곳 (로그 파일 경로)
	 */
	String getLogDevice();
}
