package brariza.framework.bat.base;

import org.apache.commons.logging.Log;

import brariza.framework.bat.BatchContext;
import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.util.Util;
import brariza.framework.core.data.IRecord;

/**
 * 레코드 처리기 추상클래스.
 * <pre>
 * - DB 조회, 파일 읽기 등에서 레코드가 한 건씩 _handleRecord()로 전달되고, 대상 범위 안의 레코드만
 *   handleRecord()가 처리한다.
 * - 컨텍스트와 함께 생성되면 컨텍스트에 등록되어, 작업 종료 시 destroy()가 호출된다.
 * - handleRecord()에서 예외가 나면 stopWhenException(기본 true)일 때 그 예외로 중단하고,
 *   false이면 로그만 남기고 다음 레코드로 넘어간다.
 * </pre>
 */
public abstract class AbsRecordHandler {

	protected IBatchContext context;
	protected Log log;

	/** _handleRecord()로 전달된 레코드 수 */
	protected long currSize;
	/** handleRecord()가 호출된 횟수 */
	protected long calledCount;
	/** handleRecord()에서 예외가 발생한 횟수 */
	protected long exceptionCount;

	/** 처리 대상 레코드 범위 {시작, 끝} (1부터, 양끝 포함). null이면 전체. 하위 클래스가 지정한다. */
	protected long[] targetRecordRange;

	protected boolean stopWhenException = true;

	protected AbsRecordHandler() {
	}

	public AbsRecordHandler(IBatchContext context) {
		this.context = context;
		if (context != null) {
			log = context.getLogger();
			if (context instanceof BatchContext) {
				((BatchContext) context).getRecordHandlerList().add(this);
			}
		}
	}

	/**
	 * 레코드 한 건을 처리한다.
	 */
	public abstract void handleRecord(IRecord record);

	/**
	 * 레코드 공급자가 호출한다. 건수를 세고 대상 범위 안이면 handleRecord()를 호출한다.
	 */
	public void _handleRecord(IRecord record) {
		currSize++;
		if (targetRecordRange != null && !checkCurrentIsInTargetRange()) {
			return;
		}
		calledCount++;
		try {
			handleRecord(record);
		} catch (RuntimeException e) {
			exceptionCount++;
			Util.logError(log, "Position:" + getCurrentSize(), e);
			if (stopWhenException) {
				throw e;
			}
		}
	}

	/**
	 * 카운터를 초기화한다. 같은 처리기로 다시 조회하기 전에 호출한다.
	 */
	public void init() {
		currSize = 0;
		calledCount = 0;
		exceptionCount = 0;
	}

	/**
	 * 레코드 공급 시작 전에 호출된다.
	 */
	public void preStartFetch() {
	}

	/**
	 * 레코드 공급이 정상적으로 끝난 후 호출된다.
	 */
	public void postEndFetch() {
	}

	/**
	 * 레코드 공급이 끝나면 성공, 실패에 관계없이 호출된다.
	 */
	public void onFinally() {
	}

	/**
	 * 컨텍스트에서 등록을 해제한다. 작업 종료 시 호출된다.
	 */
	public void destroy() {
		if (context instanceof BatchContext) {
			((BatchContext) context).getRecordHandlerList().remove(this);
		}
	}

	protected boolean checkCurrentIsInTargetRange() {
		return targetRecordRange == null || (currSize >= targetRecordRange[0] && currSize <= targetRecordRange[1]);
	}

	public long getCurrentSize() {
		return currSize;
	}

	public long getCalledCount() {
		return calledCount;
	}

	public void setStopWhenException(boolean stopWhenException) {
		this.stopWhenException = stopWhenException;
	}
}
