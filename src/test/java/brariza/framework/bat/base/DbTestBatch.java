/*
 * Dispatches on the CASE job parameter to one exercise of the AbsBatchComponent DB API. Each
 * exercise checks itself with JUnit assertions, so a failed check or an exception ends the job
 * with a non-zero return code, which DbApiTest asserts. Statement ids such as insertItem and
 * selectGroup refer to DbTestBatch.xsql.
 */
package brariza.framework.bat.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import brariza.framework.bat.BatchFwkException;
import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.util.IRecordTypeValueMapReturnRecordHandler;
import brariza.framework.bat.util.StringTypeValueMapReturnRecordHandler;
import brariza.framework.bat.util.Util;
import brariza.framework.core.data.IRecord;
import brariza.framework.core.data.IRecordSet;
import brariza.framework.core.data.Record;
import brariza.framework.core.data.RecordSet;

/**
 * Batch of DbApiTest: the job parameter CASE names the part of the DB API it runs; a failed
 * check fails the job. Statements are in DbTestBatch.xsql beside it.
 */
public class DbTestBatch extends AbsBatchComponent {

	@Override
	public void execute(IBatchContext context) {
		// A missing CASE leaves c null, and equals then throws.
		String c = context.getInParameter("CASE");
		// Any value other than the five named cases, including "handlers", runs handlers.
		if (c.equals("crud"))
			crud(context);
		else if (c.equals("session"))
			session(context);
		else if (c.equals("saved"))
			saved(context);
		else if (c.equals("autoCommit"))
			autoCommit(context);
		else if (c.equals("slowWorker"))
			slowWorker(context);
		else
			handlers(context);
	}

	private void crud(IBatchContext context) {
		for (int id = 1; id <= 3; id++)
			assertEquals(1, dbInsert("insertItem", item(id, "n" + id, "C")));
		// The returned key, not an id chosen here, is then used to read the row back.
		Object pk = dbInsertAndReturnPK("insertItemKey", item(0, "k", "K"));
		assertEquals("k", dbSelectSingle("selectItem", pk).get("NAME_LOB"));
		assertEquals(1, dbUpdate("updateName", item(2, "b", null)));
		assertEquals(1, dbDelete("deleteItem", 3));
		assertNull(dbSelectSingle("selectItem", 3));

		IRecordSet rs = dbSelectMulti("selectGroup", "C");
		// After row 3 is deleted, group C holds 1 and 2; record index 1 is row 2, renamed "b".
		assertEquals(2, rs.getRecordCount());
		assertEquals("b", rs.getRecord(1).get("NAME"));
		final List<String> names = new ArrayList<String>();
		dbSelect("selectGroup", "C", new AbsRecordHandler(context) {
			public void handleRecord(IRecord record) {
				// Column index 1 holds the name, giving n1 then b, as the assertion below expects.
				names.add(record.get(1));
			}
		});
		assertEquals(Arrays.asList("n1", "b"), names);
		// Group C has two rows, so a single-row select of it fails.
		assertFails("dbSelectSingle returned more than one row.", () -> dbSelectSingle("selectGroup", "C"));
	}

	private void session(IBatchContext context) {
		DBSession s = dbNewSession(context, false);
		dbStartSession(s);
		dbInsert("insertItem", item(10, "x", "S"), s);
		dbRollbackSession(s);
		// The rollback undid the insert of 10, so reading it through the same session finds
		// nothing.
		assertNull(dbSelectSingle("selectItem", 10, s));
		dbInsert("insertItem", item(11, "x", "S"), s);
		dbCommitSession(s);
		dbBeginBatch(s);
		for (int id = 12; id <= 14; id++)
			dbInsert("insertItem", item(id, "x", "S"), s);
		dbEndBatch(s);
		dbCommitSession(s);
		// left uncommitted in the open session
		dbInsert("insertItem", item(15, "x", "S"), s);
	}

	private void saved(IBatchContext context) {
		// Null even on the second run, after the first run saved KEEP, so saved values are kept
		// per execution.
		assertNull(loadValue("KEEP"));
		saveValue("K", "v1");
		saveValue("K", "v2");
		assertEquals("v2", loadValue("K"));
		DBSession s = dbNewSession(context, false);
		dbStartSession(s);
		// Saved inside session s and rolled back with it, so the value stays v2.
		saveValue(context, "K", "v3", s);
		dbRollbackSession(s);
		dbEndSession(s);
		assertEquals("v2", loadValue("K"));
		deleteSavedValue("K");
		assertNull(loadValue("K"));
		// Left saved on purpose: DbApiTest counts the KEEP rows after the runs.
		saveValue("KEEP", "x");
	}

	/** Record 25 is already there: its block (24-26) fails in the JDBC batch and is re-run one by one. */
	private void autoCommit(IBatchContext context) {
		// Row 25 exists before the handler runs, in group X, so inserting 25 again fails.
		dbInsert("insertItem", item(25, "x", "X"));
		AutoCommitRecordHandler handler = new AutoCommitRecordHandler(this, context) {
			public void handleRecord(IRecord record) {
				dbInsert("insertItem", record);
			}
		};
		handler.setCommitCount(3);
		handler.setAddBatchMode(true);
		handler.setStopWhenException(false);
		handler.setRetryForDetailPosition(true);
		RecordHandlerExecutor executor = new RecordHandlerExecutor(handler);
		executor.start();
		// Columns are set by position: 0 is ID, 1 is NAME, 2 is GRP.
		IRecordSet rs = new RecordSet("R", new String[] { "ID", "NAME", "GRP" });
		for (int id = 21; id <= 27; id++) {
			IRecord r = rs.newRecord();
			r.set(0, id);
			r.set(1, "x");
			r.set(2, "A");
			executor.execute(r);
		}
		executor.end();
		// Of the three blocks, only index 1 (24-26) is recorded as failing.
		assertEquals(Arrays.asList(1), handler.getErrorBlockIdxList());
	}

	private void handlers(IBatchContext context) {
		// Inserts ids 30 to 59 with names n0 to n9 taken from id % 10, so names repeat; 41 gets
		// n1.
		for (int id = 30; id < 60; id++)
			dbInsert("insertItem", item(id, "n" + id % 10, "H"));

		final Map<String, Integer> seen = new ConcurrentHashMap<String, Integer>();
		final Set<Integer> threads = ConcurrentHashMap.newKeySet();
		// Three threads: 30 distinct ids each counted once show every record handled exactly once,
		// and three thread numbers show every thread got work.
		MTRecordHandlerBridge bridge = new MTRecordHandlerBridge(context, 3, new MTRecordHandler(context) {
			public void handleRecord(IRecord record) {
				seen.merge(record.get("ID"), 1, Integer::sum);
				threads.add(getThreadNo());
				Util.sleep(10);
			}
		});
		dbSelect("selectGroup", "H", bridge);
		assertEquals(30, bridge.getCurrentSize());
		assertEquals(30, seen.size());
		assertEquals(30, seen.values().stream().mapToInt(Integer::intValue).sum());
		assertEquals(3, threads.size());

		StringTypeValueMapReturnRecordHandler strings = new StringTypeValueMapReturnRecordHandler(context, 30);
		strings.setKeyColumn("ID");
		strings.setValueColumn("NAME");
		dbSelect("selectGroup", "H", strings);
		assertEquals("n1", strings.getMap().get("41"));
		IRecordTypeValueMapReturnRecordHandler records = new IRecordTypeValueMapReturnRecordHandler(context, 30);
		// The key joins GRP and ID with "/", so row 41 is found under "H/41".
		records.setKeyList(new String[] { "GRP", "ID" });
		records.setKeyDelimiterChar("/");
		dbSelect("selectGroup", "H", records);
		assertEquals("n1", records.getMap().get("H/41").get("NAME"));

		strings = new StringTypeValueMapReturnRecordHandler(context, 30);
		// Every row has GRP "H", so the second row fails as a duplicate key.
		strings.setKeyColumn("GRP");
		strings.setValueColumn("NAME");
		// Copied into a variable the lambda can capture, because strings is reassigned.
		StringTypeValueMapReturnRecordHandler dup = strings;
		assertFails("Duplicate key [H].", () -> dbSelect("selectGroup", "H", dup));
		records = new IRecordTypeValueMapReturnRecordHandler(context, 30);
		records.setKeyList(new String[] { "GRP" });
		IRecordTypeValueMapReturnRecordHandler dup2 = records;
		assertFails("Duplicate key [H].", () -> dbSelect("selectGroup", "H", dup2));
		// A capacity of 29 against 30 selected rows fails with the limit message.
		strings = new StringTypeValueMapReturnRecordHandler(context, 29);
		strings.setKeyColumn("ID");
		StringTypeValueMapReturnRecordHandler limit = strings;
		assertFails("More than 29 records were selected.", () -> dbSelect("selectGroup", "H", limit));
		records = new IRecordTypeValueMapReturnRecordHandler(context, 29);
		records.setKeyList(new String[] { "ID" });
		IRecordTypeValueMapReturnRecordHandler limit2 = records;
		assertFails("More than 29 records were selected.", () -> dbSelect("selectGroup", "H", limit2));
	}

	/**
	 * One worker: the first record holds it 12 s, so the queue stays full past one 10 s offer, and 20
	 * records of 350 ms are still queued when the fetch ends. Each record is handled.
	 */
	private void slowWorker(IBatchContext context) {
		for (int id = 60; id < 90; id++)
			dbInsert("insertItem", item(id, "x", "W"));
		final Set<String> seen = ConcurrentHashMap.newKeySet();
		dbSelect("selectGroup", "W", new MTRecordHandlerBridge(context, 1, new MTRecordHandler(context) {
			public void handleRecord(IRecord record) {
				// The first call sees seen empty and sleeps 12 s; later calls sleep 350 ms. The
				// check runs before add, so only the first call takes the long sleep.
				Util.sleep(seen.isEmpty() ? 12000 : 350);
				seen.add(record.get("ID"));
			}
		}));
		assertEquals(30, seen.size());
	}

	/**
	 * Builds the ID, NAME and GRP parameter record that the insert and update statements take.
	 */
	private static Record item(int id, String name, String grp) {
		Record r = new Record();
		r.set("ID", id);
		r.set("NAME", name);
		r.set("GRP", grp);
		return r;
	}

	/** The call fails with a BatchFwkException of the message somewhere in its causes. */
	private static void assertFails(String message, Runnable call) {
		try {
			call.run();
		} catch (RuntimeException e) {
			for (Throwable t = e; t != null; t = t.getCause())
				if (t instanceof BatchFwkException && message.equals(t.getMessage()))
					return;
			// Rethrows the original exception when no cause matches. fail() is outside the try, so
			// its AssertionError is never caught here.
			throw e;
		}
		fail(message + " expected");
	}
}
