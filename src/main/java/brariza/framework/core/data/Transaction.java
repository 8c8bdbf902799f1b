/*
 * Holds the transaction ID, the service ID, the online and batch flags, and the start time, all
 * fixed by the constructor.
 */
package brariza.framework.core.data;

import java.util.Date;

/**
 * 거래 정보. 배치에서 만든 컨텍스트는 거래ID에 작업 실행ID, 서비스ID에 작업ID를 쓴다.
 */
public class Transaction implements ITransaction {

	private static final long serialVersionUID = 7343925061558416210L;

	private String transactionId;
	private String serviceId;
	private boolean online;
	/**
	 * Stores the given Date reference, so later changes to that Date object show through here.
	 */
	private Date startTime;
	private boolean batch;

	public Transaction(String transactionId, String serviceId, boolean online, Date startTime, boolean batch) {
		this.transactionId = transactionId;
		this.serviceId = serviceId;
		this.online = online;
		this.startTime = startTime;
		this.batch = batch;
	}
}
