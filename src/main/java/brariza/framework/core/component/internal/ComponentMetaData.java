/*
 * Holds one component's method metadata keyed by transaction ID in a LinkedHashMap, so iteration
 * follows insertion order. Callers add entries directly through the returned map itself.
 */
package brariza.framework.core.component.internal;

import java.util.LinkedHashMap;
import java.util.Map;

import brariza.framework.core.component.IComponentMetaData;
import brariza.framework.core.component.IMethodMetaData;

/**
 * IComponentMetaData 구현체
 */
public class ComponentMetaData implements IComponentMetaData {

	private Map<String, IMethodMetaData> methodMetaDataMap = new LinkedHashMap<String, IMethodMetaData>();

	public Map<String, IMethodMetaData> getMethodMetaDataMap() {
		return methodMetaDataMap;
	}
}
