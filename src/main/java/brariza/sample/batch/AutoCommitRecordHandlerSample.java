/*
 * Runs an AutoCommitRecordHandler over 4000 generated two-column records through a
 * RecordHandlerExecutor, using addBatch mode, 1000-record commit blocks, continuing after a
 * failing block, and retrying that block's records one by one. The handler logs each record and
 * throws when getCalledCount reaches 2343. Once every record has been fed, the handler's error
 * block list is logged.
 */
package brariza.sample.batch;

import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.base.AbsBatchComponent;
import brariza.framework.bat.base.AutoCommitRecordHandler;
import brariza.framework.bat.base.RecordHandlerExecutor;
import brariza.framework.core.data.IRecord;
import brariza.framework.core.data.IRecordSet;
import brariza.framework.core.data.RecordSet;

public class AutoCommitRecordHandlerSample extends AbsBatchComponent {

    @SuppressWarnings("serial")
    @Override
    public void execute(final IBatchContext context) {

        AutoCommitRecordHandler handler = new AutoCommitRecordHandler(this, context) {

            // Counts handleRecord calls on this handler instance and is logged beside
            // getCalledCount so the two counters can be compared.
            int i = 0;

            @Override
            public void handleRecord(IRecord record) {
                context.getLogger().info("i=" + i++ + ", calledcount=" + getCalledCount() + ", [" + record.get(0) + "," + record.get(1) + "]");
                if (this.getCalledCount() == 2343) {
                    throw new RuntimeException("==========");
                }
            }
        };

        handler.setAddBatchMode(true);

        // 커밋 단위 레코드 수
        handler.setCommitCount(1000);

        // 에러가 발생한 블록 이후에 계속 그 다음 레코드 블록을 수행.
        handler.setStopWhenException(false);

        // addBatch모드인 경우 문제가 발생한 블록의 레코드들은 한건씩 재 수행한다.
        // 이는 재수행시의 상세 위치를 알려주기 위함이다.
        handler.setRetryForDetailPosition(true);

        RecordHandlerExecutor executor = new RecordHandlerExecutor(handler);
        executor.start();

        IRecordSet rs = new RecordSet("ID1", new String[] { "A", "B" });

        // Record i holds "AA" + i in column A and i as text in column B, so record 7 is [AA7, 7];
        // records reach the executor only between start and end.
        for (int i = 0; i < 4000; i++) {

            IRecord r = rs.newRecord();
            r.set(0, "AA" + i);
            r.set(1, "" + i);

            executor.execute(r);
        }

        executor.end();

        context.getLogger().info("error block list : " + handler.getErrorBlockIdxList());
    }
}
