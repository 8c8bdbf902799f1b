package brariza.framework.core.transform;

import java.io.DataInputStream;
import java.io.IOException;
import java.math.BigDecimal;

import org.apache.commons.logging.Log;

import brariza.framework.core.component.IIoMetaData;
import brariza.framework.core.data.DataSet;
import brariza.framework.core.data.IDataSet;
import brariza.framework.core.data.IOnlineContext;
import brariza.framework.core.util.PaddableDataOutputStream;
import brariza.framework.core.util.StringUtils;

/**
 * IDataSet과 고정 길이(FLAT) 전문 사이의 변환. 필드 구성은 IIoMetaData를 따른다.
 * <pre>
 * - 문자열 필드(TYPE_STRING): 오른쪽에 공백을 채운다. 읽을 때 오른쪽 공백을 없앤 String이 된다.
 * - 숫자 필드(TYPE_NUMBER): 왼쪽에 '0'을 채우고, 음수는 '-' 다음에 나머지 길이만큼 채운다. 읽으면 BigDecimal이 된다.
 * - 값이 없는(null) 필드는 padding만 쓴다. 필드 길이보다 긴 값은 앞쪽 바이트만 쓴다.
 * - log가 주어지면(null이면 context의 "__THIS_DEV_LOG__" 속성의 로거) 필드마다 디버그 로그를 남긴다.
 * </pre>
 */
public class FlatTransformerUtil {

	/**
	 * 온라인 컨텍스트에 작업 로거가 담기는 속성명 (DefaultOnlineContextMaker 참조)
	 */
	private static final String DEV_LOG_ATTRIBUTE = "__THIS_DEV_LOG__";

	private FlatTransformerUtil() {
	}

	/**
	 * IDataSet의 값을 FLAT 전문으로 쓴다.
	 * 
	 * @param context 온라인 컨텍스트 (null 가능)
	 * @param encoding null이면 기본 인코딩
	 * @param log 디버그 로거 (null 가능)
	 */
	public static void transformDataSetToStream(IOnlineContext context, IDataSet dataSet, IIoMetaData ioMetaData, String encoding,
			PaddableDataOutputStream out, Log log) throws IOException {
		Log debugLog = getDebugLog(context, log);
		for (int i = 0; i < ioMetaData.getFieldCount(); i++) {
			String name = ioMetaData.getFieldName(i);
			int length = ioMetaData.getFieldLength(i);
			String value = StringUtils.transferToString(dataSet.get(name));
			if (value == null) {
				value = "";
			}
			if (ioMetaData.getFieldType(i) == IIoMetaData.TYPE_NUMBER) {
				value = value.trim();
				if (value.startsWith("-")) {
					out.write('-');
					out.writeBytesWithLPadding(toBytes(value.substring(1), encoding), length - 1, (byte) '0');
				} else {
					out.writeBytesWithLPadding(toBytes(value, encoding), length, (byte) '0');
				}
			} else {
				out.writeBytesWithRPadding(toBytes(value, encoding), length, (byte) ' ');
			}
			if (debugLog != null) {
				debugLog.debug("[FLAT OUT] " + name + "(" + length + ")=[" + value + "]");
			}
		}
	}

	/**
	 * FLAT 전문을 읽어 새 IDataSet으로 리턴한다.
	 * 
	 * @param context 온라인 컨텍스트 (null 가능)
	 * @param encoding null이면 기본 인코딩
	 * @param buffer 읽기용 임시 버퍼 (null 가능)
	 * @param log 디버그 로거 (null 가능)
	 * @throws java.io.EOFException 전문이 필드 구성보다 짧은 경우
	 */
	public static IDataSet transformStreamToDataSet(IOnlineContext context, DataInputStream in, IIoMetaData ioMetaData, String encoding,
			byte[] buffer, Log log) throws IOException {
		Log debugLog = getDebugLog(context, log);
		IDataSet dataSet = new DataSet();
		for (int i = 0; i < ioMetaData.getFieldCount(); i++) {
			String name = ioMetaData.getFieldName(i);
			int length = ioMetaData.getFieldLength(i);
			Object value;
			if (ioMetaData.getFieldType(i) == IIoMetaData.TYPE_NUMBER) {
				value = new BigDecimal(FlatUtil.readNumber(in, buffer, 0, length));
			} else {
				value = FlatUtil.readString(in, buffer, length, true, encoding);
			}
			dataSet.put(name, value);
			if (debugLog != null) {
				debugLog.debug("[FLAT IN] " + name + "(" + length + ")=[" + value + "]");
			}
		}
		return dataSet;
	}

	private static byte[] toBytes(String s, String encoding) throws IOException {
		return encoding == null ? s.getBytes() : s.getBytes(encoding);
	}

	private static Log getDebugLog(IOnlineContext context, Log log) {
		Log l = log;
		if (l == null && context != null && context.getAttribute(DEV_LOG_ATTRIBUTE) instanceof Log) {
			l = (Log) context.getAttribute(DEV_LOG_ATTRIBUTE);
		}
		return (l != null && l.isDebugEnabled()) ? l : null;
	}
}
