package brariza.framework.bat.monitor;

import java.util.List;

import brariza.framework.bat.JobExecution;
import brariza.framework.bat.JobNotifyReceiver;

/**
 * 사용자 정의 Job End Notify Processor interface
 */
public interface IJobEndNotifyProcessor {
  /**
   * 정해진 receiver 에게 Notify 메시지를 전송한다.
   *
   * @param jobExecution
   *          끝난 Job Instance 의 Job Execution
   * @param isUserDefinedEndCd
   *          사용자 정의 종료 코드 여부
   * @param userNotifyList
   *          notify receiver list
   */
  void doNotify(JobExecution jobExecution, boolean isUserDefinedEndCd,
      List<JobNotifyReceiver> userNotifyList);
}
