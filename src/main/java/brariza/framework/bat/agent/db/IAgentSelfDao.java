package brariza.framework.bat.agent.db;

import java.util.Map;

/** 에이전트 정보 설정 DAO 인터페이스.
 * 
 */
public interface IAgentSelfDao
{
	/** 에이전트 정보를 DB에 기록한다.
	 * @param agentSelf Map 형태로 설정할 값을 하나의 MAP 객체에 담아서 전달한다.                                            <BR>
	 * @return int 기록된 에이전트 정보 row 수 결과.
	 */
	public int insertAgentSelfInfo(Map agentSelf);
	
	/** 에이전트 정보를 DB 에 갱신한다.<BR>
	 * @param agentSelf Map 형태로 설정할 값을 하나의 MAP 객체에 담아서 전달한다.                                            <BR>
	 * @return int 갱신된 에이전트 정보 row 수 결과.
	 */
	public int updateAgentSelfInfo(Map agentSelf);
}
