package brariza.framework.bat.agent.nsc;

import java.io.Serializable;

/**
 * NSC 서버가 알려주는 작업 프로세스 상태.
 */
public class NSCJobStatus implements Serializable {

	private static final long serialVersionUID = -1439206378110952761L;
}
