/*
 * Describes one column by name, with an optional description and a java.sql.Types code; toString
 * gives the name.
 */
package brariza.framework.core.data;

import java.io.Serializable;
import java.sql.Types;

/**
 * 레코드셋의 컬럼 정보 (이름, 설명, java.sql.Types 타입)
 */
public class RecordHeader implements IRecordHeader, Serializable {

	private static final long serialVersionUID = 4870043957402315276L;

	private String name;
	private String description;
	private int type;

	public RecordHeader(String name) {
		// Leaves the description null and types the column as VARCHAR.
		this(name, null, Types.VARCHAR);
	}

	public RecordHeader(String name, String description, int type) {
		this.name = name;
		this.description = description;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
