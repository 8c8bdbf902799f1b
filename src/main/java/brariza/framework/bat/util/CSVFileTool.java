package brariza.framework.bat.util;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.math.BigDecimal;
import java.util.ArrayList;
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

/**
 * Reads and writes delimited text records. The column order is the order of addColumnInfo calls.
 * Defaults are ',' and '"', the platform encoding and line separator, and a 4096-char cell limit.
 */
public class CSVFileTool implements IFileTool {
    private String encoding;

    private char delimiterChar;

    private char wrapperChar;

    /**
     * 셀 값의 앞뒤 공백을 제거할지 여부.
     */
    private boolean trimCell;

    private Writer writer;

    private Reader reader;

    private InputStream inputStream;

    private OutputStream outputStream;

    private String newLine;

    private int maxCellSize;

    private long maxRecordCount;

    /**
     * type codes: 1 String, 2 Short, 3 Integer, 4 Long, 5 Float, 6 Double, 7 BigDecimal. A null
     * columnName still takes up a cell position but is never stored.
     */
    class ColumnMeta {
        ColumnMeta(String columnName, int type) {
            this.columnName = columnName;
            this.type = type;
        }

        String columnName;

        int type;
    }

    private List columnInfoList;

    /**
     * constructor
     */
    public CSVFileTool() {
        encoding = System.getProperty("file.encoding");
        delimiterChar = ',';
        wrapperChar = '\"';
        trimCell = false;
        maxCellSize = 4096;
        maxRecordCount = Long.MAX_VALUE;
        columnInfoList = new LinkedList();
        newLine = System.getProperty("line.separator");
    }

    /**
     * Getter of encoding property
     * 
     * @return Returns the encoding.
     */
    public String getEncoding() {
        return encoding;
    }

    /**
     * Setter for encoding property
     * 
     * @param encoding
     *            The encoding to set.
     */
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /**
     * Getter of delimiterChar property
     * 
     * @return Returns the delimiterChar.
     */
    public char getDelimiterChar() {
        return delimiterChar;
    }

    /**
     * Setter for delimiterChar property
     * 
     * @param delimiter
     *            The delimiterChar to set.
     */
    public void setDelimiterChar(char delimiter) {
        this.delimiterChar = delimiter;
    }

    /**
     * Getter of wrapperChar property
     * 
     * @return Returns the wrapperChar.
     */
    public char getWrapperChar() {
        return wrapperChar;
    }

    /**
     * Setter for wrapperChar property
     * 
     * @param wrapperChar
     *            The wrapperChar to set.
     */
    public void setWrapperChar(char wrapperChar) {
        this.wrapperChar = wrapperChar;
    }

    /**
     * Getter of trimCell property
     * 
     * @return Returns the trimCell.
     */
    public boolean isTrimCell() {
        return trimCell;
    }

    /**
     * Setter for trimCell property
     * 
     * @param trimCell
     *            The trimCell to set.
     */
    public void setTrimCell(boolean trimCell) {
        this.trimCell = trimCell;
    }

    /**
     * Getter of newLine property
     * 
     * @return Returns the newLine.
     */
    public String getNewLine() {
        return newLine;
    }

    /**
     * Setter for newLine property
     * 
     * @param newLine
     *            The newLine to set.
     */
    public void setNewLine(String newLine) {
        this.newLine = newLine;
    }

    /**
     * Getter of maxCellSize property
     * 
     * @return Returns the maxCellSize.
     */
    public int getMaxCellSize() {
        return maxCellSize;
    }

    /**
     * Setter for maxCellSize property
     * 
     * @param maxCellSize
     *            The maxCellSize to set.
     */
    public void setMaxCellSize(int maxCellSize) {
        this.maxCellSize = maxCellSize;
    }

    /**
     * Getter of inputStream property
     * 
     * @return Returns the inputStream.
     */
    public InputStream getInputStream() {
        return inputStream;
    }

    /**
     * Setter for inputStream property
     * 
     * @param inputStream
     *            The inputStream to set.
     */
    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    /**
     * Getter of outputStream property
     * 
     * @return Returns the outputStream.
     */
    public OutputStream getOutputStream() {
        return outputStream;
    }

    /**
     * Setter for outputStream property
     * 
     * @param outputStream
     *            The outputStream to set.
     */
    public void setOutputStream(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    /**
     * Getter of maxRecordCount property
     * 
     * @return Returns the maxRecordCount.
     */
    public long getMaxRecordCount() {
        return maxRecordCount;
    }

    /**
     * Setter for maxRecordCount property
     * 
     * @param maxRecordCount
     *            The maxRecordCount to set.
     */
    public void setMaxRecordCount(long maxRecordCount) {
        this.maxRecordCount = maxRecordCount;
    }

    /**
     * 항목의 이름과 자료형을 지정한다. 이름이 null 인 경우는 항목을 건너뛴다.
     * 
     * @param columnName
     *            이름
     * @param type
     *            자료형
     */
    public void addColumnInfo(String columnName, int type) {
        columnInfoList.add(new ColumnMeta(columnName, type));
    }

    /**
     * 구동 전 항상 초기화 함수를 호출해야 한다. 초기화가 성공한 이후 read/write 함수를 구동할 수 있다.
     * 
     */
    public void initialize() {
        // Must run after the streams and the encoding are set. A later encoding change does not
        // affect this writer or reader. It also resets the shared read state.
        try {
            if (outputStream != null) {
                writer = new OutputStreamWriter(outputStream, encoding);
            }
            if (inputStream != null) {
                reader = new InputStreamReader(inputStream, encoding);
            }

            // 초기화 할 항목이 있는 것들
            readBuf = new char[READ_BUFFER_LENGTH];
            readBufLength = 0;
            readBufCurrPosition = 0;
            meetEof = false;
            cellBuf = new char[CELL_BUFFER_LENGTH];
            meetEol = false;
            readOneLineTemp = new ArrayList(20);
        } catch (Exception e) {
            throw new SAMFileException("fwk.samfile.io.init.error", e);
        }
    }

    /**
     * 헤더 정보를 담은 레코드셋을 만들어 리턴한다.
     * 
     * @param recordSetId
     *            레코드셋의 ID
     * @return 레코드셋
     */
    public IRecordSet makeRecordSetFromColumnInfoList(String recordSetId) {
        IRecordSet rs = new RecordSet(recordSetId);
        Iterator headeriter = columnInfoList.iterator();
        while (headeriter.hasNext()) {
            ColumnMeta colmeta = (ColumnMeta) headeriter.next();
            if (colmeta.columnName != null) {
                rs.addHeader(new RecordHeader(colmeta.columnName));
            }
        }
        return rs;
    }

    /**
     * 레코드를 아웃스트림에 쓴다.
     * 
     * @param rec
     *            작성할 레코드
     * @throws IOException
     */
    public void writeRecordToOut(IRecord rec) throws IOException {
        writeMapToOut(rec);
    }

    /**
     * 레코드를 아웃스트림에 쓴다.
     * 
     * @param rec
     *            작성할 레코드
     * @throws IOException
     */
    public void writeMapToOut(Map rec) throws IOException {
        if (writer == null) {
            throw new SAMFileException("fwk.samfile.initialize.not.invoked");
        }
        // 속도 최적화를 위해 loop 밖에서 처리한다.
        // 인스턴스가 레코드(map 을 상속) 일 것이다.
        boolean isInstanceOfRecord = rec instanceof IRecord;
        for (int i = 0; i < columnInfoList.size(); i++) {
            ColumnMeta colmeta = (ColumnMeta) columnInfoList.get(i);
            // An unnamed column writes an empty cell, so later cells keep their positions.
            String colvalue = colmeta.columnName == null ? "" : Util.nvl(isInstanceOfRecord ? ((IRecord) rec)
                    .get(colmeta.columnName) : rec.get(colmeta.columnName), "");
            writeCell(colvalue);
            // A delimiter goes only between cells. With three columns the output is "a,b,c"
            // followed by newLine.
            if (i < columnInfoList.size() - 1) {
                writer.write(delimiterChar);
            }
        }
        writer.write(newLine);
        writer.flush();
    }

    /**
     * 레코드셋의 레코드를 스트림으로 쓴다.
     * 
     * @param rs
     *            레코드셋
     * @throws IOException
     */
    public void writeRecordSetToOut(IRecordSet rs) throws IOException {
        Iterator iter = rs.getRecords();
        while (iter.hasNext()) {
            IRecord rec = (IRecord) iter.next();
            writeRecordToOut(rec);
        }
        writer.flush();
    }

    /**
     * 단일 셀을 쓴다.
     * 
     * @param value
     *            셀값
     * @throws IOException
     */
    private void writeCell(String value) throws IOException {
        String cellValue = value == null ? "" : trimCell ? value.trim() : value;

        int delimiterCharIdx = cellValue.indexOf(delimiterChar);
        int wrapperCharIdx = cellValue.indexOf(wrapperChar);
        int newLineCharIdx = cellValue.indexOf('\n');

        // A cell is wrapped only if it contains the delimiter, the wrapper or '\n'. Trimming
        // happens before this check.
        if (delimiterCharIdx < 0 && wrapperCharIdx < 0 && newLineCharIdx < 0) {
            writer.write(cellValue);
            return;
        }

        if (cellValue.indexOf(wrapperChar) < 0) {
            writer.write(wrapperChar);
            writer.write(cellValue);
            writer.write(wrapperChar);
        } else {
            // Wrapper chars inside the cell are doubled, so a"b is written as "a""b".
            writer.write(wrapperChar);
            for (int i = 0; i < cellValue.length(); i++) {
                char c = cellValue.charAt(i);
                if (c == wrapperChar) {
                    writer.write(wrapperChar);
                    writer.write(wrapperChar);
                } else {
                    writer.write(c);
                }
            }
            writer.write(wrapperChar);
        }
    }

    /**
     * 입력스트림에서 레코드셋 데이터를 읽어서 각 레코드를 핸들러에 전달한다.
     * 
     * @param recordHandler
     *            handleRecord() 를 콜백받을 핸들러
     * @throws IOException
     *             입력시 발생한 익셉션
     */
    public void readRecordSetFromInputStream(AbsRecordHandler recordHandler) throws IOException {
        // The generated id has the form "__" plus the current millis.
        readRecordSetFromInputStream("__" + System.currentTimeMillis(), recordHandler);
    }

    /**
     * 입력스트림에서 레코드셋 데이터를 읽어서 각 레코드를 핸들러에 전달한다.
     * 
     * @param recordSetId
     *            레코드셋의 이름
     * @param recordHandler
     *            handleRecord() 를 콜백받을 핸들러
     * @throws IOException
     *             입력시 발생한 익셉션
     */
    public void readRecordSetFromInputStream(String recordSetId, AbsRecordHandler recordHandler) throws IOException {
        if (reader == null) {
            throw new SAMFileException("fwk.samfile.initialize.not.invoked");
        }

        IRecordSet rs = new RecordSet(recordSetId);
        Iterator headeriter = columnInfoList.iterator();
        while (headeriter.hasNext()) {
            ColumnMeta colmeta = (ColumnMeta) headeriter.next();
            if (colmeta.columnName != null) {
                rs.addHeader(new RecordHeader(colmeta.columnName));
            }
        }

        // 레코드를 읽어들인다.
        try {
            recordHandler.preStartFetch();
            // count also advances on blank lines. With maxRecordCount 3 and a blank first line,
            // only two records reach the handler.
            int count = 1;
            for (;;) {
                IRecord newrec = rs.newRecord();
                // 레코드 한줄을 읽어들인다.
                List line = null;
                String readvalue = null;
                try {
                    // The list is reused by the next readOneLine call, so it must be consumed
                    // before the loop goes round again.
                    line = readOneLine(reader);
                    if (line == null) {
                        rs.removeRecord(rs.getRecordCount() - 1);
                        break;
                    }
                    // 빈줄, 줄개수가 1개 이면서 내용이 없는 경우 --> 데이터 아님
                    if (line.size() == 0 || (line.size() == 1 && Util.isBlank((String) line.get(0)))) {
                        rs.removeRecord(rs.getRecordCount() - 1);
                        count++;
                        continue;
                    }
                    // 줄개수가 완전히 일정한 경우에만 인식한다. 이후의 항목들은 무조건 무시한다. 항목갯수가 맞지 않은 경우는 같은 형식데이터가 아닌 경우이다.
                    //
                    // 각 항목 데이터에 대해서 필드 타입을 참조하여 자료형에 맞도록 조정하여 레코드 필드에 설정한다.
                    // 자료형 코드: 1 String, 2 Short, 3 Integer, 4 Long, 5 Float, 6 Double, 7 BigDecimal
                    Iterator coliter = columnInfoList.iterator();
                    int i = 0;
                    while (coliter.hasNext()) {
                        ColumnMeta colmeta = (ColumnMeta) coliter.next();
                        // 인덱스가 벗어날 수 있다.
                        // 그다음에 입력값과 레코드셋의 필드들이 매치되지 않을 수 있다.
                        try {
                            readvalue = (String) line.get(i++);
                        } catch (IndexOutOfBoundsException indexexce) {
                            throw new SAMFileException("fwk.samfile.csv.column.count.mismatch", indexexce, new Object[] {
                                    Integer.valueOf(line.size()), Integer.valueOf(columnInfoList.size()), line });
                        }

                        if (colmeta.type == 1) {
                            if (colmeta.columnName != null) {
                                newrec.set(colmeta.columnName, readvalue);
                            }
                        } else {
                            if (colmeta.columnName != null) {
                                if (colmeta.type == 2) {
                                    // An empty or non-numeric cell throws NumberFormatException
                                    // here. The catch below wraps it with the handler's call
                                    // count, count, the line and the cell.
                                    newrec.set(colmeta.columnName, new Short(readvalue));
                                } else if (colmeta.type == 3) {
                                    newrec.set(colmeta.columnName, new Integer(readvalue));
                                } else if (colmeta.type == 4) {
                                    newrec.set(colmeta.columnName, new Long(readvalue));
                                } else if (colmeta.type == 6) {
                                    newrec.set(colmeta.columnName, new Double(readvalue));
                                } else if (colmeta.type == 5) {
                                    newrec.set(colmeta.columnName, new Float(readvalue));
                                } else if (colmeta.type == 7) {
                                    newrec.set(colmeta.columnName, new BigDecimal(readvalue));
                                } else {
                                    // An unknown type code fails only for named columns. Unnamed
                                    // columns are never checked.
                                    throw new SAMFileException("fwk.samfile.field.type.wrong", colmeta.columnName,
                                            Integer.valueOf(colmeta.type));
                                }
                            }
                        }
                    }
                    // 레코드셋에 더해진 마지막 레코드를 제거한다.
                    rs.removeRecord(rs.getRecordCount() - 1);
                    // The record is linked back to rs so the handler can still reach its headers.
                    newrec.addRecordSet(rs);
                    recordHandler._handleRecord(newrec);
                    if (count < maxRecordCount) {
                        count++;
                        continue;
                    }
                } catch (Exception e) {
                    // An EOFException ends the reading normally. postEndFetch still runs after the
                    // break.
                    if (!(e instanceof EOFException)) {
                        throw new BatchFwkException("fwk.in.handlerecord.error", e, new Object[] {
                                "[" + recordHandler.getCalledCount() + "," + count + "] " + line + "/" + readvalue });
                    }
                }
                break;
            }
            recordHandler.postEndFetch();
        } finally {
            try {
                // onFinally always runs. Anything it throws replaces an exception that is already
                // in flight.
                recordHandler.onFinally();
            } catch (Throwable e) {
                throw Util.toRuntimeException(e);
            }
        }
    }

    /**
     * 읽기 버퍼 크기
     */
    public static final int READ_BUFFER_LENGTH = 4096;

    private char[] readBuf = new char[READ_BUFFER_LENGTH];

    private int readBufLength;

    private int readBufCurrPosition;

    private boolean meetEof = false;

    private void fill(Reader rdr) throws IOException {
        // On EOF, readBufLength and readBufCurrPosition stay equal, so each later getNextChar
        // calls read again.
        int readLen = rdr.read(readBuf, 0, READ_BUFFER_LENGTH);
        if (readLen == -1) {
            meetEof = true;
        } else {
            meetEof = false;
            readBufLength = readLen;
            readBufCurrPosition = 0;
        }
    }

    private int getNextChar(Reader rdr) throws IOException {
        // Both start at 0, so the first call fills the buffer.
        if (readBufCurrPosition == readBufLength) {
            fill(rdr);
        }
        return meetEof ? -1 : readBuf[readBufCurrPosition++];
    }

    private char[] cellBuf = new char[CELL_BUFFER_LENGTH];

    private boolean meetEol = false;

    public static final int CELL_BUFFER_LENGTH = 512;

    private void putCellBuf(int cellbufIdx, int c) {
        if (cellbufIdx >= maxCellSize) {
            throw new SAMFileException("fwk.samfile.csv.max.cell.count.exceed", Integer.valueOf(maxCellSize),
                    new String(cellBuf, 0, cellbufIdx));
        }
        if (cellbufIdx >= cellBuf.length) {
            // Growth doubles the size, for example 512 to 1024. The grown buffer is kept for later cells.
            char[] newBuf = new char[cellBuf.length * 2];
            System.arraycopy(cellBuf, 0, newBuf, 0, cellBuf.length);
            cellBuf = newBuf;
        }
        cellBuf[cellbufIdx] = (char) c;
    }

    /**
     * A wrapper char switches to quoted mode wherever it appears in the cell. In quoted mode,
     * delimiters and '\n' are kept as data. For example "a,""b" reads as a,"b.
     */
    private String readOneCell(Reader rdr) throws IOException {
        int cellbufIdx = 0;
        int c = 0;
        boolean wrapMode = false;
        while ((c = getNextChar(rdr)) != -1) {
            if (wrapMode) {
                if (c == wrapperChar) {
                    // 더블 와퍼 체크
                    int c2 = getNextChar(rdr);
                    // EOF right after a wrapper ends the cell, and that wrapper is dropped.
                    if (c2 == -1) {
                        break;
                    }
                    if (c2 == wrapperChar) {
                        putCellBuf(cellbufIdx++, c);
                    } else if (c2 == delimiterChar) {
                        wrapMode = false;
                        break;
                    } else if (c2 == '\n') {
                        wrapMode = false;
                        meetEol = true;
                        break;
                    } else {
                        // 뭔가 이상함
                        wrapMode = false;
                        putCellBuf(cellbufIdx++, c2);
                    }
                } else {
                    putCellBuf(cellbufIdx++, c);
                }
            } else {
                if (c == delimiterChar) {
                    break;
                } else if (c == '\n') {
                    meetEol = true;
                    break;
                } else if (c == wrapperChar) {
                    wrapMode = true;
                } else {
                    putCellBuf(cellbufIdx++, c);
                }
            }
        }
        if (c == -1) {
            meetEof = true;
        }

        if (meetEol || meetEof) {
            // 스트링의 마지막이 \r 인 경우. 컨트롤 공백문자임. 이런 공백문자는 읽어들인 값으로부터 제거해야 한다.
            if (cellbufIdx > 0 && cellBuf[cellbufIdx - 1] == '\r') {
                cellbufIdx--;
            }
        }
        return new String(cellBuf, 0, cellbufIdx);
    }

    private List<String> readOneLineTemp = new ArrayList<String>(20);

    private List<String> readOneLine(Reader rdr) throws IOException {
        readOneLineTemp.clear();
        // meetEol is set by readOneCell and cleared here. meetEof stays set until it is reset by
        // initialize or readRecordFromBytes.
        while (!meetEol && !meetEof) {
            String s = readOneCell(rdr);
            if (s != null) {
                readOneLineTemp.add(trimCell ? s.trim() : s);
            }
        }
        if (meetEof) {
            // A last line without '\n' is still returned. Only an empty or blank tail gives null.
            if (readOneLineTemp.size() == 0 || (readOneLineTemp.size() == 1 && Util.isBlank(readOneLineTemp.get(0)))) {
                return null;
            } else {
                return readOneLineTemp;
            }
        } else {
            // A line of just "\n" returns one empty cell, and callers treat that as blank.
            meetEol = false;
            return readOneLineTemp;
        }
    }

    /**
     * Collects every record into the record set that carries the headers. The warning and stack
     * dump are printed once per handler, after more than 1000 records.
     */
    class DefaultRecordHandler extends AbsRecordHandler {
        @Override
        public void handleRecord(IRecord record) {
            if (recordSet == null)
                recordSet = record.getRecordSet();

            // Fix reference.
            record.addRecordSet(null);
            recordSet.addRecord(record);

            if (getCurrentSize() > 1000 && !printWarning) {
                System.err.println(MSG.get("fwk.samfile.too.many.record", Long.valueOf(getCurrentSize())));
                Thread.dumpStack();
                printWarning = true;
            }
        }

        public IRecordSet getRecordSet() {
            return recordSet;
        }

        private IRecordSet recordSet;

        private boolean printWarning;
    }

    /**
     * 입력스트림에서 레코드셋 데이터를 읽어서 레코드셋을 리턴한다.
     * 
     */
    public IRecordSet readRecordSetFromInputStream(String recordSetId) throws IOException {
        DefaultRecordHandler handler = new DefaultRecordHandler();
        readRecordSetFromInputStream(recordSetId, handler);
        if (handler.getCurrentSize() > 1000) {
            System.err.println(MSG.get("fwk.samfile.too.many.record", Long.valueOf(handler.getCurrentSize())));
            Thread.dumpStack();
        }

        // Returns null when the input holds no data line, because handleRecord was never called.
        return handler.getRecordSet();
    }

    /**
     * 바이트배열에서 단일레코드를 읽어들여서 레코드를 리턴한다.
     * 
     */
    public IRecord readRecordFromBytes(IRecordSet rs, byte[] inputData) throws IOException {
        // offset 0 으로 함수를 호출하도록 한다.
        return readRecordFromBytes(rs, inputData, 0, inputData.length);
    }

    /**
     * Only the first line of the bytes is read. This shares readBuf, cellBuf and readOneLineTemp
     * with stream reading, so the calls must not overlap. Returns null for empty or blank input.
     */
    public IRecord readRecordFromBytes(IRecordSet rs, byte[] inputData, int offset, int length) throws IOException {
        IRecord newrec = rs.newRecord();

        Reader r = null;
        try {
            // 읽어들일 입력 스트림을 연결한다.
            // 저장된 바이트배열로부터 스트림으로 변환한다.
            r = new InputStreamReader(new ByteArrayInputStream(inputData, offset, length), encoding);
            // 바이트배열에서 레코드를 읽어들인다.
            meetEof = false;
            meetEol = false;
            readBufLength = 0;
            readBufCurrPosition = 0;
            List line = null;

            String readvalue = null;
            line = readOneLine(r);
            if (line == null) {
                rs.removeRecord(rs.getRecordCount() - 1);
                return null;
            }

            // 빈줄, 줄개수가 1개 이면서 내용이 없는 경우 --> 데이터 아님
            if (line.size() == 0 || (line.size() == 1 && Util.isBlank((String) line.get(0)))) {
                rs.removeRecord(rs.getRecordCount() - 1);
                return null;
            }

            // 줄개수가 완전히 일정한 경우에만 인식한다. 이후의 항목들은 무조건 무시한다. 항목갯수가 맞지 않은 경우는 같은 형식데이터가 아닌 경우이다.
            //
            // 각 항목 데이터에 대해서 필드 타입을 참조하여 자료형에 맞도록 조정하여 레코드 필드에 설정한다.
            // 자료형 코드: 1 String, 2 Short, 3 Integer, 4 Long, 5 Float, 6 Double, 7 BigDecimal
            Iterator coliter = columnInfoList.iterator();
            int i = 0;
            while (coliter.hasNext()) {
                ColumnMeta colmeta = (ColumnMeta) coliter.next();
                // 인덱스가 벗어날 수 있다.
                // 그다음에 입력값과 레코드셋의 필드들이 매치되지 않을 수 있다.
                try {
                    readvalue = (String) line.get(i++);
                } catch (IndexOutOfBoundsException indexexce) {
                    throw new SAMFileException("fwk.samfile.csv.column.count.mismatch", indexexce, new Object[] {
                            Integer.valueOf(line.size()), Integer.valueOf(columnInfoList.size()), line });
                }

                if (colmeta.type == 1) {
                    if (colmeta.columnName != null) {
                        newrec.set(colmeta.columnName, readvalue);
                    }
                } else {
                    if (colmeta.columnName != null) {
                        if (colmeta.type == 2) {
                            newrec.set(colmeta.columnName, new Short(readvalue));
                        } else if (colmeta.type == 3) {
                            newrec.set(colmeta.columnName, new Integer(readvalue));
                        } else if (colmeta.type == 4) {
                            newrec.set(colmeta.columnName, new Long(readvalue));
                        } else if (colmeta.type == 6) {
                            newrec.set(colmeta.columnName, new Double(readvalue));
                        } else if (colmeta.type == 5) {
                            newrec.set(colmeta.columnName, new Float(readvalue));
                        } else if (colmeta.type == 7) {
                            newrec.set(colmeta.columnName, new BigDecimal(readvalue));
                        } else {
                            throw new SAMFileException("fwk.samfile.field.type.wrong", colmeta.columnName, Integer.valueOf(
                                    colmeta.type));
                        }
                    }
                }
            }
        } finally {
            if (r != null) {
                try {
                    r.close();
                } catch (Exception e) {
                    // A failure to close is ignored, so it cannot hide the result or the exception
                    // from parsing.
                    ;
                }
            }
        }
        rs.removeRecord(rs.getRecordCount() - 1);
        newrec.addRecordSet(rs);
        return newrec;
    }

}
