package brariza.framework.bat;

import brariza.framework.bat.util.MSG;

public class AgentException extends RuntimeException {

    private static final long serialVersionUID = 25851565224851L;
    private String msgName;

    public AgentException(String msgName) {
        super(MSG.get(msgName));
        this.msgName = msgName;
    }

    public AgentException(String msgName, Object ... messageParams) {
        super(MSG.get(msgName, messageParams));
        this.msgName = msgName;
    }

    public AgentException(String msgName, Throwable throwable) {
        super(MSG.get(msgName), throwable);
        this.msgName = msgName;
    }

    public AgentException(String msgName, Throwable throwable, Object ... messageParams) {
        super(MSG.get(msgName, messageParams), throwable);
        this.msgName = msgName;
    }

    public String getMsgName() {
        return msgName;
    }
}
