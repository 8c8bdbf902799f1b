package brariza.framework.bat.base;

import brariza.framework.bat.IBatchContext;

/**
 * DB Insert/update실행시 입력 파라메터 필터 Interface
 */
public interface IDBInputParameterWrapper {
    
    /**
     * 입력 파라메터 래핑 수행
     * @param inputParameter 입력 파라메터
     * @param batchContext 현재 배치 컨텍스트
     * @return 입력파라메터
     */
    public Object filter(Object inputParameter, IBatchContext batchContext);
}
