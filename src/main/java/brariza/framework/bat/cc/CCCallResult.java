package brariza.framework.bat.cc;

/**
 * CC 대상 입력 데이터에 대한 온라인서비스 호출의 접속결과 및 업무 수행결과를 정의한다.
 * 업무의 성격에 따라 해당 처리를 Retry/Rollback/Commit 등 적합한 조치를 수행하는 데 필요한 상태정보를 정의한다.
 */
public class CCCallResult{
	
	/** 입력데이터를 출력데이터와 매핑시키기 위한 SEQ */
	private int seqNo;
	private String guid;
	/** 입력데이터의 온라인 서비스 호출 상태. */
	private String callState;
	/** 업무 처리상태. */
	private String procResultCd;
	private String txId;
	/** 입력데이터에 대한 온라인서비스 호출 수행 시작시점 */
	private long callStartTime;
	private long elapTime;

   public int getSeqNo(){ return seqNo; }
   public void setSeqNo( int seqNo ){ this.seqNo = seqNo; }
   public String getGuid(){ return guid; }
   public void setGuid( String guid ){ this.guid = guid; }
   public String getCallState(){ return callState; }
   public void setCallState( String callState ){ this.callState = callState; }
   public String getProcResultCd(){ return procResultCd; }
   public void setProcResultCd( String procResultCd ){ this.procResultCd = procResultCd; }
   public String getTxId(){ return txId; }
   public void setTxId( String txId ){ this.txId = txId; }
   public long getCallStartTime(){ return callStartTime; }
   public void setCallStartTime( long callStartTime ){ this.callStartTime = callStartTime; }
   public long getElapTime(){ return elapTime; }
   public void setElapTime( long elapTime ){ this.elapTime = elapTime; }

}
