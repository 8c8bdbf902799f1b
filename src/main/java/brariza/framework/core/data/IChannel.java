package brariza.framework.core.data;

import java.io.Serializable;

/**
 * 온라인 컨텍스트의 채널(요청 경로) 정보
 */
public interface IChannel extends Serializable {
}
