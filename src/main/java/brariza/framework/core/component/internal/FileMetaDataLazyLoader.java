/*
 * Parses a whitespace-separated component file into a ComponentMetaData. A METHOD line opens a
 * method keyed by its ID. Each following IN or OUT line appends a field, given as name, byte
 * length and STRING or NUMBER type, to that method's input or output layout. Results can be kept
 * in a per-path cache, which init() creates. Bad lines surface as WrongConfigurationException with
 * the path and line number.
 */
package brariza.framework.core.component.internal;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import brariza.framework.bat.util.MSG;
import brariza.framework.core.component.IComponentMetaData;
import brariza.framework.core.component.IIoMetaData;
import brariza.framework.core.exception.WrongConfigurationException;

/**
 * Reads the metadata of one business component from its component file when it is asked for.
 */
public class FileMetaDataLazyLoader {

	private Map<String, IComponentMetaData> cache;

	public FileMetaDataLazyLoader() {
	}

	/**
	 * 캐시를 (다시) 만든다. loadMetaData 전에 호출한다.
	 */
	public void init() {
		cache = new ConcurrentHashMap<String, IComponentMetaData>();
	}

	/**
	 * 컴포넌트 파일을 읽는다.
	 * 
	 * @param path 컴포넌트 파일 경로
	 * @param useCache true이면 이 로더가 이전에 읽은 결과를 재사용하고, 새로 읽은 결과를 보관한다.
	 * @throws WrongConfigurationException 파일을 읽을 수 없거나 형식이 틀린 경우
	 */
	public IComponentMetaData loadMetaData(String path, boolean useCache) {
		// With useCache false the cache is neither read nor written, and the file is parsed on
		// every call.
		IComponentMetaData cmd = useCache ? cache.get(path) : null;
		if (cmd == null) {
			cmd = parse(path);
			if (useCache) {
				cache.put(path, cmd);
			}
		}
		return cmd;
	}

	private IComponentMetaData parse(String path) {
		ComponentMetaData cmd = new ComponentMetaData();
		MethodMetaData method = null;
		int lineNo = 0;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				lineNo++;
				// Splitting the trimmed line on whitespace runs gives a single empty token for a
				// blank line, which the next check skips.
				String[] tokens = line.trim().split("\\s+");
				if (tokens[0].length() == 0 || tokens[0].startsWith("#")) {
					continue;
				}
				if ("METHOD".equalsIgnoreCase(tokens[0]) && tokens.length == 2) {
					method = new MethodMetaData();
					method.setComponentMetaData(cmd);
					// A repeated METHOD ID replaces the earlier method in the map.
					cmd.getMethodMetaDataMap().put(tokens[1], method);
				} else if (method != null && tokens.length == 4 && ("IN".equalsIgnoreCase(tokens[0]) || "OUT".equalsIgnoreCase(tokens[0]))) {
					IoMetaData io = "IN".equalsIgnoreCase(tokens[0]) ? method.getInputIoMetaData() : method.getOutputIoMetaData();
					// A bad length throws NumberFormatException, which is an
					// IllegalArgumentException, so it gets the same line-numbered error as other
					// malformed lines.
					io.addField(tokens[1], Integer.parseInt(tokens[2]), toType(tokens[3]));
				} else {
					throw new IllegalArgumentException(line);
				}
			}
		} catch (IOException e) {
			throw new WrongConfigurationException(MSG.get("fwk.component.read.error", path), e);
		} catch (IllegalArgumentException e) {
			throw new WrongConfigurationException(MSG.get("fwk.component.wrong.line", path, lineNo, e.getMessage()), e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ignore) {
				}
			}
		}
		return cmd;
	}

	private static int toType(String type) {
		if ("STRING".equalsIgnoreCase(type))
			return IIoMetaData.TYPE_STRING;
		if ("NUMBER".equalsIgnoreCase(type))
			return IIoMetaData.TYPE_NUMBER;
		throw new IllegalArgumentException("unknown type " + type);
	}
}
