package brariza.framework.bat.agent.ctrlrpt;

import brariza.framework.bat.IBatchContext;

/**
 * 컨트롤 리포트를 파일로 Write 해 주는 역할을 담당
 *
 */
public interface IControlReportWriter {

    /**
     * 컨트롤 리포트를 파일로 Write
     * 
     * @param context		Job 실행 Context
     */
    void writeControlReport(IBatchContext context);
}
