package brariza.framework.bat.util;

import java.util.HashMap;
import java.util.Map;

import brariza.framework.bat.BatchFwkException;
import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.base.AbsRecordHandler;
import brariza.framework.core.data.IRecord;

/**
 * <B>레코드의 key, value 컬럼 값을 String 타입으로 map에 담아 리턴하는 핸들러</B>
 * <p>
 * 세부설명<br/>
 * 이 핸들러는 오로지 key는 String 타입, value도 String 타입으로만 제한해서 동작한다.<br/>
 * <br/>
 * key,value에 해당하는 컬럼명 디폴트는 KEY, VALUE이지만 지정해서 사용 가능하다.<br/>
 * 이 핸들러는 맵 크기 제한을 넘으면 예외를 발생시켜 무한대로 커지는 것을 막는다.<br/>
 * </p>
 */
public class StringTypeValueMapReturnRecordHandler extends AbsRecordHandler {

	private Map<String, String> map;
	private String keyColumn;
	private String valueColumn;
	private boolean permitDuplicatedKey;
	private int maxMapSizeLimit;
	
	/**
	 * 기본 생성자. 외부에서 사용하지 않는다.
	 */
	private StringTypeValueMapReturnRecordHandler() {
	}

	/**
	 * 레코드 리턴 개수를 넘으면 에러를 발생시킨다.
	 * 
	 * @param context
	 * @param recordLimit 레코드 리턴 개수 제한
	 */
	public StringTypeValueMapReturnRecordHandler(IBatchContext context, int recordLimit) {
		super(context);
		
		keyColumn = "KEY";
		valueColumn = "VALUE";
		permitDuplicatedKey = false;
		
		// Largest number of distinct keys allowed. Duplicate keys do not grow the map.
		maxMapSizeLimit = recordLimit;
	}

	/**
	 * 핸들러가 받은 레코드를 맵형태로 리턴한다.
	 * @return
	 */
	public Map<String, String> getMap() {
		return map;
	}

	/**
	 * 리턴하는 맵을 바꾼다.
	 * @param map
	 */
	public void setMap(Map<String, String> map) {
		this.map = map;
	}
	
	/**
	 * Key로 사용할 컬럼명을 리턴한다.
	 * 
	 * @return 컬럼명
	 */
	public String getKeyColumn() {
		return keyColumn;
	}

	/**
	 * Key로 설정될 컬럼명을 지정한다. key는 String 타입이여야 한다.
	 * 기본값 : KEY
	 * 
	 * @param keyColumn 컬럼명
	 */
	public void setKeyColumn(String keyColumn) {
		this.keyColumn = keyColumn;
	}

	/**
	 * Value로 사용할 컬럼명을 리턴한다.
	 * 
	 * @return 컬럼명
	 */
	public String getValueColumn() {
		return valueColumn;
	}

	/**
	 * Value로 설정될 컬럼명을 지정한다.
	 * 기본값 : VALUE
	 * 
	 * @param valueColumn 컬럼명
	 */
	public void setValueColumn(String valueColumn) {
		this.valueColumn = valueColumn;
	}
	
	/**
	 * 중복된 키를 허용하지 여부를 리턴한다.
	 * 
	 * @return 중복된 키를 허용하면 true 아니면 false
	 */
	public boolean isPermitDuplicatedKey() {
		return permitDuplicatedKey;
	}

	/**
	 * 중복된 키를 허용하지 여부를 설정한다.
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
		map = new HashMap<String, String>();
	}
	
	private StringBuilder keyTmp = new StringBuilder();
	
	/**
	 * 레코드의 key, value를 map에 담는다. 중복 키가 허용되지 않거나 크기 제한을 넘으면 예외를 발생시킨다.
	 */
	public void handleRecord(IRecord record) {
		String key = record.get(keyColumn);
		String value = record.get(valueColumn);
		
		// The value is stored before the duplicate check. When the check throws, the new value has
		// already replaced the old one. When duplicates are allowed, the last value wins. A key
		// whose earlier value was null is not seen as a duplicate.
		String prev = map.put(key, value);
		
		if(prev != null && permitDuplicatedKey == false) {
			throw new BatchFwkException("fwk.key.dup.for.mapret.recordhandler", key);
		}
		
		// Checked after the put. With a limit of 100, the 101st distinct key throws, and the map
		// then holds 101 entries.
		if(map.size() > maxMapSizeLimit) {
			throw new BatchFwkException("fwk.max.record.limit.exceed.for.mapret.recordhandler", maxMapSizeLimit);
		}
	}
}
