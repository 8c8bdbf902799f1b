/*
 * Builds the online context a batch job hands to online-side code. On-demand runs that carry
 * optional data reuse a context deserialized from those bytes. All other runs get a new context
 * built from the job execution and operator details, with a fixed BATCH channel and terminal. On
 * both paths the job's logger is added as an attribute before return.
 */
package brariza.framework.bat.base.impl;

import java.util.Date;
import java.util.Locale;

import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.base.IOnlineContextMaker;
import brariza.framework.bat.util.Util;
import brariza.framework.core.data.Channel;
import brariza.framework.core.data.IChannel;
import brariza.framework.core.data.IOnlineContext;
import brariza.framework.core.data.IRuntimeContext;
import brariza.framework.core.data.ITerminal;
import brariza.framework.core.data.ITransaction;
import brariza.framework.core.data.OnlineContext;
import brariza.framework.core.data.RuntimeContext;
import brariza.framework.core.data.Terminal;
import brariza.framework.core.data.Transaction;
import brariza.framework.core.data.user.UserInfo;

public class DefaultOnlineContextMaker implements IOnlineContextMaker {
	private static IOnlineContextMaker instance = new DefaultOnlineContextMaker();

	public DefaultOnlineContextMaker() {
		// Do nothing.
	}

	public static IOnlineContextMaker getInstance() {
		return instance;
	}

	public void init() {
		// Do nothing.
	}

	public void destroy() {
		// Do nothing.
	}

	public IOnlineContext makeOnlineContext( IBatchContext batchContext ) {
		IOnlineContext onlineCtx = null;

		// 사용자 지정 온라인 컨텍스트가 있을 경우
		if ( batchContext.getJobExecution().isOnDemand()
			  && batchContext.getJobExecution().getOptionalData() != null ) {
			// The bytes must deserialize to an IOnlineContext, or the cast throws
			// ClassCastException.
			onlineCtx = (IOnlineContext) Util.bytesToObject( batchContext.getJobExecution().getOptionalData() );
		} else {
			// The transaction takes the job execution id, the job id and the job start time,
			// turned into a Date.
			ITransaction tx = new Transaction(
					batchContext.getJobExecution().getJobExecutionId(),
					batchContext.getJobExecution().getJobId(),
					false,
					new Date( batchContext.getJobExecution().getStartTime() ),
					true );
			IChannel channel = new Channel( "BATCH", "BATCH", 99, 1 );
			ITerminal terminal = new Terminal( "BATCH", "BATCH", 1000 );
			// The user info carries the operator's IP and login id and the JVM default locale.
			UserInfo userInfo = new UserInfo();

			userInfo.setIp( batchContext.getOperatorIp() );
			userInfo.setLocale( Locale.getDefault() );
			userInfo.setLoginId( batchContext.getOperatorId() );

			IRuntimeContext executionContext = new RuntimeContext( null, null );
			onlineCtx = new OnlineContext(
					tx,
					userInfo,
					executionContext,
					channel,
					terminal
					);
		}
		// Set on both paths, so a deserialized context also carries this job's logger.
		onlineCtx.setAttribute( "__THIS_DEV_LOG__", batchContext.getLogger() );
		return onlineCtx;
	}
}
