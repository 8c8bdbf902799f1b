package brariza.framework.bat.controller.ha;

/**
 * 이 서버의 입장으로부터 peer 서버의 서비스를 사용하기 위한 client 측 인터페이스
 */
public interface IPeerClient extends IPeerService {

  /**
   * Peer Node 가 존재하는지 확인한다.
   * @return true: peer node 가 존재함.
   */
  boolean isPeerExist();

  /**
   * Peer node 의 IP 및 port 값을 리턴한다.
   * @return Peer IP:port
   */
  String getPeerAddress();
}
