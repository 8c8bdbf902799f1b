package brariza.framework.bat.agent.ctrlrpt;

/**
 * 컨트롤 리포트 Read 정보 저장객체 (읽기 수행후 Read 카운트를 리포트에 남기기 위함).
 * 
 */
public class ReadInfo {
    public String readName;
    public long   readCnt = 0L;
    public long   skipCnt = 0L;

    /**
     * Holds one read entry. The writer prints readCnt and skipCnt as two lines under the same
     * readName.
     */
    public ReadInfo(String readName, long readCnt, long skipCnt) {
        this.readName = readName;
        this.readCnt = readCnt;
        this.skipCnt = skipCnt;
    }

    @Override
    public String toString() {
        return new StringBuilder().append("[").append(this.readName).append("] READ_CNT=")
                .append(this.readCnt).append(", SKIP_CNT=").append(this.skipCnt).toString();
    }
}
