/*
 * Unchecked exception for sequential file errors. Its message comes from MSG.get with the message
 * name and any parameters, optionally with a cause.
 */
package brariza.framework.bat;

import brariza.framework.bat.util.MSG;

public class SAMFileException extends RuntimeException {

    private static final long serialVersionUID = 33276860528510L;

    public SAMFileException(String msgName) {
        super(MSG.get(msgName));
    }

    public SAMFileException(String msgName, Object ... messageParams) {
        super(MSG.get(msgName, messageParams));
    }

    /**
     * Because a Throwable argument matches this overload before varargs, the cause is kept rather
     * than formatted.
     */
    public SAMFileException(String msgName, Throwable throwable) {
        super(MSG.get(msgName), throwable);
    }

    public SAMFileException(String msgName, Throwable throwable, Object ... messageParams) {
        super(MSG.get(msgName, messageParams), throwable);
    }
}
