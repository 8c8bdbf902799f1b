package brariza.framework.core.data;

import java.io.Serializable;

import brariza.framework.core.data.user.UserInfo;

/**
 * 온라인 업무 컴포넌트 호출에 함께 전달되는 컨텍스트.
 * 사용자 정보와 호출 단위의 속성(attribute)을 담으며, 직렬화되어 온디맨드 작업으로 전달될 수 있다.
 */
public interface IOnlineContext extends Serializable {

	UserInfo getUserInfo();

	Object getAttribute(String key);

	void setAttribute(String key, Object value);

	/**
	 * 속성을 제거하고 이전 값을 리턴한다. (없으면 null)
	 */
	Object removeAttribute(String key);
}
