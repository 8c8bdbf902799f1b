/*
 * Stores a field layout in three parallel lists that addField always grows together, so one index
 * addresses a field's name, length and type.
 */
package brariza.framework.core.component.internal;

import java.util.ArrayList;
import java.util.List;

import brariza.framework.core.component.IIoMetaData;

/**
 * IIoMetaData 구현체. 필드는 추가한 순서를 따른다.
 */
public class IoMetaData implements IIoMetaData {

	private List<String> names = new ArrayList<String>();
	private List<Integer> lengths = new ArrayList<Integer>();
	private List<Integer> types = new ArrayList<Integer>();

	public void addField(String name, int length, int type) {
		names.add(name);
		lengths.add(length);
		types.add(type);
	}

	public int getFieldCount() {
		return names.size();
	}

	public String getFieldName(int index) {
		return names.get(index);
	}

	public int getFieldLength(int index) {
		// Unboxes the stored Integer. An index outside 0 to count-1 throws
		// IndexOutOfBoundsException.
		return lengths.get(index);
	}

	public int getFieldType(int index) {
		return types.get(index);
	}
}
