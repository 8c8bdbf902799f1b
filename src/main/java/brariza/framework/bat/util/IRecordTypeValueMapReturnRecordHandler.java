package brariza.framework.bat.util;

import java.util.HashMap;
import java.util.Map;

import brariza.framework.bat.BatchFwkException;
import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.base.AbsRecordHandler;
import brariza.framework.core.data.IRecord;

/**
 * <B>레코드를 통째로 value로, 지정한 컬럼들의 값을 이은 문자열을 key로 map에 담아 리턴하는 핸들러</B>
 * <p>
 * 세부설명<br/>
 * key는 keyList 컬럼들의 값을 keyDelimiterChar로 이은 문자열이다. (예: DEPT_NO, EMP_NO 와 "_" → "001_12345")<br/>
 * keyList 디폴트는 KEY 컬럼 하나, keyDelimiterChar 디폴트는 "_" 이다.<br/>
 * 이 핸들러는 맵 크기 제한을 넘으면 예외를 발생시켜 무한대로 커지는 것을 막는다.<br/>
 * </p>
 */
public class IRecordTypeValueMapReturnRecordHandler extends AbsRecordHandler {

	private Map<String, IRecord> map;
	private String[] keyList;
	private String keyDelimiterChar;
	private boolean permitDuplicatedKey;
	private int maxMapSizeLimit;

	/**
	 * 레코드 리턴 개수를 넘으면 에러를 발생시킨다.
	 * 
	 * @param context
	 * @param recordLimit 레코드 리턴 개수 제한
	 */
	public IRecordTypeValueMapReturnRecordHandler(IBatchContext context, int recordLimit) {
		super(context);

		keyList = new String[] { "KEY" };
		keyDelimiterChar = "_";
		permitDuplicatedKey = false;

		// Largest number of distinct keys allowed. Duplicate keys do not grow the map.
		maxMapSizeLimit = recordLimit;
	}

	/**
	 * 핸들러가 받은 레코드를 맵형태로 리턴한다.
	 * @return
	 */
	public Map<String, IRecord> getMap() {
		return map;
	}

	/**
	 * Key를 만드는 컬럼명 목록을 지정한다. 값은 이 순서대로 이어진다.
	 * 기본값 : { KEY }
	 */
	public void setKeyList(String[] keyList) {
		this.keyList = keyList;
	}

	/**
	 * Key 컬럼 값들 사이에 넣는 구분자를 지정한다.
	 * 기본값 : _
	 */
	public void setKeyDelimiterChar(String keyDelimiterChar) {
		this.keyDelimiterChar = keyDelimiterChar;
	}

	/**
	 * 중복된 키를 허용하지 여부를 설정한다. 허용하면 나중 레코드가 남는다.
	 * 
	 * @param permitDuplicatedKey 중복된 키를 허용하려면 true 아니면 false
	 */
	public void setPermitDuplicatedKey(boolean permitDuplicatedKey) {
		this.permitDuplicatedKey = permitDuplicatedKey;
	}

	/**
	 * 레코드 수신전에 결과를 담을 map을 새로 만든다.
	 */
	public void preStartFetch() {
		map = new HashMap<String, IRecord>();
	}

	private StringBuilder keyTmp = new StringBuilder();

	/**
	 * 레코드를 key와 함께 map에 담는다. 중복 키가 허용되지 않거나 크기 제한을 넘으면 예외를 발생시킨다.
	 */
	public void handleRecord(IRecord record) {
		keyTmp.setLength(0);
		for (int i = 0; i < keyList.length; i++) {
			if (i > 0) {
				keyTmp.append(keyDelimiterChar);
			}
			keyTmp.append(record.get(keyList[i]));
		}
		String key = keyTmp.toString();

		IRecord prev = map.put(key, record);

		if (prev != null && permitDuplicatedKey == false) {
			throw new BatchFwkException("fwk.key.dup.for.mapret.recordhandler", key);
		}

		if (map.size() > maxMapSizeLimit) {
			throw new BatchFwkException("fwk.max.record.limit.exceed.for.mapret.recordhandler", maxMapSizeLimit);
		}
	}
}
