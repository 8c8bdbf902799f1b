package brariza.framework.bat.test;

import java.util.Map;

/**
 * On Demand 배치 작업을 수행하기 위한 ComponentName Mapper 정의
 * 
 */
public class DefaultComponentNameMapperForOnDemand implements IComponentNameMapperForOnDemand
{

    /**
     * 입력 파라미터의 COMPONENTNAME_LOCAL_ONLY 값을 컴포넌트 이름으로 반환한다.
     */
    @Override
    public String getComponentName(String jobId, Map<String, String> inParam)
    {
        // The jobId is not used; null is returned when the key is absent.
        return inParam.get("COMPONENTNAME_LOCAL_ONLY");
        
    }

}
