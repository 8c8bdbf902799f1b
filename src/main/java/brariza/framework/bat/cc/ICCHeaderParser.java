package brariza.framework.bat.cc;

import java.util.Map;

import brariza.framework.bat.util.ByteArray;

/**
 * cc 호출시 입력용 전문 헤더를 만들고 출력용 전문 헤더를 파싱하는 작업을 수행하는 클래스의 interface
 *
 */
public interface ICCHeaderParser {

	/**
	 * 입력용 전문 헤더를 만든다.<br>
	 * 
	 * @param inputData 입력자료
	 * @param ba 입력용 바이트 버퍼.
	 */
	void makeRequestBytes(CCInputData inputData, ByteArray ba);

	/**
	 * 서비스 호출 결과 데이터로 부터 헤더 정보를 추출하여 Map 형태로 반환.<br>
	 * 
	 * @param ccOutputData 서비스 호출 결과
	 * @return 헤더정보
	 */
	Map parseResponseBytes(CCOutputData ccOutputData);
}
