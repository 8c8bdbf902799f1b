package brariza.framework.core;

/**
 * 코어 서비스의 컴포넌트 ID 상수
 */
public class ServiceConstants {

	/**
	 * IContextedSqlLog 컴포넌트 ID
	 */
	public static final String CONTEXT_SQL_LOG = "nc.core.IContextedSqlLog";

	private ServiceConstants() {
	}
}
