/*
 * Bundles the transaction, user, runtime, channel and terminal data from the constructor with a
 * per-call attribute map. Only the user info has a getter. Attributes live in a HashMap, so
 * setting an existing key replaces its value.
 */
package brariza.framework.core.data;

import java.util.HashMap;
import java.util.Map;

import brariza.framework.core.data.user.UserInfo;

/**
 * IOnlineContext 구현체. 거래, 사용자, 실행환경, 채널, 단말 정보와 속성 맵을 가진다.
 */
public class OnlineContext implements IOnlineContext {

	private static final long serialVersionUID = -4185021947286230815L;

	private ITransaction transaction;
	private UserInfo userInfo;
	private IRuntimeContext runtimeContext;
	private IChannel channel;
	private ITerminal terminal;
	private Map<String, Object> attributes = new HashMap<String, Object>();

	public OnlineContext(ITransaction transaction, UserInfo userInfo, IRuntimeContext runtimeContext, IChannel channel, ITerminal terminal) {
		this.transaction = transaction;
		this.userInfo = userInfo;
		this.runtimeContext = runtimeContext;
		this.channel = channel;
		this.terminal = terminal;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public Object getAttribute(String key) {
		return attributes.get(key);
	}

	public void setAttribute(String key, Object value) {
		attributes.put(key, value);
	}

	public Object removeAttribute(String key) {
		// Returns the previous value, or null when the key was absent or mapped to null.
		return attributes.remove(key);
	}
}
