package brariza.framework.bat;

import brariza.framework.bat.util.MSG;

public class BatchRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 22203499708827L;
    private String msgName;

    public BatchRuntimeException(String msgName) {
        super(MSG.get(msgName));
        this.msgName = msgName;
    }

    public BatchRuntimeException(String msgName, Object ... messageParams) {
        super(MSG.get(msgName, messageParams));
        this.msgName = msgName;
    }

    public BatchRuntimeException(String msgName, Throwable throwable) {
        super(MSG.get(msgName), throwable);
        this.msgName = msgName;
    }

    public BatchRuntimeException(String msgName, Throwable throwable, Object ... messageParams) {
        super(MSG.get(msgName, messageParams), throwable);
        this.msgName = msgName;
    }

    public String getMsgName() {
        return msgName;
    }
}
