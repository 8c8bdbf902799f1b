/*
 * Unchecked scheduler exception whose message is MSG.get of a name and optional parameters; unlike
 * the others it takes no cause.
 */
package brariza.framework.bat;

import brariza.framework.bat.util.MSG;

public class SchedulerException extends RuntimeException {

    private static final long serialVersionUID = 3844819728931L;

    public SchedulerException(String msgName) {
        super(MSG.get(msgName));
    }

    public SchedulerException(String msgName, Object ... messageParams) {
        super(MSG.get(msgName, messageParams));
    }
}
