/*
 * Runs one center-cut batch step in three phases. beforeExecute reads the job parameters and
 * creates maxThreadCnt worker threads through a CCWorkerThreadManager. It also opens a DAO on its
 * own database connection. execute counts the input rows, inserts a run-log row, then streams
 * every row through an anonymous ICCInputDataDelegator that puts it on a worker's input queue.
 * afterExecute waits for the queues to drain, optionally polls the input table for unconfirmed
 * async replies, closes the DAO connection, updates the run log and publishes counters. The atomic
 * counters, unfinishedSeqSet and reasonIfStop are the state shared between the phases and the
 * package-private inc* methods.
 */
package brariza.framework.bat.cc;

import com.ibatis.sqlmap.client.SqlMapClient;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.agent.log.ILogger;
import brariza.framework.bat.base.AbsBatchComponent;
import brariza.framework.bat.base.DBSession;
import brariza.framework.bat.util.MSG;
import brariza.framework.bat.util.Util;
import brariza.framework.core.ioc.ComponentRegistry;
import brariza.framework.core.util.StringUtils;

/**
 * <pre>
 * Description : 센터컷(CC) 배치를 수행.
 * 
 * CC 입력 테이블(CCIN_TABLE_NAME 파라미터에서 입력한 테이블) 의 데이터를 읽어 워커쓰레드들로 전달하여 호출하고,
 * 콜 성공/실패, 업무 정상/오류, 비동기 서비스 건수를 집계하여 CCRUNLOG 테이블에 기록함.
 * 
 * </pre>
 */
public class CCRunner extends AbsBatchComponent
{
	/**
	 * Looked up in beforeExecute and used only for the run-log insert and update; it is null when
	 * the registry lookup throws.
	 */
	protected SqlMapClient ccSqlMapClient;
	/**
	 * Supplies the call exception handler and the DAO factory; it is null when the lookup fails,
	 * and then getCallExceptionHandler throws NullPointerException.
	 */
	protected CCConfiguration ccConfig;
	protected ILogger log;
	
	/**
	 * Created at the end of beforeExecute with its own connection; it stays null if that step
	 * throws, and afterExecute tests for that.
	 */
	protected AbsCCDao dao;
	
	/**
	 * Owns the workers created in beforeExecute, indexed from 1, and is stopped in afterExecute.
	 */
	protected CCWorkerThreadManager workerThreadManager;
	
	// 현재 잡스텝이 담당으로 처리하는 CCID 아이디
	protected String ccid;
	
	// 처리 대상 전체 건수
	protected long totalCount;
	
	// 콜 성공건수
	protected AtomicInteger callSuccCount = new AtomicInteger();
	
	// 콜 실패(장애) 건수
	protected AtomicInteger callFailCount = new AtomicInteger();
	
	// 비동기 서비스 전체 건수
	protected AtomicInteger asyncServiceCount = new AtomicInteger();
	
	// 업무적 정상응답 건수
	protected AtomicInteger bizNormalCount = new AtomicInteger();

	// 업무적 비정응답(에러) 건수
	protected AtomicInteger bizErrorCount = new AtomicInteger();
	
	// 콜 성공으로 처리되었지만 아직 Async 반송여부가 불확실한 전문 seq 리스트.  
	protected Set<Integer> unfinishedSeqSet = new TreeSet<Integer>();
	
	// 최대 쓰레드 수
	protected int maxThreadCnt = 1;

	// 최소 쓰레드 수
	protected int minThreadCnt = 1;

	// 쓰레드 튜닝 임계값
	protected long threadTuneThreshold;

	// 콜 대기시간(milisec 단위)
	protected long callInterval;

	// 값이 채워져 있으면 센터컷 처리를 중단해야 하는 사유
	protected String reasonIfStop;

	// 장애발생시 중단모드(default는 true). true이면 1번 쓰레드로만, false이면 라운드 로빈으로 쓰레드에 배정함
	protected boolean errorStopMode = true;

	// 콜 응답으로부터 업무필드를 추출하기 위한 기본 필드맵
	protected Map defaultOutBizFieldMap;
	
	// 커스터마이징된 개별 전문별 OutputBizFieldMap 을 위한 컨테이너
	protected Map outBizFieldMapMap = new ConcurrentHashMap();
	
	// 비동기 센터컷의 반송 응답 확인 타임아웃(초 단위)
	protected long asyncResCheckTimeout = 60;
	
	// 비동기 서비스 결과 체크방식 구분
	// 0. 비동기 전문의 반송여부를 확인하지 않음(default)
	// 1. ONE BY ONE
	// 2. AFTER ALL
	protected int asyncResCheckType = 0;
	/**
	 * Values of asyncResCheckType, parsed from CC_ASYNC_RES_CHECK_TYPE; NO_CHECK skips the polling
	 * in afterExecute and keeps unconfirmed async rows out of the failure test.
	 */
	public static final int ASYNC_RES_CHECK_TYPE_NO_CHECK = 0;
	public static final int ASYNC_RES_CHECK_TYPE_ONE_BY_ONE = 1;
	public static final int ASYNC_RES_CHECK_TYPE_AFTER_ALL = 2;
	
	// true 이면 업무오류 건이 있어도 배치잡을 실패처리하지 않음
	// default 는 FALSE
	protected boolean ignoreBizErrorJobEndFail = false;
	
	// 출력 데이터 인코딩 (지정되지 않으면 file.encoding 시스템 프로퍼티 값)
	protected String outputDataEncoding;
	
	public String getCcid()
	{
		return ccid;
	}
	
	public ICallExceptionHandler getCallExceptionHandler()
	{
		return ccConfig.getCallExceptionHandler();
	}

	/**
	 * A blank argument returns the default map, which is null when OUTPUT_BIZ_FIELD_MAP was not
	 * given. Other strings are parsed once and cached under the string itself. Two threads can
	 * parse the same string at once, and the later put replaces the earlier one. ConcurrentHashMap
	 * rejects null values, so the put needs a non-null parse result.
	 */
	public Map getOutputBizFieldMap(String outBizFieldMapInfo)
	{
		if (Util.isBlank(outBizFieldMapInfo))
			return defaultOutBizFieldMap;
		
		Map map = (Map)outBizFieldMapMap.get(outBizFieldMapInfo);
		if (map == null)
		{
			map= CCUtil.parseBizFieldMapString(outBizFieldMapInfo);
			outBizFieldMapMap.put(outBizFieldMapInfo, map);
		}
		
		return map;
	}
	
	public String getReasonIfStop()
	{
		return reasonIfStop;
	}
	
	/**
	 * Once set, the next processInputData call throws and input reading stops; the value is also
	 * written to the run log as runError.
	 */
	void setReasonIfStop(String reasonIfStop)
	{
		this.reasonIfStop = reasonIfStop;
	}
	
	public long getCallInterval()
	{
		return callInterval;
	}
	
	public boolean isErrorStopMode()
	{
		return this.errorStopMode;
	}
	
	public void setErrorStopMode(boolean _errorStopMode)
	{
		this.errorStopMode = _errorStopMode;
	}
	
	public long getAsyncResCheckTimeout()
	{
		return asyncResCheckTimeout;
	}
	
	public int getAsyncResCheckType()
	{
		return asyncResCheckType;
	}
	
	public boolean isIgnoreBizErrorJobEndFail()
	{
		return ignoreBizErrorJobEndFail;
	}
	
	public String getOutputDataEncoding()
	{
		return outputDataEncoding;
	}
	
	public CCConfiguration getCcConfig()
	{
		return ccConfig;
	}
	
	/**
	 * Called from execute after the final count; every value except totalCnt comes from the job
	 * parameters or the job execution.
	 */
	private void insertCCRunLogTable() throws SQLException
	{
		Map param = new HashMap();
		
		param.put("ccId", batchContext.getInParameter("CC_ID"));
		param.put("jobId", batchContext.getJobExecution().getJobId());
		param.put("jobInstanceId", batchContext.getJobExecution().getJobInstanceId());
		param.put("jobExecutionId", batchContext.getJobExecution().getJobExecutionId());
		param.put("description", batchContext.getJobExecution().getDescription());
		param.put("procDate", batchContext.getInParameter("PROC_DATE"));
		param.put("excKey", batchContext.getInParameter("EXC_KEY"));
		param.put("inTblName", batchContext.getInParameter("CCIN_TABLE_NAME"));
		param.put("operId", batchContext.getOperatorId());
		param.put("operIp", batchContext.getOperatorIp());
		param.put("runStartDtm", new Timestamp(batchContext.getJobExecution().getStartTime()));
		param.put("totalCnt", totalCount);

		ccSqlMapClient.insert("bat.cc.internal.insertCCRunLog", param); 
	}
	
	/**
	 * A missing stop reason is stored as an empty string. The same report is printed again by
	 * afterExecute after this call.
	 */
	private void updateCCRunLogTable() throws SQLException
	{
		Map param = new HashMap();
		
		param.put("jobExecutionId", batchContext.getJobExecution().getJobExecutionId());
		param.put("runEndDtm", new Timestamp(System.currentTimeMillis()));
		param.put("runError", (reasonIfStop == null) ? "" : reasonIfStop);
		param.put("callSuccCnt", callSuccCount.get());
		param.put("callFailCnt", callFailCount.get());
		param.put("bizNormalCnt", bizNormalCount.get());
		param.put("bizErrorCnt", bizErrorCount.get());
		
		log.info("*************** Center Cut Report ***************");
		log.info("*** Total count       : " + totalCount);
		log.info("*** Call success      : " + callSuccCount);
		log.info("*** Call fail         : " + callFailCount);
		log.info("*** Biz  normal       : " + bizNormalCount);
		log.info("*** Biz  error        : " + bizErrorCount);
		log.info("*** Async svc         : " + asyncServiceCount);
		log.info("*** Async svc unknown : (" + unfinishedSeqSet.size() + ") " + unfinishedSeqSet
		);
		log.info("*************** Center Cut Report ***************");

		ccSqlMapClient.update("bat.cc.internal.updateCCRunLog", param);
	}

	/**
	 * <pre>
	 * 워커쓰레드에서 호출하는 보조 유틸리티 메소드로서 
	 * 별도의 새로운 DB 세션을 생성함.
	 *  
	 * </pre>
	 * @return 새로 생성된 DB 세션
	 */
	DBSession dbNewDBSessionByWorker()
	{
		return dbNewSession(batchContext, false, null);
	}
	
	/**
	 * <pre>
	 * 콜 성공 건수를 증가시키고 현재 진행 건수를 잡스텝에 설정함.
	 *  
	 * </pre>
	 */
	void incCallSuccCnt()
	{
		callSuccCount.incrementAndGet();
		// Progress is success plus fail read as two separate values, so under concurrent calls it
		// can briefly trail the true sum.
		batchContext.setProgressCurrent(callSuccCount.get() + callFailCount.get());
	}
	
	/**
	 * <pre>
	 * 콜 실패 건수를 증가시키고 현재 진행 건수를 잡스텝에 설정함.
	 *  
	 * </pre>
	 */
	void incCallFailCnt()
	{
		callFailCount.incrementAndGet();
		batchContext.setProgressCurrent(callSuccCount.get() + callFailCount.get());
	}
	
	/**
	 * <pre>
	 * 비동기 서비스 건수를 증가시킴.
	 *  
	 * </pre>
	 */
	void incAsyncSvcCnt()
	{
		asyncServiceCount.incrementAndGet();
	}
	
	/**
	 * <pre>
	 * 업무 정상/오류 건수 카운팅
	 *  
	 * </pre>
	 */
	void incBizNormalErrorCount(String procResultCode)
	{
		// Any other code, including null, is counted in neither counter, so normal plus error can
		// be less than call success.
		if ("0".equals(procResultCode))
		{
			// 업무오류가 아님. 업무 정상처리됨
			bizNormalCount.incrementAndGet();
		}
		else if ("1".equals(procResultCode))
		{
			// 업무적 오류
			bizErrorCount.incrementAndGet();
		}
	}

	/**
	 * <pre>
	 * 비동기 서비스 처리완료 로그를 출력함.
	 *  
	 * </pre>
	 */
	void printAsyncFinishLog(ILogger log, StringBuilder stringTemp, int seqNo, String guid, String txId, String callState, String procRsltCd, Object elapTimeMs)
	{
		// The caller's builder is cleared and refilled so one buffer serves repeated calls, and
		// nothing is built when info logging is off.
		if (log.isInfoEnabled())
		{
			stringTemp.delete(0, stringTemp.length());
			stringTemp.append(MSG.get("cc.async.finished"));
			stringTemp.append(" [CC SEQ:");
			stringTemp.append(StringUtils.lpadByte(String.valueOf(seqNo), ' ', 7));
			stringTemp.append(",GUID:");
			stringTemp.append(guid);
			stringTemp.append(",TxId=");
			stringTemp.append(txId);
			stringTemp.append("] [CallState:");
			stringTemp.append(callState);
			stringTemp.append(", BizError:");
			// Uses the same code mapping as incBizNormalErrorCount: "0" is Normal, "1" is Error,
			// anything else is Unknown.
			stringTemp.append(("0".equals(procRsltCd) ? "Normal" : "1".equals(procRsltCd) ? "Error" : "Unknown"));
			stringTemp.append("] [Time:");
			// Callers pass null when no elapsed time is known, which prints N/A.
			stringTemp.append((elapTimeMs == null ? "N/A" : (elapTimeMs + " ms")));
			stringTemp.append("]");
			log.info(stringTemp.toString());
		}
	}
	
	/**
	 * Any lookup exception becomes null, so a missing component shows up later as a null field
	 * rather than here.
	 */
	private Object lookupComponentIgnoreNoExist(String componentId)
	{
		try
		{
			return ComponentRegistry.lookup(componentId);
		}
		catch(Exception e)
		{
			return null;
		}
	}
	
	/**
	 * Kept as a field because afterExecute hands this same instance to
	 * readInputDataStatusIfFinished.
	 */
	private ICCInputDataDelegator inDataDelegator = null; 
	/**
	 * The parameters are parsed before the workers are created, because the thread counts and
	 * threshold go to the manager's constructor.
	 */
	@Override
	public void beforeExecute(IBatchContext context)
	{
		// Assigned first because the rest of this lifecycle logs through it.
		log = getLogger(context);
		
		ccSqlMapClient = (SqlMapClient)lookupComponentIgnoreNoExist("nc.bat.cc.SqlMapClient");
		ccConfig = (CCConfiguration)lookupComponentIgnoreNoExist("nc.bat.cc.CCConfiguration");
		
		// Only null is rejected here; an empty CC_ID or CCIN_TABLE_NAME passes the check.
		ccid = context.getInParameter("CC_ID");
		if (ccid == null)
			throw new CCException("com.job.parameter.required", new Object[] { "CC_ID" });

		String ccInTableName = context.getInParameter("CCIN_TABLE_NAME");
		if (ccInTableName == null)
			throw new CCException("com.job.parameter.required", new Object[] { "CCIN_TABLE_NAME" });

		// Both thread counts default to 1, which is also the fallback value passed to Util.toInt.
		if (!Util.isBlank(context.getInParameter("CC_CALL_THREAD_MAX")))
			maxThreadCnt = Util.toInt(context.getInParameter("CC_CALL_THREAD_MAX"), 1);

		if (!Util.isBlank(context.getInParameter("CC_CALL_THREAD_MIN")))
			minThreadCnt = Util.toInt(context.getInParameter("CC_CALL_THREAD_MIN"), 1);

		if (!Util.isBlank(context.getInParameter("CC_THREAD_TUNE_THRESHOLD")))
			threadTuneThreshold = Util.toLong(context.getInParameter("CC_THREAD_TUNE_THRESHOLD"), 0);

		// The parameter is in seconds and may be fractional: "0.25" becomes 250 ms and "2" becomes
		// 2000 ms. The cast truncates, so "0.0015" gives 1 ms. A non-numeric value throws
		// NumberFormatException.
		if (!Util.isBlank(context.getInParameter("CC_CALL_INTVAL")))
			callInterval = (long)(Double.parseDouble(context.getInParameter("CC_CALL_INTVAL")) * 1000.0D);

		if (!Util.isBlank(context.getInParameter("OUTPUT_BIZ_FIELD_MAP")))
			defaultOutBizFieldMap = CCUtil.parseBizFieldMapString(context.getInParameter("OUTPUT_BIZ_FIELD_MAP"));

		if (!Util.isBlank(context.getInParameter("OUTPUT_DATA_ENCODING")))
		{
			outputDataEncoding = context.getInParameter("OUTPUT_DATA_ENCODING");
		}
		else
		{
			// default
			outputDataEncoding = System.getProperty("file.encoding");
		}

		// Whole seconds only: a value such as "1.5" makes Long.parseLong throw.
		if (!Util.isBlank(context.getInParameter("CC_ASYNC_RES_CHECK_TIMEOUT")))
		{
			asyncResCheckTimeout = Long.parseLong(context.getInParameter("CC_ASYNC_RES_CHECK_TIMEOUT"));
		}

		if (!Util.isBlank(context.getInParameter("CC_ASYNC_RES_CHECK_TYPE")))
		{
			// Underscores and hyphens are turned into spaces and case is ignored, so "one_by_one",
			// "After-All" and "no check" are all accepted. Any other non-blank value throws.
			if ("ONE BY ONE".equalsIgnoreCase(Util.nvl(context.getInParameter("CC_ASYNC_RES_CHECK_TYPE"), "")
					.replace('_', ' ').replace('-', ' ')))
			{
				asyncResCheckType = ASYNC_RES_CHECK_TYPE_ONE_BY_ONE;
			}
			else if ("AFTER ALL".equalsIgnoreCase(Util.nvl(context.getInParameter("CC_ASYNC_RES_CHECK_TYPE"), "")
					.replace('_', ' ').replace('-', ' ')))
			{
				asyncResCheckType = ASYNC_RES_CHECK_TYPE_AFTER_ALL;
			}
			else if ("NO CHECK".equalsIgnoreCase(Util.nvl(context.getInParameter("CC_ASYNC_RES_CHECK_TYPE"), "")
					.replace('_', ' ').replace('-', ' ')))
			{
				asyncResCheckType = ASYNC_RES_CHECK_TYPE_NO_CHECK;
			}
			else
			{
				throw new CCException("com.job.wrong.parameter", "CC_ASYNC_RES_CHECK_TYPE", context.getInParameter("CC_ASYNC_RES_CHECK_TYPE"));
			}
		}
		
		if (!Util.isBlank(context.getInParameter("CC_IGNORE_BIZ_ERROR_END_FAIL")))
		{
			
			// Only "1" or "true" in any case turns the flag on; any other non-blank value turns it
			// off.
			ignoreBizErrorJobEndFail = ( "1".equals(context.getInParameter("CC_IGNORE_BIZ_ERROR_END_FAIL")) || "true".equalsIgnoreCase(context.getInParameter("CC_IGNORE_BIZ_ERROR_END_FAIL")));
		}
		
		
		getLogger(context).info("------------------------------------------------------------");
		getLogger(context).info("CC_ID                        : " + ccid);
		getLogger(context).info("CCIN_TABLE_NAME              : " + ccInTableName);
		getLogger(context).info("EXC_KEY                      : " + context.getInParameter("EXC_KEY"));
		getLogger(context).info("CC_CALL_THREAD_MIN           : " + minThreadCnt);
		getLogger(context).info("CC_CALL_THREAD_MAX           : " + maxThreadCnt);
		getLogger(context).info("CC_THREAD_TUNE_THRESHOLD     : " + threadTuneThreshold);
		// Logged after conversion, so this value is in milliseconds.
		getLogger(context).info("CC_CALL_INTVAL               : " + callInterval);
		getLogger(context).info("CC_ASYNC_RES_CHECK_TIMEOUT   : " + asyncResCheckTimeout);
		getLogger(context).info("CC_ASYNC_RES_CHECK_TYPE      : " + ((asyncResCheckType == ASYNC_RES_CHECK_TYPE_AFTER_ALL) ? "AFTER_ALL" : (asyncResCheckType == ASYNC_RES_CHECK_TYPE_ONE_BY_ONE ? "ONE_BY_ONE" : "NO CHECK")));
		getLogger(context).info("CC_IGNORE_BIZ_ERROR_END_FAIL : " + ignoreBizErrorJobEndFail);
		getLogger(context).info("OUTPUT_DATA_ENCODING         : " + outputDataEncoding);
		getLogger(context).info("OUTPUT_BIZ_FIELD_MAP         : " + defaultOutBizFieldMap);
		getLogger(context).info("------------------------------------------------------------");
		
		// 워커쓰레드 매니저 생성
		workerThreadManager = new CCWorkerThreadManager(minThreadCnt, maxThreadCnt, threadTuneThreshold, context);

		// 최대 쓰레드 수만큼 워커쓰레드를 생성함.
		for (int i = 1; i <= maxThreadCnt; i++)
		{
			// Workers get indices 1 to maxThreadCnt, matching getWorkerThread(1) in execute and
			// the 1..getWorkerSize loop in afterExecute.
			CCWorkerThread thread = workerThreadManager.createWorkerThread(this, i);
			getLogger(context).info(MSG.get("cc.worker.created", thread.getName()));
		}

		try
		{
			// Any failure here, including a null ccConfig, is wrapped in CCException and leaves
			// dao null. The connection taken here is closed in afterExecute's finally block.
			DBSession inDataSelectSession = dbNewSession(context, false, null);
			dao = getCcConfig().getDaoFactory().createCCDao();
			dao.setContext(context);
			dao.setConnection(inDataSelectSession.getDataSource().getConnection());
		}
		catch(Exception e)
		{
			throw new CCException("com.error.occurred.below", e, new Object[] {e.getMessage()});
		}
		
	}

	/**
	 * Runs after beforeExecute has set log and dao; any exception records a stop reason and is
	 * rethrown.
	 */
	@Override
	public void execute(final IBatchContext context)
	{
		try
		{
			int i = 0;
			// With an EXC_KEY, a zero count is re-read up to five times with a 2 s pause each,
			// about 10 s in all. After the fifth zero the loop ends and the run proceeds with
			// totalCount 0. Without EXC_KEY, the first count is kept even when it is zero.
			while (i < 5)
			{
				log.info(MSG.get("cc.analyzing.total.count"));
				totalCount = dao.readInputDataCnt();
				context.setProgressTotal(totalCount);

				log.info(MSG.get("cc.total.count", totalCount));
				if ((totalCount != 0) || (context.getInParameter("EXC_KEY") == null)) break;
				try
				{
					log.info(MSG.get("cc.sleep.seconds.retry", "2"));
					Thread.sleep(2000L);
				}
				catch(InterruptedException e)
				{
					throw new CCException("com.error.occurred.while", e, new Object[] {"Sleep"});
				}
				i++;
			}

			// Inserted only after the count settles, so totalCnt holds the final value.
			insertCCRunLogTable();

			// CenterCut 입력데이터 처리 시작 ------------------------------------------------------------
			inDataDelegator = new ICCInputDataDelegator()
			{
				@Override
				public void processInputData(CCInputData ccin)
				{
					// A stop reason set by another thread aborts input reading at the next row.
					if (getReasonIfStop() != null)
					{
						throw new CCException("cc.stop.for.error", new Object[] {getReasonIfStop()});
					}
					
					Map<String, String> inParams = context.getInParameters();
					for (Map.Entry<String, String> entry : inParams.entrySet())
					{
						// Every job parameter is copied onto the row as an attribute;
						// String.valueOf turns a null value into the text "null".
						ccin.setAtrribute(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
					}
					
					// CenterCut 입력 데이터를 CCWorkerThread에 전송함.
					try
					{
						CCWorkerThread worker = null;
						if (errorStopMode)
						{
							worker = workerThreadManager.getWorkerThread(1);
						}
						else
						{
							// 라운드 로빈 쓰레드 배치방식임.
							worker = workerThreadManager.getNextWorkerThread();
						}
						
						// A row picked for a worker that is not running is dropped without being
						// counted, so success plus fail falls short of totalCount and afterExecute
						// fails the job.
						if (worker.isRunning())
						{
							worker.getInputQueue().put(ccin);
						}
					}
					catch(InterruptedException e)
					{
						throw new CCException("com.error.occurred.while", e, new Object[] {"InputQueue Put"});
					}
					
					// 센터컷 진행중에 잡이 SUSPEND(3) 상태로 바뀌었는지 체크
					// suspend 되었다면 대기함.
					if (context.getJobExecution().getState() == 3)
					{
						waitIfSuspend(context);
					}
				}
				
				/*
				 * 이전에 콜한 전문 중 아직 확인되지 않은 건이면 처리결과를 건수에 반영하고
				 * unfinishedSeqSet 컬렉션에서 remove 함.
				 */
				StringBuilder stringTemp = new StringBuilder(100);
				// remove returns true only for a sequence number still pending, so each one is
				// settled at most once. A pending entry whose state is neither S nor F is removed
				// without changing any counter. An elapsed time of -1 is passed as null and
				// printed as N/A.
				@Override
				public void checkIfFinishedForAsync(CCCallResult callResult)
				{
					if (unfinishedSeqSet.remove(callResult.getSeqNo()))
					{
						printAsyncFinishLog(log, stringTemp, callResult.getSeqNo(), callResult.getGuid(), callResult.getTxId(), callResult.getCallState(), callResult.getProcResultCd(), (callResult.getElapTime() == -1 ? null : callResult.getElapTime()));
						
						if("S".equals(callResult.getCallState()))
						{
							incBizNormalErrorCount(callResult.getProcResultCd());
						}
						else if("F".equals(callResult.getCallState()))
						{
							// The call was counted as a success when it was sent, so a later F
							// moves it across: success 10 and fail 0 become 9 and 1, and their sum
							// still matches totalCount.
							callSuccCount.decrementAndGet();
							callFailCount.incrementAndGet();
						}
					}
				}
			};
			// The DAO reads the input table and passes each row to processInputData.
			dao.readInputData(inDataDelegator);
		}
		catch(Exception e)
		{
			Util.logError(log, MSG.get("com.error.occurred.while", "CenterCut"), e);
			
			// An earlier stop reason is kept, so the run log shows the first cause rather than the
			// wrapped rethrow.
			if (reasonIfStop == null)
				reasonIfStop = Util.getCauseException(e).getMessage();
			
			throw new CCException("com.error.occurred.while", e, new Object[] { "CenterCut InputData" });
		}
	}

	/**
	 * Each step runs in order: drain the queues, collect pending async sequence numbers, stop the
	 * workers, poll, close the connection, log, then test for failure.
	 */
	@Override
	public void afterExecute(IBatchContext context)
	{
		// beforeExecute failed before the dao was made: only stop the workers it started.
		if (dao == null)
		{
			if (workerThreadManager != null) workerThreadManager.stopAllThread();
			return;
		}
		try 
		{
			// 입력 큐가 모두 비워질 때까지 대기
			while(!workerThreadManager.isInputQueueEmpty())
			{
				// Polls every 500 ms with no time limit.
				Util.sleep(500);
			}
			
			/*
			 * 워커쓰레드들로부터 비동기 처리결과가 아직 확인되지 않은 전문 순번을 수집함.
			 */
			for (int i = 1; i <= workerThreadManager.getWorkerSize(); i++)
			{
				// Collected before the workers stop; the TreeSet merges duplicates and keeps the
				// numbers sorted for the report.
				unfinishedSeqSet.addAll(workerThreadManager.getWorkerThread(i).getUnfinishedSeqList());
			}
			// The async timeout is measured from this point, so the first 5 s wait and the bulk
			// read count against it.
			long callFinishTime = System.currentTimeMillis();
			
			// 워커쓰레드 중지 ------------------------------------------------------------
			workerThreadManager.stopAllThread();
			
			// 비동기 서비스 응답확인 처리
			for(;;)
			{
				// 비동기 처리결과 확인을 지정하지 않았다면 바로 루프를 탈출함.
				if (asyncResCheckType == ASYNC_RES_CHECK_TYPE_NO_CHECK) break;
				// 확인할 unfinishedSeqSet 이 없으면 바로 루프를 탈출함.
				if (unfinishedSeqSet.size() <= 0) break;
				
				log.info(MSG.get("cc.begin.check.async.return", unfinishedSeqSet.size(), 5, asyncResCheckTimeout));
				
				// 5초 대기 후부터 unfinishedSeqSet 을 체크함.
				Util.sleep(5000);
				
				// 입력 테이블에서 처리가 끝난 비동기 건들을 확인함.
				try
				{
					// A SQLException here is logged and followed by a 10 s pause, and the per-row
					// checks below still run.
					dao.readInputDataStatusIfFinished(inDataDelegator);
				}
				catch(SQLException e)
				{
					Util.logError(log, "CCDAO.selectInputDataStatusFinished Error", e);
					Util.sleep(10000);
				}
				
				StringBuilder stringTemp = new StringBuilder(100);

				// Each pass queries every remaining sequence number. Rows in S or F state are
				// settled and removed; a failed query skips that number until the next pass. With
				// a 60 s timeout, a pass that ends 61 s after callFinishTime exits, and otherwise
				// the loop sleeps 5 s and repeats.
				for(;;)
				{
					// Every pending reply has arrived.
					if (unfinishedSeqSet.size() <= 0) break;
					log.info(MSG.get("cc.async.not.finished.yet", unfinishedSeqSet.size()));
					for (Iterator<Integer> iter = unfinishedSeqSet.iterator(); iter.hasNext();)
					{
						Integer seqNo = iter.next();
						log.info(MSG.get("cc.async.checking.response", seqNo));

						CCCallResult callResult = null;
						try
						{
							// The row is keyed by the job's CC_ID, PROC_DATE and EXC_KEY together
							// with the sequence number.
							callResult = dao.readInputDataStatusBySeqNo(context.getInParameter("CC_ID"), seqNo, context.getInParameter("PROC_DATE"), context.getInParameter("EXC_KEY"));
						}
						catch(Exception e)
						{
							Util.logError(log, "CCDAO.selectInputDataStatusBySeqNo Error", e);
							continue;
						}
						
						if (callResult != null && ("S".equals(callResult.getCallState()) || "F".equals(callResult.getCallState())))
						{
							// Removed through the iterator so the set can shrink while it is being
							// walked.
							iter.remove();
							
							if("S".equals(callResult.getCallState()))
							{
								incBizNormalErrorCount(callResult.getProcResultCd());
							}
							else if("F".equals(callResult.getCallState()))
							{
								callSuccCount.decrementAndGet();
								callFailCount.incrementAndGet();
							}

							printAsyncFinishLog(log, stringTemp, seqNo, callResult.getGuid(), callResult.getTxId(), callResult.getCallState(), callResult.getProcResultCd(), callResult.getElapTime());
						}
					}

					if (System.currentTimeMillis() - callFinishTime > asyncResCheckTimeout * 1000)
					{
						log.info(MSG.get("cc.async.check.timeout.occurred", unfinishedSeqSet.size(), asyncResCheckTimeout));
						break;
					}

					log.info(MSG.get("cc.async.check.wait", unfinishedSeqSet.size(), 5));
					Util.sleep(5000);
				}
				// 비동기 응답여부 체크 루프 1회 수행함.
				break;
			}
		}
		finally
		{
			try
			{
				// Runs even if polling throws, and any close error is ignored.
				dao.getConnection().close();
			}
			catch(Exception ignore)
			{
			}
		}
		
		try
		{
			// A run-log failure is only logged, so the return values and the failure test below
			// still run.
			updateCCRunLogTable();
		}
		catch(Exception e)
		{
			Util.logError(log, MSG.get("cc.ccrunlog.error"), e);
		}
		
		log.info("*************** Center Cut Report ***************");
		log.info("*** Total count       : " + totalCount);
		log.info("*** Call success      : " + callSuccCount);
		log.info("*** Call fail         : " + callFailCount);
		log.info("*** Biz  normal       : " + bizNormalCount);
		log.info("*** Biz  error        : " + bizErrorCount);
		log.info("*** Async svc         : " + asyncServiceCount);
		log.info("*** Async svc unknown : (" + unfinishedSeqSet.size() + ") " + unfinishedSeqSet);
		log.info("*************** Center Cut Report ***************");
		
		// String.valueOf on an AtomicInteger yields its current number.
		context.setReturnValue("TOTAL_CNT", String.valueOf(totalCount));
		context.setReturnValue("CALL_SUCCESS_CNT", String.valueOf(callSuccCount));
		context.setReturnValue("CALL_FAIL_CNT", String.valueOf(callFailCount));
		context.setReturnValue("BIZ_NORMAL_CNT", String.valueOf(bizNormalCount));
		context.setReturnValue("BIZ_ERROR_CNT", String.valueOf(bizErrorCount));
		context.setReturnValue("ASYNC_CNT", String.valueOf(asyncServiceCount));
		context.setReturnValue("ASYNC_UNKNOWN_CNT", String.valueOf(unfinishedSeqSet.size()));
		
		// The job fails on any of these: any call failure; any business error unless that is
		// ignored; success plus fail not equal to totalCount (for example 98 + 0 against 100); or
		// async checking enabled with replies still unknown.
		if (callFailCount.get() > 0 || (!ignoreBizErrorJobEndFail && bizErrorCount.get() > 0) || callFailCount.get() + callSuccCount.get() != totalCount || (asyncResCheckType != ASYNC_RES_CHECK_TYPE_NO_CHECK && unfinishedSeqSet.size() > 0))
		{
			throw new CCException("cc.endfail", new Object[] { totalCount, callSuccCount, callFailCount, bizErrorCount, unfinishedSeqSet.size() });
		}
	}
}
