package brariza.framework.bat.agent.ctrlrpt;

/**
 * 컨트롤 리포트 Write 정보 저장객체 (쓰기 수행후 Write 카운트를 리포트에 남기기 위함)<br>
 * (쓰기 코드값 참조: writeCode = IControlReport. WCD_WRITE 0, WCD_INSERT 1, WCD_UPDATE 2, WCD_DELETE 3)
 * 
 */
public class WriteInfo {
    public String writeName;
    public int    writeCode = 0;
    public long   writeCnt  = 0L;

    /**
     * writeCode is expected to be one of IControlReport WCD_WRITE to WCD_DELETE. Other values are
     * stored as given and printed as "NON-" plus the code.
     */
    public WriteInfo(String writeName, int writeCode, long writeCnt) {
        this.writeName = writeName;
        this.writeCode = writeCode;
        this.writeCnt = writeCnt;
    }

    @Override
    public String toString() {
        return new StringBuilder().append("[").append(this.writeName).append("] WRITE_CD=")
                .append(this.writeCode).append(", WRITE_CNT=").append(this.writeCnt).toString();
    }
}
