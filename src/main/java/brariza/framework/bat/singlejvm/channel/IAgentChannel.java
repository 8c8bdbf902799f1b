/*
 * Declares the one call a job uses to report progress and heap figures to an agent.
 */
package brariza.framework.bat.singlejvm.channel;

import java.io.IOException;

public interface IAgentChannel
{
    public void  sendProgressAndMem ( String jobexeId, long progressTotal, long progressCurrent, long heapCommitted, long heapUsed ) throws IOException;
}
