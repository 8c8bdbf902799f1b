package brariza.framework.bat.base;

import java.io.IOException;

import brariza.framework.bat.BatchFwkException;
import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.util.IFileTool;
import brariza.framework.core.data.IRecord;

/**
 * DB Row 조회결과를 해당 파일에 기록하기 위한 용도.
 * 정렬이나 join 수행 없이 / 단순 파일 기록만 할 경우에 사용한다.
 */
public class SimpleFileWriteRecordHandler extends AbsRecordHandler {
	private IFileTool iFileTool;

	public SimpleFileWriteRecordHandler( IBatchContext context, IFileTool iFileTool ) {
		super(context);
		this.iFileTool = iFileTool;
	}

	public void handleRecord( IRecord row ) {
		try {
			if ( iFileTool != null )
				iFileTool.writeRecordToOut( row );
			context.setProgressCurrent( this.getCurrentSize() );
		}
		catch( IOException e ) {
			throw new BatchFwkException( "fwk.samfile.write.record.error", e );
		}
	}

}
