/*
 * Default input-parameter wrapper that leaves parameters unchanged: filter returns the object it
 * receives, null included, and init and destroy do nothing. getInstance returns one shared
 * instance.
 */
package brariza.framework.bat.base.impl;

import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.base.IDBInputParameterWrapper;

public class DefaultDBInputParameterWrapper implements IDBInputParameterWrapper {
	private static IDBInputParameterWrapper instance = new DefaultDBInputParameterWrapper(); 
	
	public DefaultDBInputParameterWrapper() {
		// do nothing.
	}
	
	public static IDBInputParameterWrapper getInstance () {
		return instance;
	}
	
	public void init() {
		// Do nothing.
	}

	public void destroy() {
		// Do nothing.
	}

	public Object filter( Object inParam, IBatchContext context ) {
		return inParam;
	}

}
