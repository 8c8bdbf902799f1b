package brariza.framework.integration.db;

import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import brariza.framework.core.data.IOnlineContext;
import brariza.framework.integration.ibatis.IRowHandler;

/**
 * SQL 맵 문장을 수행하는 SQL 매니저.
 * 문장 ID 는 "네임스페이스.문장" 형태이며, SQL 오류는 DataException(unchecked) 으로 던진다.
 * 세션(트랜잭션)은 호출한 스레드에 묶인다. 세션 밖의 문장은 문장마다 자동 커밋된다.
 */
public interface ISqlManager
{
	/** insert 문장을 수행하고 selectKey 의 값(없으면 null)을 리턴한다. */
	public Object insert(String statementId, Object param);

	/** insert/update/delete 문장을 수행하고 처리 건수를 리턴한다. */
	public int update(String statementId, Object param);

	/** delete 문장을 수행하고 처리 건수를 리턴한다. */
	public int delete(String statementId, Object param);

	/** 한 건을 조회한다. 없으면 null. */
	public Object queryForObject(String statementId, Object param);

	/** 여러 건을 조회한다. */
	public List queryForList(String statementId, Object param);

	/** 조회 결과를 한 건씩 rowHandler 에 넘기고 rowHandler.getResult() 를 리턴한다. */
	public List queryForListWithRowHandler(String statementId, Object param, IRowHandler rowHandler);

	/**
	 * 프로시저 문장을 수행한다. OUT 파라미터 값은 param 에 채워지며, param 을 리턴한다.
	 * @param onlineContext 온라인 컨텍스트 (배치에서는 null)
	 */
	public Object executeProcedure(String statementId, Map param, IOnlineContext onlineContext);

	/** 현재 스레드의 세션(트랜잭션)을 시작한다. */
	public void startSession();

	/** 격리 수준(java.sql.Connection.TRANSACTION_*)을 지정하여 세션을 시작한다. */
	public void startSession(int isolationLevel);

	/** 세션을 커밋한다. 세션은 계속 열려 있다. */
	public void commit();

	/** 세션을 끝낸다. 커밋하지 않은 변경은 롤백한다. */
	public void endSession();

	/** beginBatch 이후 쌓인 문장들을 실행하고 처리 건수를 리턴한다. */
	public int endBatch();

	/** 문장을 수행하는 데이터소스 */
	public DataSource getDataSource();
}
