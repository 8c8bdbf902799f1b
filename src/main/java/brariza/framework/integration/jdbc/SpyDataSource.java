/*
 * Wraps a DataSource under a name. Connection, log-writer and login-timeout calls go straight to
 * the wrapped instance. getParentLogger, unwrap and isWrapperFor are answered here, so the wrapped
 * source need not implement them. The name is used only by toString.
 */
package brariza.framework.integration.jdbc;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * 데이터소스에 이름을 붙여 감싸는 데이터소스. 모든 호출은 감싼 데이터소스로 넘긴다.
 * 감싼 데이터소스가 JDBC 4.1 이전 구현(iBatis SimpleDataSource 등)이어도 되도록
 * getParentLogger/unwrap/isWrapperFor 는 여기서 처리한다.
 */
public class SpyDataSource implements DataSource
{
	private DataSource innerDataSource;
	private String     dataSourceName;

	public SpyDataSource(DataSource innerDataSource, String dataSourceName)
	{
		this.innerDataSource = innerDataSource;
		this.dataSourceName = dataSourceName;
	}

	public Connection getConnection() throws SQLException
	{
		return innerDataSource.getConnection();
	}

	public Connection getConnection(String username, String password) throws SQLException
	{
		return innerDataSource.getConnection(username, password);
	}

	public PrintWriter getLogWriter() throws SQLException
	{
		return innerDataSource.getLogWriter();
	}

	public void setLogWriter(PrintWriter out) throws SQLException
	{
		innerDataSource.setLogWriter(out);
	}

	public void setLoginTimeout(int seconds) throws SQLException
	{
		innerDataSource.setLoginTimeout(seconds);
	}

	public int getLoginTimeout() throws SQLException
	{
		return innerDataSource.getLoginTimeout();
	}

	/**
	 * Always throws, whatever logger support the wrapped source has.
	 */
	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException();
	}

	/**
	 * Checks this wrapper first, then the wrapped instance. It never calls the wrapped source's
	 * own unwrap, so it looks only one level deep. Any other interface ends in SQLException.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		if (iface.isInstance(this))
			return iface.cast(this);
		if (iface.isInstance(innerDataSource))
			return iface.cast(innerDataSource);
		throw new SQLException("Not a wrapper for " + iface.getName());
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		return iface.isInstance(this) || iface.isInstance(innerDataSource);
	}

	/**
	 * For a source named "batch" this gives "batch:" followed by the wrapped source's own
	 * toString.
	 */
	public String toString()
	{
		return dataSourceName + ":" + innerDataSource;
	}
}
