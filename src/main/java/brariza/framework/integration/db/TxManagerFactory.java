package brariza.framework.integration.db;

import javax.sql.DataSource;

import com.ibatis.sqlmap.engine.transaction.TransactionManager;

/**
 * 데이터소스에 대한 iBatis TransactionManager 를 만드는 팩토리.
 * 만들어진 TransactionManager 는 SqlMapClient 에 주입된다.
 */
public abstract class TxManagerFactory
{
	/** true 이면 변경이 없어도 commit 시 실제 커밋을 한다. (iBatis forceCommit) */
	protected boolean commitRequired;

	/** 데이터소스에 대한 TransactionManager 를 만든다. */
	public abstract TransactionManager getTxManager(DataSource dataSource);
}
