/*
 * Serializable holder for a job definition: its id, description, job type, component name and
 * parameter map. Each field has a plain getter and setter with no validation.
 */
package brariza.framework.bat;

import java.io.Serializable;
import java.util.Map;

/**
 * 작업 정의 (컨트롤러가 관리한다).
 */
public class JobDefinition implements Serializable {

	private static final long serialVersionUID = 4715608013462750671L;
	/** 작업 ID */
	private String jobId;
	/** 작업 설명 */
	private String description;
	/** 작업유형 (POJO, EJB, PROC, SJVM, ...) */
	private String jobType;
	/** 배치 컴퍼넌트 */
	private String componentName;
	/** 작업 파라미터 */
	private Map<String, String> parameters;

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getJobType() {
		return jobType;
	}

	public void setJobType(String jobType) {
		this.jobType = jobType;
	}

	public String getComponentName() {
		return componentName;
	}

	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}

	/**
	 * Returns the stored map itself, null until set, so edits through it change this definition.
	 */
	public Map<String, String> getParameters() {
		return parameters;
	}

	public void setParameters(Map<String, String> parameters) {
		this.parameters = parameters;
	}
}
