/*
 * Throws SchedulerException only when the NC_SCHEDULER_NORUN system property equals "true",
 * ignoring case.
 */
package brariza.framework.bat.scheduler;

import brariza.framework.bat.SchedulerException;

/**
 * Scheduler 관련 Util 함수
 */
public class SchedulerUtil {

  public static void checkStartedWithNoRun() {
    if (Boolean.parseBoolean(System.getProperty("NC_SCHEDULER_NORUN"))) {
      throw new SchedulerException("main.started.with.norun");
    }
  }
}
