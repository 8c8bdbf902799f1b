package brariza.framework.bat.base;

import brariza.framework.bat.IBatchContext;
import brariza.framework.core.data.IRecord;

/**
 * DB select실행 처리시 RecordSet의 값을 변경시키기 위한 RowHandling중간 필터 Interface
 */   
public interface IDBOutputValueFilter {
    
    /**
     * Output 전처리 수행
     * 
     * @param rec 레코드
     * @param batchContext 현재 배치 컨텍스트
     */
    public void filter(IRecord rec, IBatchContext batchContext);
    
}
