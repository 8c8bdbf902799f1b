package brariza.framework.bat.singlejvm;

import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.base.AbsBatchComponent;

/**
 * Test batch: prints its thread number, execution id and the FILE parameter; fails when FAIL is set.
 */
public class EchoBatch extends AbsBatchComponent {

	@Override
	public void execute(IBatchContext context) {
		if (context.getInParameter("FAIL") != null) {
			throw new IllegalStateException(context.getInParameter("FAIL"));
		}
		System.out.println("ECHO THREAD_NO=" + context.getInParameter("THREAD_NO") + " JOB_EXE_ID="
				+ context.getInParameter("JOB_EXE_ID") + " FILE=" + context.getInParameter("FILE"));
	}
}
