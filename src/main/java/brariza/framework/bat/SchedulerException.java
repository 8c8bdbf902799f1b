package brariza.framework.bat;

import brariza.framework.bat.util.MSG;

public class SchedulerException extends RuntimeException {

    private static final long serialVersionUID = 3844819728931L;
    private String msgName;

    public SchedulerException(String msgName) {
        super(MSG.get(msgName));
        this.msgName = msgName;
    }

    public SchedulerException(String msgName, Object ... messageParams) {
        super(MSG.get(msgName, messageParams));
        this.msgName = msgName;
    }

    public SchedulerException(String msgName, Throwable throwable) {
        super(MSG.get(msgName), throwable);
        this.msgName = msgName;
    }

    public SchedulerException(String msgName, Throwable throwable, Object ... messageParams) {
        super(MSG.get(msgName, messageParams), throwable);
        this.msgName = msgName;
    }

    public String getMsgName() {
        return msgName;
    }
}
