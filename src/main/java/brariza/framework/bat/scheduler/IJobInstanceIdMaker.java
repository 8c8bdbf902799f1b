package brariza.framework.bat.scheduler;

/**
 * 새로운 JobInstanceId 값을 생성하기 위한 인터페이스
 */
public interface IJobInstanceIdMaker {
  /**
   * JobId 와 처리일시로 새로운 JobInstanceId 값을 생성한다.
   *
   * @param jobId
   *          대상 JobId
   * @param procDateTime
   *          처리일시
   * @return 새 JobInstanceId
   */
  String makeJobInstanceId(String jobId, String procDateTime);

  /**
   * Monitoring String.
   *
   * @return ID 생성 상태를 사람이 알아볼 수 있는 문자열
   */
  String getMonitoringString();
}
