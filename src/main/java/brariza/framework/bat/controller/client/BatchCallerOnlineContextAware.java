package brariza.framework.bat.controller.client;

import java.util.HashMap;
import java.util.Map;

import brariza.framework.bat.util.Util;
import brariza.framework.core.data.IOnlineContext;

/**
 * Online 에서 필요한 세션 정보를 {@link IOnlineContext} 에 담아 Batch Job 을 실행할 때 이 Class 를 사용한다
 */
public class BatchCallerOnlineContextAware extends BatchCaller {

  /**
   * Only host and port are passed on, so the target controller is set by the parent BatchCaller.
   */
  public BatchCallerOnlineContextAware(String toIp, int toPort) {
    super(toIp, toPort);
  }

  /**
   * ctx must not be null: its login id is passed as the caller, and the whole context is sent as
   * bytes. A null params becomes an empty map.
   */
  public String callBatchJob(String jobId, Map<String, String> params, IOnlineContext ctx) {
    String jobExecutionId = getValidControllerService().invokeOnDemandJob(jobId,
        params == null ? new HashMap<String, String>() : params,
        ctx.getUserInfo().getLoginId(), localIp, Util.objectToBytes(ctx));
    return jobExecutionId;
  }
}
