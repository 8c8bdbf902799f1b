/*
 * Listens on a UDP port for fixed-layout progress messages and hands each parsed event to the
 * injected handler on one daemon thread. Set enabled, port and eventHandler before init, which
 * binds the socket and starts the thread only when enabled; destroy stops and joins it. Receive
 * timeouts and failures become null and simply loop, while parse and handler failures are logged
 * and throttled by an error counter.
 */
package brariza.framework.bat.agent.singlejvm;

import brariza.framework.bat.util.Util;

public class SingleJvmEventProcessor
implements Runnable
{
	private boolean enabled;
	private int port;
	private ISingleJvmEventHandler eventHandler;

	private Thread thisThread;
	private org.apache.commons.logging.Log log;
	private java.net.DatagramSocket socket;
	/**
	 * One buffer is reused for every packet, which works because the single thread parses and
	 * handles each packet before the next receive.
	 */
	private byte[] recvBuffer = new byte[512];

	
	private long lastErrorTime;
	private int errorCount;

	
	public void init(){
		log = org.apache.commons.logging.LogFactory.getLog("batch");
		
		if(enabled){
			try {
				connectSocket();
		   		thisThread = new Thread(this, "SingleJvmUdpEventReceiver");
		   		thisThread.setDaemon(true);
		   		thisThread.start();		   		
		   		Util.logInfo(log, "[SingleJvmUdpEventReceiver] service started.");
			}catch(Exception e){
				throw Util.toRuntimeException(e);
			}
		}
	}
	
	public void destroy(){
		// Clearing enabled and interrupting end the loop at its next check, and closing the socket
		// makes a receive that is still blocked fail at once instead of waiting out its 5-second
		// timeout.
		enabled = false;
		if(thisThread != null){
			thisThread.interrupt();
		}
		if(socket != null){
			socket.close();
		}
		// the port is free only once the receiver thread has left receive
		if(thisThread != null){
			try{
				thisThread.join();
			}catch(InterruptedException ignore){
			}
		}
	}

	
	
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	
	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
	

	public ISingleJvmEventHandler getEventHandler() {
		return eventHandler;
	}

	public void setEventHandler(ISingleJvmEventHandler eventHandler) {
		this.eventHandler = eventHandler;
	}

	
	private void connectSocket()
	throws java.net.SocketException
	{
		if(socket != null){
			try{ 
				socket.close();
			}catch(Exception err){ 
				Util.logWarn(log, "[SingleJvmUdpEventReceiver] socket close error. (reconnect)", err); 
			}
		}
		socket = new java.net.DatagramSocket(this.port);
		socket.setSoTimeout(5000);
		Util.logInfo(log, "[SingleJvmUdpEventReceiver] socket created. port=" + socket.getLocalPort());
	}
	
	
	private java.net.DatagramPacket doReceive()
	throws java.io.IOException 
	{
		java.net.DatagramPacket packet = new java.net.DatagramPacket(recvBuffer, 0, recvBuffer.length);
		try {
			socket.receive(packet);
			return packet;
		}catch(Exception e){
			return null;
		}
	}
	
	
	private SingleJvmEvent parseMessage(byte[] buf, int offset, int length){
		int totalLen = 0;
		try{
			/*
			  (format)
			  총길이(4)+command(4), 
				.build offset [0]
				.commandID  [4]
				.job id  100byte [8]
				.전체레코드수(N15)	 15byte  [108]
				.현재처리레코드수(N15)  15byte [123]
				.heapCommitted(N15)  15byte [138]
				.heapUsed(N15)  15byte	[153]
				@@
			 */
			
			totalLen = Util.toInt(new String(buf, 0, 4));
			// The first 4 characters give the length of everything after them, ending in @@. For a
			// 1003 message the last field ends at byte 167, so @@ sits at bytes 168 and 169 and
			// the length field reads 166; lengths above 512 are rejected.
			if(totalLen > recvBuffer.length){
				throw new java.io.IOException("SingleJvmCommunication error1. totalLen=" + totalLen);
			}

			if(buf[4 + totalLen - 2] != '@' || buf[4 + totalLen - 1] != '@'){
				throw new java.io.IOException("SingleJvmCommunication error2. length error>" + new String(buf, offset, length) + "<");
 			}
			
			String command = new String(buf, 4, 4);
			// Only command 1003 passes this check; everything else, including 1001 and 1002, is
			// rejected.
			if("1001".equals(command) || "1002".equals(command) || !"1003".equals(command)){
				throw new RuntimeException("SingleJvmCommunication error3. wrong command=" + new String(buf, 4, 4));
			}
			
			return parseMessage1003(buf, offset, length);
		}catch(Exception e){
			// Every failure is rewrapped as a RuntimeException, which run catches and counts as a
			// receive error.
			throw new RuntimeException("SingleJvmCommunication error4. ", e);
		}
	}


	private SingleJvmEvent parseMessage1003(byte[] buf, int offset, int length) 
	throws java.io.IOException
	{
		SingleJvmEvent event = new SingleJvmEvent();
		event.setCommand("1003");
		event.setJobExecutionId(new String(buf, 8, 100).trim());
		event.setProgressTotal(Util.toLong(new String(buf, 108, 15).trim()));
		event.setProgressCurrent(Util.toLong(new String(buf, 123, 15).trim()));
		event.setHeapCommitted(Util.toLong(new String(buf, 138, 15).trim()));
		event.setHeapUsed(Util.toLong(new String(buf, 153, 15).trim()));
		return event;
	}

	
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run(){
		while(enabled && !Thread.interrupted()){
			try{
				java.net.DatagramPacket packet = doReceive();
				if(packet == null){
					continue;
				}
				
				SingleJvmEvent event = parseMessage(packet.getData(), 0, packet.getLength());
				eventHandler.handleEvent(event);
				
			}catch(Throwable e){
				Util.logError(log, "[SingleJvmUdpEventReceiver] packet receive fail.", e);
				
				errorCount ++;
				// The counter is not reset on success, so this triggers on every tenth error. At
				// start lastErrorTime is 0, so the first 10 errors only reset the counter and
				// record the time; if 10 more arrive within 5 seconds of that, the thread sleeps
				// 10 seconds before counting again.
				if(errorCount >= 10){
					long curr = System.currentTimeMillis();
					if(curr - lastErrorTime < 5000){
						Util.logWarn(log, "[SingleJvmUdpEventReceiver] too many receive errors. will sleep 10 seconds.");
						Util.sleep(10000);

						errorCount = 0;
						lastErrorTime = System.currentTimeMillis();
					}else{
						errorCount = 0;
						lastErrorTime = curr;
					}
				}
			}
		}
	}
}
