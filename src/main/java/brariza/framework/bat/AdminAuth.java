package brariza.framework.bat;

import java.io.Serializable;

/**
 * 컨트롤러 운영 명령의 운영자 인증정보.
 */
public class AdminAuth implements Serializable {

	private static final long serialVersionUID = -3196458470275519312L;
	/** 운영자 ID */
	private String opId;
	/** 운영자 IP */
	private String ip;
	/** 운영자 비밀번호 */
	private String password;

	public AdminAuth(String opId, String ip, String password) {
		this.opId = opId;
		this.ip = ip;
		this.password = password;
	}

	public String getOpId() {
		return opId;
	}

	public String getIp() {
		return ip;
	}
}
