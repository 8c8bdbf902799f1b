package brariza.framework.bat.agent;

import brariza.framework.bat.JobExecution;

/**
 * JobRunner 가 콜백을 호출하기 위해 사용되는 인터페이스.
 *
 */
public interface IJobRunnerCallBack {

    // suspend / jobEnd 에 사용하는 변수값을 notify 를 위해 set 한다.
    void setLockObjectForNotify(Object jobLockObject);

    /**
     * Callback job suspend.
     * 
     * @param jobExecution the job execution
     */
    void callBackJobSuspend(JobExecution jobExecution);

    /**
     * Callback job resume.
     * 
     * @param jobExecution the job execution
     */
    void callBackJobResume(JobExecution jobExecution);

    /**
     * Callback job end.
     * 잡이 종료되었을 때 호출.
     *
     * @param jobExecution the job execution
     * @return 처리 결과
     */
    boolean callBackJobEnd(JobExecution jobExecution);

    /**
     * Gets the job execution from file.
     *
     * @param file the job execution file
     * @return the job execution from file
     */
    JobExecution getJobExecutionFromFile(String file);
    
}
