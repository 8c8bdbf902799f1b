package brariza.framework.integration.db.internal;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.engine.impl.SqlMapClientImpl;
import com.ibatis.sqlmap.engine.mapping.statement.MappedStatement;
import com.ibatis.sqlmap.engine.scope.SessionScope;
import com.ibatis.sqlmap.engine.scope.StatementScope;

import brariza.framework.core.data.IOnlineContext;
import brariza.framework.core.exception.DataException;
import brariza.framework.integration.db.ISqlManager;
import brariza.framework.integration.ibatis.IRowHandler;

/**
 * iBatis SqlMapClient 로 문장을 수행하는 SQL 매니저의 기반 클래스.
 * 하위 클래스는 configFile 로 SqlMapClient 를 만들어 setSqlMap 으로 설정한다.
 * SQLException 은 checkSQLException 을 거쳐 벤더 오류코드를 코드로 하는 DataException 으로 던진다.
 */
public abstract class AbsSqlManager implements ISqlManager
{
	/** SqlMapClient 설정 파일 (클래스패스 리소스) */
	protected String configFile;

	private SqlMapClient sqlMap;

	public void setConfigFile(String configFile)
	{
		this.configFile = configFile;
	}
	public SqlMapClient getSqlMap()
	{
		return sqlMap;
	}
	public void setSqlMap(SqlMapClient sqlMap)
	{
		this.sqlMap = sqlMap;
	}
	/** 행 처리기(BatchRowHandler)가 이 설정을 따로 받으므로 매니저는 쓰지 않는다. */
	public void setReplaceNullResultToEmptyString(boolean replaceNullResultToEmptyString)
	{
	}

	// ////////////////////////////////////////////////////////////////////
	// -문장 수행
	// ////////////////////////////////////////////////////////////////////

	public Object insert(String statementId, Object param)
	{
		try
		{
			return sqlMap.insert(statementId, param);
		}
		catch (SQLException e)
		{
			throw toDataException(e);
		}
	}

	public int update(String statementId, Object param)
	{
		try
		{
			return sqlMap.update(statementId, param);
		}
		catch (SQLException e)
		{
			throw toDataException(e);
		}
	}

	public int delete(String statementId, Object param)
	{
		try
		{
			return sqlMap.delete(statementId, param);
		}
		catch (SQLException e)
		{
			throw toDataException(e);
		}
	}

	public Object queryForObject(String statementId, Object param)
	{
		try
		{
			return sqlMap.queryForObject(statementId, param);
		}
		catch (SQLException e)
		{
			throw toDataException(e);
		}
	}

	public List queryForList(String statementId, Object param)
	{
		try
		{
			return sqlMap.queryForList(statementId, param);
		}
		catch (SQLException e)
		{
			throw toDataException(e);
		}
	}

	public List queryForListWithRowHandler(String statementId, Object param, IRowHandler rowHandler)
	{
		try
		{
			sqlMap.queryWithRowHandler(statementId, param, rowHandler);
			return rowHandler.getResult();
		}
		catch (SQLException e)
		{
			throw toDataException(e);
		}
	}

	/**
	 * procedure 문장을 update 로 수행한다. iBatis 가 OUT/INOUT 파라미터 값을 param 에 채운다.
	 */
	public Object executeProcedure(String statementId, Map param, IOnlineContext onlineContext)
	{
		try
		{
			sqlMap.update(statementId, param);
			return param;
		}
		catch (SQLException e)
		{
			throw toDataException(e);
		}
	}

	/**
	 * 문장 ID 의 SQL 을 param 으로 만든 문자열 (? 가 있는 prepared SQL)
	 */
	public String getPreparedString(String statementId, Object param)
	{
		MappedStatement ms = ((SqlMapClientImpl) sqlMap).getMappedStatement(statementId);
		StatementScope statementScope = new StatementScope(new SessionScope());
		ms.initRequest(statementScope);
		return ms.getSql().getSql(statementScope, param);
	}

	// ////////////////////////////////////////////////////////////////////
	// -세션, 배치
	// ////////////////////////////////////////////////////////////////////

	public void startSession()
	{
		try
		{
			sqlMap.startTransaction();
		}
		catch (SQLException e)
		{
			throw toDataException(e);
		}
	}

	public void startSession(int isolationLevel)
	{
		try
		{
			sqlMap.startTransaction(isolationLevel);
		}
		catch (SQLException e)
		{
			throw toDataException(e);
		}
	}

	public void commit()
	{
		try
		{
			sqlMap.commitTransaction();
		}
		catch (SQLException e)
		{
			throw toDataException(e);
		}
	}

	public void endSession()
	{
		try
		{
			sqlMap.endTransaction();
		}
		catch (SQLException e)
		{
			throw toDataException(e);
		}
	}

	/**
	 * 세션의 커넥션. 세션 시작 후 처음 부르면 커넥션을 얻어 세션에 묶는다. 세션 밖에서는 null.
	 */
	public Connection getCurrentLocalConnection()
	{
		try
		{
			return sqlMap.getCurrentConnection();
		}
		catch (SQLException e)
		{
			throw toDataException(e);
		}
	}

	/** 이후의 변경 문장들을 endBatch 까지 모아 둔다. 세션 안에서 불러야 한다. */
	public void beginBatch()
	{
		try
		{
			sqlMap.startBatch();
		}
		catch (SQLException e)
		{
			throw toDataException(e);
		}
	}

	public int endBatch()
	{
		try
		{
			return sqlMap.executeBatch();
		}
		catch (SQLException e)
		{
			throw toDataException(e);
		}
	}

	public DataSource getDataSource()
	{
		return sqlMap.getDataSource();
	}

	// ////////////////////////////////////////////////////////////////////
	// -오류
	// ////////////////////////////////////////////////////////////////////

	/**
	 * DataException 으로 바꾸기 전에 SQLException 을 살펴볼 수 있는 확장 지점. 기본은 아무 것도 하지 않는다.
	 */
	protected void checkSQLException(SQLException e)
	{
	}

	private DataException toDataException(SQLException e)
	{
		checkSQLException(e);
		return new DataException(String.valueOf(e.getErrorCode()), e);
	}
}
