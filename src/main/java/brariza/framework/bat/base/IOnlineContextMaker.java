package brariza.framework.bat.base;

import brariza.framework.bat.IBatchContext;
import brariza.framework.core.data.IOnlineContext;

/**
 *  Online Context을 생성하는 Maker Interface
 */
public interface IOnlineContextMaker {
    
    /**
     * Online Context 생성함
     * 
     * @param batchContext 현재 배치 컨텍스트
     * @return 생성된 온라인 컨텍스트
     */
    public IOnlineContext makeOnlineContext(IBatchContext batchContext);
   

}
