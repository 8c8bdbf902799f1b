package brariza.framework.bat;

import java.io.Serializable;

/**
 * 동시 실행 수를 제한하는 작업 그룹.
 */
public class ParallelGroup implements Serializable {

	private static final long serialVersionUID = 7163120734987364812L;
}
