/*
 * Keeps named SharedQueue and SharedMap instances in one JVM so that jobs can find each other's
 * data by id. Each kind lives in its own ConcurrentHashMap, which also serves as the monitor.
 * Creators register an entry under that lock and call notifyAll, while getters that find no entry
 * wait on the same monitor in 200 ms slices until it appears or the timeout passes. The remove
 * methods and destroy take entries out and call destroy on them; log stays null until init runs.
 */
package brariza.framework.bat.agent.mem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import brariza.framework.bat.BatchFwkException;
import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.util.Util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 * 같은 Java Heap 안의 Job간에 통신하기 위한 공유 변수 영역
 *
 *
 */
public class HeapSharedMemoryManager {

    /**
     * Keyed by id; this map object is also the lock and wait/notify monitor for queue creation and
     * lookup.
     */
    private ConcurrentHashMap<String, SharedQueue> queues = new ConcurrentHashMap<String, SharedQueue>();
    private ConcurrentHashMap<String, SharedMap> maps = new ConcurrentHashMap<String, SharedMap>();
    private Log log;

    public void init() {
        log = LogFactory.getLog("batch");
    }

    public SharedQueue createSharedQueue(String id, String desc, IBatchContext context) {
        // Defaults: maxQueueSize 100, timeToLiveSec 0.
        return createSharedQueue(id, desc, 100, 0, context);
    }

    @SuppressWarnings("unchecked")
    public SharedQueue createSharedQueue(String id, String desc, int maxQueueSize, int timeToLiveSec, IBatchContext context) {
        // The unlocked check fails fast on a duplicate id; it is repeated under the lock so two
        // threads creating the same id cannot both insert.
        SharedQueue queue = queues.get(id);
        if(queue != null) {
            throw new BatchFwkException("fwk.sharedqueue.dup", id); 
        }
        
        synchronized (queues) {
            queue = queues.get(id);
            if(queue != null) {
                throw new BatchFwkException("fwk.sharedqueue.dup", id); 
            }
            queue = new SharedQueue(id, desc, maxQueueSize, timeToLiveSec);
            // Records the creating job's id, instance id and execution id from the context's job
            // execution, so context must not be null.
            queue.setCreatorJobId(context.getJobExecution().getJobId());
            queue.setCreatorJobInsId(context.getJobExecution().getJobInstanceId());
            queue.setCreatorJobExeId(context.getJobExecution().getJobExecutionId());
            queues.put(id, queue);

            Util.logInfo(log, "SharedQueue [" + id + "] created. " + Thread.currentThread());
            // Wakes threads blocked in getSharedQueue so they re-read the map.
            queues.notifyAll();
        }

        return queue;
    }

    public SharedQueue getSharedQueue(String id, int timeoutSec) throws InterruptedException {
        SharedQueue queue = queues.get(id);
        long beginTime;
        if(queue == null) {
            Util.logDebug(log, "SharedQueue [" + id + "] not exist. waiting. timeout: " + timeoutSec + "s");
            beginTime = System.currentTimeMillis();
            // The do-while waits at least once even when timeoutSec is 0. With timeoutSec 1 it
            // gives up after about 1000 ms, roughly five 200 ms waits, unless a notifyAll from a
            // creator cuts a wait short.
            do {
                synchronized (queues) {
                    queues.wait(200L); 
                }
                queue = queues.get(id);
            } while (queue == null && System.currentTimeMillis() - beginTime < timeoutSec*1000);
            
            Util.logDebug(log, "SharedQueue [" + id + "] : " + queue);
            if(queue == null) {
                throw new BatchFwkException("fwk.sharedqueue.notexist", id);
            }
            return queue;
        } else {
            return queue;
        }
    }
    
    public List<SharedQueue> getAllSharedQueue() {
        // Returns a snapshot list, which later creates or removes do not change.
        return new ArrayList<SharedQueue>(queues.values());
    }

    public void removeSharedQueue(String id) {
        // destroy runs only when this call actually removed an entry, so an unknown or already
        // removed id does nothing.
        SharedQueue sq = queues.remove(id);
        if(sq != null) {
            sq.destroy();
            Util.logInfo(log, "SharedQueue [" + id + "] removed." + Thread.currentThread());
        }
    }

    public boolean existsSharedQueue(String id) {
        return queues.containsKey(id);
    }

    public SharedMap createSharedMap(String id, String desc, IBatchContext context) {
        // Default timeToLiveSec is 100.
        return createSharedMap(id, desc, 100, context);
    }
    
    
    @SuppressWarnings("unchecked")
    public SharedMap createSharedMap(String id, String desc, int timeToLiveSec, IBatchContext context) {
        SharedMap map = maps.get(id);
        if(map != null) {
            throw new BatchFwkException("fwk.sharedmap.dup", id); 
        }
        synchronized (maps) {
            map = maps.get(id);
            if(map != null) {
                throw new BatchFwkException("fwk.sharedmap.dup", id); 
            }
            map = new SharedMap(id, desc, timeToLiveSec);
            map.setCreatorJobId(context.getJobExecution().getJobId());
            map.setCreatorJobInsId(context.getJobExecution().getJobInstanceId());
            map.setCreatorJobExeId(context.getJobExecution().getJobExecutionId());
            maps.put(id, map);
            
            Util.logInfo(log, "SharedMap [" + id + "] created. " + Thread.currentThread());
            maps.notifyAll();
        }
        return map;
    }

    /**
     * Same wait-and-poll loop as getSharedQueue, with a long timeout; throws when the map still
     * does not exist.
     */
    public SharedMap getSharedMap(String id, long timeoutSec) throws InterruptedException {
        SharedMap map = maps.get(id);
        long beginTime;
        if(map == null) {
            Util.logDebug(log, "SharedMap [" + id + "] not exist. waiting. timeout: " + timeoutSec + "s");
            beginTime = System.currentTimeMillis();
            do {
                synchronized (maps) {
                    maps.wait(200L); 
                }
                map = maps.get(id);
            } while (map == null && System.currentTimeMillis() - beginTime < timeoutSec*1000);
            
            Util.logDebug(log, "SharedMap [" + id + "] : " + map);
            if(map == null) {
                throw new BatchFwkException("fwk.sharedmap.notexist", id);
            }
            return map;
        } else {
            return map;        
        }
    }
    
    public List<SharedMap> getAllSharedMap() {
        return new ArrayList<SharedMap>(maps.values());
    }


    public void removeSharedMap(String id) {
        SharedMap map = maps.remove(id);
        if(map != null) {
            map.destroy();
            Util.logInfo(log, "SharedMap [" + id + "] removed." + Thread.currentThread());
        }
    }

    public boolean existsSharedMap(String id) {
        return maps.containsKey(id);
    }

    /**
     * Destroys every map and queue before clearing both registries.
     */
    public void destroy() {
        for(SharedMap map : maps.values()) {
            map.destroy();
        }
        for(SharedQueue queue : queues.values()) {
            queue.destroy();
        }
        queues.clear();
        maps.clear();
    }
}
