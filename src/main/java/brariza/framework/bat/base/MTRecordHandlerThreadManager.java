/*
 * Keeps the worker threads of one bridge in a map keyed by sequence number, starts them, counts
 * the live ones, and stops them or waits for them to end. The batch context is stored by
 * createWorkerThread and used by stopAllThread for logging, so at least one worker must be created
 * before stopping.
 */
package brariza.framework.bat.base;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.util.MSG;
import brariza.framework.bat.util.Util;
import brariza.framework.core.data.IRecord;

/**
 * 쓰레드 매니저 클래스
 * 
 */
class MTRecordHandlerThreadManager {

    private int maxThread;
    private int poolSize;
    private IBatchContext context;
    /**
     * Concurrent map, because the bridge's fetch thread reads it while workers are running.
     */
    private Map<Integer, MTRecordHandlerThread> workerPool = new ConcurrentHashMap<Integer, MTRecordHandlerThread>();// thread
                                                                                                                     // pool

    public MTRecordHandlerThreadManager(int max) {
        this.maxThread = max;
    }

    MTRecordHandlerThread createWorkerThread(MTRecordHandler recordHandler, int seqNo,
            IBatchContext context, int priority, BlockingQueue<IRecord> queue, MTRecordHandlerBridge bridge) {
        MTRecordHandlerThread worker = new MTRecordHandlerThread(recordHandler, seqNo, queue, context, priority, bridge);
        workerPool.put(seqNo, worker);
        // Counted apart from the map, so reusing a sequence number replaces the map entry but
        // still raises poolSize.
        poolSize++;
        worker.start();
        // Stored after start, so a worker is already running before the manager holds a context.
        this.context = context;
        return worker;
    }

    MTRecordHandlerThread getWorkerThread(int seqNo) {
        return workerPool.get(seqNo);
    }

    int getMaxWorkerSize() {
        return maxThread;
    }

    int getWorkerSize() {
        return workerPool.size();
    }

    /**
     * For each worker still marked running, up to 10 tries of clearing the flag, interrupting and
     * sleeping 500 ms, about 5 s per worker. Errors are ignored so one worker cannot stop the
     * others from being asked to end.
     */
    void stopAllThread() {        
        for (MTRecordHandlerThread worker : workerPool.values()) {
            try {
                if (worker.isRunning()) {
                    context.getLogger().info(MSG.get("cc.worker.stop", worker.getName()));
                    for (int i = 0; worker.isAlive() && i < 10; i++) {
                        worker.setRunning(false);
                        worker.interrupt();
                        Util.sleep(500, true);
                    }
                }
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Waits for the workers one after another in map order and ignores any error.
     */
    void waitAllThreadStop() {
        for (MTRecordHandlerThread worker : workerPool.values()) {
            try {
                // Checks every 500 ms until the worker has ended.
                while (worker.isRunning()) {
                    Util.sleep(500, true);
                }
            } catch (Throwable e) {
            }
        }        
    }

    /**
     * Counts threads that are alive, not those with isRunning set; the bridge raises an error when
     * this reaches zero while the queue stays full.
     */
    int getAliveWorkerThreadCount() {
        int count = 0;
        for (MTRecordHandlerThread worker : workerPool.values()) {
            if (worker.isAlive()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Only empties the map; the threads themselves are neither interrupted nor waited for.
     */
    void destroy() {
        workerPool.clear();
    }
}
