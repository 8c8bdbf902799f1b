package brariza.framework.core.data;

import java.io.Serializable;

/**
 * 온라인 컨텍스트의 단말 정보
 */
public interface ITerminal extends Serializable {
}
