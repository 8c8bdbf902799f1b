package brariza.framework.bat.cc;

import java.util.HashMap;
import java.util.Map;

import brariza.framework.core.util.StringUtils;

/**
 * CC의 입력데이터를 위한 ORM 용 클래스이다. 제어테이블 상태정보와 입력데이터 값을 저장한 컬럼을 제공한다.
 * CC 처리시 데이터의 접근성과 처리의 용이성을 위해 각각의 컬럼항목에 대한 접근자를 제공한다.
 */
public class CCInputData {	
	
	private String ccid;
	private int seq;
	private String componentId;
	private String txId;
	private String procDate;
	
	private String excKey;
	private Map attributes = new HashMap();

	private String guid;
	private byte[] inputData;
	private boolean errorStop;
	private String outBizFieldMapInfo;
	
	public String getCcid(){ return ccid; }
	public void setCcid( String ccid ){ this.ccid = ccid; }
	public int getSeq(){ return seq; }
	public void setSeq( int seq ){ this.seq = seq; }
	public String getComponentId(){ return componentId; }
	public void setComponentId( String componentId ){ this.componentId = componentId; }
	public String getTxId(){ return txId; }
	public void setTxId( String txId ){ this.txId = txId; }
	public String getProcDate(){ return procDate; }
	public void setProcDate( String procDate ){ this.procDate = procDate; }
	public String getExcKey(){ return excKey; }
	public void setExcKey( String excKey ){ this.excKey = excKey; }
	public Map getAtrributes(){ return attributes; }
	public void setAtrributes( Map atrributes ){ this.attributes.putAll(atrributes);}
    public String getAtrribute(String key){return StringUtils.transferToString( attributes.get(key) );}
    public void   setAtrribute(String key , String value){ attributes.put(key, value);}
	public String getGuid(){ return guid; }
	public void setGuid( String guid ){ this.guid = guid; }
	public byte[] getInputData(){ return inputData; }
	public void setInputData( byte[] inputData ){ this.inputData = inputData; }
	public boolean isErrorStop(){ return errorStop; }
	public void setErrorStop( boolean errorStop ){ this.errorStop = errorStop; }
	
	/**
	 * 출력데이터와 inputData의 매핑을 위해 이 필드에 출력데이터  중 입력데이터 추적을 위한 필드명, inputData 중 해당 필드에 대응되는 값을 넣어준다.
	 */
	public String getOutBizFieldMapInfo() {
		return outBizFieldMapInfo;
	}
	public void setOutBizFieldMapInfo(String outBizFieldMapInfo) {
		this.outBizFieldMapInfo = outBizFieldMapInfo;
	}
}
