/*
 * Command-line tool that, through ControllerAdmin, activates and locks a job for a processing date
 * in one controller call, then force-runs the new instance and prints both IDs.
 */
package brariza.framework.bat.scheduler;

import brariza.framework.bat.AdminAuth;
import brariza.framework.bat.controller.admin.ControllerAdmin;

/**
 * command-line 에서 입력된 JobId, ProcDate 로 Job 을 activate 및 lock 한 후 바로 forceRun 한다
 *
 */
public class ActivateAndLockAndForceRunCmd {
  public static void main(String[] args) {
    if (args.length < 6) {
      System.out.println("Usage: ActivateAndLockAndForceRunCmd [Controller IP] [Controller Port] [JobId] [PROC_DATE] [Operator Id] [Operator Password]");
      return;
    }
    try {
      ControllerAdmin ca = new ControllerAdmin(args[0], args[1]);
      String jobId = args[2];
      String procDate = args[3];
      String opId = args[4], opPasswd = args[5];
      AdminAuth auth = new AdminAuth(opId, "localhost", opPasswd);
      // The lock is applied in this same call, before any force-run request is sent.
      String instId = ca.activateAndLockJob(jobId, procDate, auth);
      String execId = null;
      // A null instance ID skips force-run, leaving JobExecutionId=null in the printed line.
      if (instId != null) {
        execId = ca.forceRunJob(instId, auth);
      }

      System.out.println("Activation OK. JobInstanceId=" + instId + "/JobExecutionId=" + execId);
    } catch (Exception err) {
      System.err.println("Error: " + err.toString());
      err.printStackTrace();
    }
  }
}
