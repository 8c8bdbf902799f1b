package brariza.framework.bat.agent.ctrlrpt;

/**
 * Batch Control Report 기록용 인터페이스. Batch 프로그램 종료시 Control Report File 작성
 */
public interface IControlReport {

	/**
	 * WRITE_code=0 .
	 */
	int WCD_WRITE = 0;

	/**
	 * INSERT_code=1 .
	 */
	int WCD_INSERT = 1;

	/**
	 * UPDATE_code=2 .
	 */
	int WCD_UPDATE = 2;

	/**
	 * DELETE_code=3 .
	 */
	int WCD_DELETE = 3;

	/**
	 * Context Attribute Key .
	 */
	String ATTR_KEY = "__CTRL_REPORT";

	/**
	 * Control Report 사용 파라미터 이름
	 */
	String USE_CONTROL_REPORT = "USE_CONTROL_REPORT";

	/**
	 * 컨트롤 리포트에 포함할 메시지를 설정
	 * 
	 * @param message			설정할 메시지
	 */
	void setMessage(String message);

	/**
	 * 컨트롤 리포트에 포함할 메시지를 반환
	 * 
	 * @return					설정된 메시지
	 */
	String getMessage();

	/**
	 * @param index
	 * @param readName
	 * @param readCnt
	 * @param skipCnt
	 */
	ReadInfo putReadInfo(int index, String readName, int readCnt, int skipCnt);

	/**
	 * 리드 정보를 추가함.
	 * 
	 * @param index
	 *            the index
	 * @param readName
	 *            the read name
	 * @param readCnt
	 *            the read cnt
	 * @param skipCnt
	 *            the skip cnt
	 */
	ReadInfo putReadInfo(int index, String readName, long readCnt, long skipCnt);

	/**
	 * Gets the read info.
	 * 
	 * @param index
	 *            the index
	 * @return the read info
	 */
	ReadInfo getReadInfo(int index);

	/**
	 * Put process info 추가.
	 * 
	 * @param index
	 *            the index
	 * @param procTitle
	 *            the proc title
	 * @param procName
	 *            the proc name
	 * @param procCnt
	 *            the proc cnt
	 * @return the process info
	 */
	ProcessInfo putProcessInfo(int index, String procTitle, String procName, int procCnt);

	/**
	 * @param index
	 * @param procTitle
	 * @param procName
	 * @param procCnt
	 */
	ProcessInfo putProcessInfo(int index, String procTitle, String procName, long procCnt);

	/**
	 * 인덱스 위치의 프로세스 정보 객체 조회.
	 * 
	 * @param index
	 *            the index
	 * @return the process info
	 */
	ProcessInfo getProcessInfo(int index);

	/**
	 * Put write info 추가.
	 * <p>
	 * Write Code
	 * <ul>
	 * <li>0 : write</li>
	 * <li>1 : insert</li>
	 * <li>2 : update</li>
	 * <li>3 : delete</li>
	 * </ul>
	 * <p>
	 * 
	 * @param index
	 *            the index
	 * @param writeName
	 *            the write name
	 * @param writeCode
	 *            the write code
	 * @param writeCnt
	 *            the write cnt
	 */
	WriteInfo putWriteInfo(int index, String writeName, int writeCode, int writeCnt);

	/**
	 * @param index
	 * @param writeName
	 * @param writeCode
	 * @param writeCnt
	 */
	WriteInfo putWriteInfo(int index, String writeName, int writeCode, long writeCnt);

	/**
	 * Gets the write info.
	 * 
	 * @param index
	 *            the index
	 * @return the write info
	 */
	WriteInfo getWriteInfo(int index);

	/**
	 * Clear read infos.
	 * <p>
	 * 컨트롤 리포트 컬렉션 클리어.
	 * </p>
	 * 
	 * @return int (clear 한 객체 수 반환)
	 */
	int clearReadInfos();

	/**
	 * Clear proccess infos.
	 * 
	 * @return the int
	 */
	int clearProcessInfos();

	/**
	 * Clear write infos.
	 * 
	 * @return the int
	 */
	int clearWriteInfos();

	/**
	 * Size of read infos.
	 * 
	 * @return the int
	 */
	int sizeOfReadInfos();

	/**
	 * Size of proccess infos.
	 * 
	 * @return the int
	 */
	int sizeOfProcessInfos();

	/**
	 * Size of write infos.
	 * 
	 * @return the int
	 */
	int sizeOfWriteInfos();

	/**
	 * Index of read infos.
	 * <p>
	 * 컨트롤 리포트 인덱스 추출 (putReadInfo 등으로 들어갈때 인덱스를 지정하게 되므로 해당 값을 반환함).
	 * </p>
	 * 
	 * @return the int[]
	 */
	int[] indexOfReadInfos();

	/**
	 * Index of proccess infos.
	 * 
	 * @return the int[]
	 */
	int[] indexOfProcessInfos();

	/**
	 * Index of write infos.
	 * 
	 * @return the int[]
	 */
	int[] indexOfWriteInfos();

	/**
	 * @param index
	 * @return 제거된 read info
	 */
	ReadInfo removeReadInfo(int index);

	/**
	 * @param index
	 * @return 제거된 process info
	 */
	ProcessInfo removeProcessInfo(int index);

	/**
	 * @param index
	 * @return 제거된 write info
	 */
	WriteInfo removeWriteInfo(int index);
}
