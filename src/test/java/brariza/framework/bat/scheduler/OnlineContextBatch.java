package brariza.framework.bat.scheduler;

import java.util.Properties;

import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.base.AbsBatchComponent;

/**
 * Test batch: returns the login id of the online context its on-demand caller sent (LOGIN_ID).
 */
public class OnlineContextBatch extends AbsBatchComponent {

	@Override
	public void execute(IBatchContext context) {
		Properties values = new Properties();
		values.setProperty("LOGIN_ID", getOnlineContextFromOndemand().getUserInfo().getLoginId());
		context.setReturnValues(values);
	}
}
