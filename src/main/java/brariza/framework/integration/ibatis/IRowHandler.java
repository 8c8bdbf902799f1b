package brariza.framework.integration.ibatis;

import java.util.List;

import com.ibatis.sqlmap.client.event.RowHandler;

/**
 * 조회 결과를 한 건씩 처리하는 RowHandler. 처리 후의 결과를 돌려준다.
 */
public interface IRowHandler extends RowHandler
{
	/** 처리 결과 */
	public List getResult();
}
