/*
 * Unchecked CC error whose message is looked up through MSG from a message key, filled with
 * parameters and given a cause when these are passed. The key is kept and returned by getMsgName,
 * so callers can tell errors apart without parsing the message text.
 */
package brariza.framework.bat.cc;

import brariza.framework.bat.util.MSG;

public class CCException extends RuntimeException {

    private static final long serialVersionUID = 8891155188991038870L;
	/**
	 * The raw key, not the resolved message.
	 */
	private String msgName;

    public CCException(String msgName){
        super(MSG.get(msgName));
        this.msgName = msgName;
    }

    public CCException(String msgName, Object ... messageParams){
        super(MSG.get(msgName, messageParams));
        this.msgName = msgName;
    }
    
    public CCException(String msgName, Throwable throwable){
        super(MSG.get(msgName), throwable);
        this.msgName = msgName;
    }
    
    public CCException(String msgName, Throwable throwable, Object ... messageParams){
        super(MSG.get(msgName, messageParams), throwable);
        this.msgName = msgName;
    }

    public String  getMsgName() {
    	return msgName;
    }
}
