/*
 * Turns the launcher's "-NAME=value" arguments into the settings of one batch run and fills in
 * defaults for the settings not given. parse must run before any getter; until then the getters
 * return null, -1 or empty collections. Only the repeatable -BC and -PARAM options accumulate. For
 * every other option a later occurrence overwrites an earlier one, and arguments matching no
 * prefix are ignored.
 */
package brariza.framework.bat.singlejvm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import brariza.framework.bat.util.Util;

import org.apache.commons.lang.StringUtils;

public class ArgumentParser {

	private String jobId;
	private String jobGroupId;
	private String jobDesc;
	private String procDate;
	private String baseDate;
	/**
	 * -1 means the option was not given, and the runner then asks its id maker for a new sequence,
	 * so only values of 0 or more are used as passed.
	 */
	private int instanceIdSeq = -1;
	private int executionIdSeq = -1;
	/**
	 * Entries keep any "[n]" thread-count suffix and stay in command-line order.
	 */
	private List<String> batchClassList = new ArrayList<String>();
	private String operatorType;
	private String operatorId;
	private String logLevel;
	private Map<String, String> params = new LinkedHashMap<String, String>();

	void parse(String[] args) {
		// Parse arguments.
		for (String arg : args) {
			if (arg.startsWith("-JOBID=")) {
				jobId = getValue(arg);
			} else if (arg.startsWith("-JOBGROUPID=")) {
				jobGroupId = getValue(arg);
			} else if (arg.startsWith("-JOB_DESC=")) {
				jobDesc = getValue(arg);
			} else if (arg.startsWith("-PROC_DATE=")) {
				procDate = getValue(arg);
			} else if (arg.startsWith("-BASE_DATE=")) {
				baseDate = getValue(arg);
			} else if (arg.startsWith("-INS_SEQ=")) {
				// Integer.parseInt throws NumberFormatException on a non-numeric value, here and
				// for -EXE_SEQ, and that ends parsing.
				instanceIdSeq = Integer.parseInt(getValue(arg));
			} else if (arg.startsWith("-EXE_SEQ=")) {
				executionIdSeq = Integer.parseInt(getValue(arg));
			} else if (arg.startsWith("-BC=")) {
				batchClassList.add(getValue(arg));
			} else if (arg.startsWith("-CALLERTYPE=")) {
				operatorType = getValue(arg);
			} else if (arg.startsWith("-CALLER=")) {
				operatorId = getValue(arg);
			} else if (arg.startsWith("-LOG_LEVEL=")) {
				logLevel = getValue(arg);
			} else if (arg.startsWith("-PARAM=")) {
				String paramNV = getValue(arg);
				// Splits at the first "=" of the name/value text, so
				// "FILENAME=/data/out/output.dat" gives key "FILENAME" and value
				// "/data/out/output.dat". A value with no "=" is dropped silently.
				int idx = paramNV.indexOf("=");
				if (idx >= 0) {
					try {
						String key = paramNV.substring(0, idx);
						String value = paramNV.substring(idx + 1);
						// A repeated key keeps its first insertion position but takes the last
						// value.
						params.put(key, value);
					} catch (Exception e) {
						throw new IllegalArgumentException(arg, e);
					}
				}
			}
		}// ~for

		// Check Invalid argument.
		if (batchClassList.size() == 0)
			throw new IllegalArgumentException("Missing argument '-BC=classname'");

		// The default job id comes from the first -BC, without thread count or package:
		// "abc.Batch002[5]" gives "Batch002"; a class without a package gives its whole name.
		if (jobId == null) {
			String className = StringUtils.substringBeforeLast(batchClassList
					.get(0), "[");
			jobId = className.substring(className.lastIndexOf('.') + 1);
		}

		// The defaults cascade: jobGroupId comes from jobId, and below, baseDate comes from
		// procDate, so each source must be settled first.
		if (jobGroupId == null)
			jobGroupId = jobId;

		// Set default value
		if (procDate == null)
			procDate = Util.getCurrentYYYYMMDD();

		if (baseDate == null)
			baseDate = procDate;

		if (operatorType == null)
			operatorType = "SCH";

		if (operatorId == null)
			operatorId = "";

		if (jobDesc == null)
			jobDesc = "";
	}

	private String getValue(String arg) {
		// Returns everything after the first "=", so the value itself may contain "=". The caller
		// has already matched a prefix that ends in "=".
		return arg.substring(arg.indexOf("=") + 1);
	}

	public String getJobId() {
		return jobId;
	}

	public String getJobGroupId() {
		return jobGroupId;
	}

	public String getJobDesc() {
		return jobDesc;
	}

	public void setJobDesc(String jobDesc) {
		this.jobDesc = jobDesc;
	}

	public String getProcDate() {
		return procDate;
	}

	public String getBaseDate() {
		return baseDate;
	}

	public int getInstanceIdSeq() {
		return instanceIdSeq;
	}

	public int getExecutionIdSeq() {
		return executionIdSeq;
	}

	public List<String> getBatchClassList() {
		return batchClassList;
	}

	public String getOperatorType() {
		return operatorType;
	}

	public String getOperatorId() {
		return operatorId;
	}

	public String getLogLevel() {
		return logLevel;
	}

	public Map<String, String> getParams() {
		return params;
	}

}
