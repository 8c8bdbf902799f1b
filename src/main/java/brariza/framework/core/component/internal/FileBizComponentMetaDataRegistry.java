package brariza.framework.core.component.internal;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import brariza.framework.core.component.IBizComponentMetaDataRegistry;
import brariza.framework.core.component.IMethodMetaData;
import brariza.framework.core.exception.WrongConfigurationException;

/**
 * componentFileRoot 디렉토리의 모든 *.component 파일(형식은 FileMetaDataLazyLoader 참조)을
 * init() 에서 읽어 거래ID로 메소드 메타데이터를 찾아주는 레지스트리.
 * 컴포넌트 ID nc.core.IBizComponentMetaDataRegistry 로 등록한다.
 */
public class FileBizComponentMetaDataRegistry implements IBizComponentMetaDataRegistry {

	private String componentFileRoot;
	private Map<String, IMethodMetaData> methodMetaDataMap = new HashMap<String, IMethodMetaData>();

	public String getComponentFileRoot() {
		return componentFileRoot;
	}

	public void setComponentFileRoot(String componentFileRoot) {
		this.componentFileRoot = componentFileRoot;
	}

	public void init() {
		File[] files = new File(componentFileRoot).listFiles();
		if (files == null) {
			throw new WrongConfigurationException("Cannot read the component file directory " + componentFileRoot);
		}
		FileMetaDataLazyLoader loader = new FileMetaDataLazyLoader();
		loader.init();
		for (File file : files) {
			if (file.getName().endsWith(".component")) {
				methodMetaDataMap.putAll(loader.loadMetaData(file.getPath(), false).getMethodMetaDataMap());
			}
		}
	}

	public IMethodMetaData getMethodMetaData(String txId) {
		IMethodMetaData methodMetaData = methodMetaDataMap.get(txId);
		if (methodMetaData == null) {
			throw new WrongConfigurationException("No method metadata for transaction " + txId + " in " + componentFileRoot);
		}
		return methodMetaData;
	}
}
