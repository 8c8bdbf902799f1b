package brariza.sample.batch;

import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.base.AbsBatchComponent;
import brariza.framework.bat.util.Util;

import org.apache.commons.logging.Log;

/**
 * Loop 배치 Job
 */
public class LoopBatch extends AbsBatchComponent {

    /**
     * Logger
     */
    private Log log;

    @Override
    public void beforeExecute(IBatchContext context) {
        // 1. Logger 획득
        log = getLog(context);
    }

    @Override
    public void execute(IBatchContext context) {
        // 2. 업무 Batch Logic
        Util.logInfo(log, "Loop 배치 Job 실행");

        // Defaults to 100 iterations when LOOP_COUNT is not given.
        long loopCount = Util.toLong(context.getInParameter("LOOP_COUNT"), 100);

        context.setProgressTotal(loopCount);

        // Progress is updated before waitIfSuspend, so a suspended job shows the waiting iteration
        // as current.
        for (int i = 1; i <= loopCount; i++) {
            // 2-0. 진행 상태 표시
            context.setProgressCurrent(i);

            // 2-1. 배치작업 중지/재개 처리
            waitIfSuspend();

            // 2-2. 배치작업 수행
            Util.logInfo(log, "LOOP : " + i);

            // 2-3. 배치작업용 로그 기록
            Util.logDebug(log, "디버그 로그 : " + i);

            // One second per loop, so the default run takes about 100 seconds.
            Util.sleep(1000); // 1초
        }
    }
}
