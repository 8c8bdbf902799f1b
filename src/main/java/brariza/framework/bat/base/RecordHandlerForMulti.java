/*
 * Collects every handled row into one record set taken from the first row. getResult returns that
 * set, or null if no row was handled since init.
 */
package brariza.framework.bat.base;

import brariza.framework.bat.IBatchContext;
import brariza.framework.core.data.IRecord;
import brariza.framework.core.data.IRecordSet;

public class RecordHandlerForMulti extends AbsRecordHandler {
	private IRecordSet result;

	public RecordHandlerForMulti( IBatchContext context ) {
		super(context);
	}

	public void init(){
		super.init();
		result = null;
	}

	public void handleRecord( IRecord row ) {
		if (result==null){
			result = row.getRecordSet();
		}
		result.addRecord( row );
	}

	public IRecordSet getResult() {
		return result;
	}
}
