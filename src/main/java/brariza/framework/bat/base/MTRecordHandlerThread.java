/*
 * Worker thread that takes records from the queue it shares with MTRecordHandlerBridge and passes
 * each one to a MTRecordHandler that all workers share. run first binds the thread to the
 * handler's thread-local, calls preStartFetch, loops, then calls postEndFetch. In every case it
 * then calls clearLocalResources and marks itself stopped. The loop ends when isRunning is
 * cleared, the job is forced to stop, or the bridge reports finish while the queue is empty.
 */
package brariza.framework.bat.base;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.agent.log.ILogger;
import brariza.framework.bat.util.Util;
import brariza.framework.core.data.IRecord;

/**
 * 멀티 쓰레드 방식 IRecord 핸들러 쓰레드
 * 
 */
class MTRecordHandlerThread extends Thread {

    private int threadNo;
    private BlockingQueue<IRecord> inputQueue;
    private IBatchContext context;
    /**
     * Volatile because other threads read and clear it; it turns false when run ends, which is
     * what waitAllThreadStop polls for.
     */
    private volatile boolean isRunning = true;
    private ILogger log;
    private MTRecordHandler recordHandler;
    /**
     * Written only by this thread and read through MTRecordHandler.getLocalCallCount on the same
     * thread.
     */
    private long callCount;
    
    public MTRecordHandlerThread(MTRecordHandler _recordHandler, int _threadNo,
            BlockingQueue _inputQueue, IBatchContext _context, int priority, MTRecordHandlerBridge _bridge) {
        super("MTRecordHandlerWorkerThread-"
                + _context.getJobExecution().getJobExecutionId() + "-"
                + _threadNo);
        this.setPriority(priority);
        this.recordHandler = _recordHandler;
        this.threadNo = _threadNo;
        this.inputQueue = _inputQueue;
        this.context = _context;
        this.bridge = _bridge;
        log = this.context.getLogger();
    }

    public int getThreadNo() {
        return threadNo;
    }

    public void setThreadNo(int threadNo) {
        this.threadNo = threadNo;
    }

    public BlockingQueue<IRecord> getInputQueue() {
        return inputQueue;
    }

    public void setInputQueue(BlockingQueue<IRecord> inputQueue) {
        this.inputQueue = inputQueue;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void setRunning(boolean isRunning) {
        this.isRunning = isRunning;
    }

    public long getCallCount() {
        return callCount;
    }

    private MTRecordHandlerBridge bridge;

    @Override
    public void run() {
        try {
            // Comes first so getThreadNo and getLocalCallCount already work inside preStartFetch
            // and record handling.
            recordHandler.setThread(this);  
            recordHandler.preStartFetch();
            _run();
            recordHandler.postEndFetch();
        } catch (InterruptedException e) {
            return;
        } finally {
        	try {
        		 recordHandler.clearLocalResources();
        	} finally {
        		isRunning = false;
                Util.logInfo(log, this + " ended.");
        	}
           
        }
    }

    private void _run() throws InterruptedException {
        Util.logInfo(log, this + " started.");
        
        while (isRunning && !context.getJobExecution().isStopForced()) {
            // Waits up to 5 s; a null result means the wait timed out with nothing to take.
            IRecord record = inputQueue.poll(5000, TimeUnit.MILLISECONDS);
            if (record != null) {
                callCount++;
                recordHandler._handleRecord(record);
            } else if( bridge.isFinish() ) {
                // After finish is set, a worker leaves only when a timed-out poll finds the queue
                // empty, so records still queued are not dropped.
                if( inputQueue.size() == 0 ) {
                    break;
                }
            }
        }
    }
}
