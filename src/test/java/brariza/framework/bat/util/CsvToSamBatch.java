/*
 * Converts a CSV file to fixed-width SAM and back again. The first pass reads the IN file with the
 * custCsv layout and writes each record to the SAM file through an initialized custSam tool. The
 * second pass reads that SAM file with the custSam layout and writes each record as CSV to OUT.
 */
package brariza.framework.bat.util;

import java.io.OutputStream;

import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.base.AbsBatchComponent;
import brariza.framework.bat.base.AbsRecordHandler;
import brariza.framework.bat.base.SimpleFileWriteRecordHandler;
import brariza.framework.core.data.IRecord;

/**
 * Test batch: CSV (IN, custCsv.fio) to SAM (SAM, custSam.fio), then that SAM file back to CSV (OUT).
 */
public class CsvToSamBatch extends AbsBatchComponent {

	@Override
	public void execute(IBatchContext context) {
		IFileTool sam = getFileTool("custSam");
		sam.setOutputStream(fileOpenOutputStream(context.getInParameter("SAM")));
		// The SAM tool refuses to write until initialize() has run, so this call must follow
		// setOutputStream and come before the first record.
		sam.initialize();
		fileRead(fileOpenInputStream(context.getInParameter("IN")), getFileTool("custCsv"), new SimpleFileWriteRecordHandler(context, sam));

		// The SAM file is opened for reading only after the first fileRead has returned, so every
		// record has already been written to it.
		final OutputStream out = fileOpenOutputStream(context.getInParameter("OUT"));
		// This is final so that the anonymous handler below can capture it together with out.
		final IFileTool csv = getFileTool("custCsv");
		fileRead(fileOpenInputStream(context.getInParameter("SAM")), getFileTool("custSam"), new AbsRecordHandler(context) {
			public void handleRecord(IRecord rec) {
				fileWrite(out, csv, rec);
			}
		});
	}
}
