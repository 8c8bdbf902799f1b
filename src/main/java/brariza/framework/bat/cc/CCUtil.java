package brariza.framework.bat.cc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.util.ByteArray;
import brariza.framework.bat.util.DebugDisableLogger;
import brariza.framework.bat.util.MSG;
import brariza.framework.bat.util.Util;
import brariza.framework.core.component.IBizComponentMetaDataRegistry;
import brariza.framework.core.component.IComponentMetaData;
import brariza.framework.core.component.IIoMetaData;
import brariza.framework.core.component.IMethodMetaData;
import brariza.framework.core.component.internal.FileMetaDataLazyLoader;
import brariza.framework.core.component.internal.MethodMetaData;
import brariza.framework.core.data.IDataSet;
import brariza.framework.core.data.IOnlineContext;
import brariza.framework.core.exception.WrongConfigurationException;
import brariza.framework.core.ioc.ComponentRegistry;
import brariza.framework.core.transform.FlatTransformerUtil;
import brariza.framework.core.util.BufferReuseByteArrayOutputStream;
import brariza.framework.core.util.PaddableDataOutputStream;

import org.apache.commons.logging.Log;

/**
 * CC 관련 편의 기능을 제공하는 클래스
 * 
 */
public class CCUtil {

  /**
   * 작업 IBatchContext에서 FLAT 변환 디버그 로깅 여부를 결정하기 위해 사용되는 정보프로퍼티명. "1"로 세팅된 경우에만
   * 디버그 로깅을 하고 그 외에는 디버그 로깅을 하지 않는다.
   */
  public static final String LOG_TRANSFORM_DEBUG = "LOG_TRANSFORM_DEBUG";

  /**
   * 컴포넌트 파일들이 저장 된 루트 디렉토리를 나타내는 CC 실행을 하는 Job의 Job Parameter 지정에 지정되는 프로퍼티 값.
   */
  public static final String COMPONENT_FILE_ROOT = "COMPONENT_FILE_ROOT";

  /**
   * Attribute key for the per-context map of txId to method metadata. The map lives only as long
   * as the batch context that holds it.
   */
  public static final String METHOD_META_DATA_MAP_CACHE_KEY = "METHOD_META_DATA_MAP";

  /**
   * One logger per thread, chosen on that thread's first call and never reset. A later context on
   * the same thread reuses that choice regardless of its own LOG_TRANSFORM_DEBUG value.
   */
  private static ThreadLocal<Log> logger = new ThreadLocal<Log>();

  /**
   * ComponentId와 txId로 IMethodMetaData를 반환.
   * 
   * @param componentId
   *          컴포넌트ID
   * @param txId
   *          거래ID
   * @param context
   *          배치컨텍스트
   * @return 컴포넌트 내의 MethodMetaData 반환
   * @throws WrongConfigurationException
   *           환경설정 오류
   */
  private static IMethodMetaData getMethodMetaData(String componentId, String txId, IBatchContext context) throws WrongConfigurationException {
    // The cache is keyed by txId alone. componentId is used only to locate the file on a miss.
    // Worker threads share the context, so the map is created under its lock and is concurrent.
    Map<String, IMethodMetaData> mmdMap;
    synchronized (context) {
      mmdMap = (Map<String, IMethodMetaData>) context.getAttribute(METHOD_META_DATA_MAP_CACHE_KEY);
      if (mmdMap == null) {
        mmdMap = new ConcurrentHashMap<String, IMethodMetaData>();
        context.setAttribute(METHOD_META_DATA_MAP_CACHE_KEY, mmdMap);
      }
    }

    IMethodMetaData methodMetaData = mmdMap.get(txId);

    if (methodMetaData == null) {
      // A fresh loader parses the file on every miss. Example path: root "/comp" and id "ABC" give
      // "/comp/ABC.component".
      FileMetaDataLazyLoader metaLoader = new FileMetaDataLazyLoader();
      metaLoader.init();
      context.getLogger().info(
          MSG.get("cc.parsing.metafile.for.transform", context.getInParameter(COMPONENT_FILE_ROOT) + "/" + componentId
              + ".component"));
      IComponentMetaData cmd = metaLoader.loadMetaData(context.getInParameter(COMPONENT_FILE_ROOT) + "/" + componentId
          + ".component", false);

      methodMetaData = cmd.getMethodMetaDataMap().get(txId);

      // A missing txId throws and nothing is cached, so the next call for it parses the file
      // again.
      if (methodMetaData == null) throw new CCException("cc.methodmetadata.notfound", componentId, txId);

      ((MethodMetaData) methodMetaData).setComponentMetaData(null); // Memory
                                                                    // Leak
                                                                    // 막기 위해서..

      mmdMap.put(txId, methodMetaData); // Lazy Loading.
    }

    return methodMetaData;
  }

  /**
   * FLAT 전환 관련 모듈에 사용할 로거를 반환한다. *** CC 서비스 컴포넌트 No 로깅 적용 ***
   * 
   * @param context
   *          배치컨텍스트
   * @return 로거객체
   */
  private static Log getLogger(IBatchContext context) {
    Log log = logger.get();
    if (log == null) {
      // Only the exact string "1" enables debug output. A missing or any other value wraps the
      // logger so debug logging is disabled.
      if ("1".equals(context.getInParameter(LOG_TRANSFORM_DEBUG))) {
        log = context.getLogger();
      } else {
        log = new DebugDisableLogger(context.getLogger());
      }
      logger.set(log);
    }
    return log;
  }

  /**
   * IDataSet를 FLAT 스트림(inDataFlat)으로 변환
   * 
   * @param inDataSet
   *          입력 IDataSet
   * @param componentId
   *          컴포넌트ID
   * @param txId
   *          거래ID
   * @param encoding
   *          인코딩
   * @param context
   *          배치 컨텍스트
   * @return Flat 변환 후 ByteArray 결과
   * @throws Exception
   */
  public static ByteArray transformDataSetToFlat(IDataSet inDataSet, String componentId, String txId, String encoding,
      IBatchContext context) throws Exception {
    String bufferKey;

    IIoMetaData im = getMethodMetaData(componentId, txId, context).getInputIoMetaData();

    // Keyed by the current thread's toString, so each worker thread reuses its own buffer across
    // calls. The first call on a thread starts with 1024 bytes.
    bufferKey = "_transform_buffer_" + Thread.currentThread().toString();
    byte[] inDataBodyBuffer = (byte[]) context.getAttribute(bufferKey);
    if (inDataBodyBuffer == null) {
      inDataBodyBuffer = new byte[1024];
    }
    BufferReuseByteArrayOutputStream inDataBodyBufferOS = new BufferReuseByteArrayOutputStream(inDataBodyBuffer);
    PaddableDataOutputStream poutBody = new PaddableDataOutputStream(inDataBodyBufferOS);
    FlatTransformerUtil.transformDataSetToStream(null, inDataSet, im, encoding, poutBody, null);
    // Flushed before the size and array are read, so no written bytes stay inside the data stream.
    poutBody.flush();

    inDataBodyBuffer = inDataBodyBufferOS.getByteArray();

    // The array the stream ended with is stored back for the next call on this thread.
    context.setAttribute(bufferKey, inDataBodyBuffer);

    // Length comes from size(), not the array length, because the reused array can be longer than
    // what was written.
    return new ByteArray(inDataBodyBufferOS.getByteArray(), 0, inDataBodyBufferOS.size());

  }

  /**
   * 
   * 온라인에서 사용되는 IDataSet를 FLAT 스트림(inDataFlat)으로 변환
   * 
   * @param inDataSet
   *          입력 IDataSet
   * @param componentId
   *          컴포넌트ID
   * @param txId
   *          거래ID
   * @param encoding
   *          인코딩
   * @param context
   *          온라인 컨텍스트
   * @return Flat 변환 후 ByteArray 결과
   * @throws Exception
   */
  public static ByteArray transformDataSetToFlat(IDataSet inDataSet, String componentId, String txId, String encoding, IOnlineContext context)
      throws Exception {
    // The metadata comes from the registry by txId only; componentId is not used here. Any lookup
    // failure, including a missing txId, surfaces as a RuntimeException.
    IIoMetaData im = null;

    try {
      IBizComponentMetaDataRegistry registry = (IBizComponentMetaDataRegistry) ComponentRegistry
          .lookup("nc.core.IBizComponentMetaDataRegistry");
      im = registry.getMethodMetaData(txId).getInputIoMetaData();
    } catch (Exception e) {
      throw new RuntimeException("MethodMetaData get error", e);
    }

    // A new 512-byte stream per call. toByteArray copies, so each result is independent of later
    // calls.
    ByteArrayOutputStream inDataBodyBufferOS = new ByteArrayOutputStream(512);
    PaddableDataOutputStream poutBody = new PaddableDataOutputStream(inDataBodyBufferOS);
    FlatTransformerUtil.transformDataSetToStream(null, inDataSet, im, encoding, poutBody, null);
    poutBody.flush();

    return new ByteArray(inDataBodyBufferOS.toByteArray(), 0, inDataBodyBufferOS.size());

  }

  /**
   * 온라인에서 사용되는 IDataSet를 OutputIoMetaData 정보를 기반으로 FLAT 스트림(outDataFlat)으로 변환
   * 
   * @param inDataSet
   *          입력 IDataSet
   * @param componentId
   *          컴포넌트ID
   * @param txId
   *          거래ID
   * @param encoding
   *          인코딩
   * @param context
   *          온라인 컨텍스트
   * @return Flat 변환 후 ByteArray 결과
   * @throws Exception
   */
  public static ByteArray transformDataSetToOutFlat(IDataSet inDataSet, String componentId, String txId, String encoding, IOnlineContext context)
      throws Exception {

    // Uses the output metadata, building the reply-side flat layout instead of the request side.
    IIoMetaData om = null;

    try {
      IBizComponentMetaDataRegistry registry = (IBizComponentMetaDataRegistry) ComponentRegistry
          .lookup("nc.core.IBizComponentMetaDataRegistry");
      om = registry.getMethodMetaData(txId).getOutputIoMetaData();
    } catch (Exception e) {
      throw new RuntimeException("MethodMetaData get error", e);
    }

    ByteArrayOutputStream inDataBodyBufferOS = new ByteArrayOutputStream(512);
    PaddableDataOutputStream poutBody = new PaddableDataOutputStream(inDataBodyBufferOS);
    FlatTransformerUtil.transformDataSetToStream(null, inDataSet, om, encoding, poutBody, null);
    poutBody.flush();

    return new ByteArray(inDataBodyBufferOS.toByteArray(), 0, inDataBodyBufferOS.size());

  }

  /**
   * FLAT 스트림(outDataFlat)을 IDataSet로 변환
   * 
   * @param outDataBodyFlat
   *          Flat String
   * @param componentId
   *          컴포넌트ID
   * @param txId
   *          거래ID
   * @param encoding
   *          인코딩
   * @param tempBuffer
   *          Flat 변환에 사용될 임시 Buffer
   * @param context
   *          배치 컨텍스트
   * @return DataSet 변환 결과
   * @throws Exception
   */
  public static IDataSet transformOutFlatToDataSet(ByteArray outDataBodyFlat, String componentId, String txId, String encoding, byte[] tempBuffer,
      IBatchContext context) throws Exception {
    IIoMetaData om = getMethodMetaData(componentId, txId, context).getOutputIoMetaData();
    // Only the offset/length window of the ByteArray is read. Bytes outside it are ignored.
    ByteArrayInputStream bin = new ByteArrayInputStream(outDataBodyFlat.getByteArray(), outDataBodyFlat.getOffset(), outDataBodyFlat.getLength());
    DataInputStream flatIn = new DataInputStream(bin);
    // Debug output of the transform follows the thread's logger choice from getLogger.
    IDataSet outDataSet = FlatTransformerUtil.transformStreamToDataSet(null, flatIn, om, encoding, tempBuffer, getLogger(context));

    return outDataSet;
  }

  /**
   * 온라인에서 사용되는 FLAT 스트림(outDataFlat)을 IDataSet로 변환
   * 
   * @param outDataBodyFlat
   *          Flat String
   * @param txId
   *          거래ID
   * @param encoding
   *          인코딩
   * @param tempBuffer
   *          Flat 변환에 사용될 임시 Buffer
   * @param context
   *          온라인 컨텍스트
   * @return DataSet 변환 결과
   * @throws Exception
   */
  public static IDataSet transformOutFlatToDataSet(ByteArray outDataBodyFlat, String txId, String encoding, byte[]  tempBuffer,
      IOnlineContext context) throws Exception {
    IIoMetaData om = null;
    try {
      IBizComponentMetaDataRegistry registry = (IBizComponentMetaDataRegistry) ComponentRegistry
          .lookup("nc.core.IBizComponentMetaDataRegistry");
      om = registry.getMethodMetaData(txId).getOutputIoMetaData();
    } catch (Exception e) {
      throw new RuntimeException("MethodMetaData get error", e);
    }
    ByteArrayInputStream bin = new ByteArrayInputStream(outDataBodyFlat.getByteArray(), outDataBodyFlat.getOffset(), outDataBodyFlat.getLength());
    DataInputStream flatIn = new DataInputStream(bin);
    IDataSet outDataSet = FlatTransformerUtil.transformStreamToDataSet(null, flatIn, om, encoding, tempBuffer, null);

    return outDataSet;
  }

  /**
   * 온라인에서 사용되는 입력 FLAT 스트림을 InputIoMetaData 정보를 기반으로 IDataSet로 변환
   * 
   * @param inDataBodyFlat
   *          Flat ByteArray
   * @param txId
   *          거래ID
   * @param encoding
   *          인코딩
   * @param tempBuffer
   *          Flat 변환에 사용될 임시 Buffer
   * @param context
   *          온라인 컨텍스트
   * @return DataSet 변환 결과
   * @throws Exception
   */
  public static IDataSet transformInFlatToDataSet(ByteArray inDataBodyFlat, String txId, String encoding, byte[]  tempBuffer,
      IOnlineContext context) throws Exception {
    // Input metadata is used here, so the bytes are read with the request layout.
    IIoMetaData im = null;
    try {
      IBizComponentMetaDataRegistry registry = (IBizComponentMetaDataRegistry) ComponentRegistry
          .lookup("nc.core.IBizComponentMetaDataRegistry");
      im = registry.getMethodMetaData(txId).getInputIoMetaData();
    } catch (Exception e) {
      throw new RuntimeException("MethodMetaData get error", e);
    }
    ByteArrayInputStream bin = new ByteArrayInputStream(inDataBodyFlat.getByteArray(), inDataBodyFlat.getOffset(), inDataBodyFlat.getLength());
    DataInputStream flatIn = new DataInputStream(bin);
    IDataSet outDataSet = FlatTransformerUtil.transformStreamToDataSet(null, flatIn, im, encoding, tempBuffer, null);

    return outDataSet;
  }

  // biz field mapString에서 <k,v> map 추출
  static Map parseBizFieldMapString(String mapString) {
    // Example: "a=1, b = 2,c,=3,d=,e=f=g" gives {a=1, b=2}. Entries without exactly one '=' or
    // with a blank side are skipped, keys and values are trimmed, and a repeated key keeps its
    // last value. A null mapString throws.
    Map outputBizFieldMap = new HashMap();
    for (String entry : mapString.split(",")) {
      String[] ss = Util.nvl(entry, "").trim().split("=");
      if ((ss == null) || (ss.length != 2)) continue;
      if (Util.isBlank(ss[0])) continue;
      if (Util.isBlank(ss[1])) continue;
      outputBizFieldMap.put(ss[0].trim(), ss[1].trim());
    }
    return outputBizFieldMap;
  }
}
