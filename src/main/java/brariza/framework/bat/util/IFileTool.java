package brariza.framework.bat.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import brariza.framework.bat.base.AbsRecordHandler;
import brariza.framework.core.data.IRecord;

/**
 * 파일 툴(CSVFileTool, SAMFileTool)의 공통 인터페이스.
 * 스트림을 지정하고 initialize()를 호출한 뒤 레코드를 쓰거나 읽는다.
 */
public interface IFileTool {

	OutputStream getOutputStream();

	void setOutputStream(OutputStream outputStream);

	InputStream getInputStream();

	void setInputStream(InputStream inputStream);

	/**
	 * 지정된 스트림으로 쓰기/읽기를 준비한다. 스트림을 바꾼 뒤에는 다시 호출해야 한다.
	 */
	void initialize();

	void writeRecordToOut(IRecord rec) throws IOException;

	/**
	 * 입력 스트림의 레코드를 한 건씩 recordHandler에 넘긴다.
	 */
	void readRecordSetFromInputStream(String recordSetId, AbsRecordHandler recordHandler) throws IOException;
}
