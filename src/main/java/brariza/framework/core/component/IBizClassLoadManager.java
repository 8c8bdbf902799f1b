package brariza.framework.core.component;

import brariza.framework.core.data.IDataSet;
import brariza.framework.core.data.IOnlineContext;

/**
 * 온라인 업무 컴포넌트를 로드하고 그 메소드를 호출한다. 컴포넌트 ID는 컴포넌트의 클래스명이다.
 */
public interface IBizClassLoadManager {

	/**
	 * 컴포넌트 객체를 리턴한다. 컴포넌트 ID마다 하나의 객체를 만들어 재사용한다.
	 */
	Object getComponentObject(String componentId);

	/**
	 * 컴포넌트의 methodName(IDataSet, IOnlineContext) 메소드를 호출하고 결과를 리턴한다.
	 */
	IDataSet invokeComponentMethod(String componentId, String methodName, IDataSet requestData, IOnlineContext onlineCtx);
}
