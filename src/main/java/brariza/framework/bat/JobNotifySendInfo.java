package brariza.framework.bat;

import java.io.Serializable;

/**
 * 작업 종료 알림 전송 항목.
 */
public class JobNotifySendInfo implements Serializable {

	private static final long serialVersionUID = 3314569071125880652L;
}
