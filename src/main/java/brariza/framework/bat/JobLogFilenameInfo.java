package brariza.framework.bat;

import java.io.Serializable;

/**
 * 작업 로그 파일을 찾기 위한 정보 (처리일자, 작업 ID, 작업 인스턴스 ID).
 */
public class JobLogFilenameInfo implements Serializable {

	private static final long serialVersionUID = 6829107436618072915L;
	/** 처리일자 (yyyyMMdd) */
	private String procDate;
	/** 작업 ID */
	private String jobId;
	/** 작업 인스턴스 ID */
	private String jobInstanceId;

	public JobLogFilenameInfo(String procDate, String jobId, String jobInstanceId) {
		this.procDate = procDate;
		this.jobId = jobId;
		this.jobInstanceId = jobInstanceId;
	}

	public String getProcDate() {
		return procDate;
	}

	public String getJobId() {
		return jobId;
	}

	public String getJobInstanceId() {
		return jobInstanceId;
	}
}
