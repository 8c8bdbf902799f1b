package brariza.framework.bat;

import java.io.Serializable;

/**
 * 승인 대기 중인 작업 정의 변경 요청.
 */
public class JobDefinitionStg implements Serializable {

	private static final long serialVersionUID = -2281870914523604405L;
}
