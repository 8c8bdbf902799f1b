package brariza.framework.bat.agent.log;

import brariza.framework.bat.BatchContext;
import brariza.framework.bat.IBatchContext;

/**
 * 작업 실행별 로거를 제공한다 (컴포넌트 ID nc.bat.agent.BatchLogManager).
 * 로그 레벨은 작업의 로그레벨(JobExecution.logLevel)을, 없으면 defaultLogLevel을 따른다.
 */
public class BatchLogManager {

	private ILoggerFactory loggerFactory;
	private String defaultLogLevel = "INFO";

	public void setLoggerFactory(ILoggerFactory loggerFactory) {
		this.loggerFactory = loggerFactory;
	}

	public void setDefaultLogLevel(String defaultLogLevel) {
		this.defaultLogLevel = defaultLogLevel;
	}

	/**
	 * 컨텍스트에 로거가 있으면 그것을, 없으면 새로 만들어 컨텍스트에 넣고 리턴한다.
	 */
	public ILogger getLogger(IBatchContext context) {
		synchronized (context) {
			ILogger logger = context.getLogger();
			if (logger == null) {
				LogLevel level = LogLevel.toLogLevel(context.getJobExecution().getLogLevel(),
						LogLevel.toLogLevel(defaultLogLevel, LogLevel.INFO));
				logger = loggerFactory.getLogger(context, level);
				if (context instanceof BatchContext) {
					((BatchContext) context).setLogger(logger);
				}
			}
			return logger;
		}
	}
}
