/*
 * Unchecked exception for agent errors. Its message is whatever MSG.get returns for the message
 * name and any parameters, optionally with a cause.
 */
package brariza.framework.bat;

import brariza.framework.bat.util.MSG;

public class AgentException extends RuntimeException {

    private static final long serialVersionUID = 25851565224851L;

    public AgentException(String msgName) {
        super(MSG.get(msgName));
    }

    public AgentException(String msgName, Object ... messageParams) {
        super(MSG.get(msgName, messageParams));
    }

    /**
     * A Throwable second argument picks this overload over the varargs one, so the cause is kept
     * rather than formatted as a parameter.
     */
    public AgentException(String msgName, Throwable throwable) {
        super(MSG.get(msgName), throwable);
    }

    public AgentException(String msgName, Throwable throwable, Object ... messageParams) {
        super(MSG.get(msgName, messageParams), throwable);
    }
}
