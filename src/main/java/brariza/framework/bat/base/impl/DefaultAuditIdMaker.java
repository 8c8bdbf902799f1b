/*
 * Builds the audit id from the job execution. An operator id starting with "OD:" gives the rest,
 * e.g. "OD:user1" gives "user1"; any other or null operator id gives the job id.
 */
package brariza.framework.bat.base.impl;

import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.base.IAuditIdMaker;

public class DefaultAuditIdMaker implements IAuditIdMaker {

	/**
	 * Shared instance for getInstance, though the public constructor allows more.
	 */
	private static IAuditIdMaker instance = new DefaultAuditIdMaker();

	public DefaultAuditIdMaker() {
	}

	public static IAuditIdMaker getInstance() {
		return instance;
	}

	public void init() {
		// Do Nothing
	}

	public String makeAuditId( IBatchContext batchContext ) {
		String operatorId = batchContext.getJobExecution().getOperatorId();
		// on-demand 실행이면 "OD:" 접두어를 뗀 운영자 ID 를 사용한다.
		if ( operatorId != null && operatorId.startsWith( "OD:" ) )
			return operatorId.substring( 3 );
		else
			return batchContext.getJobExecution().getJobId();
	}

}
