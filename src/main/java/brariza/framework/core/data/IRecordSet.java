package brariza.framework.core.data;

import java.util.Iterator;

/**
 * 같은 헤더(컬럼 목록)를 가진 레코드들의 집합
 */
public interface IRecordSet {

	/**
	 * 헤더의 컬럼을 null 값으로 가진 새 레코드를 만들어 레코드셋 끝에 추가하고 리턴한다.
	 */
	IRecord newRecord();

	void addRecord(IRecord record);

	void removeRecord(int index);

	IRecord getRecord(int index);

	int getRecordCount();

	Iterator<IRecord> getRecords();

	void addHeader(IRecordHeader header);
}
