/*
 * A column map kept in insertion order. Both get methods return values as strings through
 * StringUtils.transferToString. Index access finds the column name by its position in that order.
 */
package brariza.framework.core.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import brariza.framework.core.util.StringUtils;

/**
 * IRecord 구현체. 컬럼은 넣은 순서를 유지하며, index 접근은 그 순서를 따른다.
 */
public class Record extends LinkedHashMap<String, Object> implements IRecord {

	private static final long serialVersionUID = -1879925208930862112L;

	/**
	 * Not serialized, so the owning set is null after deserialization.
	 */
	private transient IRecordSet recordSet;

	public Record() {
	}

	public String get(String column) {
		return StringUtils.transferToString(super.get(column));
	}

	public String get(int index) {
		return StringUtils.transferToString(super.get(columnAt(index)));
	}

	public void set(String column, Object value) {
		put(column, value);
	}

	public void set(int index, Object value) {
		put(columnAt(index), value);
	}

	public IRecordSet getRecordSet() {
		return recordSet;
	}

	public void addRecordSet(IRecordSet recordSet) {
		this.recordSet = recordSet;
	}

	private String columnAt(int index) {
		// Copies the key set on every call; an index past the last column throws
		// IndexOutOfBoundsException.
		return new ArrayList<String>(keySet()).get(index);
	}
}
