package brariza.framework.bat.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import brariza.framework.bat.BatchFwkException;
import brariza.framework.bat.SAMFileException;
import brariza.framework.bat.base.AbsRecordHandler;
import brariza.framework.core.data.IRecord;
import brariza.framework.core.data.IRecordSet;
import brariza.framework.core.data.RecordHeader;
import brariza.framework.core.data.RecordSet;
import brariza.framework.core.transform.FlatUtil;
import brariza.framework.core.util.PaddableDataOutputStream;

/**
 * <B>SAM 파일을 읽고 쓸 수 있는 툴</B>
 * 
 * <p>
 * ColumnInfo를 이 클래스에 먼저 지정하고 나서 OutputStream에
 * IRecord나 IRecordSet을 기록하거나 InputStream에서 레코드를 해석해낸다.
 * </p>
 */
public class SAMFileTool implements IFileTool {
	/**
	 * Padding directions stored in ColumnMeta.paddingDirection. Writing rejects any other value;
	 * reading never looks at it.
	 */
	public static final int PADDING_LEFT = 0;
	public static final int PADDING_RIGHT = 1;
	
	/**
	 * One fixed-width field. The order of entries in columnInfoList is the byte order of the
	 * fields in every record, both when writing and when reading.
	 */
	class ColumnMeta {
		String columnName;
		int type;
		int length;
		byte paddingChar;
		int paddingDirection;
		
		ColumnMeta(String columnName, int length, int type, byte paddingChar, int paddingDirection) {
			this.columnName = columnName;
			this.length = length;
			this.type = type;
			
			this.paddingChar = paddingChar;
			this.paddingDirection = paddingDirection;
		}
		
		/**
		 * Chooses default padding from the type. Type 1 is padded on the right with spaces. Types
		 * 2 to 7 are padded on the left with '0'. Any other type throws here. The five-argument
		 * constructor does no such check.
		 */
		ColumnMeta(String columnName, int length, int type) {
			this.columnName = columnName;
			this.length = length;
			this.type = type;
			
			// 1: 문자열, 2~7: 숫자형
			if(this.type == 1) {
				paddingChar = (byte)' ';
				paddingDirection = PADDING_RIGHT;
			} else if(this.type == 2 || 
					  this.type == 3 || 
					  this.type == 4 ||
					  this.type == 5 || 
					  this.type == 6 ||
					  this.type == 7) {
				paddingChar = (byte)'0';
				paddingDirection = PADDING_LEFT;				
			} else {
				throw new SAMFileException("fwk.samfile.wrong.column.type", this.type);
			}
		}
	}
	
	private String encoding;
	private OutputStream outputStream;
	private InputStream inputStream;
	private boolean useNewLineChar = true;
	private boolean rtrimStringType = true;
	/**
	 * Field layout shared by writing and reading, so both sides must add columns in the same
	 * order.
	 */
	private List columnInfoList = new LinkedList();
	private PaddableDataOutputStream pout;
	private DataInputStream din;
	/**
	 * Scratch buffer reused by every read on this instance, so one instance must not read from two
	 * threads at once.
	 */
	private byte[] readBuf = new byte[1024];
	/**
	 * Written after each record when useNewLineChar is set. Reading skips up to '\n', so a "\r\n"
	 * ending is consumed as well.
	 */
	private String newLine = System.getProperty("line.separator");

	/**
	 * Checked only after a record has been handed over, so a value of 0 or below still lets one
	 * record through.
	 */
	private long maxRecordCount = Long.MAX_VALUE;

	/**
	 * @return Returns the encoding.
	 */
	public String getEncoding() {
		return encoding;
	}

	/**
	 * @param encoding The encoding to set.
	 */
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	/**
	 * outputStream을 리턴한다.
	 * 
	 * @return Returns the outputStream.
	 */
	public OutputStream getOutputStream() {
		return outputStream;
	}
	/**
	 * outputStream을 설정한다.
	 * 
	 * @param outputStream The outputStream to set.
	 */
	public void setOutputStream(OutputStream outputStream) {
		this.outputStream = outputStream;
	}
	
	/**
	 * inputStream을 리턴한다.
	 * 
	 * @return Returns the inputStream.
	 */
	public InputStream getInputStream() {
		return inputStream;
	}
	/**
	 * inputStream을 설정한다.
	 * 
	 * @param inputStream The inputStream to set.
	 */
	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}
	
	/**
	 * @return Returns the useNewLineChar.
	 */
	public boolean isUseNewLineChar() {
		return useNewLineChar;
	}
	/**
	 * @param useNewLineChar The useNewLineChar to set.
	 */
	public void setUseNewLineChar(boolean useNewLineChar) {
		this.useNewLineChar = useNewLineChar;
	}
	
	/**
	 * @return Returns the rtrimStringType.
	 */
	public boolean isRtrimStringType() {
		return rtrimStringType;
	}
	/**
	 * @param rtrimStringType The rtrimStringType to set.
	 */
	public void setRtrimStringType(boolean rtrimStringType) {
		this.rtrimStringType = rtrimStringType;
	}
	
	public long getMaxRecordCount() {
		return maxRecordCount;
	}

	public void setMaxRecordCount(long maxRecordCount) {
		this.maxRecordCount = maxRecordCount;
	}

	/**
	 * 컬럼 정보를 추가한다.
	 * 
	 * @param columnName 추가할 컬럼명 (null이면 레코드의 컬럼과 매핑하지 않는다.)
	 * @param length 컬럼 길이
	 * @param type 컬럼 타입 (1: 문자열, 2~7: 숫자형)
	 */
	public void addColumnInfo(String columnName, int length, int type) {
		columnInfoList.add(new ColumnMeta(columnName, length, type));
	}
	
	/**
	 * 컬럼 정보를 추가한다.
	 * 
	 * @param columnName 추가할 컬럼명 (null이면 레코드의 컬럼과 매핑하지 않는다.)
	 * @param length 컬럼 길이
	 * @param type 컬럼 타입 (1: 문자열, 2~7: 숫자형)
	 */
	public void addColumnInfo(String columnName, int length, int type, byte paddingChar, int paddingDirection) {
		columnInfoList.add(new ColumnMeta(columnName, length, type, paddingChar, paddingDirection));
	}

	/**
	 * 현재 설정된 컬럼 정보를 기반으로 레코드셋 객체를 만들어서 리턴한다.
	 * 
	 * @param recordSetId 레코드셋 객체를 식별할 수 있는 아이디
	 * @return 레코드셋 객체
	 */
	public IRecordSet makeRecordSetFromColumnInfoList(String recordSetId) {
		IRecordSet rs = new RecordSet(recordSetId);
		Iterator headeriter = columnInfoList.iterator();
		ColumnMeta colmeta;
		while(headeriter.hasNext()) {
			colmeta = (ColumnMeta)headeriter.next();
			if(colmeta.columnName != null) {
				rs.addHeader(new RecordHeader(colmeta.columnName));
			}
		}
		return rs;
	}
	
	/**
	 * 현재 설정된 Output채널 및 Input채널 정보를 기반으로 PaddableDataOutputStream 및 DataInputStream 객체를 만들어서 초기화한다.
	 */
	public void initialize() {
		if(outputStream != null) {
			pout = (encoding == null ? new PaddableDataOutputStream(outputStream) : new PaddableDataOutputStream(outputStream, encoding));
		}
		if(inputStream != null) {
			din = new DataInputStream(inputStream);
		}
	}
	
	/**
	 * 주어진 레코드를 파일로 쓴다.
	 * 
	 * @param rec 레코드
	 * @throws IOException
	 */
	public void writeRecordToOut(IRecord rec) throws IOException {
		writeMapToOut(rec);
	}
	
	/**
	 * 주어진 Map를 파일로 쓴다.
	 * 
	 * @param rec 레코드
	 * @throws IOException
	 */
	@SuppressWarnings("unchecked")
	public void writeMapToOut(Map rec) throws IOException {
		Iterator coliter = columnInfoList.iterator();
		ColumnMeta colmeta;
		String colvalue;
		
		if(pout == null) {
			throw new SAMFileException("fwk.samfile.initialize.not.invoked");
		}
		boolean isInstanceOfRecord = rec instanceof IRecord;

		while(coliter.hasNext()) {
			colmeta = (ColumnMeta)coliter.next();
			
			// A column with a null name writes padding only. A missing or null value is written as
			// "".
			colvalue = colmeta.columnName == null ? "" : Util.nvl((isInstanceOfRecord ? ((IRecord)rec).get(colmeta.columnName) : rec.get(colmeta.columnName)), "");
			
			if(colmeta.paddingDirection == PADDING_LEFT) {
				// 숫자형 음수는 '-'를 맨 앞에 쓰고 나머지 값을 왼쪽 패딩한다.
				if(colmeta.type != 1 && colvalue != null && colvalue.startsWith("-")) {
					pout.writeString("-");
					pout.writeStringWithLPadding(colvalue.substring(1), colmeta.length - 1, colmeta.paddingChar);					
				} else {
					pout.writeStringWithLPadding(colvalue, colmeta.length, colmeta.paddingChar);
				}
			} else if(colmeta.paddingDirection == PADDING_RIGHT) {
				pout.writeStringWithRPadding(colvalue, colmeta.length, colmeta.paddingChar);
			} else {
				throw new SAMFileException("fwk.samfile.wrong.padding.direction", colmeta.paddingDirection);
			}
		}
		
		if(useNewLineChar) {
			pout.writeString(newLine);
		}
		
		// Flushes after every record, so each record reaches the stream as soon as it is written.
		pout.flush();
	}
	
	/**
	 * 주어진 레코드셋을 파일로 쓴다.
	 * 
	 * @param rs 레코드셋
	 * @throws IOException
	 */
	public void writeRecordSetToOut(IRecordSet rs) throws IOException {
		Iterator iter = rs.getRecords();
		IRecord rec;

		if(pout == null) {
			throw new SAMFileException("fwk.samfile.initialize.not.invoked");
		}
		
		while(iter.hasNext()) {
			rec = (IRecord)iter.next();
			writeRecordToOut(rec);
		}

		pout.flush();
	}

	/**
	 * 인자로 레코드 핸들러를 받는 메소드
	 * @param recordHandler 레코드 핸들러
	 * @throws BatchFwkException 레코드 핸들러에서 직접 정제한 예외를 던지는 경우 이 클래스에서는 wrap해서 다시 BatchFwkException으로 던진다. 
	 * 							따라서 BatchFwkException 내의 원천 예외를 확인하고 특정 예외를 처리해야한다.
	 */
	public void readRecordSetFromInputStream(AbsRecordHandler recordHandler) throws IOException {
		// The default id is "__" followed by the current time in milliseconds.
		readRecordSetFromInputStream("__" + System.currentTimeMillis(), recordHandler);
	}
	
	/**
	 * 인자로 레코드 핸들러를 받는 메소드
	 * @param recordSetId 레코드셋 ID
	 * @param recordHandler 레코드 핸들러
	 * @throws BatchFwkException 레코드 핸들러에서 직접 정제한 예외를 던지는 경우 이 클래스에서는 wrap해서 다시 BatchFwkException으로 던진다. 
	 * 							따라서 BatchFwkException 내의 원천 예외를 확인하고 특정 예외를 처리해야한다.
	 */
	@SuppressWarnings("unchecked")
	public void readRecordSetFromInputStream(String recordSetId, AbsRecordHandler recordHandler) throws IOException {
		if(din == null) {
			throw new SAMFileException("fwk.samfile.initialize.not.invoked");
		}
		IRecordSet rs = new RecordSet(recordSetId);
		
		Iterator headeriter = columnInfoList.iterator();
		ColumnMeta colmeta;
		while(headeriter.hasNext()) {
			colmeta = (ColumnMeta)headeriter.next();
			if(colmeta.columnName != null) {
				rs.addHeader(new RecordHeader(colmeta.columnName));
			}
		}
		
		IRecord newrec;

		try {
			recordHandler.preStartFetch();
			
			// One-based number of the record being read. It is reported in the error message and
			// compared with maxRecordCount.
			int count = 1;
			
			while(true) {
				// newRecord() also appends the record to rs. It is removed again below before the
				// handler sees it.
				newrec = rs.newRecord();

				boolean lineTrimed = false;
				String readvalue = null; // 에러 메시지에 사용하기 위해 try 밖에 선언
				int colIdx = 0;
				try {
					Iterator coliter = columnInfoList.iterator();
					ColumnMeta _colmeta;
					
					while(coliter.hasNext()) {
						_colmeta = (ColumnMeta)coliter.next();
						colIdx++;
						if(_colmeta.type == 1) {
							readvalue = (encoding == null ? FlatUtil.readString(din, readBuf, _colmeta.length, rtrimStringType) : FlatUtil.readString(din, readBuf, _colmeta.length, rtrimStringType, encoding));
							if(_colmeta.columnName != null) {
								newrec.set(_colmeta.columnName, readvalue);
							}
						} else { 
							readvalue = FlatUtil.readNumber(din, readBuf, 0, _colmeta.length);
							if(_colmeta.columnName != null) {
								if(_colmeta.type == 2) {
									newrec.set(_colmeta.columnName, new Short(readvalue));
								} else if(_colmeta.type == 3) {
									newrec.set(_colmeta.columnName, new Integer(readvalue));
								} else if(_colmeta.type == 4) {
									newrec.set(_colmeta.columnName, new Long(readvalue));
								} else if(_colmeta.type == 6) {
									newrec.set(_colmeta.columnName, new Double(readvalue));
								} else if(_colmeta.type == 5) {
									newrec.set(_colmeta.columnName, new Float(readvalue));
								} else if(_colmeta.type == 7) {
									newrec.set(_colmeta.columnName, new BigDecimal(readvalue));
								} 							
							}
						}
					}
					
					if(!lineTrimed) {
						if(useNewLineChar) {
							// Discards everything up to and including the next '\n', including any
							// bytes past the last defined column and a trailing '\r'.
							trimLine(din);
						}
						lineTrimed = true;
					}
					
					// newRecord()로 레코드셋에 추가된 레코드를 제거한 후 핸들러에 넘긴다.
					rs.removeRecord(rs.getRecordCount() - 1);
					newrec.addRecordSet(rs);
					recordHandler._handleRecord(newrec);
					
					if(count >= maxRecordCount) {
						break;
					}
					
					count++;
				} catch(Exception _e) {
					// java.io.EOFException in the first column ends the reading. One in a later column
					// (a truncated last record) is a failure like any other.
					if(_e instanceof EOFException && colIdx == 1) {
						rs.removeRecord(rs.getRecordCount() - 1);
						break;
					}
					
					// Any other failure is wrapped with the record number and the last value read.
					// This includes a malformed number and exceptions thrown by the handler.
					throw new BatchFwkException("fwk.in.handlerecord.error", _e, new Object[] {"(" + count + "," + colIdx + ") " + readvalue});
				}
			}
			
			// Runs only when reading ends normally. onFinally always runs, and a Throwable it
			// throws replaces any exception already in flight.
			recordHandler.postEndFetch();
		} finally {
			try {
				recordHandler.onFinally();
			} catch(Throwable _e) {
				throw Util.toRuntimeException(_e);
			}
		}
	}
	
	/**
	 * 바이트 배열에서 레코드 하나를 읽는다.
	 * @param rs 레코드셋
	 * @param inputData 입력 데이터
	 * @throws IOException
	 */
	public IRecord readRecordFromBytes(IRecordSet rs, byte[] inputData) throws IOException {
		return readRecordFromBytes(rs, inputData, 0, inputData.length);
	}
	
	/**
	 * 바이트 배열의 지정된 구간에서 레코드 하나를 읽는다.
	 * @param rs 레코드셋
	 * @param inputData 입력 데이터
	 * @param offset 입력 데이터 내의 시작 offset
	 * @param length 입력 데이터 길이
	 * @throws IOException
	 */
	@SuppressWarnings("unchecked")
	public IRecord readRecordFromBytes(IRecordSet rs, byte[] inputData, int offset, int length) throws IOException {
		// Reads one record from the byte range. No line ending is expected or skipped. Here a
		// named numeric column with a type outside 2 to 7 throws, while the stream reader leaves
		// such a value unset.
		IRecord newrec = rs.newRecord();
		
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(inputData, offset, length));

		Iterator coliter = columnInfoList.iterator();
		ColumnMeta _colmeta;
		String readvalue;

		while(coliter.hasNext()) {
			_colmeta = (ColumnMeta)coliter.next();
			if(_colmeta.type == 1) {
				readvalue = (encoding == null ? FlatUtil.readString(in, readBuf, _colmeta.length, rtrimStringType) : FlatUtil.readString(in, readBuf, _colmeta.length, rtrimStringType, encoding));
				if(_colmeta.columnName != null) {
					newrec.set(_colmeta.columnName, readvalue);
				}
			} else { 
				readvalue = FlatUtil.readNumber(in, readBuf, 0, _colmeta.length);
				if(_colmeta.columnName != null) {
					if(_colmeta.type == 2) {
						newrec.set(_colmeta.columnName, new Short(readvalue));
					} else if(_colmeta.type == 3) {
						newrec.set(_colmeta.columnName, new Integer(readvalue));
					} else if(_colmeta.type == 4) {
						newrec.set(_colmeta.columnName, new Long(readvalue));
					} else if(_colmeta.type == 6) {
						newrec.set(_colmeta.columnName, new Double(readvalue));
					} else if(_colmeta.type == 5) {
						newrec.set(_colmeta.columnName, new Float(readvalue));
					} else if(_colmeta.type == 7) {
						newrec.set(_colmeta.columnName, new BigDecimal(readvalue));
					} else {
						throw new SAMFileException("fwk.samfile.field.type.wrong", _colmeta.columnName, _colmeta.type);
					}
				}
			}
		}
		
		// newRecord()로 레코드셋에 추가된 레코드를 제거한 후 리턴한다.
		rs.removeRecord(rs.getRecordCount() - 1);
		newrec.addRecordSet(rs);
		
		return newrec;	
	}
	
	/**
	 * Collects every record into the record set of the first record. It warns once when more than
	 * 1000 have been collected.
	 */
	class DefaultRecordHandler extends AbsRecordHandler {
		private IRecordSet recordSet;
		private boolean printWarning;
		
		public void handleRecord(IRecord record) {
			if(recordSet == null) {
				recordSet = record.getRecordSet();
			}
			
			// Unlinks the record from the record set before adding it to the set.
			record.addRecordSet(null); // 레코드가 참조하는 RecordSet을 없앤다.
			recordSet.addRecord(record);
			
			if(getCurrentSize() > 1000 && !printWarning) {
				System.err.println("[WARNING] Too many record in RecordSet. current=" + getCurrentSize());
				Thread.dumpStack();
				printWarning = true;
			}
		}
		
		public IRecordSet getRecordSet() {
			return recordSet;
		}
	}
	
	/**
	 * 기본 핸들러로 입력 스트림의 레코드를 모두 읽어 레코드셋으로 리턴한다.
	 * @param recordSetId 레코드셋 객체 ID
	 * @throws IOException
	 */
	public IRecordSet readRecordSetFromInputStream(String recordSetId) throws IOException {
		DefaultRecordHandler handler = new DefaultRecordHandler();
		
		readRecordSetFromInputStream(recordSetId, handler);
		
		if(handler.getCurrentSize() > 1000) {
			System.err.println(MSG.get("fwk.samfile.too.many.record", handler.getCurrentSize()));
			Thread.dumpStack();
		}
		
		// This is null when the stream held no complete record, because the set is taken only from
		// the first record handled.
		return handler.getRecordSet();
	}
	
	/**
	 * 다음 줄 바꿈 문자까지 읽어 버린다.
	 * 
	 * @param in 입력스트림
	 */
	public static void trimLine(InputStream in) {
		try {
			int c;
			while((c = in.read()) != -1 && (c != '\n') ) {
			}
		} catch(IOException _e) {
		}
	}
	
	/**
	 * Drops one trailing '\r'. For example, a length of 3 for "AB\r" becomes 2.
	 */
	private static int removeCR(byte[] buffer, int length)
	{
		if (length > 0)
		{
			if (buffer[length - 1] == '\r')
			{
				return length - 1;
			}
		}
		return length;
	}
	
	/**
	 * in InputStream으로부터 줄 끝까지 읽어 buffer에 담고, 끝의 CR을 뺀 길이를 리턴한다. 버퍼 크기가 부족한 경우 예외처리
	 * 
	 * @param in 입력스트림
	 * @param buffer 버퍼
	 */
	public static int readToEol(InputStream in, byte[] buffer) throws IOException {
		int pos = -1;
		int c;
		while(true) {
			try {
				c = in.read();
			} catch (EOFException e) {
				return -1;
			}
			if (c == -1) {
				return pos == -1 ? -1 : removeCR(buffer, pos + 1);
			}

			if (c == '\n') {
				return removeCR(buffer, pos + 1);
			}

			// Checked before storing, so a line of exactly buffer.length bytes, counting any '\r',
			// still fits.
			if (pos + 1 >= buffer.length) {
				throw new SAMFileException("fwk.samfile.readeol.buffer.too.small", buffer.length);
			}
			buffer[++pos] = (byte) c;
		}
	}

	/**
	 * in InputStream으로부터 length 길이(length)만큼 읽는다.
	 * 
	 * @param in 입력스트림
	 * @param buffer 버퍼
	 * @param length 길이
	 * 
	 * @return 실제 읽은 길이
	 * @exception IOException
	 *		I/O에러
	 */
	public static int readByLength(InputStream in, byte[] buffer, int length)
		throws IOException
	{
		int readLen;
		int doneLen = 0;
		int offset = 0;
		while(true) {
			try {
				readLen = in.read(buffer, offset, length - doneLen);
			} catch (EOFException e) {
				return -1;
			}
			if (readLen == -1)
			{
				return doneLen == 0 ? -1 : doneLen;
			}
			doneLen += readLen;
			offset += readLen;
			if (doneLen == length)
			{
				return doneLen;
			}
		}
	}
}
