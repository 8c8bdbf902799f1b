package brariza.framework.bat.base;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import brariza.framework.bat.BatchFwkException;
import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.util.Util;
import brariza.framework.core.data.IRecord;

/**
 * 멀티 쓰레드 방식 IRecord 핸들러 구현
 * 배치 로직쪽에서는 이 Bridge를 통해 MT Record처리기를 사용한다
 * 
 */
public class MTRecordHandlerBridge extends AbsRecordHandler {
    
    private MTRecordHandlerThreadManager threadManager;
    private int maxThreadCount = 1;
    private int threadPriority = Thread.NORM_PRIORITY;
    private MTRecordHandler workerRecordHandler;
    private volatile boolean finish = false;
    /**
     * The queue holds at most 20 records. When the workers fall behind, the fetching thread waits
     * here.
     */
    private LinkedBlockingQueue<IRecord> queue = new LinkedBlockingQueue<IRecord>(
            20);

    
    public MTRecordHandlerBridge(IBatchContext batchContext, int maxThreadCount,
            MTRecordHandler recordHandler) {
        super(batchContext);
        this.maxThreadCount = maxThreadCount;
        this.threadManager = new MTRecordHandlerThreadManager(maxThreadCount);
        this.workerRecordHandler = recordHandler;
        // 스레드 우선순위
        if( !Util.isBlank(batchContext.getInParameter("THREAD_PRIORITY")) ) {
        	this.threadPriority = Util.toInt(batchContext.getInParameter("THREAD_PRIORITY"));
        }
        // Workers are numbered from 1 and start right away in the constructor. A maxThreadCount of
        // 0 or less creates no workers.
        for (int i = 1; i <= this.maxThreadCount; i++) {
            Thread t = threadManager.createWorkerThread(workerRecordHandler, i,
                    batchContext, threadPriority, queue, this);
            batchContext.getLogger().info(t + " created");
        }       
    }

    public int getQueueSize() {
        return queue.size();
    }

    public boolean isFinish() {
        return finish;
    }

    /**
     * handleRecord counts, checks the range and handles errors itself (as MTRecordHandler._handleRecord does).
     */
    @Override
    public void _handleRecord(IRecord record) {
        handleRecord(record);
    }

    @Override
    public void handleRecord(IRecord record) {
        if (context != null && context.getJobExecution().isStopForced()) {
            throw new BatchFwkException("com.stop.force");
        }
        try {
            // These counters cover records offered by the fetching thread. Records outside the
            // target range are filtered here and never reach a worker.
            this.currSize++;
            if (targetRecordRange == null || checkCurrentIsInTargetRange()) {                
                this.calledCount++;                
                // Waits for space, 10 s at a time, as long as a worker thread is alive. An error is
                // raised only when a wait times out and no worker thread is alive.
                while (!queue.offer(record, 10000, TimeUnit.MILLISECONDS)) {
                    if (threadManager.getAliveWorkerThreadCount() < 1) {
                        throw new BatchFwkException("fwk.in.handlerecord.error", (Throwable) null, new Object[]{"WorkerThread fail"});
                    }
                }
            }
        } catch (Exception e) {
            this.exceptionCount++;
            if (log != null) {
                Util.logError(log, "Position:" + getCurrentSize(), e);
            }
            if (stopWhenException) {
                throw new BatchFwkException("fwk.in.handlerecord.error", e, new Object[]{e.getMessage()});
            }
        } 
    }

    @Override
    public void postEndFetch() {
        super.postEndFetch();
        // finish is set before waiting, so workers leave their loop once the queue is empty. The
        // wait lasts until every worker has ended.
        finish = true;
        threadManager.waitAllThreadStop();
    }

    @Override
    public void destroy() {
        super.destroy();
        // Stops workers that are still running by clearing their flag and interrupting them.
        threadManager.stopAllThread();
       
    }

}
