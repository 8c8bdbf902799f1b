/*
 * Takes records from a queue shared with the runner, one at a time, and runs each through the same
 * steps. Each record is turned into request bytes, marked as started in the database, and sent to
 * the online service. A failed call goes to the runner's call exception handler, which can recover
 * the output. The output is then parsed and written back, or tracked while an async reply is
 * awaited. Counters and the error-stop state live on the parent CCRunner and are shared by all
 * workers. The constructor opens the data log and builds the helpers, run() wraps _run() with
 * cleanup, and each record's input and output are appended to this thread's data log.
 */
package brariza.framework.bat.cc;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.agent.log.ILogger;
import brariza.framework.bat.base.DBSession;
import brariza.framework.bat.util.ByteArray;
import brariza.framework.bat.util.MSG;
import brariza.framework.bat.util.Util;
import brariza.framework.core.util.StringUtils;

/* 입력 큐의 데이터로 온라인 서비스를 호출하고 결과를 반영하는 작업 스레드. */
public class CCWorkerThread extends Thread {

  private CCRunner parent;
  private int threadNo;
  private BlockingQueue<CCInputData> inputQueue;
  private IBatchContext context;
  /**
   * Keeps the main loop going. It is cleared when an output update fails, when an error stop
   * fires, and always in run()'s finally.
   */
  private boolean isRunning = true;
  private DBSession outputDataUpdateSession;

  /**
   * Holds the seqs of calls that returned a dummy reply with a normal business result and whose
   * async outcome was not yet seen. The one-by-one check removes a seq by value when it sees a
   * final state.
   */
  private List<Integer> unfinishedSeqList = new LinkedList<Integer>();

  // Utility objects
  private AbsCCDao dao;
  private AbsCCDataTransformer dataTransformer;
  private AbsCCServiceCaller serviceCaller;
  private CCWorkerThreadTuner tuner;

  private PrintWriter dataLogger;

  /**
   * The thread name carries the job execution id and the thread number. The priority is copied
   * from the creating thread.
   */
  public CCWorkerThread(CCRunner _parent, int _threadNo, BlockingQueue _inputQueue, IBatchContext _context, CCWorkerThreadTuner _tuner) {
    super("CCWorker-" + _context.getJobExecution().getJobExecutionId() + "-" + _threadNo);
    this.setPriority(Thread.currentThread().getPriority());
    threadNo = _threadNo;
    parent = _parent;
    inputQueue = _inputQueue;
    context = _context;
    tuner = _tuner;

    try {
      // The file is named per job instance and thread and opened in append mode, so a rerun of the
      // same instance appends to it. For example, instance 7 and thread 2 give "7-2-ccdata.log" in
      // the logger directory.
      File dataLogFile = new File(context.getLogger().getDirectory() + "/" + context.getJobExecution().getJobInstanceId() + '-' + threadNo + "-ccdata.log");
      if (dataLogFile != null) dataLogger = new PrintWriter(new BufferedWriter(new FileWriter(dataLogFile, true)));
    } catch (Exception e) {
      throw new CCException("cc.cclog.file.open.error", e);
    }

    // Only the session is kept here. _run() takes a connection from its data source on the worker
    // thread itself.
    outputDataUpdateSession = parent.dbNewDBSessionByWorker();

    try {
      // The DAO, the transformer and the service caller all come from the runner's config
      // factories and share this worker's context.
      dao = parent.getCcConfig().getDaoFactory().createCCDao();
      dao.setContext(context);

      dataTransformer = parent.getCcConfig().getDataTransformerFactory().createCCDataTransformer();
      dataTransformer.setContext(context);

      serviceCaller = parent.getCcConfig().getServiceCallerFactory().createCCServiceCaller();
      serviceCaller.setContext(context);

    } catch (Exception e) {
      // run() never comes, so its finally does not close the data log.
      dataLogger.close();
      throw new CCException("com.error.occurred.below", e, new Object[] { e.getMessage() });
    }

  }

  public BlockingQueue<CCInputData> getInputQueue() {
    return inputQueue;
  }

  public void setInputQueue(BlockingQueue<CCInputData> inputQueue) {
    this.inputQueue = inputQueue;
  }

  public void setRunning(boolean isRunning) {
    this.isRunning = isRunning;
  }

  public boolean isRunning() {
    return isRunning;
  }

  public List<Integer> getUnfinishedSeqList() {
    return unfinishedSeqList;
  }

  private void printDataLog(String jobExecutionId, int seq, String guid, boolean isInput, String data) {
    // " INPUT" is padded to six characters to line up with "OUTPUT". For example, seq 5 gives
    // "[exec][SEQ:5][GUID:g][ INPUT :data]".
    dataLogger.println("[" + jobExecutionId + "][SEQ:" + seq + "][GUID:" + guid + "][" + (isInput ? " INPUT" : "OUTPUT") + " :" + data + "]");
  }

  /**
   * Drops references after run ends. unfinishedSeqList is kept for CCRunner.afterExecute.
   */
  private void clear() {
    parent = null;
    inputQueue = null;
    context = null;
    outputDataUpdateSession = null;
    // Utility objects
    dao = null;
    dataTransformer = null;
    serviceCaller = null;
  }

  public void run() {

    // The finally clears isRunning even when _run() throws, so the runner sees this worker as
    // stopped.
    try {
      _run();
    } finally {

      isRunning = false;

      try {
        // Waits one second, then drops any records still queued for this worker. The inner finally
        // still closes the connection and clears references if this part throws.
        Util.sleep(1000L, true);

        inputQueue.clear();

        dataLogger.close();
      } finally {
        try {
          // Any failure while closing is ignored so that clear() always runs.
          dao.getConnection().close();
        } catch (Exception ignore) {/* ignore */}

        clear();
      }
    }
  }

  private void _run() {

    ILogger log = context.getLogger();

    // The data source gives each thread a connection of its own, so the worker takes it on its own
    // thread. AbsCCDao does not commit, so every update is committed as it is made.
    try {
      dao.setConnection(outputDataUpdateSession.getDataSource().getConnection());
      dao.getConnection().setAutoCommit(true);
    } catch (SQLException e) {
      throw new CCException("com.error.occurred.below", e, new Object[] { e.getMessage() });
    }

    log.info(MSG.get("cc.worker.start", toString()));

    // 로깅시 이용할 StringBuilder
    StringBuilder stringTemp = new StringBuilder(200);

    // A forced stop of the job ends the loop at the next pass, as does isRunning turning false.
    while (isRunning && (!context.getJobExecution().isStopForced())) {

      // Peek leaves the record in the queue while it is being processed. The finally below removes
      // it, even when a step throws.
      CCInputData inputData = inputQueue.peek();

      try {
        if (inputData == null) {
          Util.sleep(1000L, true);
          continue;
        }

        // Publishes the queue length per thread under a key such as "CC/Thread-3/IN_SIZE" for
        // thread 3.
        context.setAttribute("CC/Thread-" + threadNo + "/IN_SIZE", inputQueue.size());

        Exception exception = null;

        ByteArray inputDataBytes = null;
        try {
          // If the transform fails, inputDataBytes stays null. The start update and the service
          // call are then skipped, and the record is counted as a failed call.
          inputDataBytes = dataTransformer.transformInputData(inputData);
        } catch (Exception e) {
          Util.logError(log, this + MSG.get("cc.input.transform.fail", new Integer(inputData.getSeq()), inputData.getGuid()), e);
          exception = e;
        }

        printDataLog(context.getJobExecution().getJobExecutionId(), inputData.getSeq(), inputData.getGuid(), true, inputDataBytes == null ? "NULL"
            : inputDataBytes.toString());

        // startTime is used both for the start update and as the call start time stored in the
        // output record.
        long startTime = System.currentTimeMillis();
        if (inputDataBytes != null) {
          try {
            // A failed start update only records the exception. The service is still called.
            dao.updateInputDataForStart(inputData, startTime);
          } catch (Exception e) {
            Util.logError(log, this + MSG.get("cc.update.status.fail", new Integer(inputData.getSeq()), inputData.getGuid()), e);
            exception = e;
          }
        }

        boolean isInputOKButOutputTimeouted = false;
        ByteArray outputDataBytes = null;
        if (inputDataBytes != null) {
          try {

            long callStartTime = System.currentTimeMillis();

            outputDataBytes = serviceCaller.callOnlineService(inputData, inputDataBytes);

            long callEndTime = System.currentTimeMillis();
            // Only calls that return normally feed their elapsed time to the tuner.
            tuner.pushCallTime(this, callEndTime - callStartTime);

          } catch (Exception e) {
            Util.logError(log, this + MSG.get("cc.callservice.fail", new Integer(inputData.getSeq()), inputData.getGuid()), e);

            // CEH호출.
            log.info(MSG.get("cc.ceh.start", new Integer(inputData.getSeq()), inputData.getGuid()));
            try {
              // Recovered raw output is used as the reply. With none, the handler is asked whether
              // the input reached the service. If it did, the record is flagged as timed out, its
              // output is not written, and it is logged as "Timeout".
              byte[] recoveredOutput = parent.getCallExceptionHandler().recoverOutputDataRaw(inputData, context);
              if (recoveredOutput == null) {
                if (parent.getCallExceptionHandler().isInputDataRequestedOk(inputData, context)) {
                  log.info(MSG.get("cc.ceh.input.ok", new Integer(inputData.getSeq()), inputData.getGuid()));
                  isInputOKButOutputTimeouted = true;
                } else {
                  log.info(MSG.get("cc.ceh.input.notexist", new Integer(inputData.getSeq()), inputData.getGuid()));
                }
              } else {
                outputDataBytes = new ByteArray(recoveredOutput);
              }
            } catch (Exception ee) {
              Util.logError(log, this + MSG.get("cc.ceh.error", new Integer(inputData.getSeq()), inputData.getGuid()), ee);
            }

            // When recovery produced output, the exception is dropped, so the fail message becomes
            // "N/A" and the call counts as a success.
            exception = outputDataBytes == null ? e : null;

          }
        }

        long endTime = System.currentTimeMillis();

        if (outputDataBytes != null) {
          parent.incCallSuccCnt();
        } else {
          parent.incCallFailCnt();
        }

        printDataLog(context.getJobExecution().getJobExecutionId(), inputData.getSeq(), inputData.getGuid(), false, outputDataBytes == null ? "NULL"
            : outputDataBytes.toString());

        // 결과 데이터를 파싱해 CCOutputData 객체에 세팅한다.
        CCOutputData outputData = new CCOutputData();
        outputData.setCcid(inputData.getCcid());
        outputData.setSeq(inputData.getSeq());
        outputData.setComponentId(inputData.getComponentId());
        outputData.setTxId(inputData.getTxId());
        outputData.setCallGuid(inputData.getGuid());
        outputData.setProcDate(inputData.getProcDate());

        outputData.setCallStartDtm(startTime);
        outputData.setCallEndDtm(endTime);

        outputData.setCallStateSuccess(outputDataBytes != null);
        // Util.fitLength caps the stored fail message at 100 characters.
        outputData.setCallFailMessage(exception == null ? "N/A" : Util.fitLength(exception.toString(), 100));
        Map updateParam = null;

        // Input에 등록된 업무관련필드맵 정보로 출력 업무필드맵을 세팅한다.
        outputData.setOutBizFieldMap(parent.getOutputBizFieldMap(inputData.getOutBizFieldMapInfo()));

        try {
          // Parsing runs even when the output is null. The map it returns becomes the output
          // record's attributes and is also logged if the update fails.
          updateParam = dataTransformer.parseOutputData(outputDataBytes, outputData);
        } catch (Exception e) {
          Util.logError(log, this + MSG.get("cc.output.parse.error", new Integer(outputData.getSeq()), outputData.getCallGuid()), e);
          exception = e;
          outputData.setCallStateSuccess(false);
          outputData.setCallFailMessage(exception.toString());
          // The counts are moved only when the call was first counted as a success, so a failed
          // call is never counted twice.
          if (outputDataBytes != null) {
            // Moves the call from success to fail, as the AFTER ALL check does.
            parent.callSuccCount.decrementAndGet();
            parent.incCallFailCnt();
          }
        }

        outputData.setAttributes(updateParam);

        if (log.isInfoEnabled()) {
          stringTemp.delete(0, stringTemp.length());

          stringTemp.append("[CC SEQ:");
          // The seq is left-padded to seven characters. For example, seq 42 shows as "[CC SEQ:
          // 42,...". A result code of "0" is shown as Normal, "1" as Error, and anything else as
          // Unknown.
          stringTemp.append(StringUtils.lpadByte(String.valueOf(inputData.getSeq()), ' ', 7));
          stringTemp.append(",GUID:");
          stringTemp.append(inputData.getGuid());
          stringTemp.append(",TxId=");
          stringTemp.append(inputData.getTxId());
          stringTemp.append("] [CallState:");
          stringTemp.append(isInputOKButOutputTimeouted ? "Timeout" : (outputData.isCallStateSuccess() ? "S" : "F:" + outputData.getCallFailMessage()));
          stringTemp.append(", BizError:");
          stringTemp.append("0".equals(outputData.getProcResultCode()) ? "Normal" : "1".equals(outputData.getProcResultCode()) ? "Error" : "Unknown");
          stringTemp.append(", Dummy:");
          stringTemp.append(outputData.isDummyReturn() ? "Dummy" : "Normal");
          stringTemp.append("] [Time:");
          stringTemp.append(endTime - startTime);
          stringTemp.append(" ms]");
          log.info(stringTemp.toString());
        }

        // A dummy reply with a normal business result means the service answers asynchronously.
        // Its output row is not written here.
        if (outputData.isDummyReturn() && outputData.isBizNormal()) {
          unfinishedSeqList.add(new Integer(outputData.getSeq()));
          parent.incAsyncSvcCnt();

          // 비동기 응답을 건별로 확인하는 모드
          if (parent.getAsyncResCheckType() == CCRunner.ASYNC_RES_CHECK_TYPE_ONE_BY_ONE) {
            long begin = System.currentTimeMillis();
            while (true) {
              log.info(MSG.get("cc.async.check.response.onebyone", new Integer(inputData.getSeq()), inputData.getGuid()));

              CCCallResult callResult = null;
              try {
                // A SQL failure is only logged. The status is read again on the next pass, one
                // second later.
                callResult = dao.readInputDataStatusBySeqNo(inputData.getCcid(), inputData.getSeq(), inputData.getProcDate(),inputData.getExcKey());
              } catch (SQLException e) {
                Util.logError(log, MSG.get("cc.async.check.response.onebyone.fail", new Integer(inputData.getSeq()), inputData.getGuid()), e);
              }

              // Only the final states "S" and "F" end the wait. Other states keep polling.
              if (callResult != null && ("S".equals(callResult.getCallState()) || "F".equals(callResult.getCallState()))) {
                if ("S".equals(callResult.getCallState())) {
                  outputData.setCallStateSuccess(true);
                  outputData.setProcResultCode(callResult.getProcResultCd());
                  parent.incBizNormalErrorCount(callResult.getProcResultCd());
                } else if ("F".equals(callResult.getCallState())) {
                  outputData.setCallStateSuccess(false);
                  // Moves the call from success to fail, as the AFTER ALL check does.
                  parent.callSuccCount.decrementAndGet();
                  parent.incCallFailCnt();
                }
                parent.printAsyncFinishLog(log, stringTemp, inputData.getSeq(), callResult.getGuid(), callResult.getTxId(), callResult.getCallState(),
                    callResult.getProcResultCd(), callResult.getElapTime());
                unfinishedSeqList.remove(new Integer(inputData.getSeq()));
                break;
              }

              // The timeout is taken in seconds, so 30 means 30000 ms. On timeout the seq stays in
              // unfinishedSeqList.
              if (System.currentTimeMillis() - begin > parent.getAsyncResCheckTimeout() * 1000L) {
                log.info(MSG.get("cc.async.check.response.onebyone.fail", new Integer(inputData.getSeq()), inputData.getGuid()));
                break;
              }
              Util.sleep(1000L);
            }
          }
        } else if (!isInputOKButOutputTimeouted) {
          // This branch runs only for records that were neither async nor timed out.
          try {
            dao.updateOutputData(inputData, outputData);
            // 에러건수 증가
            parent.incBizNormalErrorCount(outputData.getProcResultCode());
          } catch (Exception e) {
            Util.logError(
                log,
                this
                    + MSG.get("cc.output.update.error", new Integer(outputData.getSeq()), outputData.getCallGuid(),
                        updateParam), e);
            // A failed output update stops only this worker and passes its message to the runner
            // as the stop reason.
            parent.setReasonIfStop(e.getMessage());
            isRunning = false;
          }
        }

        // The stop needs the runner to be in error-stop mode and the record to be flagged for it.
        // For a successful call, the reason is the business error code and text. Otherwise it is
        // the call fail message.
        if ((!outputData.isCallStateSuccess() || !outputData.isBizNormal()) && (parent.isErrorStopMode() && inputData.isErrorStop())) {
          String errMsg = outputData.getAttribute("n1ErrMsgCd") + "/" + outputData.getAttribute("ErrMsgCtns");
          parent.setReasonIfStop(MSG.get("cc.errorstop.occurred") + "/" + (outputData.isCallStateSuccess() ? errMsg : outputData.getCallFailMessage()));
          isRunning = false;
        }

        // The error-stop mode is shared through the parent. So the first record without the flag
        // turns it off for every worker.
        if (parent.isErrorStopMode() && (!inputData.isErrorStop())) {
          log.info(this + " set ErrorStopMode to false");
          parent.setErrorStopMode(false);
        }

      } finally {
        inputQueue.remove(inputData);
      }

      // The runner's call interval, when positive, paces the records of this worker.
      if (parent.getCallInterval() > 0) Util.sleep(parent.getCallInterval());
    }

    log.info(this + " ended.");

  }

}
