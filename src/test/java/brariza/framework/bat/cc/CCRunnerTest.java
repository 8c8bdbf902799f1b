/*
 * Drives CENTERCUT jobs on the test agent end to end, with this test supplying every plug-in the
 * runner calls. Dao reads and updates rows of an H2 input table, Transformer turns rows into
 * fixed-width byte records and parses replies, and Caller runs Bank in the same JVM. setUp
 * registers these factories and writes Bank's .component layout, which CCUtil uses to map fields
 * to records in both directions. Each test inserts rows under its own CC_ID, runs a job through
 * the tester or on demand, waits for its end, then compares scheduler return values, final row
 * state and the CCRUNLOG line. Distinct CC_IDs let all tests share the one table.
 */
package brariza.framework.bat.cc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

import brariza.framework.bat.AgentFixture;
import brariza.framework.bat.base.FwkConfiguration;
import brariza.framework.bat.util.ByteArray;
import brariza.framework.bat.util.Util;
import brariza.framework.core.component.IBizClassLoadManager;
import brariza.framework.core.data.DataSet;
import brariza.framework.core.data.IDataSet;
import brariza.framework.core.data.IOnlineContext;
import brariza.framework.core.ioc.ComponentRegistry;
import brariza.framework.coreext.pojo.biz.SharedBizComponent;

/**
 * CENTERCUT jobs on the agent, with this test's plug-ins: a DAO over the H2 table CCIN_TEST, a
 * transformer built on CCUtil and Bank's .component file, and a caller that runs Bank through
 * nc.core.IBizClassLoadManager. Bank answers by the customer number: FAIL* throws, ERR* is a
 * business error, ASYNC* gives a dummy reply and marks its row finished itself; the caller cuts the
 * reply for CUT*.
 */
public class CCRunnerTest {

	/**
	 * Bank's class name is both the component id stored in each row and the .component file name,
	 * so the caller and the transformer use the same layout.
	 */
	static final String COMPONENT = Bank.class.getName();

	@BeforeClass
	public static void setUp() throws Exception {
		AgentFixture.start();
		CCConfiguration cfg = (CCConfiguration) ComponentRegistry.lookup("nc.bat.cc.CCConfiguration");
		// The factories are set on the shared CCConfiguration before any test runs, so every
		// CENTERCUT job in this class uses these plug-ins.
		cfg.setDaoFactory(Dao::new);
		cfg.setDataTransformerFactory(Transformer::new);
		cfg.setServiceCallerFactory(Caller::new);
		File dir = new File(AgentFixture.home, "component");
		dir.mkdirs();
		// The layout has one IN field, CUST_NO, of 10 characters, and OUT fields of 20, 15, 1 and
		// 1 characters, so a reply record is 37 bytes. A reply cut to 10 bytes is therefore too
		// short to parse.
		Files.write(new File(dir, COMPONENT + ".component").toPath(), ("METHOD inquire\nIN CUST_NO 10 STRING\n"
				+ "OUT CUST_NAME 20 STRING\nOUT BALANCE 15 NUMBER\nOUT RESULT_CD 1 STRING\nOUT DUMMY 1 STRING\n").getBytes(StandardCharsets.UTF_8));
		try (Connection c = AgentFixture.db(); Statement st = c.createStatement()) {
			// IF NOT EXISTS keeps setUp from failing when the table is already there. CALL_CNT
			// defaults to 0, so each CALL_CNT+1 update counts calls from zero.
			st.execute("CREATE TABLE IF NOT EXISTS CCIN_TEST (CCID VARCHAR(20), SEQ INT, COMPONENT_ID VARCHAR(200), TX_ID VARCHAR(20),"
					+ " CUST_NO VARCHAR(10), ERROR_STOP CHAR(1), CALL_STATE CHAR(1), PROC_RESULT_CD CHAR(1), CALL_CNT INT DEFAULT 0,"
					+ " CUST_NAME VARCHAR(20), BALANCE DECIMAL(15), PRIMARY KEY (CCID, SEQ))");
		}
	}

	/** Puts the rows of a center cut: customer numbers, all with the given error-stop flag. */
	static void input(String ccid, String errorStop, String... custNos) throws SQLException {
		try (Connection c = AgentFixture.db()) {
			// SEQ starts at 1 in argument order, and every row gets Bank as its component and
			// inquire as its transaction. Reusing a (CCID, SEQ) pair would break the primary key,
			// which is why each test uses its own CC_ID.
			for (int i = 0; i < custNos.length; i++) {
				PreparedStatement ps = c.prepareStatement("INSERT INTO CCIN_TEST (CCID, SEQ, COMPONENT_ID, TX_ID, CUST_NO, ERROR_STOP) VALUES (?,?,?,?,?,?)");
				ps.setString(1, ccid);
				ps.setInt(2, i + 1);
				ps.setString(3, COMPONENT);
				ps.setString(4, "inquire");
				ps.setString(5, custNos[i]);
				ps.setString(6, errorStop);
				ps.executeUpdate();
			}
		}
	}

	static Map<String, String> params(String ccid, String... more) {
		Map<String, String> p = new HashMap<String, String>();
		// A null ccid leaves CC_ID out of the map entirely, which is the case missingCcIdFails
		// tests.
		if (ccid != null)
			p.put("CC_ID", ccid);
		p.put("CCIN_TABLE_NAME", "CCIN_TEST");
		// Two call threads: the two workers in processesEveryRowOnceOnTwoWorkers.
		p.put("CC_CALL_THREAD_MAX", "2");
		p.put("COMPONENT_FILE_ROOT", new File(AgentFixture.home, "component").getPath());
		// Extra arguments are read as key/value pairs, so an odd count throws
		// ArrayIndexOutOfBoundsException. For example, params("BIZ2",
		// "CC_IGNORE_BIZ_ERROR_END_FAIL", "1") adds that one flag to the defaults.
		for (int i = 0; i < more.length; i += 2)
			p.put(more[i], more[i + 1]);
		return p;
	}

	/** Runs a CENTERCUT job through BatchTester and waits for its end. */
	static String runByTester(Map<String, String> params) throws Exception {
		String exeId = "CCT" + System.nanoTime();
		// The process and base dates are both today, as returned by Util.getCurrentYYYYMMDD.
		String procDate = Util.getCurrentYYYYMMDD();
		AgentFixture.tester().start("CCTEST", exeId, exeId, "CENTERCUT", null, null, procDate, procDate, "OPER1", "127.0.0.1", params);
		return waitEnd(exeId);
	}

	/** Waits until the agent has ended the job (run log written, scheduler called back). */
	static String waitEnd(String exeId) throws Exception {
		// Polls up to 1200 times at 100 ms (about two minutes) until the tester reports state 99.
		// After that the scheduler must report execution state 7, or the test fails.
		for (int i = 0; i < 1200 && AgentFixture.tester().getState(exeId) != 99; i++)
			Thread.sleep(100);
		assertEquals(7, AgentFixture.scheduler().getJobExecutionState(exeId));
		return exeId;
	}

	static String rows(String ccid) throws SQLException {
		StringBuilder sb = new StringBuilder();
		try (Connection c = AgentFixture.db(); PreparedStatement ps = c.prepareStatement(
				"SELECT SEQ, CALL_STATE, PROC_RESULT_CD, CALL_CNT, CUST_NAME, BALANCE FROM CCIN_TEST WHERE CCID=? ORDER BY SEQ")) {
			ps.setString(1, ccid);
			ResultSet rs = ps.executeQuery();
			// SEQ is followed by CALL_STATE, PROC_RESULT_CD and CALL_CNT with no separators
			// between them. For example, "2:S11,NAME-ERR1,100" is state S, result 1 and one call,
			// and a row never started reads "3:nullnull0,null,null".
			while (rs.next())
				sb.append(rs.getInt(1)).append(':').append(rs.getString(2)).append(rs.getString(3)).append(rs.getInt(4)).append(',')
						.append(rs.getString(5)).append(',').append(rs.getBigDecimal(6)).append(' ');
		}
		// trim drops the trailing space after the last row; a CC_ID with no rows gives an empty
		// string.
		return sb.toString().trim();
	}

	static String runLog(String exeId) throws SQLException {
		// The tenth column is a comparison, so it reads as TRUE when the start time is not after
		// the end time.
		try (Connection c = AgentFixture.db(); PreparedStatement ps = c.prepareStatement("SELECT CC_ID, IN_TBL_NAME, OPER_ID, TOTAL_CNT, CALL_SUCC_CNT,"
				+ " CALL_FAIL_CNT, BIZ_NORMAL_CNT, BIZ_ERROR_CNT, RUN_ERROR, RUN_START_DTM <= RUN_END_DTM FROM CCRUNLOG WHERE JOB_EXECUTION_ID=?")) {
			ps.setString(1, exeId);
			ResultSet rs = ps.executeQuery();
			// Returns "none" when the job wrote no CCRUNLOG row.
			if (!rs.next())
				return "none";
			StringBuilder sb = new StringBuilder();
			for (int i = 1; i <= 10; i++)
				sb.append(rs.getString(i)).append(i < 10 ? "," : "");
			return sb.toString();
		}
	}

	static String counts(String exeId) {
		Properties p = AgentFixture.scheduler().getJobExecutionReturnValues(exeId);
		// The order is total, call success, call fail, business normal, business error, async and
		// unknown async. A missing property prints as "null".
		return p.getProperty("TOTAL_CNT") + "," + p.getProperty("CALL_SUCCESS_CNT") + "," + p.getProperty("CALL_FAIL_CNT") + ","
				+ p.getProperty("BIZ_NORMAL_CNT") + "," + p.getProperty("BIZ_ERROR_CNT") + "," + p.getProperty("ASYNC_CNT") + ","
				+ p.getProperty("ASYNC_UNKNOWN_CNT");
	}

	@Test
	public void processesEveryRowOnceOnTwoWorkers() throws Exception {
		// Eight plain rows over two threads: each must end as state S, result 0 and one call,
		// giving counts "8,8,0,8,0,0,0".
		input("OK1", "N", "A1", "A2", "A3", "A4", "A5", "A6", "A7", "A8");
		String exeId = runByTester(params("OK1"));
		assertEquals(0, AgentFixture.scheduler().getJobExecutionReturnCode(exeId));
		assertEquals("8,8,0,8,0,0,0", counts(exeId));
		assertEquals("1:S01,NAME-A1,100 2:S01,NAME-A2,100 3:S01,NAME-A3,100 4:S01,NAME-A4,100 5:S01,NAME-A5,100 6:S01,NAME-A6,100 "
				+ "7:S01,NAME-A7,100 8:S01,NAME-A8,100", rows("OK1"));
		assertEquals("OK1,CCIN_TEST,OPER1,8,8,0,8,0,,TRUE", runLog(exeId));
	}

	/** On demand (job id C...): a business error fails the job unless CC_IGNORE_BIZ_ERROR_END_FAIL is set. */
	@Test
	public void businessErrorEndsFailUnlessIgnored() throws Exception {
		input("BIZ1", "N", "B1", "ERR1", "B3");
		// invokeOnDemandJob returns the execution id that waitEnd polls. This run's operator is
		// USER1, which the CCRUNLOG line of BIZ2 shows.
		String exeId = waitEnd(AgentFixture.scheduler().invokeOnDemandJob("CCBIZ", params("BIZ1"), "USER1", "127.0.0.1"));
		assertEquals(-1, AgentFixture.scheduler().getJobExecutionReturnCode(exeId));
		// ERR1's call still succeeds (three call successes), but its RESULT_CD of 1 makes it a
		// business error, so the counts are two normal and one error.
		assertEquals("3,3,0,2,1,0,0", counts(exeId));
		assertEquals("Center cut ended with failures. total=3, call success=3, call fail=0, business error=1, unknown async=0", AgentFixture.errorMsg(exeId));

		input("BIZ2", "N", "B1", "ERR1", "B3");
		// The same rows under a new CC_ID, now with the ignore flag: the counts are unchanged but
		// the return code becomes 0.
		exeId = waitEnd(AgentFixture.scheduler().invokeOnDemandJob("CCBIZ", params("BIZ2", "CC_IGNORE_BIZ_ERROR_END_FAIL", "1"), "USER1", "127.0.0.1"));
		assertEquals(0, AgentFixture.scheduler().getJobExecutionReturnCode(exeId));
		assertEquals("3,3,0,2,1,0,0", counts(exeId));
		assertEquals("BIZ2,CCIN_TEST,USER1,3,3,0,2,1,,TRUE", runLog(exeId));
		assertEquals("1:S01,NAME-B1,100 2:S11,NAME-ERR1,100 3:S01,NAME-B3,100", rows("BIZ2"));
	}

	/** Error-stop rows: the first failed call stops the workers, and its reason goes to CCRUNLOG. */
	@Test
	public void errorStopEndsAtFirstFailure() throws Exception {
		input("STOP1", "Y", "S1", "FAIL2", "S3", "S4");
		String exeId = runByTester(params("STOP1"));
		assertEquals(-1, AgentFixture.scheduler().getJobExecutionReturnCode(exeId));
		assertEquals("Center cut ended with failures. total=4, call success=1, call fail=1, business error=0, unknown async=0", AgentFixture.errorMsg(exeId));
		// With error stop set, FAIL2's exception stops the run. Row 1 succeeded and row 2 is F
		// after one call, while rows 3 and 4 were never started (null state, count 0). Total still
		// counts all four rows.
		assertEquals("1:S01,NAME-S1,100 2:Fnull1,null,null 3:nullnull0,null,null 4:nullnull0,null,null", rows("STOP1"));
		// RUN_ERROR holds the exception class and message thrown by Bank for FAIL2.
		assertEquals("STOP1,CCIN_TEST,OPER1,4,1,1,1,0,Stopped on error/java.lang.IllegalStateException: host down for FAIL2,TRUE", runLog(exeId));
	}

	/** A reply the transformer cannot parse is a failed call. */
	@Test
	public void unparsableReplyIsAFailedCall() throws Exception {
		// Caller cuts CUT2's reply to 10 bytes, so parsing fails and that row ends F with no
		// result code, while P1 and P3 succeed.
		input("CUT1", "N", "P1", "CUT2", "P3");
		String exeId = runByTester(params("CUT1"));
		assertEquals(-1, AgentFixture.scheduler().getJobExecutionReturnCode(exeId));
		assertEquals("Center cut ended with failures. total=3, call success=2, call fail=1, business error=0, unknown async=0", AgentFixture.errorMsg(exeId));
		assertEquals("1:S01,NAME-P1,100 2:Fnull1,null,null 3:S01,NAME-P3,100", rows("CUT1"));
	}

	@Test
	public void missingCcIdFails() throws Exception {
		// With no CC_ID the job fails with the required-parameter message, and no rows are
		// involved.
		String exeId = runByTester(params(null));
		assertEquals(-1, AgentFixture.scheduler().getJobExecutionReturnCode(exeId));
		assertEquals("The job parameter CC_ID is required.", AgentFixture.errorMsg(exeId));
	}

	/** AFTER ALL: dummy replies are counted once their rows are marked finished. */
	@Test
	public void afterAllCountsAsyncReplies() throws Exception {
		// ASYNC rows get DUMMY=Y, and Bank marks them S with result 0 itself. The expected rows
		// keep a null name and balance with CALL_CNT 1, so only Bank's own update touches them.
		input("ASY1", "N", "ASYNC1", "X2", "ASYNC3");
		long start = System.currentTimeMillis();
		// This is after_all mode with a 30-second timeout, and the job must end within 20 seconds.
		// That shows it ended once both ASYNC rows read as finished, not by waiting out the
		// timeout.
		String exeId = runByTester(params("ASY1", "CC_ASYNC_RES_CHECK_TYPE", "after_all", "CC_ASYNC_RES_CHECK_TIMEOUT", "30"));
		assertTrue("ends when the replies are in, not at the timeout", System.currentTimeMillis() - start < 20000);
		assertEquals(0, AgentFixture.scheduler().getJobExecutionReturnCode(exeId));
		// All three calls succeed and are business normal; two of them count as async and none as
		// unknown.
		assertEquals("3,3,0,3,0,2,0", counts(exeId));
		assertEquals("1:S01,null,null 2:S01,NAME-X2,100 3:S01,null,null", rows("ASY1"));
	}

	/** The flat layout of Bank.component: blank-padded strings, zero-padded signed numbers. */
	@Test
	public void flatTransformFollowsComponentLayout() throws Exception {
		DataSet ds = new DataSet();
		ds.put("CUST_NAME", "KIM");
		ds.put("BALANCE", new BigDecimal("-1234"));
		ds.put("RESULT_CD", "0");
		ByteArray flat = CCUtil.transformDataSetToOutFlat(ds, COMPONENT, "inquire", "UTF-8", null);
		// Strings are blank-padded to their field length and numbers are signed and zero-padded.
		// -1234 becomes "-" plus 14 digits, filling its 15 characters, and the absent DUMMY is one
		// blank.
		assertEquals("KIM                 -00000000001234" + "0 ", flat.toString());
		IDataSet back = CCUtil.transformOutFlatToDataSet(flat, "inquire", "UTF-8", null, null);
		// Parsing back trims the padding: the name is KIM, the number is -1234 and the blank DUMMY
		// is an empty string.
		assertEquals("{CUST_NAME=KIM, BALANCE=-1234, RESULT_CD=0, DUMMY=}", back.toString());
	}

	// ////////////////////////////////////////////////////////////////////
	// plug-ins of this test
	// ////////////////////////////////////////////////////////////////////

	public static class Bank extends SharedBizComponent {
		/**
		 * A FAIL* number throws. Every other number gets NAME-<number> and balance 100, with
		 * RESULT_CD 1 for ERR* (else 0) and DUMMY Y for ASYNC* (else N).
		 */
		public IDataSet inquire(IDataSet in, IOnlineContext ctx) throws SQLException {
			String custNo = (String) in.get("CUST_NO");
			if (custNo.startsWith("FAIL"))
				throw new IllegalStateException("host down for " + custNo);
			DataSet out = new DataSet();
			out.put("CUST_NAME", "NAME-" + custNo);
			out.put("BALANCE", new BigDecimal(100));
			out.put("RESULT_CD", custNo.startsWith("ERR") ? "1" : "0");
			out.put("DUMMY", custNo.startsWith("ASYNC") ? "Y" : "N");
			if (custNo.startsWith("ASYNC")) {
				// The update uses its own connection and matches only by CUST_NO, across all
				// CC_IDs, so the ASYNC numbers appear in ASY1's rows only. The S state it writes
				// is what readInputDataStatusIfFinished later finds.
				try (Connection c = AgentFixture.db(); PreparedStatement ps = c.prepareStatement(
						"UPDATE CCIN_TEST SET CALL_STATE='S', PROC_RESULT_CD='0', CALL_CNT=CALL_CNT+1 WHERE CUST_NO=?")) {
					ps.setString(1, custNo);
					ps.executeUpdate();
				}
			}
			return out;
		}
	}

	public static class Dao extends AbsCCDao {
		private PreparedStatement prepare(String sql, Object... values) throws SQLException {
			// $T is replaced by the CCIN_TABLE_NAME job parameter, and the values are bound by
			// position starting at 1. connection and context are inherited from AbsCCDao.
			PreparedStatement ps = connection.prepareStatement(sql.replace("$T", context.getInParameter("CCIN_TABLE_NAME")));
			for (int i = 0; i < values.length; i++)
				ps.setObject(i + 1, values[i]);
			return ps;
		}

		public long readInputDataCnt() throws SQLException {
			try (PreparedStatement ps = prepare("SELECT COUNT(*) FROM $T WHERE CCID=?", context.getInParameter("CC_ID"))) {
				ResultSet rs = ps.executeQuery();
				rs.next();
				return rs.getLong(1);
			}
		}

		public void readInputData(ICCInputDataDelegator delegator) throws SQLException {
			// Rows go to the delegator one at a time in SEQ order. Each row's guid is ccid-seq,
			// for example "OK1-3", and only CUST_NO is carried as an attribute.
			try (PreparedStatement ps = prepare("SELECT SEQ, COMPONENT_ID, TX_ID, CUST_NO, ERROR_STOP FROM $T WHERE CCID=? ORDER BY SEQ",
					context.getInParameter("CC_ID"))) {
				ResultSet rs = ps.executeQuery();
				while (rs.next()) {
					CCInputData in = new CCInputData();
					in.setCcid(context.getInParameter("CC_ID"));
					in.setSeq(rs.getInt(1));
					in.setComponentId(rs.getString(2));
					in.setTxId(rs.getString(3));
					in.setGuid(in.getCcid() + "-" + in.getSeq());
					in.setAtrribute("CUST_NO", rs.getString(4));
					// Only "Y" turns on error stop; "N" or null leave it off.
					in.setErrorStop("Y".equals(rs.getString(5)));
					delegator.processInputData(in);
				}
			}
		}

		public void readInputDataStatusIfFinished(ICCInputDataDelegator delegator) throws SQLException {
			// Only rows already S or F are reported, so rows in state R and rows never started are
			// left out of the async check.
			try (PreparedStatement ps = prepare("SELECT SEQ, CALL_STATE, PROC_RESULT_CD FROM $T WHERE CCID=? AND CALL_STATE IN ('S','F')",
					context.getInParameter("CC_ID"))) {
				ResultSet rs = ps.executeQuery();
				while (rs.next())
					delegator.checkIfFinishedForAsync(result(rs));
			}
		}

		public CCCallResult readInputDataStatusBySeqNo(String ccid, int seqNo, String procDate, String excKey) throws SQLException {
			try (PreparedStatement ps = prepare("SELECT SEQ, CALL_STATE, PROC_RESULT_CD FROM $T WHERE CCID=? AND SEQ=?", ccid, seqNo)) {
				ResultSet rs = ps.executeQuery();
				// Returns null when no row has that CCID and SEQ.
				return rs.next() ? result(rs) : null;
			}
		}

		private static CCCallResult result(ResultSet rs) throws SQLException {
			CCCallResult r = new CCCallResult();
			r.setSeqNo(rs.getInt(1));
			r.setCallState(rs.getString(2));
			r.setProcResultCd(rs.getString(3));
			return r;
		}

		public int updateInputDataForStart(CCInputData in, long callStartDtm) throws SQLException {
			// Sets the row to R when its call starts; callStartDtm is not stored.
			try (PreparedStatement ps = prepare("UPDATE $T SET CALL_STATE='R' WHERE CCID=? AND SEQ=?", in.getCcid(), in.getSeq())) {
				return ps.executeUpdate();
			}
		}

		public int updateOutputData(CCInputData in, CCOutputData out) throws SQLException {
			// Writes S or F from the call outcome, the parsed result code and reply fields, and
			// CALL_CNT+1. A row updated once therefore shows 1, and a failed call leaves the name
			// and balance null.
			try (PreparedStatement ps = prepare("UPDATE $T SET CALL_STATE=?, PROC_RESULT_CD=?, CUST_NAME=?, BALANCE=?, CALL_CNT=CALL_CNT+1"
					+ " WHERE CCID=? AND SEQ=?", out.isCallStateSuccess() ? "S" : "F", out.getProcResultCode(), out.getAttribute("CUST_NAME"),
					out.getAttribute("BALANCE"), in.getCcid(), in.getSeq())) {
				return ps.executeUpdate();
			}
		}
	}

	public static class Transformer extends AbsCCDataTransformer {
		public ByteArray transformInputData(CCInputData in) throws IOException {
			DataSet ds = new DataSet();
			ds.put("CUST_NO", in.getAtrribute("CUST_NO"));
			try {
				return CCUtil.transformDataSetToFlat(ds, in.getComponentId(), in.getTxId(), getOutputDataEncoding(), context);
			} catch (Exception e) {
				// Checked exceptions from CCUtil are wrapped in IOException, the type this method
				// declares.
				throw new IOException(e);
			}
		}

		public Map parseOutputData(ByteArray holder, CCOutputData out) throws Exception {
			// A null reply gives null without parsing.
			if (holder == null)
				return null;
			IDataSet ds = CCUtil.transformOutFlatToDataSet(holder, out.getComponentId(), out.getTxId(), getOutputDataEncoding(), null, context);
			// RESULT_CD becomes the process result code ("1" for ERR rows, counted as a business
			// error), and DUMMY "Y" marks a dummy return. The parsed set is returned as the output
			// fields.
			out.setProcResultCode((String) ds.get("RESULT_CD"));
			out.setDummyReturn("Y".equals(ds.get("DUMMY")));
			return ds;
		}
	}

	public static class Caller extends AbsCCServiceCaller {
		public ByteArray callOnlineService(CCInputData in, ByteArray inputData) throws Exception {
			// A new online context is made from the job context on each call, through the
			// FwkConfiguration's maker.
			IOnlineContext octx = ((FwkConfiguration) ComponentRegistry.lookup("nc.bat.agent.FwkConfiguration")).getOnlineContextMaker()
					.makeOnlineContext(context);
			IDataSet request = CCUtil.transformInFlatToDataSet(inputData, in.getTxId(), null, null, octx);
			IDataSet reply = ((IBizClassLoadManager) ComponentRegistry.lookup("nc.core.IBizClassLoadManager"))
					.invokeComponentMethod(in.getComponentId(), in.getTxId(), request, octx);
			ByteArray flat = CCUtil.transformDataSetToOutFlat(reply, in.getComponentId(), in.getTxId(), null, octx);
			// For CUT* numbers only the first 10 bytes are returned, too short for the 37-byte
			// layout, so the transformer cannot parse the reply.
			return in.getAtrribute("CUST_NO").startsWith("CUT") ? new ByteArray(flat.getByteArray(), flat.getOffset(), 10) : flat;
		}
	}
}
