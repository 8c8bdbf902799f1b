package brariza.framework.bat.singlejvm;

/**
 * NC Batch 를 JVM단일로 수행한다.
 */
public interface ISingleJvmBatchRunner {
	
	/**
	 * Runs every batch class parsed into argParser. arguments holds the raw command line.
	 */
	void execute(String[] arguments, ArgumentParser argParser);
}
