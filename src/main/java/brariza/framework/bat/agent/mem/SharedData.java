package brariza.framework.bat.agent.mem;

import java.util.List;

/**
 * 같은 JVM의 작업들이 공유하는 데이터(큐, 맵)의 공통 부모 클래스.
 * 식별자, 설명, 종류, 생존시간, 생성시각과 생성한 작업 정보를 가진다.
 */
public abstract class SharedData {

	protected String dataId;
	protected String description;
	/** "QUEUE" 또는 "MAP" */
	protected String type;
	protected int timeToLiveSec;
	protected long createTime;
	protected volatile boolean destroyed;

	private String creatorJobId;
	private String creatorJobInsId;
	private String creatorJobExeId;

	/**
	 * 데이터를 비우고 참여자들과의 연결을 끊는다.
	 */
	public abstract void destroy();

	/**
	 * 담긴 데이터 건수
	 */
	public abstract int size();

	/**
	 * 참여자(발신자, 수신자, 접근자) ID 목록
	 */
	public abstract List<String> getMemberList();

	public abstract int getMemberSize();

	public void setCreatorJobId(String creatorJobId) {
		this.creatorJobId = creatorJobId;
	}

	public void setCreatorJobInsId(String creatorJobInsId) {
		this.creatorJobInsId = creatorJobInsId;
	}

	public void setCreatorJobExeId(String creatorJobExeId) {
		this.creatorJobExeId = creatorJobExeId;
	}
}
