package brariza.framework.bat.agent.idgen;

import java.util.Map;

/**
 * 작업 아이디  생성기.
 * 설정을 통해서 작업들의 다양한 환경에 맞게 작업 아이디를 생성하게 할 수 있다.
 * 
 */
public interface IJobInsExeIdMaker
{
	/** 새로운 작업 인스턴스 아이디의 시퀀스 넘버를 생성한다.
	 *
	 * @param param map type
	 * @return int 새로운 작업 인스턴스 시퀀스 넘버
	 */
	public int getNewJobInsSeq(Map<String, String> param);
	
	/** 새로운 작업 실행 아이디의 시퀀스 넘버를 생성한다.
	 *
	 * @param param map type
	 * @return int 새로운 작업 실행 시퀀스 넘버
	 */
	public int getNewJobExeSeq(Map<String, String> param);
	
	/** 잡 정보를 이용하여 JobInstance ID 를 만든다.
	 * @param jobInfo Map 형태로 인스턴스 생성을 하기 위한 잡 정보들을 저장한다.
	 * @return String JobInstance ID
	 */
	public String makeJobInstanceId(Map<String, String> jobInfo);
	
	/** 잡 정보를 이용하여 JobExecution ID 를 만든다.
	 * @param jobInfo Map 형태로 JobExecution 생성을 하기 위한 잡 정보들을 저장한다.
	 * @return String JobExecution ID
	 */
	public String makeJobExecutionId(Map<String, String> jobInfo);
}
