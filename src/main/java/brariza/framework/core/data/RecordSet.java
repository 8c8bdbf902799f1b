/*
 * Keeps a header list and an ordered record list. newRecord builds a Record with every header name
 * mapped to null, links it back to this set and appends it. addRecord appends the record as given,
 * without checking its columns or setting the back link.
 */
package brariza.framework.core.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * IRecordSet 구현체
 */
public class RecordSet implements IRecordSet, Serializable {

	private static final long serialVersionUID = 2293846187016385590L;

	private List<IRecordHeader> headers;
	private List<IRecord> records = new ArrayList<IRecord>();

	public RecordSet(String id) {
		this(id, new ArrayList<IRecordHeader>());
	}

	/**
	 * 헤더 목록을 공유한다 (복사하지 않음).
	 */
	public RecordSet(String id, List<IRecordHeader> headers) {
		this.headers = headers;
	}

	public RecordSet(String id, String[] columns) {
		this(id);
		for (String column : columns) {
			headers.add(new RecordHeader(column));
		}
	}

	public IRecord newRecord() {
		Record record = new Record();
		for (IRecordHeader header : headers) {
			record.put(header.getName(), null);
		}
		record.addRecordSet(this);
		records.add(record);
		return record;
	}

	public void addRecord(IRecord record) {
		records.add(record);
	}

	public void removeRecord(int index) {
		records.remove(index);
	}

	public IRecord getRecord(int index) {
		return records.get(index);
	}

	public int getRecordCount() {
		return records.size();
	}

	public Iterator<IRecord> getRecords() {
		return records.iterator();
	}

	public void addHeader(IRecordHeader header) {
		// Records made earlier keep their old columns; only later newRecord calls get this one.
		headers.add(header);
	}
}
