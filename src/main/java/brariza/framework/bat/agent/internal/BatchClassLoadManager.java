package brariza.framework.bat.agent.internal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import brariza.framework.bat.agent.IBatchClassLoadManager;
import brariza.framework.bat.util.Util;

/**
 * 배치 컴퍼넌트 클래스를 클래스명으로 로딩하고 인스턴스를 만든다 (컴포넌트 ID nc.bat.agent.BatchClassLoadManager).
 * 한 번 로딩한 클래스는 보관해 두고 다시 쓴다.
 */
public class BatchClassLoadManager implements IBatchClassLoadManager {

	/** 컴퍼넌트명(클래스명) -> 로딩된 클래스 */
	private Map<String, Class<?>> loadedClassMap = new ConcurrentHashMap<String, Class<?>>();

	public Object loadAndInitBatchComponent(String componentName) {
		try {
			Class<?> clazz = loadedClassMap.get(componentName);
			if (clazz == null) {
				clazz = Class.forName(componentName);
				loadedClassMap.put(componentName, clazz);
			}
			return clazz.newInstance();
		} catch (Exception e) {
			throw Util.toRuntimeException(e);
		}
	}

	/**
	 * 지금까지 로딩된 배치 컴퍼넌트 이름 목록
	 */
	public Object[] listAllBatchComponents() {
		return loadedClassMap.keySet().toArray();
	}
}
