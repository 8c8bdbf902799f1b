package brariza.framework.core.component.internal;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import brariza.framework.core.component.IComponentMetaData;
import brariza.framework.core.component.IIoMetaData;
import brariza.framework.core.exception.WrongConfigurationException;

/**
 * Reads the metadata of one business component from its component file,
 * <code>&lt;COMPONENT_FILE_ROOT&gt;/&lt;componentId&gt;.component</code>, when it is asked for.
 * <p>
 * Format: a UTF-8 text file, one entry per line, tokens separated by blanks or tabs. Blank lines
 * and lines starting with <code>#</code> are ignored; keywords are not case sensitive.
 * </p>
 * <pre>
 * METHOD &lt;txId&gt;                            starts a method (transaction)
 * IN     &lt;field&gt; &lt;length&gt; STRING|NUMBER    a field of its input layout
 * OUT    &lt;field&gt; &lt;length&gt; STRING|NUMBER    a field of its output layout
 * </pre>
 * <p>
 * IN and OUT lines belong to the METHOD line above them, and their order is the byte order of the
 * fixed-length message. Lengths are in bytes. A STRING field is right-padded with blanks (trailing
 * blanks are dropped on reading); a NUMBER field is left-padded with '0', a negative value as '-'
 * followed by the padded digits, and reads back as a BigDecimal. Example (CUST.component):
 * </p>
 * <pre>
 * # balance inquiry
 * METHOD TX0001
 * IN  CUST_NO    10 STRING
 * OUT CUST_NAME  20 STRING
 * OUT BALANCE    15 NUMBER
 * </pre>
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
				String[] tokens = line.trim().split("\\s+");
				if (tokens[0].length() == 0 || tokens[0].startsWith("#")) {
					continue;
				}
				if ("METHOD".equalsIgnoreCase(tokens[0]) && tokens.length == 2) {
					method = new MethodMetaData();
					method.setComponentMetaData(cmd);
					cmd.getMethodMetaDataMap().put(tokens[1], method);
				} else if (method != null && tokens.length == 4 && ("IN".equalsIgnoreCase(tokens[0]) || "OUT".equalsIgnoreCase(tokens[0]))) {
					IoMetaData io = "IN".equalsIgnoreCase(tokens[0]) ? method.getInputIoMetaData() : method.getOutputIoMetaData();
					io.addField(tokens[1], Integer.parseInt(tokens[2]), toType(tokens[3]));
				} else {
					throw new IllegalArgumentException(line);
				}
			}
		} catch (IOException e) {
			throw new WrongConfigurationException("Cannot read the component file " + path, e);
		} catch (IllegalArgumentException e) {
			throw new WrongConfigurationException("Wrong line in the component file " + path + ":" + lineNo + " : " + e.getMessage(), e);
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
