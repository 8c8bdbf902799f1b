/*
 * Keeps at most one row: handleRecord rejects extra rows, and getResult returns the kept row or
 * null after init.
 */
package brariza.framework.bat.base;

import brariza.framework.bat.BatchFwkException;
import brariza.framework.bat.IBatchContext;
import brariza.framework.core.data.IRecord;

public class RecordHandlerForSingle extends AbsRecordHandler {
	private IRecord result;

	public RecordHandlerForSingle( IBatchContext context ) {
		super(context);
	}

	public void init() {
		super.init();
		result = null;
	}

	public void handleRecord( IRecord row ) {
		// Throws once the inherited current size exceeds one, so a query with two rows fails
		// instead of keeping the second.
		if ( this.getCurrentSize() > 1 )
			throw new BatchFwkException( "fwk.cannot.select.multirow.for.dbselectsingle" );
		result = row;
	}

	public IRecord getResult() {
		return result;
	}

	public void setResult( IRecord result ) {
		this.result = result;
	}

}
