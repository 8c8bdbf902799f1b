package brariza.framework.bat.agent.idgen;

import java.util.HashMap;
import java.util.Map;

import brariza.framework.core.exception.DataException;
import brariza.framework.integration.db.ISqlManager;

/**
 * 시퀀스 테이블 기반 번호 생성기.
 * (아이디 유형, 키) 마다 마지막 번호를 테이블에 두고 하나씩 올려서 돌려준다. 키의 첫 번호는 1 이다.
 * 같은 키의 첫 번호를 여러 곳에서 동시에 만들면 insert 가 중복 오류로 실패할 수 있으므로 retryCount 만큼 다시 시도한다.
 * 
 */
public class TableBaseIdGenerator
{
	private String idType;
	private ISqlManager sqlManager;
	private int retryCount = 3;
	
	/**
	 * @param idType 아이디 유형 (예: JI 작업 인스턴스, JE 작업 실행)
	 * @param sqlManager 시퀀스 테이블에 접근할 SQL 매니저
	 */
	public TableBaseIdGenerator(String idType, ISqlManager sqlManager)
	{
		this.idType = idType;
		this.sqlManager = sqlManager;
	}
	
	public void setRetryCount(int retryCount)
	{
		this.retryCount = retryCount;
	}
	
	/** 키의 다음 번호를 한 세션 안에서 올리고 커밋한 후 돌려준다.
	 * @param key 번호를 매길 키
	 * @return int 다음 번호
	 */
	public int getNextSeq(String key)
	{
		Map param = new HashMap();
		param.put("idType", idType);
		param.put("idKey", key);
		
		for (int tryCount = 0; ; tryCount++)
		{
			try
			{
				sqlManager.startSession();
				if (sqlManager.update("bat.agent.idgen.updateNextSeq", param) == 0)
					sqlManager.update("bat.agent.idgen.insertFirstSeq", param);
				Integer seq = (Integer) sqlManager.queryForObject("bat.agent.idgen.selectLastSeq", param);
				sqlManager.commit();
				return seq.intValue();
			}
			catch (DataException e)
			{
				if (tryCount >= retryCount)
					throw e;
			}
			finally
			{
				sqlManager.endSession();
			}
		}
	}
}
