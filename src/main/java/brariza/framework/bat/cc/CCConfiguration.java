/*
 * Holds the parts that CC processing can swap out: the call exception handler and the factories
 * for DAOs, data transformers and service callers. Each is set only by its setter, and its getter
 * returns null until then. init and destroy do nothing.
 */
package brariza.framework.bat.cc;

public class CCConfiguration {
	
	private ICallExceptionHandler callExceptionHandler;
	private ICCDaoFactory daoFactory;
	private ICCDataTransformerFactory dataTransformerFactory;
	private ICCServiceCallerFactory serviceCallerFactory;
	
	public void init(){}
	
	public void destroy(){}

	public ICallExceptionHandler getCallExceptionHandler() {
		return callExceptionHandler;
	}
	
	public void setCallExceptionHandler( ICallExceptionHandler callExceptionHandler ) {
		this.callExceptionHandler = callExceptionHandler;
	}

	public ICCDaoFactory getDaoFactory() {
		return daoFactory;
	}

	public void setDaoFactory( ICCDaoFactory daoFactory ) {
		this.daoFactory = daoFactory;
	}

	public ICCDataTransformerFactory getDataTransformerFactory() {
		return dataTransformerFactory;
	}

	public void setDataTransformerFactory( ICCDataTransformerFactory dataTransformerFactory ) {
		this.dataTransformerFactory = dataTransformerFactory;
	}

	public ICCServiceCallerFactory getServiceCallerFactory() {
		return serviceCallerFactory;
	}

	public void setServiceCallerFactory( ICCServiceCallerFactory serviceCallerFactory ) {
		this.serviceCallerFactory = serviceCallerFactory;
	}
}
