/*
 * Client for jobs addressed by execution id: status, log file name per log type, progress values,
 * suspend and resume. It also lists all statuses, deletes a memory block, and offers check and
 * close; each call can throw IOException.
 */
package brariza.framework.bat.agent.nsc;

import java.io.IOException;
import java.util.List;

public interface INSCClient {

    public NSCJobStatus getJobProcessStatus(String jobExecId) throws IOException;

    public String getLogFilename(String jobExecId, String logType) throws IOException;

    public long[] getJobProgress(String jobExecId) throws IOException;

    public List<NSCJobStatus> getAllJobProcessStatus() throws IOException;

    public String suspend(String jobExecId) throws IOException;

    public String resume(String jobExecId) throws IOException;

    public void deleteMemoryBlock(String blockId) throws IOException;

    public void check() throws IOException;

    public void close() throws IOException;
}
