package brariza.framework.bat.base;

import java.util.ArrayList;
import java.util.List;

import brariza.framework.bat.BatchFwkException;
import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.util.Util;
import brariza.framework.core.data.IRecord;

/**
 * commitCount 건마다 배치의 기본 DB 세션을 커밋하는 레코드 처리기.
 * <pre>
 * - preStartFetch에서 세션(addBatchMode 이면 JDBC 배치도)을 시작하고, 블록(commitCount 건)이 끝날 때마다
 *   (배치를 실행하고) 커밋한다. 마지막 블록은 postEndFetch에서, 세션 종료는 onFinally에서 한다.
 * - 블록 안에서 오류가 나면 그 블록을 롤백하고 블록 번호(0부터)를 getErrorBlockIdxList()에 남긴다.
 *   retryForDetailPosition 이면 그 블록의 레코드를 한 건씩 다시 수행/커밋하여 실패한 레코드의 위치를 로그에 남긴다.
 * - stopWhenException 이면 오류 블록에서 중단하고, 아니면 다음 블록을 계속 수행한다.
 * </pre>
 */
public abstract class AutoCommitRecordHandler extends AbsRecordHandler {

	private AbsBatchComponent batch;
	private int commitCount = 1000;
	private boolean addBatchMode;
	private boolean retryForDetailPosition;

	private List<Integer> errorBlockIdxList = new ArrayList<Integer>();
	private List<IRecord> blockRecords = new ArrayList<IRecord>();
	private int blockIdx;
	/** 현재 블록이 시작되기 전의 handleRecord 호출 횟수 */
	private long blockStartCalledCount;
	private Exception blockError;

	public AutoCommitRecordHandler(AbsBatchComponent batch, IBatchContext context) {
		super(context);
		this.batch = batch;
	}

	public void setCommitCount(int commitCount) {
		this.commitCount = commitCount;
	}

	public void setAddBatchMode(boolean addBatchMode) {
		this.addBatchMode = addBatchMode;
	}

	public void setRetryForDetailPosition(boolean retryForDetailPosition) {
		this.retryForDetailPosition = retryForDetailPosition;
	}

	/**
	 * 오류가 난 블록 번호(0부터) 목록
	 */
	public List<Integer> getErrorBlockIdxList() {
		return errorBlockIdxList;
	}

	@Override
	public void preStartFetch() {
		batch.dbStartSession(context);
		if (addBatchMode)
			batch.dbBeginBatch(context);
	}

	@Override
	public void _handleRecord(IRecord record) {
		currSize++;
		if (targetRecordRange != null && !checkCurrentIsInTargetRange()) {
			return;
		}
		blockRecords.add(record);
		calledCount++;
		// 오류가 난 블록의 나머지 레코드는 수행하지 않고 모으기만 한다 (블록 전체가 롤백된다).
		if (blockError == null) {
			try {
				handleRecord(record);
			} catch (Exception e) {
				exceptionCount++;
				blockError = e;
			}
		}
		if (blockRecords.size() >= commitCount) {
			endBlock();
		}
	}

	@Override
	public void postEndFetch() {
		if (!blockRecords.isEmpty())
			endBlock();
	}

	@Override
	public void onFinally() {
		batch.dbEndSession(context);
	}

	/**
	 * 블록을 커밋한다. 오류가 있었으면 롤백하고 처리한다.
	 */
	private void endBlock() {
		if (blockError == null) {
			try {
				commitBlock();
			} catch (Exception e) {
				blockError = e;
			}
		}
		if (blockError != null) {
			Exception e = blockError;
			rollbackBlock();
			errorBlockIdxList.add(blockIdx);
			Util.logError(log, "Error block " + blockIdx + " (records " + (blockStartCalledCount + 1) + "~" + calledCount + ") rolled back.", e);
			if (retryForDetailPosition)
				retryOneByOne();
			if (stopWhenException) {
				throw new BatchFwkException("fwk.in.handlerecord.error", e, new Object[] { e.getMessage() });
			}
		}
		blockRecords.clear();
		blockError = null;
		blockIdx++;
		blockStartCalledCount = calledCount;
	}

	private void commitBlock() {
		if (addBatchMode) {
			batch.dbEndBatch(context);
			batch.dbCommitSession(context);
			batch.dbBeginBatch(context);
		} else {
			batch.dbCommitSession(context);
		}
	}

	private void rollbackBlock() {
		if (addBatchMode)
			batch.dbCleanupBatch(context);
		batch.dbRollbackSession(context);
		if (addBatchMode)
			batch.dbBeginBatch(context);
	}

	/**
	 * 오류 블록의 레코드를 같은 호출 순번으로 한 건씩 다시 수행하고 커밋한다. 실패한 레코드는 롤백하고 위치를 로그에 남긴다.
	 */
	private void retryOneByOne() {
		long endCalledCount = calledCount;
		calledCount = blockStartCalledCount;
		for (IRecord record : blockRecords) {
			calledCount++;
			try {
				handleRecord(record);
				commitBlock();
			} catch (Exception e) {
				rollbackBlock();
				Util.logError(log, "Position:" + calledCount + " " + record, e);
			}
		}
		calledCount = endCalledCount;
	}
}
