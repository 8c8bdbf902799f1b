package brariza.framework.bat.agent.internal;

import java.util.HashMap;
import java.util.Map;

import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.base.AbsBatchComponent;
import brariza.framework.bat.util.Util;

/**
 * DB 프로시저를 호출하는 배치 (DBProcedureJobRunner가 실행한다).
 * <pre>
 * 작업 파라미터 PROC_ID 가 가리키는 procedure 문장을 작업 파라미터 전체를 인자로 하여 수행하고 커밋한다.
 * PROC_ID 가 "."를 포함하지 않으면 DBProcedureJob.xsql 의 문장이다.
 * 수행 후 인자 맵에서 값이 바뀌거나 새로 생긴 항목(OUT 파라미터)을 리턴값으로 돌려준다.
 * </pre>
 */
public class DBProcedureJob extends AbsBatchComponent {

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void execute(IBatchContext context) {
		Map param = new HashMap(context.getInParameters());

		dbStartSession(context);
		Map result = (Map) dbExecuteProcedure(context.getInParameter("PROC_ID"), param, context);
		dbCommitSession(context);
		dbEndSession(context);

		for (Object entryObj : result.entrySet()) {
			Map.Entry entry = (Map.Entry) entryObj;
			String key = String.valueOf(entry.getKey());
			if (!Util.equals(Util.nvl(entry.getValue(), null), context.getInParameter(key))) {
				context.setReturnValue(key, Util.nvl(entry.getValue(), ""));
			}
		}
	}
}
