package brariza.framework.core.data;

import java.util.LinkedHashMap;

/**
 * IDataSet 구현체. 필드는 넣은 순서를 유지한다.
 */
public class DataSet extends LinkedHashMap<String, Object> implements IDataSet {

	private static final long serialVersionUID = 6401375186233937611L;

	public DataSet() {
	}
}
