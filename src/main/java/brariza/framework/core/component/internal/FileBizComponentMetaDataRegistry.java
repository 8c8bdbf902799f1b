/*
 * Looks up method metadata by transaction ID in a concurrent map filled from the .component files
 * in componentFileRoot. On a miss it re-parses every such file without the loader's cache and
 * merges the results, so a file merged later overwrites earlier entries with the same ID. A second
 * miss raises WrongConfigurationException.
 */
package brariza.framework.core.component.internal;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import brariza.framework.bat.util.MSG;
import brariza.framework.core.component.IBizComponentMetaDataRegistry;
import brariza.framework.core.component.IMethodMetaData;
import brariza.framework.core.exception.WrongConfigurationException;

/**
 * componentFileRoot 디렉토리의 *.component 파일(형식은 README 참조)에서 거래ID로
 * 메소드 메타데이터를 찾아주는 레지스트리. 모르는 거래ID가 오면 디렉토리를 다시 읽으므로 실행 중에 추가한 파일도 찾는다.
 * 컴포넌트 ID nc.core.IBizComponentMetaDataRegistry 로 등록한다.
 */
public class FileBizComponentMetaDataRegistry implements IBizComponentMetaDataRegistry {

	private String componentFileRoot;
	private Map<String, IMethodMetaData> methodMetaDataMap = new ConcurrentHashMap<String, IMethodMetaData>();
	private FileMetaDataLazyLoader loader = new FileMetaDataLazyLoader();

	public void setComponentFileRoot(String componentFileRoot) {
		this.componentFileRoot = componentFileRoot;
	}

	public IMethodMetaData getMethodMetaData(String txId) {
		IMethodMetaData methodMetaData = methodMetaDataMap.get(txId);
		if (methodMetaData == null) {
			// listFiles returns null when the path is not a readable directory. The loop guard
			// then skips scanning, and the lookup fails below.
			File[] files = new File(componentFileRoot).listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				if (files[i].getName().endsWith(".component")) {
					methodMetaDataMap.putAll(loader.loadMetaData(files[i].getPath(), false).getMethodMetaDataMap());
				}
			}
			methodMetaData = methodMetaDataMap.get(txId);
		}
		if (methodMetaData == null) {
			throw new WrongConfigurationException(MSG.get("fwk.component.txid.notfound", txId, componentFileRoot));
		}
		return methodMetaData;
	}
}
