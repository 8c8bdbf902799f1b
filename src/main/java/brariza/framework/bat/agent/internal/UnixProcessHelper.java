package brariza.framework.bat.agent.internal;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.JobExecution;
import brariza.framework.bat.util.Util;

import org.apache.commons.logging.Log;

/**
 * Unix 계열 OS의 쉘 스크립트 처리.
 * <pre>
 * 실행 쉘 : 홈디렉토리/batch/runner/작업실행ID.sh
 *   #!/bin/sh
 *   componentName ARG1 ARG2 ...
 * /bin/sh 로 실행하고 stderr 는 stdout 으로 합친다.
 * 프로세스는 에이전트의 환경변수에 environment 를 더한 환경으로 실행된다.
 * </pre>
 */
public class UnixProcessHelper implements IProcessHelper {

	/** 실행할 프로세스에 추가로 줄 환경변수 (에이전트의 홈, 시스템ID, 진행상태 포트 등) */
	private Map<String, String> environment = new HashMap<String, String>();

	public void setEnvironment(Map<String, String> environment) {
		this.environment = environment;
	}

	/**
	 * 작업의 componentName 과 작업 파라미터 ARG1, ARG2, ... 로 실행 쉘을 만든다.
	 * 인자 값은 그대로 쓰므로, 공백이 있는 값은 따옴표를 포함해야 한다.
	 */
	public String createRunnerShell(IBatchContext context) throws IOException {
		JobExecution je = context.getJobExecution();
		StringBuilder command = new StringBuilder(je.getComponentName());
		for (int n = 1; context.getInParameters().containsKey("ARG" + n); n++) {
			command.append(' ').append(context.getInParameter("ARG" + n));
		}

		File shellFile = new File(getRunnerShellFilename(je.getJobExecutionId()));
		shellFile.getParentFile().mkdirs();
		PrintWriter out = new PrintWriter(shellFile, "UTF-8");
		try {
			out.println("#!/bin/sh");
			out.println(command);
		} finally {
			out.close();
		}
		return shellFile.getPath();
	}

	public String getRunnerShellFilename(String jobexeid) {
		return Util.getHomeDirectory() + AgentConstants.RUNNER_FILE_DIRECTORY + "/" + jobexeid + ".sh";
	}

	public Process execProcess(String shellFilename, IBatchContext context) throws IOException {
		ProcessBuilder processBuilder = new ProcessBuilder("/bin/sh", shellFilename).redirectErrorStream(true);
		processBuilder.environment().putAll(environment);
		return processBuilder.start();
	}

	/**
	 * 프로세스와 그 자손 프로세스들을 kill -9 한다.
	 */
	public boolean killProcess(String processId, Log log) {
		try {
			// ppid -> 자식 pid 목록
			Map<String, List<String>> children = new HashMap<String, List<String>>();
			for (String line : execCommand("ps", "-eo", "pid=,ppid=")) {
				String[] pidPpid = line.trim().split("\\s+");
				if (!children.containsKey(pidPpid[1])) {
					children.put(pidPpid[1], new ArrayList<String>());
				}
				children.get(pidPpid[1]).add(pidPpid[0]);
			}

			List<String> command = new ArrayList<String>();
			command.add("kill");
			command.add("-9");
			LinkedList<String> queue = new LinkedList<String>();
			queue.add(processId);
			while (!queue.isEmpty()) {
				String pid = queue.removeFirst();
				command.add(pid);
				if (children.containsKey(pid)) {
					queue.addAll(children.get(pid));
				}
			}

			Util.logInfo(log, "kill process : " + command);
			Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			return process.waitFor() == 0;
		} catch (Exception e) {
			Util.logError(log, "kill process fail. pid=" + processId, e);
			return false;
		}
	}

	/**
	 * 명령행에 shellKeyWord 가 들어있는 프로세스들의 pid 목록
	 */
	public List<String> listProcesses(String shellKeyWord, Log log) {
		List<String> processIds = new ArrayList<String>();
		try {
			for (String line : execCommand("ps", "-eo", "pid=,args=")) {
				if (line.contains(shellKeyWord)) {
					processIds.add(line.trim().split("\\s+")[0]);
				}
			}
		} catch (Exception e) {
			Util.logError(log, "list processes fail. keyword=" + shellKeyWord, e);
		}
		return processIds;
	}

	/**
	 * 명령을 실행하고 출력 줄들을 리턴한다.
	 */
	private List<String> execCommand(String... command) throws IOException, InterruptedException {
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		List<String> lines = new ArrayList<String>();
		BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				lines.add(line);
			}
		} finally {
			in.close();
		}
		process.waitFor();
		return lines;
	}
}
