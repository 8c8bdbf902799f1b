package brariza.framework.bat.agent.mem;

import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.base.AbsBatchComponent;
import brariza.framework.core.data.Record;

/**
 * Test batch (run with Consumer): puts COUNT into the shared map "TM", sends records NO=1..COUNT
 * through the shared queue "TQ" (capacity 10), waits for the receivers, then checks the count the
 * consumer wrote back into the map.
 */
public class Producer extends AbsBatchComponent {

	public static final int COUNT = 50;

	@Override
	public void execute(IBatchContext context) {
		String exeId = context.getJobExecution().getJobExecutionId();
		SharedMapAccessor<String, Integer> map = createSharedMap("TM", "test map").createAccessor(exeId);
		map.put("COUNT", COUNT);
		SharedQueue queue = createSharedQueue("TQ", "test queue", 10, 0);
		SharedQueueSender sender = queue.createSender(exeId);
		try {
			for (int i = 1; i <= COUNT; i++) {
				Record rec = new Record();
				rec.set("NO", i);
				if (!sender.send(rec, 30000)) {
					throw new IllegalStateException("no receiver");
				}
			}
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		sender.finish();
		if (!queue.waitForAllReceiveEnd(30000) || map.get("RECEIVED") != COUNT) {
			throw new IllegalStateException("RECEIVED " + map.get("RECEIVED"));
		}
		System.out.println("Producer: " + COUNT + " records received");
		removeSharedQueue("TQ");
		removeSharedMap("TM");
	}
}
