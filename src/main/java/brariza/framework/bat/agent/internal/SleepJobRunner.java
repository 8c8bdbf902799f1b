/*
 * Test runner that ignores the requested component and always runs SleepJob through the inherited
 * PojoJobRunner path.
 */
package brariza.framework.bat.agent.internal;

import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.JobExecution;
import brariza.framework.bat.agent.IJobRunnerCallBack;

/**
 * SleepJob 컴퍼넌트를 실행하는 테스트용 실행기
 * 
 */
public class SleepJobRunner extends PojoJobRunner {

	@Override
	public void start(JobExecution je, IBatchContext context, IJobRunnerCallBack jobRunnerCallBack) {
		// The component name is replaced before delegating, so the inherited start runs SleepJob.
		je.setComponentName(SleepJob.class.getName());
		super.start(je, context, jobRunnerCallBack);
	}
}
