package brariza.framework.bat.controller;

/**
 * 새로운 JobExecutionId 값을 생성하기 위한 인터페이스
 */
public interface IJobExecutionIdMaker {
  /**
   * JobInstanceId 에 따라 새로운 JobExecutionId 값을 생성한다.
   *
   * @param jobInstanceId
   *          JobExecution 이 속할 JobInstance 의 ID
   * @return 새 JobExecutionId
   */
  String makeJobExecutionId(String jobInstanceId);

  /**
   * Monitoring String.
   *
   * @return ID 생성 상태를 사람이 알아볼 수 있는 문자열
   */
  String getMonitoringString();
}
