package brariza.framework.integration.db;

import javax.sql.DataSource;

/**
 * 데이터소스 팩토리. 설정에 따라 데이터소스를 이름으로 찾아 준다.
 */
public abstract class DsFactory
{
	/** 기본 데이터소스 */
	public abstract DataSource getDataSource();

	/** 이름으로 데이터소스를 찾는다. */
	public abstract DataSource getDataSource(String dataSourceName);
}
