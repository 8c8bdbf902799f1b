package brariza.framework.integration.ibatis;

import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Connection;

import org.apache.commons.io.IOUtils;

import com.ibatis.common.resources.Resources;
import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapClientBuilder;
import com.ibatis.sqlmap.engine.impl.SqlMapClientImpl;
import com.ibatis.sqlmap.engine.impl.SqlMapSessionImpl;
import com.ibatis.sqlmap.engine.scope.SessionScope;

/**
 * iBatis SqlMapClient 보조 유틸리티.
 */
public class SqlMapClientHelper
{
	private static final String CONFIG_END_TAG = "</sqlMapConfig>";

	private SqlMapClientHelper()
	{
	}

	/**
	 * 클래스패스의 SqlMapConfig 설정(UTF-8)으로 SqlMapClient 를 만든다.
	 * sqlMapUrls 의 각 URL(file:, jar: ...)은 설정 끝에 &lt;sqlMap url="..."/&gt; 로 더해진다.
	 * @param configResource 설정 파일 리소스 이름 (예: config/sql/batch-job-sql-config.xml)
	 * @param sqlMapUrls 더할 SQL 맵 URL 들 (null 가능)
	 */
	public static SqlMapClient buildSqlMapClient(String configResource, String[] sqlMapUrls) throws Exception
	{
		InputStream in = Resources.getResourceAsStream(configResource);
		String config;
		try
		{
			config = IOUtils.toString(in, "UTF-8");
		}
		finally
		{
			in.close();
		}

		if (sqlMapUrls != null && sqlMapUrls.length > 0)
		{
			StringBuilder maps = new StringBuilder();
			for (String url : sqlMapUrls)
				maps.append("  <sqlMap url=\"").append(escapeXml(url)).append("\"/>\n");

			int end = config.lastIndexOf(CONFIG_END_TAG);
			if (end < 0)
				throw new IllegalArgumentException(CONFIG_END_TAG + " not found in " + configResource);
			config = config.substring(0, end) + maps + config.substring(end);
		}

		return SqlMapClientBuilder.buildSqlMapClient(new StringReader(config));
	}

	/**
	 * 현재 스레드 세션의 변경을 롤백한다. 세션(트랜잭션)은 끝내지 않는다. 세션이 없으면 아무 것도 하지 않는다.
	 */
	public static void rollback(SqlMapClient sqlMap) throws Exception
	{
		Connection conn = sqlMap.getCurrentConnection();
		if (conn != null && !conn.getAutoCommit())
			conn.rollback();
	}

	/**
	 * 현재 스레드 세션에 쌓여 있는 배치 문장을 실행하지 않고 버리고 배치 모드를 끝낸다.
	 */
	public static void cleanup(SqlMapClient sqlMap)
	{
		if (!(sqlMap instanceof SqlMapClientImpl))
			return;

		SqlMapClientImpl impl = (SqlMapClientImpl) sqlMap;
		try
		{
			// 세션 스코프는 iBatis 가 공개하지 않으므로 reflection 으로 얻는다.
			Method getLocalSession = SqlMapClientImpl.class.getDeclaredMethod("getLocalSqlMapSession");
			getLocalSession.setAccessible(true);
			SqlMapSessionImpl session = (SqlMapSessionImpl) getLocalSession.invoke(impl);

			Field scopeField = SqlMapSessionImpl.class.getDeclaredField("sessionScope");
			scopeField.setAccessible(true);
			SessionScope scope = (SessionScope) scopeField.get(session);

			impl.getSqlExecutor().cleanup(scope);
			scope.setInBatch(false);
		}
		catch (Exception e)
		{
			throw new IllegalStateException("Cannot clean up the batch of the SqlMapClient session", e);
		}
	}

	private static String escapeXml(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}
