/*
 * Tests shared queues and shared maps. The first test runs Producer and Consumer in one child JVM
 * through SingleJVMBatchMain and checks the exit code and output. The other tests drive a
 * HeapSharedMemoryManager directly. They cover duplicate and absent names, finding a map and
 * removing its accessor, and destroy() releasing everything, including a receiver that is blocked.
 */
package brariza.framework.bat.agent.mem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import brariza.framework.bat.BatchContext;
import brariza.framework.bat.BatchFwkException;
import brariza.framework.bat.ChildJvm;
import brariza.framework.bat.JobExecution;
import brariza.framework.bat.singlejvm.SingleJVMBatchMain;

public class SharedMemoryTest {

	/**
	 * Gives each test a new directory, used as BRARIZA_HOME for the child JVM.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void producerAndConsumerInOneJvmPassRecordsThroughAQueueAndAMap() throws Exception {
		Map<String, String> sys = new HashMap<String, String>();
		sys.put("BRARIZA_HOME", tmp.getRoot().getPath());
		sys.put("system.id", "localhost");
		// Each -BC names one batch class, and both run in the same child JVM, so they can share
		// the queue and map.
		ChildJvm r = ChildJvm.run(sys, SingleJVMBatchMain.class.getName(), "-BC=" + Producer.class.getName(),
				"-BC=" + Consumer.class.getName());
		// The child's output is the failure message, so a failed run shows what the batches
		// printed.
		assertEquals(r.output, 0, r.exitCode);
		assertTrue(r.output, r.output.contains("Consumer: 50 records") && r.output.contains("Producer: 50 records received"));
	}

	@Test
	public void duplicateAndAbsentNamesFail() throws Exception {
		final HeapSharedMemoryManager mm = new HeapSharedMemoryManager();
		final BatchContext ctx = new BatchContext(new JobExecution());
		mm.createSharedQueue("Q", "q", ctx);
		mm.createSharedMap("M", "m", ctx);
		// Queue names and map names are separate: "M" exists only as a map, so looking it up as a
		// queue fails, and the reverse holds for "Q".
		expectFailure("The shared queue [Q] already exists.", () -> mm.createSharedQueue("Q", "q", ctx));
		expectFailure("The shared map [M] already exists.", () -> mm.createSharedMap("M", "m", ctx));
		expectFailure("The shared queue [M] does not exist.", () -> mm.getSharedQueue("M", 0));
		expectFailure("The shared map [Q] does not exist.", () -> mm.getSharedMap("Q", 0));
	}

	/**
	 * fail() throws an AssertionError, not a BatchFwkException, so the catch below does not
	 * swallow a call that did not fail.
	 */
	private static void expectFailure(String message, Callable<?> call) throws Exception {
		try {
			call.call();
			fail(message);
		} catch (BatchFwkException e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void mapsAndAccessorsAreFoundByValue() throws Exception {
		HeapSharedMemoryManager mm = new HeapSharedMemoryManager();
		SharedMap<String, String> map = mm.createSharedMap("M", "m", new BatchContext(new JobExecution()));
		SharedMapAccessor<String, String> accessor = map.createAccessor("A");
		// The map and its accessor are found by value; removing the only accessor leaves no
		// members.
		assertTrue(mm.getAllSharedMap().contains(map));
		map.removeAccessor(accessor);
		assertEquals(0, map.getMemberSize());
	}

	@Test
	public void destroyReleasesQueuesMapsAndAWaitingReceiver() throws Exception {
		HeapSharedMemoryManager mm = new HeapSharedMemoryManager();
		BatchContext ctx = new BatchContext(new JobExecution());
		SharedQueue queue = mm.createSharedQueue("Q", "q", ctx);
		queue.createSender("S");
		final SharedQueueReceiver receiver = queue.createReceiver("R");
		SharedMap<String, String> map = mm.createSharedMap("M", "m", ctx);
		map.createAccessor("A").put("K", "V");
		// An array so the anonymous thread can write the result. "not yet" tells apart a receive
		// that never returned from one that returned null.
		final Object[] received = { "not yet" };
		Thread t = new Thread() {
			public void run() {
				try {
					received[0] = receiver.receive();
				} catch (Throwable e) {
					received[0] = e;
				}
			}
		};
		t.start();
		// Gives the receiver time to block in receive() before destroy() runs.
		Thread.sleep(200);
		mm.destroy();
		t.join(10000);
		// Null means receive() returned normally with nothing. An exception would have been
		// stored, and "not yet" would mean it never returned.
		assertNull(received[0]);
		assertTrue(receiver.isReceiveEnd());
		assertFalse(mm.existsSharedQueue("Q") || mm.existsSharedMap("M"));
		// All three counts are non-negative, so a zero sum means the queue's members, the map's
		// entries and the map's accessors are all cleared.
		assertEquals(0, queue.getMemberSize() + map.size() + map.getMemberSize());
	}
}
