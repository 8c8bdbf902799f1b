package brariza.framework.bat.agent;

/**
 * 배치 Component를 Load 하는 인터페이스이다.
 */
public interface IBatchClassLoadManager {
	/** COMPONENT_ID */
	String COMPONENT_ID = "nc.bat.agent.BatchClassLoadManager";

	/**
	 * 컴포넌트 이름에 해당하는 컴포넌트를 로딩하고 해당 클래스의 인스턴스를 생성한다.
	 * 
	 * @param componentName				컴포넌트 이름
	 * 
	 * @return	인스턴스
	 */
	Object loadAndInitBatchComponent(String componentName);

	/**
	 * 등록된 모든 배치 컴포넌트 목록을 반환한다. 
	 * 
	 * @return						컴포넌트 목록
	 */
	Object[] listAllBatchComponents();
}
