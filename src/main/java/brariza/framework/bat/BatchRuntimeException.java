/*
 * Unchecked exception whose only constructor takes a cause; the message is MSG.get of the name
 * alone.
 */
package brariza.framework.bat;

import brariza.framework.bat.util.MSG;

public class BatchRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 22203499708827L;

    public BatchRuntimeException(String msgName, Throwable throwable) {
        super(MSG.get(msgName), throwable);
    }
}
