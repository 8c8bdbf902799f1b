/*
 * Parses a .fio descriptor line by line into a configured CSV or SAM file tool. Blank lines and #
 * lines are skipped, and the first remaining line must choose the tool type. Each later column=
 * line becomes a column through addColumn. Every other key=value line is set as a bean property on
 * the tool through Spring's BeanWrapper, after Java-escape unescaping. Any failure while reading
 * or applying a line is rethrown as WrongConfigurationException carrying the line number and text.
 */
package brariza.framework.bat.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

import brariza.framework.core.exception.WrongConfigurationException;

/**
 * Builds a file tool (CSVFileTool or SAMFileTool) from its descriptor <code>&lt;fioId&gt;.fio</code>.
 */
public class FileToolHelper {

	/**
	 * A name's position in this list plus one is the type code handed to the tools, so STRING is 1
	 * and BIGDECIMAL is 7. Reordering the list changes every code.
	 */
	private static final List<String> TYPES = Arrays.asList("STRING", "SHORT", "INTEGER", "LONG", "FLOAT", "DOUBLE", "BIGDECIMAL");

	private FileToolHelper() {
	}

	/**
	 * @param fioId 파일 툴 ID (오류 메시지용)
	 * @param fioUrl fio 파일 위치 (null이면 예외)
	 * @return 설정된 파일 툴 (스트림 지정과 initialize()는 호출하는 쪽이 한다.)
	 * @throws WrongConfigurationException fio 파일이 없거나 읽을 수 없거나 형식이 틀린 경우
	 */
	public static IFileTool getFileTool(String fioId, URL fioUrl) {
		if (fioUrl == null) {
			throw new WrongConfigurationException(MSG.get("fwk.fio.notfound", fioId));
		}
		IFileTool tool = null;
		BeanWrapper toolWrapper = null;
		BufferedReader reader = null;
		// lineNo and line are declared outside the loop so the RuntimeException handler can report
		// where parsing stopped.
		int lineNo = 0;
		String line = null;
		try {
			reader = new BufferedReader(new InputStreamReader(fioUrl.openStream(), "UTF-8"));
			while ((line = reader.readLine()) != null) {
				lineNo++;
				String s = line.trim();
				if (s.length() == 0 || s.startsWith("#")) {
					continue;
				}
				int eq = s.indexOf('=');
				if (eq < 0) {
					throw new IllegalArgumentException("not key=value");
				}
				String key = s.substring(0, eq).trim();
				String value = s.substring(eq + 1).trim();
				// The tool is created from the first non-comment line only. Any other key on that
				// line is rejected before a tool exists.
				if (tool == null) {
					if ("type".equals(key) && "CSV".equalsIgnoreCase(value)) {
						tool = new CSVFileTool();
					} else if ("type".equals(key) && "SAM".equalsIgnoreCase(value)) {
						tool = new SAMFileTool();
					} else {
						throw new IllegalArgumentException("the first line must be type=CSV or type=SAM");
					}
					toolWrapper = new BeanWrapperImpl(tool);
				} else if ("column".equals(key)) {
					// Limit -1 keeps trailing empty items. For example, 'NAME,' splits into two
					// items, so it passes the CSV count check and toType then rejects the empty
					// type.
					addColumn(tool, value.split(",", -1));
				} else {
					// Unescaping lets a value written as \t reach the property as a real tab
					// character.
					toolWrapper.setPropertyValue(key, StringEscapeUtils.unescapeJava(value));
				}
			}
		} catch (IOException e) {
			throw new WrongConfigurationException(MSG.get("fwk.fio.read.error", fioUrl), e);
		} catch (RuntimeException e) {
			// This catches this parser's own IllegalArgumentException and Spring's property errors
			// alike, so callers only ever see WrongConfigurationException.
			throw new WrongConfigurationException(MSG.get("fwk.fio.wrong.line", fioUrl, lineNo, line, e.getMessage()), e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ignore) {
				}
			}
		}
		// Reached when the file contains only blank and comment lines.
		if (tool == null) {
			throw new WrongConfigurationException(MSG.get("fwk.fio.no.type", fioUrl));
		}
		return tool;
	}

	private static void addColumn(IFileTool tool, String[] p) {
		// An empty or whitespace-only first item gives a null column name.
		String name = p[0].trim().length() == 0 ? null : p[0].trim();
		if (tool instanceof CSVFileTool && p.length == 2) {
			((CSVFileTool) tool).addColumnInfo(name, toType(p[1]));
		} else if (tool instanceof SAMFileTool && p.length == 3) {
			((SAMFileTool) tool).addColumnInfo(name, Integer.parseInt(p[1].trim()), toType(p[2]));
		} else if (tool instanceof SAMFileTool && p.length == 5) {
			// The pad item is unescaped first and must then be exactly one character. The cast
			// below keeps only that character's low 8 bits.
			String pad = StringEscapeUtils.unescapeJava(p[3]);
			String direction = p[4].trim().toUpperCase();
			if (pad.length() != 1 || !("LEFT".equals(direction) || "RIGHT".equals(direction))) {
				throw new IllegalArgumentException("pad must be one char and direction LEFT or RIGHT");
			}
			((SAMFileTool) tool).addColumnInfo(name, Integer.parseInt(p[1].trim()), toType(p[2]), (byte) pad.charAt(0),
					"LEFT".equals(direction) ? SAMFileTool.PADDING_LEFT : SAMFileTool.PADDING_RIGHT);
		} else {
			throw new IllegalArgumentException("wrong number of column items");
		}
	}

	private static int toType(String type) {
		// indexOf returns -1 for an unknown name, so adding one turns a miss into 0. For example,
		// 'long' becomes LONG, index 3, code 4.
		int code = TYPES.indexOf(type.trim().toUpperCase()) + 1;
		if (code == 0) {
			throw new IllegalArgumentException("unknown column type " + type);
		}
		return code;
	}
}
