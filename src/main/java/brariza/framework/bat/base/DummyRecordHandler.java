/*
 * Record handler that ignores every record; it is built with a null batch context for callers that
 * need a handler but no processing.
 */
package brariza.framework.bat.base;

import brariza.framework.core.data.IRecord;

/**
 * 더미 레코드 핸들러 클래스
 */
public class DummyRecordHandler extends AbsRecordHandler {

    public DummyRecordHandler() {
        super(null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handleRecord(IRecord record) {
    }

}
