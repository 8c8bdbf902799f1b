package brariza.framework.bat.cc;

import java.util.Map;

import brariza.framework.core.data.CaseIgnoreHashMap;
import brariza.framework.core.data.IDataSet;
import brariza.framework.core.util.StringUtils;

/**
 * CC 의 입력데이터에 대한 온라인서비스 호출 실행에 대한 결과를 객체로 저장한다.
 * 크게 제어 테이블상의 상태정보와 해당 업무 수행결과데이터, 접속성공/실패 메시지 등으로 구분되며
 * 아래와 같다.<br>
 * <ol><li>CC에 대한 일반적인 상태정보를 나타내는 컬럼 : 다른 상태를 가질 수 있음</li>
 * <li>입력데이터 전문(inputData)을  중 업무 수행결과데이터 </li>
 * <li> 온라인 서비스 접속성공/실패 여부 및 실패 메시지</li></ol>
 * 한편 ORM 정보나 입력/출력데이터가 저장된 ByteArray holder 형태는 서로간의 변환이 가능하도록 구성하였다.
 * 값의 변환은 AbsCCDataTransformer 의 transformInputData/parseOutputData 이 사용된다.
 */
public class CCOutputData {
	
	//	입력데이터의 상태를 체크하기 위해 입력데이터 테이블상의 정보를 담는다.
	private String ccid;
	private int seq;
	private String componentId;
	private String txId;
	private String procDate;
	
	private Map attributes;
	
	private boolean callStateSuccess;
	private String callFailMessage;
	
	private long callStartDtm;
	private long callEndDtm;

	private String callGuid;
	
	private String procResultCode;
	private boolean dummyReturn;
	private Map outBizFieldMap;
	private IDataSet outDataSet;
	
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
	public Map getAttributes(){ return attributes; }
	public void setAttributes( Map atrributes ){ this.attributes=atrributes;}
	public void setAttribute( String key, Object atrribute ){ 
		if (attributes==null)
			attributes = new CaseIgnoreHashMap();
		attributes.put(key, atrribute);
	 
	}
	public String getAttribute(String key){ return attributes == null ? null : StringUtils.transferToString( attributes.get(key) );}
	public boolean isCallStateSuccess(){ return callStateSuccess; }
	public void setCallStateSuccess( boolean callStateSuccess ){ this.callStateSuccess = callStateSuccess; }
	public String getCallFailMessage(){ return callFailMessage; }
	public void setCallFailMessage( String callFailMessage ){ this.callFailMessage = callFailMessage; }
	public long getCallStartDtm(){ return callStartDtm; }
	public void setCallStartDtm( long callStartDtm ){ this.callStartDtm = callStartDtm; }
	public long getCallEndDtm(){ return callEndDtm; }
	public void setCallEndDtm( long callEndDtm ){ this.callEndDtm = callEndDtm; }
	public String getCallGuid(){ return callGuid; }
	public void setCallGuid( String callGuid ){ this.callGuid = callGuid; }
	public String getProcResultCode(){ return procResultCode; }
	public void setProcResultCode( String procResultCode ){ this.procResultCode = procResultCode; }
	public boolean isBizNormal(){ return "0".equals(procResultCode); }  
	public boolean isDummyReturn(){ return dummyReturn; }
	public void setDummyReturn( boolean dummyReturn ){ this.dummyReturn = dummyReturn; }
	/**
	 *	OUTPUT 전문의 각 필드들과 매핑되는 CC 입력데이터 ORM 클래스상의 필드를 자동으로 추적하기 위해
	 * 자동매핑 결과를 Map 형태로 담아두기 위한 용도로 사용하게 될 Map 객체 
	 */
	public Map<String, String> getOutBizFieldMap() {
		return outBizFieldMap;
	}
	public void setOutBizFieldMap(Map outBizFieldMap) {
		this.outBizFieldMap = outBizFieldMap;
	}
	
	public IDataSet getOutDataSet() {
		return outDataSet;
	}
	
	public void setOutDataSet(IDataSet outDataSet) {
		this.outDataSet = outDataSet;
	}
}
