package brariza.framework.bat.agent;

import java.util.Map;

/**
 * 온디맨드 배치를 처리하는 인터페이스
 */
public interface IOndemandBatchRunner {
    /**
     * 온디맨드 배치를 실행한다.
     * 
     * @param jobId
     * @param parameters
     * @param requestData
     * @return 실행 결과
     */
    String runBatch(String jobId, Map<String, String> parameters, byte[] requestData);
}
