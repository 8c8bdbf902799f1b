/*
 * Holds one process row of a control report: a title used as the row label, a process name and a
 * count, all public so the writer reads them directly.
 */
package brariza.framework.bat.agent.ctrlrpt;

/**
 * 컨트롤 리포트 프로세스 정보 저장객체.
 */
public class ProcessInfo {
    /** 프로세스 타이틀 */
    public String procTitle;

    /** 프로세스명 */
    public String procName;

    /** The proc cnt. */
    public long procCnt = 0L;

    public ProcessInfo(String procTitle, String procName, long procCnt) {
        this.procTitle = procTitle;
        this.procName = procName;
        this.procCnt = procCnt;
    }

    @Override
    public String toString() {
        return new StringBuilder().append("[").append(this.procTitle).append("] PROC_NM=")
                .append(this.procName).append(", PROC_CNT=").append(this.procCnt).toString();
    }
}
