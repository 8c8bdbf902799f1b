package brariza.framework.bat.singlejvm;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 작업 파라미터 값 안의 참조를 해석한다.
 * <pre>
 * 값 안의 ${NAME} 은 같은 파라미터 맵의 NAME 값(JOB_ID, PROC_DATE, THREAD_NO 같은 내장 파라미터 포함)으로,
 * 맵에 없으면 시스템 프로퍼티 NAME 으로 바뀐다. 둘 다 없으면 그대로 둔다.
 * 예) -PARAM=OUT_FILE=/data/${JOB_ID}_${PROC_DATE}_${THREAD_NO}.dat
 * </pre>
 */
public class ParameterHelper {

	private static final Pattern REFERENCE = Pattern.compile("\\$\\{([^}]+)\\}");

	/**
	 * 맵의 값들을 제자리에서 해석한다. 참조된 값 안의 참조는 다시 해석하지 않는다.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void interpretParam(Map params) {
		for (Object entryObj : params.entrySet()) {
			Map.Entry entry = (Map.Entry) entryObj;
			Object value = entry.getValue();
			if (value instanceof String && ((String) value).contains("${")) {
				entry.setValue(interpret((String) value, params));
			}
		}
	}

	@SuppressWarnings("rawtypes")
	private String interpret(String value, Map params) {
		Matcher m = REFERENCE.matcher(value);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String name = m.group(1);
			Object ref = params.containsKey(name) ? params.get(name) : System.getProperty(name);
			m.appendReplacement(sb, Matcher.quoteReplacement(ref == null ? m.group() : ref.toString()));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
