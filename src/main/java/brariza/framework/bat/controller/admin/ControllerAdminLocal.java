package brariza.framework.bat.controller.admin;

import brariza.framework.bat.agent.internal.AgentMain;
import brariza.framework.core.ioc.ComponentRegistry;

/**
 * 같은 JVM 안의 에이전트(AgentMain, 컴포넌트 ID nc.bat.agent.AgentMain)에 대한 관리 기능.
 */
public class ControllerAdminLocal {

  /**
   * 수행 중인 작업실행의 진행상태.
   *
   * @param jobExecutionId 작업실행 ID (null 가능)
   * @return {전체건수, 현재건수}. 이 JVM에서 수행 중인 작업실행이 아니면 null
   */
  public long[] getJobProgress(String jobExecutionId) {
    if (jobExecutionId == null || !ComponentRegistry.hasComponent(AgentMain.COMPONENT_ID)) {
      return null;
    }
    return ((AgentMain) ComponentRegistry.lookup(AgentMain.COMPONENT_ID)).getProgressStatus(jobExecutionId);
  }
}
