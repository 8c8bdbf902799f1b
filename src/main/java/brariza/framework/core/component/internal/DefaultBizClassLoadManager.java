/*
 * Creates business components by reflection from their class name, caches one instance per ID in a
 * concurrent map, and invokes a named method on that instance. invokeComponentMethod gets the
 * instance through getComponentObject and looks up the public method taking IDataSet and
 * IOnlineContext. It then unwraps InvocationTargetException so callers see the component's own
 * exception.
 */
package brariza.framework.core.component.internal;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import brariza.framework.bat.util.MSG;
import brariza.framework.bat.util.Util;
import brariza.framework.core.component.IBizClassLoadManager;
import brariza.framework.core.data.IDataSet;
import brariza.framework.core.data.IOnlineContext;
import brariza.framework.core.exception.WrongConfigurationException;

/**
 * 컴포넌트 ID(클래스명)로 업무 컴포넌트 클래스를 로드해서 인자 없는 생성자로 만든 객체를 재사용하고,
 * 그 객체의 methodName(IDataSet, IOnlineContext) 메소드를 호출한다.
 * 컴포넌트 ID nc.core.IBizClassLoadManager 로 등록한다.
 */
public class DefaultBizClassLoadManager implements IBizClassLoadManager {

	private Map<String, Object> componentMap = new ConcurrentHashMap<String, Object>();

	public Object getComponentObject(String componentId) {
		Object obj = componentMap.get(componentId);
		if (obj == null) {
			try {
				// Requires an accessible no-argument constructor. Any failure, including a missing
				// class, becomes WrongConfigurationException.
				obj = Class.forName(componentId).newInstance();
			} catch (Exception e) {
				throw new WrongConfigurationException(MSG.get("fwk.bizcomponent.create.error", componentId), e);
			}
			componentMap.put(componentId, obj);
		}
		return obj;
	}

	/**
	 * 메소드가 던진 RuntimeException은 그대로 던지고, 그 외의 예외는 RuntimeException으로 감싼다.
	 */
	public IDataSet invokeComponentMethod(String componentId, String methodName, IDataSet requestData, IOnlineContext onlineCtx) {
		Object obj = getComponentObject(componentId);
		Method method;
		try {
			// getMethod finds only public methods, inherited ones included, with exactly these two
			// parameter types.
			method = obj.getClass().getMethod(methodName, IDataSet.class, IOnlineContext.class);
		} catch (NoSuchMethodException e) {
			throw new WrongConfigurationException(MSG.get("fwk.bizcomponent.method.notfound", methodName, componentId), e);
		}
		try {
			return (IDataSet) method.invoke(obj, requestData, onlineCtx);
		} catch (InvocationTargetException e) {
			// Unwrapping means a RuntimeException from the component propagates as itself, while
			// checked exceptions and Errors are wrapped.
			throw Util.toRuntimeException(e.getTargetException());
		} catch (IllegalAccessException e) {
			throw Util.toRuntimeException(e);
		}
	}
}
