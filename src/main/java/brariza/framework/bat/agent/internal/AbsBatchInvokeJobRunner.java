package brariza.framework.bat.agent.internal;

import java.lang.reflect.Method;

import brariza.framework.bat.AgentException;
import brariza.framework.bat.BatchContext;
import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.JobExecution;
import brariza.framework.bat.agent.IJobRunnerCallBack;
import brariza.framework.bat.agent.ctrlrpt.DefaultControlReport;
import brariza.framework.bat.base.FwkConfiguration;
import brariza.framework.bat.util.MSG;
import brariza.framework.bat.util.Util;

/**
 * 일반적인 Java Batch를 Runner에 의하여 수행하기 위한 추상클래스
 * 
 *
 */
public abstract class AbsBatchInvokeJobRunner extends AbsJobRunner {

    /** 
     * Java BATCH 가 수행되어야 하는 Thread의 Runnable 클래스를 생성해서 리턴
     * (추가 구현 여부: MANDATORY)
     * @param je JobExecution 객체
     * @see JobExecution
     * @param context IBatchContext 객체
     * @see IBatchContext
     * @param cb IJobRunnerCallBack 객체
     * @see IJobRunnerCallBack
     * @return Runnable 클래스
     */
    protected abstract Runnable makeJobRunningMain(JobExecution je, IBatchContext context, IJobRunnerCallBack cb);

    /** 
     * 지정된 BATCH Thread를 시작한다.
     * @param je JobExecution 객체
     * @see JobExecution
     * @param context IBatchContext 객체
     * @see IBatchContext
     * @param cb IJobRunnerCallBack 객체
     * @see IJobRunnerCallBack
     */
    public void start(JobExecution je, IBatchContext context, IJobRunnerCallBack cb) {
        getJobRunThreadManager().newThreadAndStart(context, makeJobRunningMain(je, context, cb));
    }

    /**
     * 지정된 배치작업을 일시중단한다.
     * @param jobExecutionId 중단할 배치작업의 실행 ID
     * @see JobExecution#getJobExecutionId()
     */
    public void suspend(String jobExecutionId) {

        JobExecution je = getJobExecutionBoard().getJobExecution(jobExecutionId);
        if (je != null) je.setState(3);

        IBatchContext context = getJobExecutionBoard().getBatchContext(jobExecutionId);

        Method onSuspendMethod = (Method) context.getAttribute("_MethodObj_onSuspend");
        if (onSuspendMethod != null) {
            try {
                onSuspendMethod.invoke(context.getBatchObject());
                je.setState(4);
                ((BatchContext) context).getJobRunnerCallBack().callBackJobSuspend(je);
            } catch (Throwable e) {
                context.getLogger().error("suspend error", e);
            }
        }
    }

    /**
     * 지정한 배치작업을 재개한다.  
     * @param jobExecutionId 중단 후 재개할 배치작업의 실행 ID
     * @see JobExecution#getJobExecutionId()
     */
    public void resume(String jobExecutionId) {
        JobExecution je = getJobExecutionBoard().getJobExecution(jobExecutionId);
        IBatchContext context = getJobExecutionBoard().getBatchContext(jobExecutionId);

        Method onResumeMethod = (Method) context.getAttribute("_MethodObj_onResume");
        if (onResumeMethod != null) {
            try {
                onResumeMethod.invoke(context.getBatchObject());
                je.setState(2);
                ((BatchContext) context).getJobRunnerCallBack().callBackJobResume(je);
            } catch (Throwable e) {
                context.getLogger().error("resume error", e);
            }
        } else {
            if (je == null) {
                throw new AgentException("agent.jobexecution.notfound", jobExecutionId);
            }
            je.setState(5);
            try {
                while (je.getState() == 5) {
                    synchronized (je) {
                        je.notify();
                    }
                    Thread.sleep(1000);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 지정한 배치작업을 강제로 종료한다.
     * @param jobExecutionId 강제로 종료할 배치작업의 실행 ID
     * @see JobExecution#getJobExecutionId()
     */
    public void stop(String jobExecutionId) {
        JobExecution jobexe = getJobExecutionBoard().getJobExecution(jobExecutionId);
        if (jobexe == null) {
            throw new AgentException("agent.jobexecution.notfound", jobExecutionId);
        }
        jobexe.setStopForced(true);
        IBatchContext context = getJobExecutionBoard().getBatchContext(jobExecutionId);

        Method onStopForcedMethod = (Method) context.getAttribute("_MethodObj_onStopForced");
        if (onStopForcedMethod != null) {
            try {
                onStopForcedMethod.invoke(context.getBatchObject());
            } catch (Throwable e) {
                context.getLogger().error("stop error", e);
            }
        }

        Thread runthread = getJobRunThreadManager().getThread(jobExecutionId);
        if (runthread == null) {
            throw new IllegalStateException(MSG.get("agent.jobexecution.notfound", jobExecutionId));
        }

        for (int i = 1; i <= 30; i++) {
            //Thread 종료를 유도한다.
            synchronized (jobexe) {
                jobexe.notify();
            }

            // runthread.interrupt를 호출 하는 부분
            runthread.interrupt();
            // 강제로 종료하려는 부분을 LOG를 생성하는 부분
            context.getLogger().info(MSG.get("agent.thread.check.stop.state", runthread.getName(), i, 30));

            if (!runthread.isAlive()) {
                break;
            }
            Util.sleep(2000);
        }
        if (runthread.isAlive()) {
            throw new AgentException("agent.thread.stop.fail", runthread.getName());
        }

        jobexe = getJobExecutionBoard().getJobExecution(jobExecutionId);
        if (jobexe != null) {
            jobexe.setState(7);
        }
    }

    /**
     * 컨트롤 리포트 구현체를 Context에 셋팅
     * @param context IBatchContext
     */
    protected void setControlReport(IBatchContext context) {
        context.setAttribute("__CTRL_REPORT", new DefaultControlReport());
    }

    /**
     * Control 리포트를 작성한다.
     * @param context IBatchContext
     * @see brariza.framework.bat.IControlReport
     */
    protected void writeControlReport(IBatchContext context) {
        try {
            FwkConfiguration fwkConfiguration = agentMain.getFwkConfiguration();
            if ((fwkConfiguration != null) && (fwkConfiguration.getControlReportWriter() != null)) {
                fwkConfiguration.getControlReportWriter().writeControlReport(context);
            }
        } catch (Throwable e) {
            context.getLogger().error("ControlReportWriter error !!", e);
        }
    }
}
