package brariza.framework.bat;

import brariza.framework.bat.util.MSG;

public class BatchFwkException extends RuntimeException {

    private static final long serialVersionUID = 12159963599680L;
    private String msgName;

    public BatchFwkException(String msgName) {
        super(MSG.get(msgName));
        this.msgName = msgName;
    }

    public BatchFwkException(String msgName, Object ... messageParams) {
        super(MSG.get(msgName, messageParams));
        this.msgName = msgName;
    }

    public BatchFwkException(String msgName, Throwable throwable) {
        super(MSG.get(msgName), throwable);
        this.msgName = msgName;
    }

    public BatchFwkException(String msgName, Throwable throwable, Object ... messageParams) {
        super(MSG.get(msgName, messageParams), throwable);
        this.msgName = msgName;
    }

    public String getMsgName() {
        return msgName;
    }
}
