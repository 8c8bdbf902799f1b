/*
 * Consumer handle on a SharedQueue that counts each object it takes and marks itself ended when
 * the queue reports no more; the handler overload runs an AbsRecordHandler over the whole stream.
 */
package brariza.framework.bat.agent.mem;

import brariza.framework.bat.base.AbsRecordHandler;
import brariza.framework.bat.util.Util;
import brariza.framework.core.data.IRecord;

public class SharedQueueReceiver {
	private SharedQueue queue;
	private int receiveCount;
	private String receiverId;
	private boolean receiveEnd;
	private long createTime;
	
	
	SharedQueueReceiver(SharedQueue queue, String receiverId){
		this.queue = queue;
		this.receiverId = receiverId;
		this.createTime = System.currentTimeMillis();
	}

	
	
	/**
	 * 레코드 또는 객체를 공유큐로 부터 수신한다.
	 * @return
	 * @throws InterruptedException
	 */
	public Object receive() throws InterruptedException 
	{
		// After destroy the queue reference is null, so this returns null at once and isReceiveEnd
		// already reports true.
		if(queue == null) return null;
		
		Object o = queue.receive();
		if(o == null){
			if(queue == null || queue.isSendFinished()){
				receiveEnd = true;
			}
		}else{
			receiveCount ++;
		}
		return o;
	}
	
	
	/**
	 * AbsRecordHandler 를 상속받은 레코드 핸들러를 사용하여 레코드를 공유큐로 부터 수신하여 처리한다.
	 * @param recordHandler
	 * @throws InterruptedException
	 */
	public void receive(AbsRecordHandler recordHandler) throws InterruptedException 
	{
		try{
			recordHandler.preStartFetch();
			
			IRecord rec = null ;
			while(true) {  
				// Every queued object must be an IRecord here, otherwise the cast throws
				// ClassCastException.
				rec = (IRecord)this.receive();
				if(rec == null) {
					break;
				}
				recordHandler._handleRecord(rec);
			}
			recordHandler.postEndFetch();
		}finally{
			// onFinally runs on every exit, but postEndFetch runs only after a normal end; an
			// exception from onFinally replaces any exception already propagating.
			try{
				recordHandler.onFinally();
			}catch(Throwable e){
				throw Util.toRuntimeException(e);
			}
		}
	}
	
	
	public int getReceiveCount(){
		return this.receiveCount;
	}
	
	public String getReceiverId(){
		return receiverId;
	}
	
	public long getCreateTime(){
		return this.createTime;
	}
	
	public boolean isReceiveEnd(){
		return (receiveEnd || queue == null);
	}
	
	public void destroy(){
		queue = null;
	}
	
	
}
