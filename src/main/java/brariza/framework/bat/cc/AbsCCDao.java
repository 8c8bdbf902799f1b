package brariza.framework.bat.cc;

import java.sql.Connection;
import java.sql.SQLException;

import brariza.framework.bat.IBatchContext;

/**
 * CC를 사용하기 위한 DAO 인터페이스를 정의한다.
 * 대기, 진행중이던 CC 처리상태를 조회하기 위한 read 메소드와 처리결과에 따라 상태를 업데이트
 * 하기 위한 update 메소드들로 구성된다.
 * 모든 메소드는 의미에 따라 수행결과를 원자성을 지켜서 처리할 수 있도록, 별도의 커밋을 수행하지 않는다.
 */
public abstract class AbsCCDao {
	protected IBatchContext context;
	protected Connection connection;

   public IBatchContext getContext() {
	  return context;
   }

   public void setContext( IBatchContext context ) {
	  this.context = context;
   }

   public Connection getConnection() {
	  return connection;
   }

   public void setConnection( Connection connection ) {
	  this.connection = connection;
   }

// 	기본 CRUD
	public abstract long readInputDataCnt() throws SQLException;
	public abstract void readInputData( ICCInputDataDelegator delegator ) throws SQLException;
	public abstract void readInputDataStatusIfFinished( ICCInputDataDelegator delegator ) throws SQLException;
	public abstract CCCallResult readInputDataStatusBySeqNo( String ccid, int seqNo, String procDate, String excKey ) throws SQLException;

	public abstract int updateInputDataForStart( CCInputData inputData, long callStartDtm ) throws SQLException;
	
	public abstract int updateOutputData( CCInputData inputData, CCOutputData outputData ) throws SQLException;
}
