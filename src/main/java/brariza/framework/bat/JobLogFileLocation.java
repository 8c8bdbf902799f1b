package brariza.framework.bat;

import java.io.Serializable;

/**
 * 작업 로그 파일의 위치 (컨트롤러가 에이전트의 로그 파일을 읽을 때 쓴다).
 */
public class JobLogFileLocation implements Serializable {

	private static final long serialVersionUID = 1852741086420356431L;
}
