package brariza.framework.bat.agent;

import java.io.File;

import brariza.framework.bat.JobLogFilenameInfo;

/**
 * JobLogFilenameInfo 에 대한 File 리졸버.
 *
 */
public interface ISubLogFilenameResolver {
    
    /**
     * JobLogFilenameInfo 로부터 파일을 얻어낸다.
     * 
     * @param logFileInfo the log file info
     * @return the sub log file
     */
    File getSubLogFile(JobLogFilenameInfo logFileInfo);
    
}
