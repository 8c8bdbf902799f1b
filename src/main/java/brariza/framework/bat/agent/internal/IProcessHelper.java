package brariza.framework.bat.agent.internal;

import java.io.IOException;
import java.util.List;

import brariza.framework.bat.IBatchContext;

import org.apache.commons.logging.Log;

/**
 * OS별 쉘 스크립트 처리를 위한 인터페이스.
 * 
 * <pre>
 * </pre>
 */
public interface IProcessHelper {

	//////////////////////////////////////////////////////////////////////
	// -추상 메소드 정의(or 공개 사용 메소드)
	//////////////////////////////////////////////////////////////////////

	/**
	 * 실행될 shell 파일을 생성한다.
	 * 
	 * <pre>
	 * </pre> 
	 * 
	 * @param context
	 * @return
	 * @throws IOException
	 */
	public String createRunnerShell(IBatchContext context) throws IOException;

	/**
	 * 실행 쉘의 파일명을 반환한다.
	 * 
	 * <pre>
	 * </pre> 
	 * 
	 * @param jobexeid
	 * @return
	 */
	public String getRunnerShellFilename(String jobexeid);

	/**
	 * 실행 쉘을 실행하고 Process를 반환한다.
	 * 
	 * <pre>
	 * </pre> 
	 * 
	 * @param shellFilename
	 * @param context
	 * @return
	 * @throws IOException
	 */
	public Process execProcess(String shellFilename, IBatchContext context) throws IOException;	

	/**
	 * 주어진 프로세스ID에 해당하는 프로세스를 Kill한다.
	 * 
	 * <pre>
	 * </pre> 
	 * 
	 * @param processId
	 * @param log
	 * @return
	 */
	public boolean killProcess(String processId, Log log);	

	/**
	 * shellKeyWord에 해당하는 실행중 프로세스 리스트를 반환
	 * 
	 * <pre>
	 * </pre> 
	 * 
	 * @param shellKeyWord
	 * @param log
	 * @return
	 */
	public List<String> listProcesses(String shellKeyWord, Log log);
}
