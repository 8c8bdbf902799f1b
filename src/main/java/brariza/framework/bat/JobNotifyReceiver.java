package brariza.framework.bat;

import java.io.Serializable;

/**
 * 작업 종료 알림 수신자.
 */
public class JobNotifyReceiver implements Serializable {

	private static final long serialVersionUID = -5402198336570881233L;
}
