package brariza.framework.bat.cc;

import java.io.DataInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.sql.DataSource;

import brariza.framework.bat.BatchFwkException;
import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.agent.log.ILogger;
import brariza.framework.bat.util.MSG;

/**
 * cc 호출시 에러 발생시 전면로그를 통한 보정 로직 구현 클래스<br>
 *
 */
public class DefaultCallExceptionHandler implements ICallExceptionHandler {
	private DataSource dataSource;
	/**
	 * With the defaults, recovery waits up to 20 × 5 s, about 100 seconds plus query time.
	 */
	private int retryCount = 20; // 로그 재시도 횟수
	private int retryIntervalSeconds = 5; // 재시도 간격

	public void init() {
	}

	public void destroy() {
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public int getRetryIntervalSeconds() {
		return retryIntervalSeconds;
	}

	public void setRetryIntervalSeconds(int retryIntervalSeconds) {
		this.retryIntervalSeconds = retryIntervalSeconds;
	}

	/**
	 * 입력 자료에 대한 전면로그가 존재하는 경우 전면 출력 자료를 구한다. 전면로그가 없는 경우 null을 리턴한다.
	 * 
	 * @param inputData 입력자료
	 * @param context   배치 context
	 * @return 메시지(GM) 형태로된 전면 출력 자료
	 */
	public byte[] recoverOutputDataRaw(CCInputData inputData, IBatchContext context) throws Exception {
		Connection conn = null;
		ILogger log = context.getLogger();

		try {
			conn = dataSource.getConnection();

			// The front log is polled repeatedly because the response row may not exist yet. A
			// forced job stop is checked on every attempt, so the wait ends with an exception
			// instead of running to the end.
			for (int i = 1; i <= retryCount; i++) {
				// Job 수행중정지가 발생되면 let exception on .
				if (context.getJobExecution().isStopForced()) {
					throw new BatchFwkException("com.stop.force");
				}

				byte[] outputdata = this.getRawOutputDataFromFrontLog(conn, inputData, context);

				if (outputdata != null) {
					log.info(MSG.get("cc.ceh.try.get.frontlog", Integer.valueOf(inputData.getSeq()), inputData.getGuid(),
							Integer.valueOf(i), Integer.valueOf(retryCount)));

					return outputdata;
				}

				log.info(MSG.get("cc.ceh.try.get.frontlog.fail", Integer.valueOf(inputData.getSeq()),
						inputData.getGuid(), Integer.valueOf(i), Integer.valueOf(retryCount)));

				// The sleep also follows the last failed attempt, before null is returned.
				Thread.sleep(retryIntervalSeconds * 1000);
			}

			return null;
		} finally {
			try {
				// If getConnection failed, conn is null here. The close failure is absorbed and
				// the original exception propagates.
				conn.close();
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * 입력 자료가 cc로 요청이 되었는지 전면로그를 통해 판단한다. <br>
	 *
	 * @param inputData 입력 자료
	 * @param context   배치 context
	 */
	public boolean isInputDataRequestedOk(CCInputData inputData, IBatchContext context) throws Exception {

		Connection conn = null;

		try {
			conn = dataSource.getConnection();

			return this.checkFrontLogForInputOk(conn, inputData, context);
		} finally {
			try {
				conn.close();
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * 전면로그로 부터 출력 response 를 구함.<br>
	 * 
	 * @param conn      DB 연결
	 * @param inputData 입력자료
	 * @param context   배치 context
	 * @return GM byte
	 * @throws Exception 조회 오류
	 */
	protected byte[] getRawOutputDataFromFrontLog(Connection conn, CCInputData inputData, IBatchContext context)
			throws Exception {
		String reqId = inputData.getGuid();

		// get yesterday, today, tommorow
		Calendar cal = Calendar.getInstance();
		// Searching yesterday, today and tomorrow in the default time zone catches rows logged on
		// a different date near midnight.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		cal.add(Calendar.DATE, -1);
		String yesterday = sdf.format(cal.getTime());
		cal.add(Calendar.DATE, 1);
		String today = sdf.format(cal.getTime());
		cal.add(Calendar.DATE, 1);
		String tomorrow = sdf.format(cal.getTime());

		// select
		byte[] outputData = null;

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			// Only the first matching 'IS' row is read, even if several exist.
			pstmt = conn.prepareStatement("SELECT LENGTH(DATA_BODY) DATA_LEN, DATA_BODY "
					+ "   FROM SKF_FRONT_DATA_LOG " + " WHERE REQ_ID=? " + "   AND QS_GB='IS' "
					+ "   AND LOG_DATE IN (?,?,?) " + "   AND FROM_CHANNEL='WEB' ");

			pstmt.setString(1, reqId);
			pstmt.setString(2, yesterday);
			pstmt.setString(3, today);
			pstmt.setString(4, tomorrow);
			rs = pstmt.executeQuery();

			if (rs.next()) {
				// The buffer is sized from LENGTH(DATA_BODY), and readFully throws EOFException if
				// the stream holds fewer bytes.
				int len = rs.getInt(1);
				InputStream in = rs.getBinaryStream(2);

				byte[] data = new byte[len];

				DataInputStream din = new DataInputStream(in);
				din.readFully(data);
				din.close();

				outputData = data;
			}

			return outputData;
		} finally {
			try {
				// rs or pstmt may still be null if preparing or executing failed. The catch blocks
				// absorb that.
				rs.close();
			} catch (Exception ignore) {
			}
			try {
				pstmt.close();
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * 전면로그를 조회 처리 되었는지 확인<br>
	 * 
	 * @param conn      DB 연결
	 * @param inputData 입력자료
	 * @param context   배치 context
	 * @return 요청 로그가 있으면 true
	 * @throws Exception 조회 오류
	 */
	protected boolean checkFrontLogForInputOk(Connection conn, CCInputData inputData, IBatchContext context)
			throws Exception {

		String reqId = inputData.getGuid();

		// get yesterday, today, tommorow
		Calendar cal = Calendar.getInstance();
		// This uses the same three-day window as getRawOutputDataFromFrontLog, so both lookups
		// cover the same dates.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		cal.add(Calendar.DATE, -1);
		String yesterday = sdf.format(cal.getTime());
		cal.add(Calendar.DATE, 1);
		String today = sdf.format(cal.getTime());
		cal.add(Calendar.DATE, 1);
		String tomorrow = sdf.format(cal.getTime());

		// select

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			// Only the existence of an 'IQ' row matters, so nothing is fetched from it.
			pstmt = conn.prepareStatement("SELECT 1 " + "  FROM SKF_FRONT_DATA_LOG " + " WHERE REQ_ID=? "
					+ "   AND QS_GB='IQ' " + "   AND LOG_DATE IN (?,?,?) " + "   AND FROM_CHANNEL='WEB' ");

			pstmt.setString(1, reqId);
			pstmt.setString(2, yesterday);
			pstmt.setString(3, today);
			pstmt.setString(4, tomorrow);
			rs = pstmt.executeQuery();

			if (rs.next()) {
				return true;
			}

			return false;
		} finally {
			try {
				rs.close();
			} catch (Exception ignore) {
			}
			try {
				pstmt.close();
			} catch (Exception ignore) {
			}
		}
	}
}
