/*
 * Prints a timestamped job-start line with the job id, instance id and description taken from the
 * execution to standard output.
 */
package brariza.sample.batch;

import brariza.framework.bat.JobExecution;
import brariza.framework.bat.JobInstance;
import brariza.framework.bat.controller.IJobRunPreProcessor;
import brariza.framework.bat.util.Util;

public class SamplePreProcessor implements IJobRunPreProcessor {

    public void doPreProcess(JobInstance jobins, JobExecution jobexe) {
        System.out.printf("[%s] Job start : %s %s (%s)\n", Util.getYYYYMMDDHHMMSS(System.currentTimeMillis()), jobexe.getJobId(), jobexe.getJobInstanceId(),
                jobexe.getDescription());
    }
}
