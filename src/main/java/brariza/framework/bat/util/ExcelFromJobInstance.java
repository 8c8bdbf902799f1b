/*
 * Writes a list of job instances and their latest run details into a new "JobInstance" sheet of a
 * caller-supplied HSSF workbook. toExcel calls initCellStyle first, which stores the shared cell
 * styles in the fields, and then createMainSheet, which reads those fields for every cell it
 * writes. If createMainSheet ran before initCellStyle, its cells would get null styles. Each body
 * row colors the state cell by state code and formats start and end times through
 * parseYYYMMDDHHMMSS and the given pattern. It also fetches progress counts from a new
 * ControllerAdminLocal and derives elapsed time with toRunTimeString.
 */
package brariza.framework.bat.util;

import java.util.Calendar;
import java.util.List;

import brariza.framework.bat.JobInstance;
import brariza.framework.bat.controller.admin.ControllerAdminLocal;

import org.apache.commons.lang.time.FastDateFormat;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * job 정보(최근 수행 정보) Excel화 클래스 (list화면)
 * 
 */
@Deprecated
public class ExcelFromJobInstance {

    // Cell Style
    private HSSFCellStyle titleStyle;
    /**
     * Header and body styles are filled in by initCellStyle on each toExcel call, so they always
     * belong to the workbook passed to that call. The colored body styles differ from bodyStyle
     * only in their font color index.
     */
    private HSSFCellStyle headerStyle;
    private HSSFCellStyle bodyStyle;
    private HSSFCellStyle bodyStyleLeftAlign;
    private HSSFCellStyle bodyStyleBlue;
    private HSSFCellStyle bodyStyleRed;
    private HSSFCellStyle bodyStyleOrange;
    private HSSFCellStyle bodyStyleBrightGreen;
    private HSSFCellStyle bodyStyleBrown;
    private HSSFCellStyle bodyStyleSeaGreen;
    private HSSFCellStyle bodyStyleGreen;

    /**
     * Run 시간 Calc
     * 
     * @param jobState
     *            job 상태
     * @param startTime
     *            수행 시작 시간
     * @param endTime
     *            수행 종료 시간
     * @param twoLine
     *            2줄로 표시할지 여부
     * @return 수행시간
     */
    private String toRunTimeString(String jobState, String startTime, String endTime, boolean twoLine) {

        // Stays 0 when the times are blank, cannot be parsed, or show a start with no end for a
        // state other than R or P; a 0 result makes the method return an empty string.
        long second = 0;

        try {
            // A start time with no end time counts as a run in progress only for state R or P; any
            // other state leaves second at 0.
            if (!Util.isBlank(startTime) && Util.isBlank(endTime)) { // start time만 있는경우 - 실행중
                if ("R".equals(jobState) || "P".equals(jobState)) {
                    // Measures from the start up to the current clock, and integer division drops
                    // the leftover milliseconds, so 2500 ms becomes 2 seconds.
                    second = (System.currentTimeMillis() - Util.parseYYYYMMDDHHMMSS(startTime)) / 1000;
                }
            } else if (!Util.isBlank(startTime) && !Util.isBlank(endTime)) { // 모두 있으면 endtime - startime
                // When both times are present, the result is the end time minus the start time. A
                // negative difference is less than 60 and so takes the seconds-only branch below.
                second = (Util.parseYYYYMMDDHHMMSS(endTime) - Util.parseYYYYMMDDHHMMSS(startTime)) / 1000;
            }
        } catch (Exception e) {
            // ignore parse error
        }

        // Any parse exception caught above also lands here with second still 0, so bad input
        // yields a blank cell instead of an error.
        if (second == 0) {
            return "";
        } else if (second <= 60) {
            // Covers everything up to and including 60 seconds. For example, 45 becomes "45"
            // followed by the localized second label.
            return second + Label.get("common.second");
        } else {
            // Minutes come from long division of second*10 by 60 and then a division by 10.0,
            // which truncates to one decimal. For example, 150 gives 1500/60 = 25, shown as 2.5;
            // 125 gives 1250/60 = 20, shown as 2.0. twoLine adds an HTML break, but this class
            // always passes false.
            return second + Label.get("common.second") + (twoLine ? "<BR>" : "")
                + "(" + (second * 10 / 60 / 10.0) + Label.get("common.minute")
                + ")";
        }
    }

    /**
     * 년월일시분초를 Calendar 포맷으로 변환
     * 
     * @param yyyymmddhhmmss
     *            년월일시분초 String(yyyymmddhhmmss))
     * @return 변환된 Calendar 값
     */
    private Calendar parseYYYMMDDHHMMSS(String yyyymmddhhmmss) {

        // Starts from the current time in the default zone; the set calls below replace the date
        // and time fields, but milliseconds keep the current clock's value.
        Calendar cal = Calendar.getInstance();

        // The input needs at least 14 digit characters. A shorter string or non-digits throw
        // exceptions that are not caught here, so they propagate out through createMainSheet.
        cal.set(Calendar.YEAR, Integer.parseInt(yyyymmddhhmmss.substring(0, 4)));
        // Calendar months are zero-based, so "03" is stored as 2; the default lenient Calendar
        // rolls out-of-range values into the next field.
        cal.set(Calendar.MONTH, Integer.parseInt(yyyymmddhhmmss.substring(4, 6)) - 1);
        cal.set(Calendar.DATE, Integer.parseInt(yyyymmddhhmmss.substring(6, 8)));
        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(yyyymmddhhmmss.substring(8, 10)));
        cal.set(Calendar.MINUTE, Integer.parseInt(yyyymmddhhmmss.substring(10, 12)));
        cal.set(Calendar.SECOND, Integer.parseInt(yyyymmddhhmmss.substring(12, 14)));

        return cal;
    }

    /**
     * row의 cell 생성
     * 
     * @param row
     *            row
     * @param index
     *            cell index
     * @param value
     *            cell 값
     * @param style
     *            cell style
     * @return 생성된 HSSFCell object
     */
    private HSSFCell createCell(HSSFRow row, int index, String value, HSSFCellStyle style) {

        // Creates the cell at the given index, stores the value as rich text, forces the string
        // cell type, and applies the style. Every column in the sheet, numbers included, is
        // therefore written as text.
        HSSFCell cell = row.createCell(index);

        cell.setCellValue(new HSSFRichTextString(value));
        cell.setCellType(HSSFCell.CELL_TYPE_STRING);
        cell.setCellStyle(style);

        return cell;
    }

    /**
     * Excel Cell Style 설정
     * 
     * @param workbook
     *            workbook
     */
    private void initCellStyle(HSSFWorkbook workbook) {

        // title style
        titleStyle = workbook.createCellStyle();
        // The title is centered both ways and does not wrap; unlike the header and body styles it
        // has no borders, and below it gets its own 15-point bold font.
        titleStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
        titleStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
        titleStyle.setWrapText(false);

        // title font
        HSSFFont font1 = workbook.createFont();
        font1.setFontHeightInPoints((short) 15);
        font1.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
        titleStyle.setFont(font1);

        // header-style
        headerStyle = workbook.createCellStyle();
        headerStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
        headerStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
        headerStyle.setWrapText(false);

        // header-font
        HSSFFont font2 = workbook.createFont();
        font2.setFontHeightInPoints((short) 12);
        headerStyle.setFont(font2);

        // header border
        headerStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
        headerStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
        headerStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
        headerStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);

        // header background
        headerStyle.setFillForegroundColor((short) 31);
        // The fill pattern must be solid for the foreground color index set just above to show as
        // the header background.
        headerStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);

        // body-style
        bodyStyle = workbook.createCellStyle();
        // bodyStyle is the default for plain body cells: centered, 10-point font, thin border on
        // all four sides.
        bodyStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
        bodyStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
        bodyStyle.setWrapText(false);

        // body-font
        HSSFFont font3 = workbook.createFont();
        font3.setFontHeightInPoints((short) 10);
        bodyStyle.setFont(font3);

        // body border
        bodyStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
        bodyStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
        bodyStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
        bodyStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);

        // body-style-left-align
        bodyStyleLeftAlign = workbook.createCellStyle();
        // The same as bodyStyle except for left alignment; it is used only for the description
        // column.
        bodyStyleLeftAlign.setAlignment(HSSFCellStyle.ALIGN_LEFT);
        bodyStyleLeftAlign.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
        bodyStyleLeftAlign.setWrapText(false);

        // body-font
        HSSFFont font4 = workbook.createFont();
        font4.setFontHeightInPoints((short) 10);
        bodyStyleLeftAlign.setFont(font4);

        // body border
        bodyStyleLeftAlign.setBorderTop(HSSFCellStyle.BORDER_THIN);
        bodyStyleLeftAlign.setBorderBottom(HSSFCellStyle.BORDER_THIN);
        bodyStyleLeftAlign.setBorderLeft(HSSFCellStyle.BORDER_THIN);
        bodyStyleLeftAlign.setBorderRight(HSSFCellStyle.BORDER_THIN);

        // body-style-Blue
        bodyStyleBlue = workbook.createCellStyle();
        // The colored styles below repeat bodyStyle's setup, and each one creates its own font
        // because a font's color is shared by every style that uses that font.
        bodyStyleBlue.setAlignment(HSSFCellStyle.ALIGN_CENTER);
        bodyStyleBlue.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
        bodyStyleBlue.setWrapText(false);

        // body-font
        HSSFFont font5 = workbook.createFont();
        font5.setFontHeightInPoints((short) 10);
        font5.setColor((short) 12);
        bodyStyleBlue.setFont(font5);

        // body border
        bodyStyleBlue.setBorderTop(HSSFCellStyle.BORDER_THIN);
        bodyStyleBlue.setBorderBottom(HSSFCellStyle.BORDER_THIN);
        bodyStyleBlue.setBorderLeft(HSSFCellStyle.BORDER_THIN);
        bodyStyleBlue.setBorderRight(HSSFCellStyle.BORDER_THIN);

        // body-style-Red
        bodyStyleRed = workbook.createCellStyle();
        bodyStyleRed.setAlignment(HSSFCellStyle.ALIGN_CENTER);
        bodyStyleRed.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
        bodyStyleRed.setWrapText(false);

        // body-font
        HSSFFont font6 = workbook.createFont();
        font6.setFontHeightInPoints((short) 10);
        font6.setColor((short) 10);
        bodyStyleRed.setFont(font6);

        // body border
        bodyStyleRed.setBorderTop(HSSFCellStyle.BORDER_THIN);
        bodyStyleRed.setBorderBottom(HSSFCellStyle.BORDER_THIN);
        bodyStyleRed.setBorderLeft(HSSFCellStyle.BORDER_THIN);
        bodyStyleRed.setBorderRight(HSSFCellStyle.BORDER_THIN);

        // body-style-orange
        bodyStyleOrange = workbook.createCellStyle();
        bodyStyleOrange.setAlignment(HSSFCellStyle.ALIGN_CENTER);
        bodyStyleOrange.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
        bodyStyleOrange.setWrapText(false);

        // body-font
        HSSFFont font7 = workbook.createFont();
        font7.setFontHeightInPoints((short) 10);
        font7.setColor((short) 53);
        bodyStyleOrange.setFont(font7);

        // body border
        bodyStyleOrange.setBorderTop(HSSFCellStyle.BORDER_THIN);
        bodyStyleOrange.setBorderBottom(HSSFCellStyle.BORDER_THIN);
        bodyStyleOrange.setBorderLeft(HSSFCellStyle.BORDER_THIN);
        bodyStyleOrange.setBorderRight(HSSFCellStyle.BORDER_THIN);

        // body-style-BrightGreen
        bodyStyleBrightGreen = workbook.createCellStyle();
        bodyStyleBrightGreen.setAlignment(HSSFCellStyle.ALIGN_CENTER);
        bodyStyleBrightGreen.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
        bodyStyleBrightGreen.setWrapText(false);

        // body-font
        HSSFFont font8 = workbook.createFont();
        font8.setFontHeightInPoints((short) 10);
        font8.setColor((short) 11);
        bodyStyleBrightGreen.setFont(font8);

        // body border
        bodyStyleBrightGreen.setBorderTop(HSSFCellStyle.BORDER_THIN);
        bodyStyleBrightGreen.setBorderBottom(HSSFCellStyle.BORDER_THIN);
        bodyStyleBrightGreen.setBorderLeft(HSSFCellStyle.BORDER_THIN);
        bodyStyleBrightGreen.setBorderRight(HSSFCellStyle.BORDER_THIN);

        // body-style-Brown
        bodyStyleBrown = workbook.createCellStyle();
        bodyStyleBrown.setAlignment(HSSFCellStyle.ALIGN_CENTER);
        bodyStyleBrown.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
        bodyStyleBrown.setWrapText(false);

        // body-font
        HSSFFont font9 = workbook.createFont();
        font9.setFontHeightInPoints((short) 10);
        font9.setColor((short) 60);
        bodyStyleBrown.setFont(font9);

        // body border
        bodyStyleBrown.setBorderTop(HSSFCellStyle.BORDER_THIN);
        bodyStyleBrown.setBorderBottom(HSSFCellStyle.BORDER_THIN);
        bodyStyleBrown.setBorderLeft(HSSFCellStyle.BORDER_THIN);
        bodyStyleBrown.setBorderRight(HSSFCellStyle.BORDER_THIN);

        // body-style-SeaGreen
        bodyStyleSeaGreen = workbook.createCellStyle();
        bodyStyleSeaGreen.setAlignment(HSSFCellStyle.ALIGN_CENTER);
        bodyStyleSeaGreen.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
        bodyStyleSeaGreen.setWrapText(false);

        // body-font
        HSSFFont font10 = workbook.createFont();
        font10.setFontHeightInPoints((short) 10);
        font10.setColor((short) 57);
        bodyStyleSeaGreen.setFont(font10);

        // body border
        bodyStyleSeaGreen.setBorderTop(HSSFCellStyle.BORDER_THIN);
        bodyStyleSeaGreen.setBorderBottom(HSSFCellStyle.BORDER_THIN);
        bodyStyleSeaGreen.setBorderLeft(HSSFCellStyle.BORDER_THIN);
        bodyStyleSeaGreen.setBorderRight(HSSFCellStyle.BORDER_THIN);

        // body-style-Green
        bodyStyleGreen = workbook.createCellStyle();
        bodyStyleGreen.setAlignment(HSSFCellStyle.ALIGN_CENTER);
        bodyStyleGreen.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
        bodyStyleGreen.setWrapText(false);

        // body-font
        HSSFFont font11 = workbook.createFont();
        font11.setFontHeightInPoints((short) 10);
        font11.setColor((short) 17);
        bodyStyleGreen.setFont(font11);

        // body border
        bodyStyleGreen.setBorderTop(HSSFCellStyle.BORDER_THIN);
        bodyStyleGreen.setBorderBottom(HSSFCellStyle.BORDER_THIN);
        bodyStyleGreen.setBorderLeft(HSSFCellStyle.BORDER_THIN);
        bodyStyleGreen.setBorderRight(HSSFCellStyle.BORDER_THIN);
    }

    /**
     * 메인 시트 생성하여 list 정보 sheet에 추가
     * 
     * @param workbook 워크북
     * @param jobinsList jobinstance list
     * @param startSeqNo 시작 시퀀스
     * @param current 현재 일시(format 변환해서 넣음)
     * @param localDatetimePattern 일시 표시 포맷
     */
    private void createMainSheet(HSSFWorkbook workbook, List<JobInstance> jobinsList, int startSeqNo,
        long current, String localDatetimePattern) {

        // create new sheet
        HSSFSheet sheet = workbook.createSheet("JobInstance");

        // Title
        HSSFRow titleRow = sheet.createRow(0);
        // The title joins the localized label with the supplied current time, formatted from
        // milliseconds using the caller's pattern.
        createCell(titleRow, 0, Label.get("jobins") + " (" + FastDateFormat.getInstance(localDatetimePattern).format(current) + ")",
            titleStyle);

        // merge title column
        CellRangeAddress region = new CellRangeAddress(0, 0, 0, 24);
        // The title spans row 0 across columns 0 to 24, which matches the 25 header cells below;
        // adding or removing a column requires changing this range.
        sheet.addMergedRegion(region);

        // Header
        // column header title
        int rowIndex = 0;
        // rowIndex is advanced past the title row and a blank row, so the header lands in row 2
        // and body rows start at row 3.
        int columnIndex = 0;

        // skip title row
        rowIndex++;

        // blank row
        rowIndex++;

        // 3rd row - column header
        HSSFRow headerRow = sheet.createRow(rowIndex++);
        // The header cell order must match the order of body cells written in the loop, since both
        // use the same running columnIndex.
        createCell(headerRow, columnIndex++, "#", headerStyle);
        createCell(headerRow, columnIndex++, Label.get("job.jobgroup"), headerStyle);
        createCell(headerRow, columnIndex++, Label.get("job.jobinsid"), headerStyle);
        createCell(headerRow, columnIndex++, Label.get("common.search.gubun"), headerStyle);
        createCell(headerRow, columnIndex++, Label.get("job.desc"), headerStyle);
        createCell(headerRow, columnIndex++, Label.get("jobins.endokcount"), headerStyle);
        createCell(headerRow, columnIndex++, Label.get("jobins.runcount"), headerStyle);
        createCell(headerRow, columnIndex++, Label.get("jobins.state"), headerStyle);
        createCell(headerRow, columnIndex++, Label.get("jobins.lock"), headerStyle);
        createCell(headerRow, columnIndex++, Label.get("job.time.from"), headerStyle);
        createCell(headerRow, columnIndex++, Label.get("job.time.until"), headerStyle);
        createCell(headerRow, columnIndex++, Label.get("job.repeat"), headerStyle);
        createCell(headerRow, columnIndex++, Label.get("job.confirm"), headerStyle);
        createCell(headerRow, columnIndex++, Label.get("job.jobtype"), headerStyle);
        createCell(headerRow, columnIndex++, Label.get("job.agent"), headerStyle);
        createCell(headerRow, columnIndex++, Label.get("job.component"), headerStyle);
        createCell(headerRow, columnIndex++, Label.get("jobins.last.starttime"), headerStyle);
        createCell(headerRow, columnIndex++, Label.get("jobins.last.endtime"), headerStyle);
        createCell(headerRow, columnIndex++, Label.get("common.progress"), headerStyle);
        createCell(headerRow, columnIndex++, Label.get("common.progress"), headerStyle);
        // After this third progress cell, columnIndex is 21 and rowIndex has already moved to 3.
        // The merge that follows therefore spans header row 2, columns 18 to 20.
        createCell(headerRow, columnIndex++, Label.get("common.progress"), headerStyle);

        // merge the three progress header cells
        sheet.addMergedRegion(new CellRangeAddress(rowIndex - 1, rowIndex - 1, columnIndex - 3, columnIndex - 1));

        createCell(headerRow, columnIndex++, Label.get("jobins.run.elaptime"), headerStyle);
        createCell(headerRow, columnIndex++, Label.get("common.procdate") + "(PROC)", headerStyle);
        createCell(headerRow, columnIndex++, Label.get("common.basedate") + "(BASE)", headerStyle);
        createCell(headerRow, columnIndex++, Label.get("job.lastmodifytime.short"), headerStyle);

        // body
        int seq = startSeqNo;
        // Writes one row per job instance, numbered upward from startSeqNo. An empty list leaves
        // only the title and header, and column sizing still runs over all 25 columns.
        for (JobInstance jobins : jobinsList) {

            // Resetting the column for each row keeps body cells aligned under the header.
            columnIndex = 0;
            HSSFRow row = sheet.createRow(rowIndex++);

            createCell(row, columnIndex++, Integer.toString(seq++), bodyStyle);
            createCell(row, columnIndex++, Util.nvl(jobins.getJobGroupId()), bodyStyle);
            createCell(row, columnIndex++, Util.nvl(jobins.getJobInstanceId()), bodyStyle);
            createCell(row, columnIndex++, Util.nvl(jobins.getJobId()), bodyStyle);
            createCell(row, columnIndex++, Util.nvl(jobins.getDescription()), bodyStyleLeftAlign);
            createCell(row, columnIndex++, Integer.toString(jobins.getEndOkCount()), bodyStyle);
            createCell(row, columnIndex++, Integer.toString(jobins.getRunCount()), bodyStyle);

            // job-state
            if ("I".equals(jobins.getJobState())
                || "W".equals(jobins.getJobState())) {
                // I, W, and any state code not listed below use plain bodyStyle. The other codes
                // each pick one colored body style, and the displayed text always comes from
                // getJobStateText.
                createCell(row, columnIndex++, Util.nvl(jobins.getJobStateText()), bodyStyle);
            } else if ("O".equals(jobins.getJobState())) {
                createCell(row, columnIndex++, Util.nvl(jobins.getJobStateText()), bodyStyleBlue);
            } else if ("F".equals(jobins.getJobState())) {
                createCell(row, columnIndex++, Util.nvl(jobins.getJobStateText()), bodyStyleRed);
            } else if ("R".equals(jobins.getJobState())) {
                createCell(row, columnIndex++, Util.nvl(jobins.getJobStateText()), bodyStyleOrange);
            } else if ("P".equals(jobins.getJobState())) {
                createCell(row, columnIndex++, Util.nvl(jobins.getJobStateText()), bodyStyleBrightGreen);
            } else if ("S".equals(jobins.getJobState())) {
                createCell(row, columnIndex++, Util.nvl(jobins.getJobStateText()), bodyStyleBrown);
            } else if ("G".equals(jobins.getJobState())) {
                createCell(row, columnIndex++, Util.nvl(jobins.getJobStateText()), bodyStyleSeaGreen);
            } else if ("X".equals(jobins.getJobState())) {
                createCell(row, columnIndex++, Util.nvl(jobins.getJobStateText()), bodyStyleGreen);
            } else {
                createCell(row, columnIndex++, Util.nvl(jobins.getJobStateText()), bodyStyle);
            }

            // lock
            createCell(row, columnIndex++, jobins.isLocked() ? "Locked" : "", bodyStyle);

            // basic
            createCell(row, columnIndex++, Util.nvl(jobins.getTimeFrom()), bodyStyle);
            createCell(row, columnIndex++, Util.nvl(jobins.getTimeUntil()), bodyStyle);
            // If repeat is Y and the interval type is EXACT, the exact expression is shown; if
            // repeat is Y with any other type, the numeric interval is shown, for example 300
            // becomes "300". If repeat is not Y, the cell shows "-".
            createCell(row, columnIndex++, "Y".equals(jobins.getRepeatYN()) ? "EXACT".equals(jobins.getRepeatIntvalGb())
                ? Util.nvl(jobins.getRepeatExactExp())
                : Integer.toString(jobins.getRepeatIntval()) : "-", bodyStyle);
            // If confirmation is needed, a blank confirmed value gives "-/Y" and any other value
            // gives the second literal marker. If confirmation is not needed, the cell stays
            // empty.
            createCell(
                row,
                columnIndex++,
                "Y".equals(jobins.getConfirmNeedYN()) ? Util.isBlank(jobins.getConfirmed()) ? "-/Y" : "\uff10/Y"
                    : "", bodyStyle);
            // The label key is built from the job type code. Util.nvl turns a missing label result
            // into a string before it is written.
            createCell(row, columnIndex++, Util.nvl(Label.get("jobtype." + jobins.getJobType())), bodyStyle);
            createCell(row, columnIndex++, Util.nvl(jobins.getAgentNode()), bodyStyle);
            createCell(row, columnIndex++, Util.nvl(jobins.getComponentName()), bodyStyle);

            // last start time
            createCell(
                row,
                columnIndex++,
                Util.isBlank(jobins.getLastStartTime()) ? "" : Util.nvl(FastDateFormat.getInstance(localDatetimePattern).format(
                    parseYYYMMDDHHMMSS(jobins.getLastStartTime()).getTime())), bodyStyle);

            // last end time
            createCell(
                row,
                columnIndex++,
                Util.isBlank(jobins.getLastEndTime()) ? "" : Util.nvl(FastDateFormat.getInstance(localDatetimePattern).format(
                    parseYYYMMDDHHMMSS(jobins.getLastEndTime()).getTime())), bodyStyle);

            // progress
            long progress[] = new ControllerAdminLocal().getJobProgress("-".equals(jobins.getLastJobExeId()) ? null
                : jobins.getLastJobExeId());
            // A last execution id of "-" is passed as null. The returned array shows index 1
            // first, index 0 second, and then the percentage ceil(index1*100/index0). For example,
            // 37 of 120 gives 30.83, rounded up to 31.0% because Math.ceil returns a double. An
            // index 0 of zero shows "-" instead of dividing.
            if (progress != null) {
                createCell(row, columnIndex++, Util.nvl(String.valueOf(progress[1])), bodyStyle);
                createCell(row, columnIndex++, Util.nvl(String.valueOf(progress[0])), bodyStyle);
                createCell(row, columnIndex++,
                    progress[0] == 0 ? "-" : (Math.ceil(progress[1] * 100.0 / progress[0]) + "%"),
                    bodyStyle);
            } else {
                // With no progress data, three "-" cells are still written so the later columns
                // stay under their headers.
                createCell(row, columnIndex++, "-", bodyStyle);
                createCell(row, columnIndex++, "-", bodyStyle);
                createCell(row, columnIndex++, "-", bodyStyle);
            }

            // last elapsed time
            createCell(row, columnIndex++,
                toRunTimeString(jobins.getJobState(), jobins.getLastStartTime(), jobins.getLastEndTime(), false),
                bodyStyle);

            // System
            createCell(row, columnIndex++, Util.nvl(jobins.getProcDate()), bodyStyle);
            // The processing and base dates are written as stored, with no date formatting, unlike
            // the start, end, and modify times.
            createCell(row, columnIndex++, Util.nvl(jobins.getBaseDate()), bodyStyle);
            // The last modify time is formatted with the same caller pattern as the title and the
            // start and end times.
            createCell(row, columnIndex++, FastDateFormat.getInstance(localDatetimePattern).format(jobins.getLastModifyTime().getTime()),
                bodyStyle);
        }

        // size setting
        for (int i = 0; i < columnIndex; i++) {
            // Auto-sizing is followed by 400 extra width units, each 1/256 of a character, which
            // adds about 1.5 characters of padding. For example, an auto-sized width of 2560
            // becomes 2960. columnIndex is 25 at this point whether or not any body row was
            // written.
            sheet.autoSizeColumn(i);
            sheet.setColumnWidth(i, sheet.getColumnWidth(i) + 400);
        }
    }

    /**
     * job instance list를 workbook의 엑셀 시트로 작성
     * 
     * @param workbook
     *            workbook
     * @param jobinsList
     *            jobinstance list
     * @param startSeqNo
     *            시작 순번
     * @param current 현재 일시
     * @param localDatetimePattern 일시 표시 포맷
     */
    public void toExcel(HSSFWorkbook workbook, List<JobInstance> jobinsList, int startSeqNo, long current, String localDatetimePattern) {

        // **********************************************************************
        // create cell styles
        initCellStyle(workbook);

        // **********************************************************************
        // create main sheet
        createMainSheet(workbook, jobinsList, startSeqNo, current, localDatetimePattern);
    }
}
