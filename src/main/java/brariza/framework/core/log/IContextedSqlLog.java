package brariza.framework.core.log;

import java.util.Map;

/**
 * 현재 스레드의 SQL 로그에 문맥 정보(문장명 "_statement", 로거 "_logger" 등)를 붙이는 SQL 로거.
 * ServiceConstants.CONTEXT_SQL_LOG 컴포넌트로 등록된 경우에만 쓰인다.
 */
public interface IContextedSqlLog {

	/**
	 * 이후의 SQL 로그에 쓸 문맥 정보를 지정한다. null이면 지정된 정보를 지운다.
	 */
	void setContext(Map<String, Object> extraInfo);
}
