/*
 * Default output filter that leaves each fetched record as it is: filter, init and destroy have
 * empty bodies. getInstance returns one shared instance created when the class loads.
 */
package brariza.framework.bat.base.impl;

import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.base.IDBOutputValueFilter;
import brariza.framework.core.data.IRecord;

public class DefaultDBOutputValueFilter implements IDBOutputValueFilter {
	private static IDBOutputValueFilter instance = new DefaultDBOutputValueFilter(); 
	
	public DefaultDBOutputValueFilter() {
		// do nothing.
	}
	
	public static IDBOutputValueFilter getInstance () {
		return instance;
	}
	
	public void init() {
		// Do nothing.
	}

	public void destroy() {
		// Do nothing.
	}

	public void filter( IRecord output, IBatchContext context ) {
		// Do nothing.
	}

}
