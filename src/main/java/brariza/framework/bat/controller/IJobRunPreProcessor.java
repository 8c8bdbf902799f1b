package brariza.framework.bat.controller;

import brariza.framework.bat.JobExecution;
import brariza.framework.bat.JobInstance;

/**
 * Job 을 실행하기 직전에 전처리할 기능을 제공하는 인터페이스
 */
public interface IJobRunPreProcessor {
  /**
   * Job 실행 직전의 전처리를 수행한다.
   *
   * @param jobInstance
   *          실행 직전의 JobInstance 개체
   * @param jobExecution
   *          생성된 JobExecution 개체
   */
  void doPreProcess(JobInstance jobInstance, JobExecution jobExecution);
}
