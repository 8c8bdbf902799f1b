package brariza.framework.core.data;

import java.util.Map;

/**
 * 실행환경 정보 (서버명, 환경 속성). 배치에서 만든 컨텍스트는 둘 다 null 이다.
 */
public class RuntimeContext implements IRuntimeContext {

	private static final long serialVersionUID = -6012957318364501977L;

	private String serverName;
	private Map<String, String> properties;

	public RuntimeContext(String serverName, Map<String, String> properties) {
		this.serverName = serverName;
		this.properties = properties;
	}
}
