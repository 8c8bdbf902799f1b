/*
 * Starts the scheduler by initializing ComponentRegistry with three component configuration files,
 * wrapping that call in console banner lines that show the system.id property and the version
 * string.
 */
package brariza.framework.bat.scheduler;

import brariza.framework.bat.VERSION;
import brariza.framework.bat.util.MSG;
import brariza.framework.bat.util.Util;
import brariza.framework.core.ioc.ComponentRegistry;

/**
 * Scheduler 를 구동하기 위한 main class
 */
public class StarterMain {

  public static void main(String[] args) {
    Util.logInfoConsole("=================================================================");
    Util.logInfoConsole(MSG.get("main.starting.message", System.getProperty("system.id")));
    // The started message and version are logged only after init returns, so an exception from
    // init ends main before them.
    ComponentRegistry.init(new String[] {  "config/component/brariza-bat-scheduler-core.notouch",
                                           "config/component/brariza-bat-scheduler.xml",
                                           "config/component/brariza-bat-agent.xml"
                                        });
    Util.logInfoConsole(MSG.get("main.started.message", System.getProperty("system.id")));
    Util.logInfoConsole("Version : " + VERSION.toVersionString());
    Util.logInfoConsole("=================================================================");
  }
}
