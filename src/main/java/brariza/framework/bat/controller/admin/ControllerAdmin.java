package brariza.framework.bat.controller.admin;

import brariza.framework.bat.AdminAuth;
import brariza.framework.bat.controller.client.BatchCaller;

/**
 * 원격 컨트롤러의 운영 명령 클라이언트 (RMI).
 */
public class ControllerAdmin {

  private BatchCaller batchCaller;

  /**
   * @param ip 컨트롤러 주소
   * @param port 컨트롤러 RMI 레지스트리 포트
   */
  public ControllerAdmin(String ip, String port) {
    batchCaller = new BatchCaller(ip, Integer.parseInt(port));
  }

  /**
   * 작업을 처리일자로 활성화(작업 인스턴스 생성)한다.
   *
   * @return 작업 인스턴스 ID
   */
  public String activateJob(String jobId, String procDate, AdminAuth auth) {
    return batchCaller.getValidControllerService().activateJob(jobId, procDate, auth);
  }

  /**
   * 작업을 처리일자로 활성화하고 잠근다.
   *
   * @return 작업 인스턴스 ID
   */
  public String activateAndLockJob(String jobId, String procDate, AdminAuth auth) {
    return batchCaller.getValidControllerService().activateAndLockJob(jobId, procDate, auth);
  }

  /**
   * 작업 인스턴스를 바로 실행한다.
   *
   * @return 작업실행 ID
   */
  public String forceRunJob(String jobInstanceId, AdminAuth auth) {
    return batchCaller.getValidControllerService().forceRunJob(jobInstanceId, auth);
  }
}
