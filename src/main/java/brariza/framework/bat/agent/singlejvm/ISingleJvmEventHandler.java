/*
 * Callback that receives each SingleJvmEvent parsed from an incoming UDP packet.
 */
package brariza.framework.bat.agent.singlejvm;

public interface ISingleJvmEventHandler {
	
	public void handleEvent(SingleJvmEvent event);
}
