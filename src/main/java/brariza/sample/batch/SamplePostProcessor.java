/*
 * Prints a timestamped job-end line with the job id, instance id and description to standard
 * output, then returns true.
 */
package brariza.sample.batch;

import brariza.framework.bat.JobExecution;
import brariza.framework.bat.controller.IJobEndPostProcessor;
import brariza.framework.bat.util.Util;

public class SamplePostProcessor implements IJobEndPostProcessor {

    public boolean doPostProcess(JobExecution jobexe) {
        System.out.printf("[%s] Job end   : %s %s (%s)\n", Util.getYYYYMMDDHHMMSS(System.currentTimeMillis()), jobexe.getJobId(),
                jobexe.getJobInstanceId(), jobexe.getDescription());
        return true;
    }
}
