/*
 * Unchecked framework exception. Its message is the text MSG.get returns for the message name and
 * any parameters, optionally with a cause.
 */
package brariza.framework.bat;

import brariza.framework.bat.util.MSG;

public class BatchFwkException extends RuntimeException {

    private static final long serialVersionUID = 12159963599680L;

    public BatchFwkException(String msgName) {
        super(MSG.get(msgName));
    }

    public BatchFwkException(String msgName, Object ... messageParams) {
        super(MSG.get(msgName, messageParams));
    }

    /**
     * With a Throwable second argument Java chooses this overload before the varargs one, so the
     * cause is kept.
     */
    public BatchFwkException(String msgName, Throwable throwable) {
        super(MSG.get(msgName), throwable);
    }

    public BatchFwkException(String msgName, Throwable throwable, Object ... messageParams) {
        super(MSG.get(msgName, messageParams), throwable);
    }
}
