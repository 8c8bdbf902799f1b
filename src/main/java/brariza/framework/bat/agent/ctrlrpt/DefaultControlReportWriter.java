/*
 * Writes a job's control report as a text block appended to a .rst file in the job logger's
 * directory. writeControlReport checks the USE_CONTROL_REPORT input parameter, takes the
 * IControlReport stored in the context under its attribute key along with the job execution's
 * times, return code and identifiers, then _writeControlReport prints a header, the read, process
 * and write rows in index order, and a closing line. extendString pads process titles and
 * getWriteCodeString maps write codes to fixed-width labels so the columns line up.
 */
package brariza.framework.bat.agent.ctrlrpt;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.JobExecution;
import brariza.framework.bat.agent.log.ILogger;
import brariza.framework.bat.util.MSG;
import brariza.framework.bat.util.Util;

import org.apache.commons.logging.Log;

/**
 * {@link IControlReport} 을 처리하는 기본 {@link IControlReportWriter} 구현 (이 클래스는 콘트롤 리포트를 파일로 쓰는 역할을 한다).
 */
public class DefaultControlReportWriter implements IControlReportWriter {

	/**
	 * One shared instance is returned by getInstance; the public constructor still allows separate
	 * instances.
	 */
	private static IControlReportWriter instance = new DefaultControlReportWriter();

	/**
	 * 인스턴스 반환.
	 * 
	 * @return 공유 인스턴스
	 */
	public static IControlReportWriter getInstance() {
		return instance;
	}

	/** CTRL_FILE_EXTENSION = ".rst". */
	private static final String CTRL_FILE_EXTENSION = ".rst";

	/** ASTERISK_LINE = "**...**". */
	private static final String ASTERISK_LINE = "*****************************************************************************"; // 77

	/** MINUS_LINE = "--...--". */
	private static final String MINUS_LINE = "-----------------------------------------------------------------------------"; // 77

	public DefaultControlReportWriter() {
		super();
	}

	/**
	 * Control Report File 작성.
	 * 
	 * @param context
	 *            the batch context
	 */
	public void writeControlReport(IBatchContext context) {
		// Control Report File 작성.
		String useControlReport = context.getInParameter(IControlReport.USE_CONTROL_REPORT);

		// Reporting is on only for "1" or, in any case, "Y" or "true"; a missing parameter is
		// null, which none of the literal equals calls match, so nothing is written.
		boolean writeControlReport = "1".equals(useControlReport) || "Y".equalsIgnoreCase(useControlReport) || "true".equalsIgnoreCase(useControlReport);

		if (!writeControlReport) {
			return;
		}

		ILogger logger = context.getLogger();
		JobExecution je = context.getJobExecution();

		String startDTime = Util.getYYYYMMDDHHMMSS(je.getStartTime());
		String endDTime = Util.getYYYYMMDDHHMMSS(je.getEndTime());
		String componentName = je.getComponentName();
		int returnCode = je.getReturnCode();
		
		IControlReport ctrlReport = (IControlReport) context.getAttribute(IControlReport.ATTR_KEY);

		if (ctrlReport != null) {
			componentName = Util.nvl(componentName, "");
			// The program id is the component name after its last '.': "a.b.DailyJob" gives
			// "DailyJob", and a name without a dot is used whole because lastIndexOf returns -1.
			_writeControlReport(getControlReportDirectory(context), componentName.substring(componentName.lastIndexOf('.') + 1), startDTime, endDTime, returnCode, ctrlReport,
					logger, context.getJobExecution().getJobExecutionId(), context.getJobExecution().getJobInstanceId(), context.getJobExecution().getProcDate(), context
							.getJobExecution().getInParameters().get("BASE_DATE"), context.getAuditId());
		} else {
			// Without a report object in the context, only an error is logged and no file is
			// created.
			logger.error(MSG.get("fwk.ctlreport.notexistincontext"));
		}
	}

	/**
	 * Gets the control report directory.
	 * 
	 * @return the control report directory
	 */
	private String getControlReportDirectory(IBatchContext context) {
		return context.getLogger().getDirectory().getAbsolutePath();
	}

	/**
	 * @param absolutePath
	 * @param programName
	 * @param startDTime
	 * @param endDTime
	 * @param returnCode
	 * @param ctrlReport
	 * @param logger
	 * @param jobExecId
	 * @param jobInstId
	 * @param procDate
	 * @param baseDate
	 * @param auditId
	 */
	private void _writeControlReport(String absolutePath, String programName, String startDTime, String endDTime, int returnCode, IControlReport ctrlReport, Log logger,
			String jobExecId, String jobInstId, String procDate, String baseDate, String auditId) {

		File f = new File(absolutePath, programName + CTRL_FILE_EXTENSION);
		PrintWriter bWriter = null;

		try {
			// FileWriter opens in append mode, so each run adds another report block to the same
			// PROGRAM.rst file instead of overwriting it.
			bWriter = new PrintWriter(new BufferedWriter(new FileWriter(f, true)));
		} catch (IOException e) {
			if (logger.isErrorEnabled()) {
				logger.error(MSG.get("fwk.ctlreport.error1", f.getAbsolutePath()), e);
			}

			if (bWriter != null) {
				try {
					bWriter.close();
				} catch (Exception ignore) {
				}
			}
			return;
		}

		if (logger.isInfoEnabled()) {
			logger.info(MSG.get("fwk.ctlreport.info1", f.getAbsolutePath()));
		}

		try {
			bWriter.println(ASTERISK_LINE);
			bWriter.println("                        C O N T R O L    R E P O R T");
			bWriter.println(ASTERISK_LINE);
			bWriter.println("  PROGRAM  ID :  " + programName);
			bWriter.println("  JOB EXEC ID :  " + jobExecId);
			bWriter.println("  JOB INST.ID :  " + jobInstId);
			bWriter.println("  START  DATE :  " + startDTime);
			bWriter.println("  E N D  DATE :  " + endDTime);
			bWriter.println("  RETURN CODE :  " + returnCode);
			bWriter.println("      MESSAGE :  " + ((ctrlReport.getMessage() == null) ? "" : ctrlReport.getMessage()));
			bWriter.println(MINUS_LINE);
			bWriter.println("  JOB EXEC ID :  " + jobExecId);
			bWriter.println("  JOB INST.ID :  " + jobInstId);
			bWriter.println("  PROC_DATE   :  " + procDate);
			bWriter.println("  BASE_DATE   :  " + baseDate);
			bWriter.println("  AUDIT_ID    :  " + auditId);
			bWriter.println(MINUS_LINE);
			bWriter.println("                             J O B   R E S U L T");
			bWriter.println(MINUS_LINE);

			// 21. ReadItem 테이블 정보 기록
			int[] readInfoIdx = ctrlReport.indexOfReadInfos();
			ReadInfo readInfo = null;

			// Rows follow the order of the returned index array, which DefaultControlReport sorts
			// ascending; %12d right-aligns each count in a 12-character field.
			for (int i = 0; i < readInfoIdx.length; i++) {
				readInfo = ctrlReport.getReadInfo(readInfoIdx[i]);

				bWriter.println(String.format("  READ  COUNT :  %12d     TABLE/FILE ID : %s", readInfo.readCnt, readInfo.readName));
				bWriter.println(String.format("  SKIP  COUNT :  %12d", readInfo.skipCnt));
			}

			// 22. ProceedInfo 테이블 정보 기록
			bWriter.println(MINUS_LINE);

			int[] processInfoIdx = ctrlReport.indexOfProcessInfos();
			ProcessInfo processInfo = null;

			for (int i = 0; i < processInfoIdx.length; i++) {
				processInfo = ctrlReport.getProcessInfo(processInfoIdx[i]);

				// 타이틀의 '%' 가 포맷 지시자로 해석되지 않도록 이스케이프
				String procTitle = extendString(11, processInfo.procTitle, logger);
				// The title is padded to 11 bytes to act as the row label and is spliced into the
				// format string itself, so a '%' in it is doubled to print literally rather than
				// start a conversion.
				if (procTitle != null) {
					procTitle = procTitle.replace("%", "%%");
				}
				bWriter.println(String.format("  " + procTitle + " :  %12d     PROCESS - %s", processInfo.procCnt,
						processInfo.procName));
			}

			// 23. WriteItem 테이블 정보 기록
			bWriter.println(MINUS_LINE);

			int[] writeInfoIdx = ctrlReport.indexOfWriteInfos();
			WriteInfo writeInfo = null;

			for (int i = 0; i < writeInfoIdx.length; i++) {
				writeInfo = ctrlReport.getWriteInfo(writeInfoIdx[i]);

				// Labels are seven characters for the four known codes, giving lines such as "
				// INSERT+ CNT :" with aligned columns.
				bWriter.println(String.format("  " + getWriteCodeString(writeInfo.writeCode) + " CNT :  %12d     TABLE/FILE ID : %s", writeInfo.writeCnt, writeInfo.writeName));
			}

			bWriter.println(ASTERISK_LINE);
			// Two blank lines after the closing asterisks separate this block from the next report
			// appended to the file.
			bWriter.println();
			bWriter.println();
		} catch (Exception e) {
			// A failure while printing is logged, and the file is still closed in the finally
			// block.
			if (logger.isErrorEnabled()) {
				logger.error(MSG.get("fwk.ctlreport.error2", f.getAbsolutePath()), e);
			}
		} finally {
			if (bWriter != null) {
				try {
					bWriter.close();
				} catch (Exception ignore) {
				}
			}
		}

		if (logger.isInfoEnabled()) {
			logger.info(MSG.get("fwk.ctlreport.info2", f.getAbsolutePath()));
		}
	}

	/**
	 * Extend string.
	 * 
	 * @param length
	 * @param str
	 * @param logger
	 * @return the string
	 */
	public String extendString(int length, String str, Log logger) {
		int byteLen = 0;

		try {
			// Length is counted in bytes of the platform default charset, so a character that
			// encodes to several bytes counts more than once; "READ" in an ASCII-compatible
			// charset is 4 bytes and gets 7 spaces for length 11.
			byteLen = str.getBytes().length;
		} catch (Exception e) {
			logger.error("Bytes Conversion error", e);
			// On any exception the logged error's message is returned in place of the padded text.
			return e.getMessage();
		}

		if (byteLen >= length) {
			return str;
		}

		StringBuilder sBuilder = new StringBuilder(str);

		int endIdx = length - byteLen;

		for (int i = 0; i < endIdx; i++) {
			sBuilder.append(' ');
		}

		return sBuilder.toString();
	}

	/**
	 * Gets the write code string.
	 * 
	 * @param writeCode
	 * @return the write code string
	 */
	public String getWriteCodeString(int writeCode) {
		if (writeCode == IControlReport.WCD_WRITE) {
			return "WRITE  ";
		} else if (writeCode == IControlReport.WCD_INSERT) {
			return "INSERT+";
		} else if (writeCode == IControlReport.WCD_UPDATE) {
			return "UPDATE*";
		} else if (writeCode == IControlReport.WCD_DELETE) {
			return "DELETE-";
		} else {
			// Any other code is shown as "NON-" plus its number, for example "NON-7".
			return "NON-" + writeCode;
		}
	}

}
