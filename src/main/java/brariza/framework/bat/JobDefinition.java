package brariza.framework.bat;

import java.io.Serializable;

/**
 * 작업 정의 (컨트롤러가 관리한다).
 */
public class JobDefinition implements Serializable {

	private static final long serialVersionUID = 4715608013462750671L;
}
