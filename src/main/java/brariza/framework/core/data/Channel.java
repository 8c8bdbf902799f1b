/*
 * Holds the channel ID, name, type and number given to the constructor; the class has no getters
 * for them.
 */
package brariza.framework.core.data;

/**
 * 채널 정보 (ID, 이름, 유형, 번호)
 */
public class Channel implements IChannel {

	private static final long serialVersionUID = -2218471127652846005L;

	private String channelId;
	private String channelName;
	private int channelType;
	private int channelNo;

	public Channel(String channelId, String channelName, int channelType, int channelNo) {
		this.channelId = channelId;
		this.channelName = channelName;
		this.channelType = channelType;
		this.channelNo = channelNo;
	}
}
