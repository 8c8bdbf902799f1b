/*
 * Creates an ILogger for a batch context at a given log level.
 */
package brariza.framework.bat.agent.log;

import brariza.framework.bat.IBatchContext;

/**
 *
 * Logger를 생성하는 인터페이스.
 *
 */
public interface ILoggerFactory {

    public ILogger getLogger(IBatchContext context, LogLevel level);

}
