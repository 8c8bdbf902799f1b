package brariza.framework.bat.agent.db;

import java.util.Map;

import brariza.framework.integration.db.ISqlManager;

/**
 * 에이전트 정보 테이블에 대한 기본 쿼리를 제공하는 DAO.
 * 쿼리 수행은 주입받은 ISqlManager 를 통해 이루어진다.
 * 
 */
public class DefaultAgentSelfDao implements IAgentSelfDao
{
	private ISqlManager sqlManager;
	
	public DefaultAgentSelfDao()
	{
	}
	
	public void init()
	{
	}
	
	public void destroy()
	{
	}

	public ISqlManager getSqlManager()
	{
		return sqlManager;
	}
	public void setSqlManager(ISqlManager sqlManager)
	{
		this.sqlManager = sqlManager;
	}

	/**
	 * {@inheritDoc} */
	public int insertAgentSelfInfo(Map agentSelf)
	{
		return sqlManager.update("bat.agent.db.insertAgentSelfInfo", agentSelf);
	}

	/**
	 * {@inheritDoc} */
	public int updateAgentSelfInfo(Map agentSelf)
	{
		return sqlManager.update("bat.agent.db.updateAgentSelfInfo", agentSelf);
	}
}
