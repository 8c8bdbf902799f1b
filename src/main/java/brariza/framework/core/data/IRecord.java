package brariza.framework.core.data;

import java.util.Map;

/**
 * 레코드 한 건. 컬럼명으로 값을 담는 Map이며, 컬럼 순서(index)로도 접근할 수 있다.
 */
public interface IRecord extends Map<String, Object> {

	/**
	 * 컬럼 값을 문자열로 리턴한다. 값이 null이면 null.
	 */
	String get(String column);

	/**
	 * index 번째 컬럼 값을 문자열로 리턴한다.
	 */
	String get(int index);

	void set(String column, Object value);

	void set(int index, Object value);

	/**
	 * 레코드가 속한 레코드셋 (없으면 null)
	 */
	IRecordSet getRecordSet();

	/**
	 * 레코드가 속한 레코드셋을 지정한다. null이면 연결을 끊는다.
	 */
	void addRecordSet(IRecordSet recordSet);
}
