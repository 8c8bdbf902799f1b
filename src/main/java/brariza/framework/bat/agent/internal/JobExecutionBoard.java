package brariza.framework.bat.agent.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import brariza.framework.bat.BatchContext;
import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.JobExecution;

/**
 * 에이전트에서 수행 중인 작업실행(JobExecution)과 그 BatchContext를 작업실행ID로 보관한다.
 * 작업이 끝나면 실행기가 remove 한다.
 */
public class JobExecutionBoard {

	// ////////////////////////////////////////////////////////////////////
	// -필드 정의
	// ////////////////////////////////////////////////////////////////////

	/** jobExecutionId -> JobExecution */
	private Map<String, JobExecution> jobExecutionMap = new ConcurrentHashMap<String, JobExecution>();

	/** jobExecutionId -> IBatchContext */
	private Map<String, IBatchContext> batchContextMap = new ConcurrentHashMap<String, IBatchContext>();

	// ////////////////////////////////////////////////////////////////////
	// -공개메소드
	// ////////////////////////////////////////////////////////////////////

	/**
	 * 작업실행을 컨텍스트와 함께 등록한다.
	 */
	public void add(BatchContext context) {
		String jobExecutionId = context.getJobExecution().getJobExecutionId();
		jobExecutionMap.put(jobExecutionId, context.getJobExecution());
		batchContextMap.put(jobExecutionId, context);
	}

	/**
	 * 에이전트 밖에서 시작된 작업실행(컨텍스트 없음)을 등록한다.
	 */
	public void add(JobExecution jobExecution) {
		jobExecutionMap.put(jobExecution.getJobExecutionId(), jobExecution);
	}

	/**
	 * @return 등록되어 있지 않으면 null
	 */
	public JobExecution getJobExecution(String jobExecutionId) {
		return jobExecutionMap.get(jobExecutionId);
	}

	/**
	 * @return 등록되어 있지 않으면 null
	 */
	public IBatchContext getBatchContext(String jobExecutionId) {
		return batchContextMap.get(jobExecutionId);
	}

	public void remove(String jobExecutionId) {
		jobExecutionMap.remove(jobExecutionId);
		batchContextMap.remove(jobExecutionId);
	}

	/**
	 * 등록된 작업실행 목록 (복사본)
	 */
	public List<JobExecution> getJobExecutionList() {
		return new ArrayList<JobExecution>(jobExecutionMap.values());
	}
}
