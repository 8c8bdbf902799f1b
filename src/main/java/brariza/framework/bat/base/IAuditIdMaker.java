package brariza.framework.bat.base;

import brariza.framework.bat.IBatchContext;

/**
 * Audit ID생성 저장 Interface
 */
public interface IAuditIdMaker {
    
    /**
     * Audit ID 생성저장
     * 
     * @param ctx 현재 배치 컨텍스트
     * @return 생성된 AuditId
     */
    public String makeAuditId(IBatchContext ctx);
    
}
