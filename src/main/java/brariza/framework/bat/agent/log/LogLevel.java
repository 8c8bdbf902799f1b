package brariza.framework.bat.agent.log;

/**
 * 작업 로그 레벨. 낮은 레벨일수록 많이 기록한다.
 */
public enum LogLevel {
	TRACE, DEBUG, INFO, WARN, ERROR, FATAL;

	/**
	 * 이름으로 레벨을 찾는다 (대소문자 무시). blank 이거나 모르는 이름이면 defaultLevel.
	 */
	public static LogLevel toLogLevel(String name, LogLevel defaultLevel) {
		if (name != null) {
			for (LogLevel level : values()) {
				if (level.name().equalsIgnoreCase(name.trim()))
					return level;
			}
		}
		return defaultLevel;
	}
}
