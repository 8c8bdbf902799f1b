package brariza.framework.bat.base;

import brariza.framework.bat.IBatchContext;

/**
 * 배치 프레임웍에서 사용할 DataSource키 해석 Interface
 */
public interface IDataSourceKeyResolver {
    
    /**
     * 기본 데이터소스 키 반환함
     *   
     * @param batchContext : 현재 배치 컨텍스트
     * @return 데이터소스키
     */
    public String getDefaultDataSourceKey(IBatchContext batchContext);    
    
    /**
     * 기본 데이터소스가 아닌 다른 키 반환
     * 
     * @param batchContext : 현재 배치 컨텍스트
     * @param forXA : XA 트랜잭션용 데이터소스 여부
     * @param targetOptionKey : 대상 데이터소스 옵션 키
     * @return 데이터소스키
     */
    public String getOtherDataSourceKey(IBatchContext batchContext, boolean forXA, String targetOptionKey);
}
