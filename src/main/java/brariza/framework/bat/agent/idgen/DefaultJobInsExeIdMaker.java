package brariza.framework.bat.agent.idgen;

import java.util.Map;

import brariza.framework.bat.BatchFwkException;
import brariza.framework.bat.util.Util;
import brariza.framework.integration.db.ISqlManager;

import org.apache.commons.lang.StringUtils;

/**
 * 작업 아이디 생성기 구현체.
 * ID 의 시퀀스 넘버를 TableBaseIdGenerator 를 통해 database 상에서 가져오기 때문에 sqlManager 가 설정되어 있어야 한다.
 * 
 */
public class DefaultJobInsExeIdMaker implements IJobInsExeIdMaker
{
	private ISqlManager sqlManager;
	private int retryCount;
	private TableBaseIdGenerator jobInsSeqGenerator;
	private TableBaseIdGenerator jobExeSeqGenerator;
	
	public DefaultJobInsExeIdMaker()
	{
	}
	
	/** 내부적으로 JobInstance 아이디 생성에 필요한 JI id 생성기와 JobExecution 생성에 필요한 JE id 생성기를 생성한다. */
	public void init()
	{
		jobInsSeqGenerator = new TableBaseIdGenerator("JI", sqlManager);
		jobExeSeqGenerator = new TableBaseIdGenerator("JE", sqlManager);
		
		if (retryCount > 0)
		{
			jobInsSeqGenerator.setRetryCount(retryCount);
			jobExeSeqGenerator.setRetryCount(retryCount);
		}
	}
	public void destroy()
	{
	}

	public ISqlManager getSqlManager()
	{
		return sqlManager;
	}
	public void setSqlManager(ISqlManager sqlManager)
	{
		this.sqlManager = sqlManager;
	}
	public int getRetryCount()
	{
		return retryCount;
	}
	public void setRetryCount(int retryCount)
	{
		this.retryCount = retryCount;
	}

	/**
	 * {@inheritDoc} 예약 파라미터들은 다음과 같다.				<BR>
	 * JOB_ID : 잡 아이디											<BR>
	 * PROC_DATE : 기준 일자                                     <BR>
	 */
	public int getNewJobInsSeq(Map<String, String> context)
	{
		return jobInsSeqGenerator.getNextSeq(context.get("JOB_ID") + context.get("PROC_DATE"));
	}

	/**
	 * {@inheritDoc}  예약 파라미터들은 다음과 같다.   					<BR>
	 * JOB_ID : 잡 아이디, PROC_DATE : 기준 일자, INS_SEQ : 시퀀스 번호		<BR>
	 */
	public int getNewJobExeSeq(Map<String, String> context)
	{
		return jobExeSeqGenerator.getNextSeq(context.get("JOB_ID") + context.get("PROC_DATE") +
			String.format("%04d", Util.toInt(context.get("INS_SEQ"))));
	}
	
	/**
	 * {@inheritDoc} 예약 파라미터들은 다음과 같다.   					<BR>
	 * JOB_ID : 잡 아이디, PROC_DATE : 기준 일자, INS_SEQ : 시퀀스 번호, THREAD_NO : 멀티 스레드 번호	<BR>
	 * 최종 포멧 : {0}{1}{2}-{3}T{4}    <BR> 
	 */
	public String makeJobInstanceId(Map<String, String> context)
	{
		try
		{
			int insSeq = Util.toInt(context.get("INS_SEQ"));
			
			if (Util.toBoolean(context.get("GET_JVMID")) == false)
			{
				String jobId = context.get("JOB_ID");
				String simpleClassName = StringUtils.substringAfterLast(context.get("CLASSNAME"), ".");
				String threadNo = context.get("THREAD_NO");
				String procDate = context.get("PROC_DATE");
				return jobId + procDate + String.format("%04d", insSeq) + "-" + simpleClassName + "T" + String.format("%03d", Util.toInt(threadNo));
			}
			else
			{
				String jobId = context.get("JOB_ID");
				String procDate = context.get("PROC_DATE");
				return jobId + procDate + String.format("%04d", insSeq);
			}
		}
		catch (Exception e)
		{
			throw new BatchFwkException("main.jobins.maxid.error", e, new Object[] {
				context.get("JOB_ID"), context.get("PROC_DATE"), });
		}
	}
	
	/**
	 * {@inheritDoc} 예약 파라미터들은 다음과 같다.   					<BR>
	 * JOB_ID : 잡 아이디, PROC_DATE : 기준 일자, INS_SEQ : 시퀀스 번호, EXE_SEQ : 실행 번호, THREAD_NO : 멀티 스레드 번호	<BR>
	 * 최종 포멧 : {0}{1}{2}{3}-{4}T{5}  <BR>
	 */
	public String makeJobExecutionId(Map<String, String> context)
	{
		try
		{
			int insSeq = Util.toInt(context.get("INS_SEQ"));
			int exeSeq = Util.toInt(context.get("EXE_SEQ"));
			
			if (Util.toBoolean(context.get("GET_JVMID")) == false)
			{
				String jobId = context.get("JOB_ID");
				String simpleClassName = StringUtils.substringAfterLast(context.get("CLASSNAME"), ".");
				String threadNo = context.get("THREAD_NO");
				String procDate = context.get("PROC_DATE");
				return jobId + procDate + String.format("%04d", insSeq) + String.format("%06d", exeSeq) + "-" +
					simpleClassName + "T" + String.format("%03d", Util.toInt(threadNo));
			}
			else
			{
				String jobId = context.get("JOB_ID");
				String procDate = context.get("PROC_DATE");
				return jobId + procDate + String.format("%04d", insSeq) + String.format("%06d", exeSeq);
			}
		}
		catch (Exception e)
		{
			throw new BatchFwkException("main.get.max.jobexeid.error", e, new Object[] { context.get("JOB_INSTANCE_ID") });
		}
	}
	
}
