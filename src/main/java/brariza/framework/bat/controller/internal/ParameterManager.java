package brariza.framework.bat.controller.internal;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import brariza.framework.bat.JobExecution;
import brariza.framework.bat.singlejvm.ParameterHelper;
import brariza.framework.bat.util.Util;

/**
 * 작업실행의 입력 파라미터를 최종 설정한다.
 * <pre>
 * 단일 JVM 배치와 같은 내장 파라미터(JOB_ID, JOB_INS_ID, JOB_EXE_ID, PROC_DATE, ...)를 넣은 뒤,
 * 값 안의 ${NAME} 참조를 작업 파라미터, 시스템 프로퍼티, 환경변수 순으로 찾아 해석한다.
 * </pre>
 */
public class ParameterManager {

  private ParameterHelper parameterHelper = new ParameterHelper();

  /**
   * @param je 작업실행 (입력 파라미터 맵을 제자리에서 바꾼다)
   * @param systemProperties 참조 해석에 쓸 시스템 프로퍼티
   * @param env 참조 해석에 쓸 환경변수
   */
  public void setupJobParameter(JobExecution je, Properties systemProperties, Map<String, String> env) {
    Map<String, String> paramMap = je.getInParameters();
    paramMap.put("JOB_ID", je.getJobId());
    paramMap.put("JOB_INS_ID", je.getJobInstanceId());
    paramMap.put("JOB_EXE_ID", je.getJobExecutionId());
    paramMap.put("JOBGROUP_ID", je.getJobGroupId());
    paramMap.put("PROC_DATE", je.getProcDate());
    paramMap.put("BASE_DATE", je.getBaseDate());
    paramMap.put("SYSTEM_ID", Util.getSystemId());
    paramMap.put("COMPONENT_NAME", je.getComponentName());
    paramMap.put("DATE", Util.getCurrentYYYYMMDD());
    paramMap.put("TIME", Util.getCurrentHHMMSS());
    paramMap.put("DATETIME", Util.getCurrentYYYYMMDDHHMMSS());
    paramMap.put("BRARIZA_HOME", Util.getHomeDirectory());
    paramMap.put("JOB_DESC", je.getDescription());
    if (!Util.isBlank(je.getLogLevel()))
      paramMap.put("LOG_LEVEL", je.getLogLevel());

    // 작업 파라미터가 시스템 프로퍼티를, 시스템 프로퍼티가 환경변수를 가린다.
    Map<Object, Object> refMap = new HashMap<Object, Object>(env);
    refMap.putAll(systemProperties);
    refMap.putAll(paramMap);
    parameterHelper.interpretParam(refMap);

    for (Map.Entry<String, String> entry : paramMap.entrySet()) {
      entry.setValue((String) refMap.get(entry.getKey()));
    }
  }
}
