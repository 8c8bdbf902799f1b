package brariza.framework.core.data;

import java.io.Serializable;

/**
 * 온라인 컨텍스트의 거래 정보
 */
public interface ITransaction extends Serializable {
}
