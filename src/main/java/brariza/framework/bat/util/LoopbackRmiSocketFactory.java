package brariza.framework.bat.util;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;

/**
 * RMI 소켓 팩토리. 서버 소켓은 루프백 주소에만 열고, 클라이언트는 항상 루프백 주소로 접속한다.
 * (에이전트와 컨트롤러의 RMI 서비스를 이 머신 안에서만 쓰도록 RmiServiceExporter에 지정한다.)
 */
public class LoopbackRmiSocketFactory implements RMIServerSocketFactory, RMIClientSocketFactory, Serializable {

	private static final long serialVersionUID = 3260148725914003227L;

	public ServerSocket createServerSocket(int port) throws IOException {
		return new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
	}

	public Socket createSocket(String host, int port) throws IOException {
		return new Socket(InetAddress.getLoopbackAddress(), port);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof LoopbackRmiSocketFactory;
	}

	@Override
	public int hashCode() {
		return LoopbackRmiSocketFactory.class.hashCode();
	}
}
