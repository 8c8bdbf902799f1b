package brariza.framework.bat.controller;

import brariza.framework.bat.JobExecution;

/**
 * Job 이 종료된 후 후처리할 기능을 제공하는 인터페이스
 */
public interface IJobEndPostProcessor {
  /**
   * 종료된 Job 에 대한 후처리를 수행한다.
   *
   * @param jobExecution
   *          끝난 Job Instance 의 Job Execution
   * @return 후처리를 정상적으로 마치면 true, 일부 처리에 실패하면 false
   */
  boolean doPostProcess(JobExecution jobExecution);
}
