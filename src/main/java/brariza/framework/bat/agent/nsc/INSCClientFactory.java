/*
 * Lends INSCClient instances via getClient; callers hand each one back through returnClient.
 */
package brariza.framework.bat.agent.nsc;

import java.io.IOException;

public interface INSCClientFactory {

    public INSCClient getClient() throws IOException;

    public void returnClient(INSCClient client);
}
