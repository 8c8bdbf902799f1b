/*
 * Bounded in-memory queue passing objects from registered senders to registered receivers across
 * job executions. Senders block in put, or give up after a timeout in offer, when the
 * constructor's capacity is full. Receivers poll in 5-second slices and get null once the queue is
 * empty and every sender has called finish, or after destroy. With no senders registered the first
 * empty poll already counts as the end, so senders must be created before receiving starts.
 */
package brariza.framework.bat.agent.mem;

import brariza.framework.bat.util.Util;

public class SharedQueue extends SharedData{
	private java.util.List<SharedQueueSender> senderList;
	private java.util.List<SharedQueueReceiver> receiverList;
	private java.util.concurrent.LinkedBlockingQueue queue;
	private int maxQueueSize = 100;
	
	
	SharedQueue(String id, String desc, int maxQueueSize, int timeToLiveSec){
		this.dataId = id;
		this.description = desc;
		this.maxQueueSize = maxQueueSize;
		this.timeToLiveSec = timeToLiveSec;
		this.createTime = System.currentTimeMillis();
		this.type = "QUEUE"; 
		// LinkedBlockingQueue rejects a capacity below 1 with IllegalArgumentException, so
		// maxQueueSize must be at least 1.
		this.queue = new java.util.concurrent.LinkedBlockingQueue(maxQueueSize);
		// Synchronized lists make add and remove thread-safe, but iteration is not, which is why
		// every loop over them below holds the list's own lock.
		this.senderList = java.util.Collections.synchronizedList(new java.util.ArrayList());
		this.receiverList =  java.util.Collections.synchronizedList(new java.util.ArrayList());
	}
	

	
	/**
	 * 큐를 발신하는 객체(사용 서비스)를 생성한다. 발신자가 3명이면 이 메소드로 3개의 객체를 생성한다.
	 * @param jobExeId
	 * @return
	 */
	public SharedQueueSender createSender(String jobExeId){
		SharedQueueSender sender = new SharedQueueSender(this, jobExeId);
		senderList.add(sender);
		return sender;
	}
	
	
	/**
	 * 큐를 수신하는 객체(사용 서비스)를 생성한다. 수신자가 2명이면 이 메소드로 2개의 객체를 생성한다.
	 * @param jobExeId
	 * @return
	 */
	public SharedQueueReceiver createReceiver(String jobExeId){
		SharedQueueReceiver receiver = new SharedQueueReceiver(this, jobExeId);
		receiverList.add(receiver);
		return receiver;
	}
	
	void send(Object obj) throws InterruptedException{
		queue.put(obj);
	}
	
	/**
	 * Returns false when no space frees up within the timeout; the object is then not queued and
	 * the sender does not count it.
	 */
	boolean send(Object obj, long timeoutInMillis) throws InterruptedException{
		return queue.offer(obj, timeoutInMillis, java.util.concurrent.TimeUnit.MILLISECONDS);
	}
	
	Object receive() throws InterruptedException{
		Object obj = null;
		while(true){
			// Queued objects are always returned before an end is reported. For example, with one
			// unfinished sender and an empty queue this loops every 5 seconds until that sender
			// calls finish or destroy runs, and the next empty poll returns null.
			obj = queue.poll(5000, java.util.concurrent.TimeUnit.MILLISECONDS); // 5초동안 got record 가 없으면...
			if(obj != null){
				return obj; // got record
			}
			if(isSendFinished() || this.destroyed){
				return null; // no more record
			}
		}
	}
	
	public boolean isSendFinished(){
		synchronized(senderList){
			SharedQueueSender sender;
			java.util.Iterator<SharedQueueSender> it = senderList.iterator();
			while(it.hasNext()){
				sender = it.next();
				if(!sender.isFinished()){
					return false;
				}
			}
			return true;
		}
	}
	
	public boolean isReceiveAllEnded(){
		synchronized(receiverList){
			SharedQueueReceiver receiver;
			java.util.Iterator<SharedQueueReceiver> it = receiverList.iterator();
			while(it.hasNext()){
				receiver = it.next();
				if(!receiver.isReceiveEnd()){
					return false;
				}
			}
			return true;
		}			
	}
	
	public void waitForAllReceiveEnd()
	{
		// Checks every 500 ms with no time limit. With no receivers registered it waits only for
		// the queue to empty, which then happens only through clear or destroy.
		while(queue.size() > 0 || isReceiveAllEnded() == false){
			Util.sleep(500);
		}
	}
	
	
	public boolean waitForAllReceiveEnd(long timeoutInMillis)
	{
		long begin = System.currentTimeMillis();
		while(true){
			if(queue.size() > 0 || isReceiveAllEnded() == false){
				// next
			}else{
				return true;
			}
			// Elapsed time is checked only after each 1-second sleep, so a timeout of 0 still
			// performs one check and one sleep before returning false.
			Util.sleep(1000);
			
			if(System.currentTimeMillis() - begin >= timeoutInMillis){
				return false;// timeout
			}
		}
	}
	
	
	public java.util.List<SharedQueueSender> getSenderList(){
		return this.senderList;
	}
	
	public java.util.List<SharedQueueReceiver> getReceiverList(){
		return this.receiverList;
	}
	
	
	void removeSender(SharedQueueSender sender){
		senderList.remove(sender);
	}

	void removeReceiver(SharedQueueReceiver receiver){
		receiverList.remove(receiver);
	}
	
	public void clear(){
		queue.clear();
	}
	
	
	public void destroy(){
		// Setting destroyed first lets receivers blocked in receive return null after their
		// current poll even while senders are unfinished; each sender and receiver then loses its
		// queue reference.
		this.destroyed = true;
		queue.clear();
		synchronized(senderList){
			for(SharedQueueSender sender : senderList){
				sender.destroy();
			}
		}
		senderList.clear();

		synchronized(receiverList){
			for(SharedQueueReceiver receiver : receiverList){
				receiver.destroy();
			}
		}
		receiverList.clear();
	}
	
	
	public java.util.List<String> getMemberList(){
		java.util.List<String> memberList = new java.util.ArrayList(senderList.size() + receiverList.size());
		synchronized(senderList){
			for(SharedQueueSender s : senderList){
				memberList.add(s.getSenderId());
			}
		}
		
		synchronized(receiverList){
			for(SharedQueueReceiver r : receiverList){
				memberList.add(r.getReceiverId());
			}
		}
		return memberList;
	}
	
	
	public int size(){
		if(this.queue == null) return -1;
		return queue.size();
	}
	
	
	public int getMemberSize(){
		return senderList.size() + receiverList.size();
	}
	
	
	@Override
	public String toString(){
		return "SharedQueue[" +dataId + "] (" + this.description + ") size:" + size() + ", member:" + getMemberList().size();
	}
}
