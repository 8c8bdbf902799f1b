/*
 * Serializable user data. The login ID, IP and locale start as null and are filled in by setters;
 * only the login ID can be read back.
 */
package brariza.framework.core.data.user;

import java.io.Serializable;
import java.util.Locale;

/**
 * 온라인 컨텍스트의 사용자 정보 (로그인ID, IP, 로케일)
 */
public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1520964118231645803L;

	private String loginId;
	private String ip;
	private Locale locale;

	public UserInfo() {
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}
}
