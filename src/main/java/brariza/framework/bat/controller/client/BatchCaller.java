package brariza.framework.bat.controller.client;

import java.net.InetAddress;
import java.net.UnknownHostException;

import brariza.framework.bat.IControllerService;

import org.springframework.remoting.rmi.RmiProxyFactoryBean;

/**
 * 원격 컨트롤러(IControllerService)를 호출하는 클라이언트.
 * 컨트롤러는 rmi://주소:포트/BatchControllerService 로 공개되어 있어야 한다.
 */
public class BatchCaller {

  /** 컨트롤러의 RMI 서비스 이름 */
  public static final String SERVICE_NAME = "BatchControllerService";

  /** 이 JVM의 IP (호출자 IP로 전달한다) */
  protected String localIp;

  private String toIp;
  private int toPort;

  /**
   * @param toIp 컨트롤러 주소
   * @param toPort 컨트롤러 RMI 레지스트리 포트
   */
  public BatchCaller(String toIp, int toPort) {
    this.toIp = toIp;
    this.toPort = toPort;
    try {
      localIp = InetAddress.getLocalHost().getHostAddress();
    } catch (UnknownHostException e) {
      localIp = "127.0.0.1";
    }
  }

  /**
   * 컨트롤러에 연결한 프록시. 호출할 때마다 레지스트리에서 새로 찾으므로 컨트롤러가 재시작되어도 된다.
   * 연결할 수 없으면 예외가 발생한다.
   */
  public IControllerService getValidControllerService() {
    RmiProxyFactoryBean rmi = new RmiProxyFactoryBean();
    rmi.setServiceInterface(IControllerService.class);
    rmi.setServiceUrl("rmi://" + toIp + ":" + toPort + "/" + SERVICE_NAME);
    rmi.afterPropertiesSet();
    return (IControllerService) rmi.getObject();
  }
}
