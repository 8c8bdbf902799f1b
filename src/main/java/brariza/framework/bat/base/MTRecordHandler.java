package brariza.framework.bat.base;

import java.util.concurrent.atomic.AtomicLong;

import brariza.framework.bat.BatchFwkException;
import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.util.Util;
import brariza.framework.core.data.IRecord;

/**
 * 멀티 쓰레드 방식 Record처리기 추상클래스
 */
public abstract class MTRecordHandler extends AbsRecordHandler {
    
    /**
     * Each worker registers itself through setThread. On a thread that never did,
     * getLocalCallCount and getThreadNo fail with NullPointerException.
     */
    private ThreadLocal<MTRecordHandlerThread> threads = new ThreadLocal<MTRecordHandlerThread>();

    //여러 스레드가 공유하는 카운터이므로 AtomicLong 사용
    private AtomicLong currSizeAL = new AtomicLong(); //InputDataSet 의 row number set
    /**
     * The inherited fields currSize, calledCount and exceptionCount are overwritten from these
     * shared counters. They hold the latest value seen by any thread.
     */
    private AtomicLong calledCountAL = new AtomicLong(); //handleRecord 가 호출된 횟수
    private AtomicLong exceptionCountAL = new AtomicLong(); //handleRecord 에서 예외가 발생한 횟수

    
    public MTRecordHandler(IBatchContext batchContext) {
        super(batchContext);
    }

    void setThread(MTRecordHandlerThread thread) {
        threads.set(thread);
    }
    
    /**
     * 해당 스레드의 호출횟수 반환
     * 
     * @return 호출회수
     */
    public long getLocalCallCount() {
        return threads.get().getCallCount();
    }
    
    /**
     * 해당 스레드의  쓰레드 번호 반환
     * 
     * @return 쓰레드 번호
     */
    public int getThreadNo() {
        return threads.get().getThreadNo();
    }
    
    
    /**
     * 여러 워커 쓰레드에서 동시에 호출되므로 카운터를 AtomicLong으로 갱신하며 레코드를 처리한다
     * @param record
     */
    @Override
    public void _handleRecord(IRecord record) {
        // Every worker checks the force-stop flag before each record.
        if (context != null && context.getJobExecution().isStopForced()) {
            throw new BatchFwkException("com.stop.force");
        }
        try {
            // Incremented for every record, even one outside the target range. The range check
            // therefore uses the position across all threads.
            currSize = currSizeAL.incrementAndGet();

            if (targetRecordRange == null || checkCurrentIsInTargetRange()) {
                calledCount = calledCountAL.incrementAndGet();
                handleRecord(record);
            }
        } catch (Exception e) {           
            // Unless stopWhenException is set, a failing record is logged with its position and
            // skipped.
            exceptionCount = exceptionCountAL.incrementAndGet();
            
            Util.logError(log, "Position:" + getCurrentSize(), e);
            if (stopWhenException) {
                throw new BatchFwkException("fwk.in.handlerecord.error", e);
            }
        } 
    }
    
    /**
     * 오버라이드하고 싶을 경우 오버라이드 하여 thread관련 로컬 객체를 정리 한다. 쓰레드 종료시 호출된다
     */
    public void clearLocalResources() {

    }
}
