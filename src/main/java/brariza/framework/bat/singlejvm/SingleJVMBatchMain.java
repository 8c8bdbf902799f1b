package brariza.framework.bat.singlejvm;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import brariza.framework.bat.util.Util;
import brariza.framework.core.ioc.ComponentRegistry;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 단일 JVM에서 배치 작업을 수행하는 엔트리 포인트 클래스입니다.
 * 여러 배치 작업을 수행할 수 있으며, -PARAM=key=value 인자를 이용하여 매개변수를 지정할 수 있습니다.
 *  
 *<pre>
 *<b>사용법 :</b>
 *    Usage: run_batch_jvm -BC=classname &lt;options&gt; 
 *    options : 
 *        -BC=&lt;classname&gt; (mandatory, multiple -BC= allowed, [n] : n threads)
 *        -JOBID=&lt;Job ID&gt; (optional, default : Batch classname without package)
 *        -JOBGROUPID=&lt;Job Group Id&gt; (optional, default : -JOBID)
 *        -JOB_DESC=&lt;Job Description&gt; (optional, default : "")
 *        -PROC_DATE=&lt;YYYYMMDD&gt; (optional, default : today)
 *        -BASE_DATE=&lt;YYYYMMDD&gt; (optional, default : PROC_DATE)
 *        -INS_SEQ=&lt;Job Instance's sequence number&gt; (optional, default : 1)
 *        -EXE_SEQ=&lt;Job Execution's sequence number&gt; (optional, default : 1)
 *        -CALLERTYPE=&lt;Operator Type&gt; (optional, [OND | SCH | USR | EXT_SCH], default : SCH)
 *        -CALLER=&lt;Operator Id&gt; (optional, default : "")
 *        -LOG_LEVEL=&lt;Log Level&gt; (optional, default : configuration file)
 *        -PARAM=&lt;Key=Value&gt; (optional, multiple -PARAM= allowed)
 *    ex) run_batch_jvm -BC=abc.Batch001 -BC=abc.Batch002[5] -JOBID=JOB01
 *     -LOG_LEVEL=DEBUG -PARAM=FILENAME=/data/out/output.dat -PARAM=GUBUN_CODE=10
 *</pre>
 */
public class SingleJVMBatchMain {

	/**
	 * run_batch_jvm 실행 시점에 전달되는 인자는 <>run_batch_jvm [options]</>입니다.
	 * @param args [options] 부분
	 */
	public static void main(String[] args) {
		// Without arguments, prints usage and exits with code 1.
		if (args.length == 0) {
			printUsage();
			System.exit(1);
		}

		// 입력된 아규먼트를 표시한다.
		String msg = "[Arguments] " + Arrays.asList(args).toString();
		System.out.println(msg);

		ArgumentParser argParser = new ArgumentParser();
		// Throws IllegalArgumentException when -BC is missing, before any configuration is loaded.
		argParser.parse(args);

		// These properties are set before the "batch" logger is created, so logging setup that
		// reads them finds them set.
		System.setProperty("JOB_ID", argParser.getJobId());
		System.setProperty("PROC_DATE", argParser.getProcDate());
		System.setProperty("JVM_PID", Util.getJvmPID());
		Log log = LogFactory.getLog("batch");

		try {
			// find all config filenames.
			URL xmlFile = SingleJVMBatchMain.class.getClassLoader().getResource(
					"config/component/brariza-bat-singlejvm.xml");
			File xmlDirFile = new File(xmlFile.toURI().getPath())
					.getParentFile();
			File[] xmlFiles = xmlDirFile.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.endsWith(".xml");
				}
			});
			List<String> filenames = new ArrayList<String>();
			for (File file : xmlFiles) {
				// Names are given relative to the classpath root, matching the lookup path above.
				filenames.add("config/component/" + file.getName());
			}
			String[] filenamesArray = new String[filenames.size()];
			filenames.toArray(filenamesArray);

			ComponentRegistry.init(filenamesArray);

			// The runner is chosen by this component id in the loaded configuration.
			ISingleJvmBatchRunner singleJvmBatchRunner = (ISingleJvmBatchRunner) ComponentRegistry
					.lookup("nc.bat.singlejvm.SingleJvmBatchRunner");
			singleJvmBatchRunner.execute(args, argParser);
		} catch (Exception e) {
			// The failure is logged, then rethrown unchecked so main ends with it.
			Util.logError(log, e.getMessage(), e);
			throw Util.toRuntimeException(e);
		}

	}

	private static void printfln(String format, Object... o) {
		// Appends a newline to every format.
		System.out.printf(format + "\n", o);
	}

	private static void printUsage() {
		printfln("Usage: run_batch_jvm -BC=classname <options> ");
		printfln("options : ");
		printfln("    -BC=<classname> (mandatory, multiple -BC= allowed, [n] : n threads)");
		printfln("    -JOBID=<Job ID> (optional, default : Batch classname without package)");
		printfln("    -JOBGROUPID=<Job Group Id> (optional, default : -JOBID)");
		printfln("    -JOB_DESC=<Job Description> (optional, default : \"\")");
		printfln("    -PROC_DATE=<YYYYMMDD> (optional, default : today)");
		printfln("    -BASE_DATE=<YYYYMMDD> (optional, default : PROC_DATE)");
		printfln("    -INS_SEQ=<Job Instance's sequence number> (optional, default : 1)");
		printfln("    -EXE_SEQ=<Job Execution's sequence number> (optional, default : 1)");
		printfln("    -CALLERTYPE=<Operator Type> (optional, [OND | SCH | USR | EXT_SCH], default : SCH)");
		printfln("    -CALLER=<Operator Id> (optional, default : \"\")");
		printfln("    -LOG_LEVEL=<Log Level> (optional, default : configuration file)");
		printfln("    -PARAM=<Key=Value> (optional, multiple -PARAM= allowed)");
		printfln("ex) run_batch_jvm -BC=abc.Batch001 -BC=abc.Batch002[5] -JOBID=JOB01 -LOG_LEVEL=DEBUG -PARAM=FILENAME=/data/out/output.dat -PARAM=GUBUN_CODE=10");
	}

}
