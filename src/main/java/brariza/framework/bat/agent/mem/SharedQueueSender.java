package brariza.framework.bat.agent.mem;

public class SharedQueueSender {
	private SharedQueue queue;
	private boolean finished;
	private int sendCount;
	private String senderId;
	private long createTime;
	
	
	SharedQueueSender(SharedQueue queue, String senderId){
		this.queue = queue;
		this.senderId = senderId;
		this.createTime = System.currentTimeMillis();
	}

	

	/**
	 * 레코드를 공유큐로 전달하기위해 send() 메소드를 사용한다.
	 * @param obj
	 */
	public void send(Object obj) throws InterruptedException
	{
		queue.send(obj);
		sendCount ++;
	}
	
	
	/**
	 * 타이머아웃을 지정하여 레코드를 공유큐로 전달하기위해 send() 메소드를 사용한다.
	 * @param obj
	 */
	public boolean send(Object obj, long timeoutInMillis) throws InterruptedException
	{
		boolean sent = queue.send(obj, timeoutInMillis);
		if(sent){
			sendCount ++;
		}
		return sent;
	}
	
	
	public boolean isFinished(){
		return finished;
	}
	
	/**
	 * 레코드 또는 객체 전송을 종료한다는 플래그를 설정한다. <br>
	 * 이 플래그가 설정되어야 수신측에서 레코드 전송이 종료됨을 인식할 수 있다.
	 */
	public void finish(){
		this.finished = true;
	}
	
	public int getSendCount(){
		return sendCount;
	}
	
	public String getSenderId(){
		return this.senderId;
	}
	
	public long getCreateTime(){
		return this.createTime;
	}
	
	
	public void destroy(){
		queue = null;
	}
	
}
