package brariza.framework.bat.agent.internal;

import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.base.AbsBatchComponent;
import brariza.framework.bat.base.TxVar;

/**
 * Test batch: inserts A, B and C, each in its own UserTransaction, and rolls back the one of B;
 * a TxVar counts the inserted rows and is returned as ROWS.
 */
public class EjbTxBatch extends AbsBatchComponent {

	@Override
	public void execute(IBatchContext context) {
		TxVar<Integer> rows = createTxVar("ROWS", 0);
		dbStartSession();
		for (String value : new String[] { "A", "B", "C" }) {
			txBegin();
			dbInsert("insert", value);
			rows.set(rows.get() + 1);
			if (value.equals("B")) {
				txRollback();
			} else {
				txCommit();
			}
		}
		dbEndSession();
		context.setReturnValue("ROWS", String.valueOf(rows.get()));
	}
}
