package brariza.framework.bat.controller.ha;

/**
 * 이중화된 peer 서버가 서로에게 제공하는 서비스 인터페이스
 */
public interface IPeerService {
}
