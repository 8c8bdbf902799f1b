package brariza.framework.bat.monitor;

import java.util.List;

import brariza.framework.bat.JobNotifySendInfo;

/**
 * 정해진 receiver 에게 notify 를 전송하는 객체를 위한 interface
 */
public interface IJobEndNotifySender {
  /**
   * 알림정보를 전송한다.
   *
   * @param sendInfoList
   *          전송할 항목 list
   * @return 처리 결과 건수
   */
  int doSend(List<JobNotifySendInfo> sendInfoList);

  /**
   * 이 Sender 의 사용 가능 여부.
   *
   * @return 사용 가능하면 true
   */
  boolean isEnable();
}
