/*
 * Checks that a POJO batch job on the test agent can build an online context, call a business
 * component's method by class name and return the reply as a job return value. run starts
 * CallBatch through the agent's tester, passing the component class as COMPONENT, and waitEnd then
 * polls the job and reads its run log, so each call is one full job round trip. Shared and Online
 * both delegate to the static twice, so their base class is the only difference between them, and
 * the agent refuses Online unless permitted. The test changes the FwkConfiguration permission
 * flag, which is shared agent state, and resets it in a finally block.
 */
package brariza.framework.bat.base;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

import brariza.framework.bat.AgentFixture;
import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.test.MockScheduler;
import brariza.framework.core.data.DataSet;
import brariza.framework.core.data.IDataSet;
import brariza.framework.core.data.IOnlineContext;
import brariza.framework.core.ioc.ComponentRegistry;
import brariza.framework.coreext.pojo.biz.OnlineBizComponent;
import brariza.framework.coreext.pojo.biz.SharedBizComponent;

/**
 * POJO jobs on the agent that build an online context and call business components through
 * nc.core.IBizClassLoadManager.
 */
public class OnlineBizCallTest {

	@BeforeClass
	public static void setUp() throws Exception {
		// Runs once before the tests; every helper then reaches the agent, scheduler and database
		// through static AgentFixture calls.
		AgentFixture.start();
	}

	/** Calls COMPONENT.twice with N=21 in the online context made for the job. */
	public static class CallBatch extends AbsBatchComponent {
		public void execute(IBatchContext context) {
			IOnlineContext octx = makeOnlineContext(context);
			IDataSet request = new DataSet();
			request.put("N", "21");
			// twice doubles the reply's N, so "21" comes back as 42, the number the assertions
			// expect in ANSWER.
			IDataSet reply = callOnlineBizComponent(context.getInParameter("COMPONENT"), "twice", request, octx);
			// The " with job logger" suffix is added only when the context's __THIS_DEV_LOG__
			// attribute is the same object as the job's logger (a reference comparison), so the
			// assertions also check that the context carries the job logger.
			context.setReturnValue("ANSWER", reply.get("N") + " for " + reply.get("USER")
					+ (octx.getAttribute("__THIS_DEV_LOG__") == context.getLogger() ? " with job logger" : ""));
		}
	}

	public static class Shared extends SharedBizComponent {
		public IDataSet twice(IDataSet in, IOnlineContext ctx) {
			return OnlineBizCallTest.twice(in, ctx);
		}
	}

	public static class Online extends OnlineBizComponent {
		public IDataSet twice(IDataSet in, IOnlineContext ctx) {
			return OnlineBizCallTest.twice(in, ctx);
		}
	}

	/**
	 * N is parsed as an int, so a missing or non-numeric N throws. USER is the login id from the
	 * context's user info, which is OPER1 here because run starts every job with that operator.
	 */
	static IDataSet twice(IDataSet in, IOnlineContext ctx) {
		IDataSet out = new DataSet();
		out.put("N", 2 * Integer.parseInt((String) in.get("N")));
		out.put("USER", ctx.getUserInfo().getLoginId());
		return out;
	}

	static String run(Class<?> component) throws Exception {
		// nanoTime keeps execution ids apart across the three runs in one test, so each run's log
		// row is found on its own.
		String exeId = "ONL" + System.nanoTime();
		Map<String, String> params = new HashMap<String, String>();
		params.put("COMPONENT", component.getName());
		AgentFixture.tester().start("ONLTEST", exeId, exeId, "POJO", null, CallBatch.class.getName(), "20240101", "20240101", "OPER1",
				"127.0.0.2", params);
		return waitEnd(exeId);
	}

	static String waitEnd(String exeId) throws Exception {
		MockScheduler scheduler = AgentFixture.scheduler();
		// Polls every 100 ms, at most 600 times (about a minute), until the tester reports state
		// 99. On timeout it goes on and reads whatever has been logged.
		for (int i = 0; i < 600 && AgentFixture.tester().getState(exeId) != 99; i++)
			Thread.sleep(100);
		Properties rv = scheduler.getJobExecutionReturnValues(exeId);
		try (Connection c = AgentFixture.db();
				PreparedStatement ps = c.prepareStatement("SELECT RETURN_CODE, ERROR_MSG FROM SKF_BAT_RUN_LOG WHERE JOB_EXECUTION_ID=?")) {
			ps.setString(1, exeId);
			ResultSet rs = ps.executeQuery();
			rs.next();
			// The result is "<RETURN_CODE> <text>", where text is the logged error message if
			// there is one, else the ANSWER return value. Examples are "0 42 for OPER1 with job
			// logger" and "-1 Calling an online business component ...".
			return rs.getInt(1) + " " + (rs.getString(2) == null ? rv.getProperty("ANSWER") : rs.getString(2));
		}
	}

	@Test
	public void sharedComponentAnswersAndOnlineOneOnlyWhenPermitted() throws Exception {
		assertEquals("0 42 for OPER1 with job logger", run(Shared.class));
		assertEquals("-1 Calling an online business component from a batch is not permitted.", run(Online.class));
		FwkConfiguration fc = (FwkConfiguration) ComponentRegistry.lookup("nc.bat.agent.FwkConfiguration");
		// Permission is on only around the third run; the finally resets it even when the
		// assertion fails, because the looked-up configuration object is shared state.
		fc.setPermitCallOnlineBizComponent(true);
		try {
			assertEquals("0 42 for OPER1 with job logger", run(Online.class));
		} finally {
			fc.setPermitCallOnlineBizComponent(false);
		}
	}
}
