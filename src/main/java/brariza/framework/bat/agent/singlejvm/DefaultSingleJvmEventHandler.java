/*
 * Applies events from the UDP receiver to the job execution board and the batch run log: only
 * command 1003 does work, copying progress and heap figures onto the job and into the log store.
 * Jobs missing from the board are first rebuilt from their run log. Both collaborators are
 * injected through setters, and init must run before any event so errors can be logged.
 */
package brariza.framework.bat.agent.singlejvm;

import brariza.framework.bat.JobExecution;
import brariza.framework.bat.agent.log.BatchRunLog;
import brariza.framework.bat.util.Util;

public class DefaultSingleJvmEventHandler
implements ISingleJvmEventHandler
{
	private brariza.framework.bat.agent.internal.JobExecutionBoard jobExecutionBoard;
	private brariza.framework.bat.agent.log.IBatchRunLogDao batchRunLogDao;
	
	private org.apache.commons.logging.Log log;

	public DefaultSingleJvmEventHandler(){
	}
	
	public void init(){
		log = org.apache.commons.logging.LogFactory.getLog("batch");
	}
	
	public void destroy(){
	}
	
	
	public brariza.framework.bat.agent.internal.JobExecutionBoard getJobExecutionBoard() {
		return jobExecutionBoard;
	}
	public void setJobExecutionBoard(brariza.framework.bat.agent.internal.JobExecutionBoard jobExecutionBoard) {
		this.jobExecutionBoard = jobExecutionBoard;
	}
	public brariza.framework.bat.agent.log.IBatchRunLogDao getBatchRunLogDao() {
		return batchRunLogDao;
	}
	public void setBatchRunLogDao(brariza.framework.bat.agent.log.IBatchRunLogDao batchRunLogDao) {
		this.batchRunLogDao = batchRunLogDao;
	}
	
	
	public void handleEvent(SingleJvmEvent event){
		// Commands 1001, 1002 and 1004 are accepted without action; any other value throws
		// IllegalStateException back to the caller.
		if("1001".equals(event.getCommand())) {
			// 아직 처리할 일이 없음.
		}else if("1002".equals(event.getCommand())) {
			// 아직 처리할 일이 없음.
		}else if("1003".equals(event.getCommand())) {
			handleProgress(event);
		}else if("1004".equals(event.getCommand())) {
		}else{
			throw new IllegalStateException("SingleJvmEventHandler wrong command:" + event.getCommand());
		}
	}
	
	
	
	private void handleProgress(SingleJvmEvent event){
		
		// Every exception is logged and swallowed here, so a failing event never reaches the
		// receiver thread's error counting.
		try{
			JobExecution jobexe = jobExecutionBoard.getJobExecution(event.getJobExecutionId());
			if(jobexe == null){  // shell 로 실행한 후, web 웹콘솔을 reload 시킨것처럼 jobExecutionBoard 에 없는 경우 	
				BatchRunLog batchRunLog = batchRunLogDao.select(event.getJobExecutionId());
				if(batchRunLog == null){
					Util.logError(log, "[DefaultSingleJvmEventHandler] batchRunLog not exist. event=" + event.getJobExecutionId() + "," + event.getCommand());
					return;
				}else{
					if(batchRunLog.getState() == 7){  // 종료된 배치를 처리한것으로 보임. 무시
						return;
					}
					
					JobExecution jobexeNew = new JobExecution();
					batchRunLog.copyToJobExecution(jobexeNew);
					jobExecutionBoard.add(jobexeNew);
				}
				
				// Re-reading the board after add means progress is set on whatever instance the
				// board now holds.
				jobexe = jobExecutionBoard.getJobExecution(event.getJobExecutionId());
			}
			
			jobexe.setProgressTotal(event.getProgressTotal());
			jobexe.setProgressCurrent(event.getProgressCurrent());

			// Progress and heap figures are persisted in one DAO call, keyed by the job's own
			// execution id.
			batchRunLogDao.updateProgressAndMem(jobexe.getJobExecutionId(), event.getProgressTotal(), event.getProgressCurrent(), event.getHeapCommitted(), event.getHeapUsed());
		}catch(Exception e){
			Util.logError(log, "[DefaultSingleJvmEventHandler] handleProgress() fail. event=" + event.getJobExecutionId() + "," + event.getCommand(), e);
		}

	}
}
