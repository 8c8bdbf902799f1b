package brariza.framework.core.component.internal;

import brariza.framework.core.component.IComponentMetaData;
import brariza.framework.core.component.IMethodMetaData;

/**
 * IMethodMetaData 구현체. 자신이 속한 컴포넌트 메타데이터를 참조한다.
 */
public class MethodMetaData implements IMethodMetaData {

	private IoMetaData inputIoMetaData = new IoMetaData();
	private IoMetaData outputIoMetaData = new IoMetaData();
	private IComponentMetaData componentMetaData;

	public IoMetaData getInputIoMetaData() {
		return inputIoMetaData;
	}

	public IoMetaData getOutputIoMetaData() {
		return outputIoMetaData;
	}

	/**
	 * 컴포넌트 메타데이터 참조를 지정한다. 메소드 메타데이터만 캐시할 때는 null로 끊는다.
	 */
	public void setComponentMetaData(IComponentMetaData componentMetaData) {
		this.componentMetaData = componentMetaData;
	}
}
