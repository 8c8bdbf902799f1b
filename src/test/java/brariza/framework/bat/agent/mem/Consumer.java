package brariza.framework.bat.agent.mem;

import java.util.HashSet;
import java.util.Set;

import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.base.AbsBatchComponent;
import brariza.framework.bat.base.AbsRecordHandler;
import brariza.framework.core.data.IRecord;

/**
 * Test batch (run with Producer): receives the records of the shared queue "TQ", counts them into
 * RECEIVED of the shared map "TM" (replacing the count it read) and checks that each NO of 1..COUNT
 * came once.
 */
public class Consumer extends AbsBatchComponent {

	@Override
	public void execute(IBatchContext context) {
		String exeId = context.getJobExecution().getJobExecutionId();
		SharedQueue queue = getSharedQueue("TQ", 30);
		final SharedMapAccessor<String, Integer> map = getSharedMap("TM", 0).createAccessor(exeId);
		map.put("RECEIVED", 0);
		final Set<String> seen = new HashSet<String>();
		try {
			queue.createReceiver(exeId).receive(new AbsRecordHandler(context) {
				public void handleRecord(IRecord rec) {
					if (!seen.add(rec.get("NO"))) {
						throw new IllegalStateException("twice: " + rec);
					}
					int received = map.get("RECEIVED");
					if (!map.replace("RECEIVED", received + 1, received)) {
						throw new IllegalStateException("not replaced: " + map.get("RECEIVED"));
					}
				}
			});
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		if (seen.size() != map.get("COUNT")) {
			throw new IllegalStateException("received " + seen);
		}
		System.out.println("Consumer: " + seen.size() + " records");
	}
}
