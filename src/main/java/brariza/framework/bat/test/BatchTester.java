package brariza.framework.bat.test;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import brariza.framework.bat.AgentException;
import brariza.framework.bat.IAgentServiceTestProxy;
import brariza.framework.bat.JobExecution;
import brariza.framework.bat.controller.internal.ParameterManager;
import brariza.framework.bat.util.Util;

import org.springframework.remoting.rmi.RmiProxyFactoryBean;

/**
 * Batch를 테스트 하는 클래스
 * 
 */
public class BatchTester
{
    /**
     * Null until connectToLocalWas runs; every public operation reconnects first, so this always
     * holds the most recently built proxy.
     */
    private IAgentServiceTestProxy agentTestProxy;
    
    /**
     * The default is always overwritten by the constructor.
     */
    private int serverPort = 1099;
    
    private ParameterManager parameterManager;
    
    /**
     * No connection is made here; the first remote call opens it.
     */
    public BatchTester(int port)
    {
        serverPort = port;
        
        parameterManager = new ParameterManager();
    }
    
    
    /**
     * 아무 작업도 하지 않는다.
     */
    public void close()
    {
        
    }
    
    /**
     * Local WAS에 연결한다.
     */
    public void connectToLocalWas()
    {
        try
        {
            // A new RMI proxy is built on every call, so the agent can restart between calls
            // without stale stubs.
            RmiProxyFactoryBean rmi = new RmiProxyFactoryBean();
            rmi.setServiceInterface(IAgentServiceTestProxy.class);
            rmi.setServiceUrl("rmi://localhost:" + serverPort + "/BatchAgentTestProxy");
            // Spring creates the proxy in afterPropertiesSet, so getObject must come after it.
            rmi.afterPropertiesSet();
            
            agentTestProxy = (IAgentServiceTestProxy) rmi.getObject();
        }
        catch (Exception e)
        {
            // Any lookup or connection failure is rethrown as an unchecked AgentException with
            // this message key.
            throw new AgentException("agent.batchtester.init.error", e);
        }
    }
    
    /**
     * 배치작업을 시작한다
     * @param jobId 잡아이디
     * @param jobInstanceId 잡인스턴스아이디
     * @param jobExecutionId 잡실행아이디
     * @param jobType 작업타입
     * @param directory 디렉토리이름
     * @param componentName 실행할작업이름
     * @param procDate 작업기준일자
     * @param baseDate 업무기준일자
     * @param operatorId 작업운영자아이디
     * @param operatorIp 작업운영자아이피
     * @param inParameters 파라미터맵
     * @throws Exception Exception
     */
    public void start(String jobId, String jobInstanceId, String jobExecutionId, String jobType, String directory,
            String componentName, final String procDate, final String baseDate, final String operatorId, final String operatorIp,
            final Map<String, String> inParameters) throws Exception
    {
        this.connectToLocalWas();
    
        final JobExecution je = new JobExecution();
        je.setJobId(jobId);
        je.setJobInstanceId(jobInstanceId);
        je.setJobExecutionId(jobExecutionId);
        // The agent node is this machine's host name; an unresolvable local host fails start with
        // an exception.
        je.setAgentNode(InetAddress.getLocalHost().getHostName());
        je.setComponentName(componentName);
        je.setJobType(jobType);
        je.setProcDate(procDate);
        je.setBaseDate(baseDate);
        je.setOperatorId(operatorId);
        je.setOperatorIp(operatorIp);
        
        // The execution gets its own copy of the map; a null inParameters fails here.
        je.setInParameters(new LinkedHashMap(inParameters));
        
        // 로컬 JVM의 시스템 프로퍼티와 환경변수로 잡 파라미터를 구성한다.
        parameterManager.setupJobParameter(je, System.getProperties(), System.getenv());
        
        // Job parameters are set up before this call, so they travel with the execution.
        agentTestProxy.start(je);
    }
    
    /**
     * 현재 작업 실행중인 배치 작업을 중지한다
     * @param jobExecutionId 잡실행아이디
     */
    public void stop(String jobExecutionId)
    {
        this.connectToLocalWas();
        agentTestProxy.stop(jobExecutionId);
    }
    
    /**
     * 배치작업을 일시중지한다.
     * @param jobExecutionId 잡실행아이디
     */
    public void suspend(String jobExecutionId)
    {
        this.connectToLocalWas();
        agentTestProxy.suspend(jobExecutionId);
    }
    
    /**
     * 정지된 작업을 재시작한다
     * @param jobExecutionId 잡실행아이디
     */
    public void resume(String jobExecutionId)
    {
        this.connectToLocalWas();
        agentTestProxy.resume(jobExecutionId);
    }
    
    /**
     * 실행중인 작업목록을 조회한다.
     * @return List 잡엑스크션
     */
    public List<JobExecution> getWorkingJobExecutions()
    {
        this.connectToLocalWas();
        return agentTestProxy.getWorkingJobExecutions();
    }
    
    /**
     * 배치작업 상태를 조회한다.
     * @param jobExecutionId 잡실행아이디
     * @return int 값
     */
    public int getState(String jobExecutionId)
    {
        this.connectToLocalWas();
        return agentTestProxy.getState(jobExecutionId);
    }
    
    /**
     * 로그화일의 위치를 반환한다.
     * 
     * @param procDate 작업기준일자
     * @param jobId 잡아이디
     * @param jobinstanceid 잡인스턴스아이디
     * @return String 값
     */
    public String getLogFilename(String procDate, String jobId, String jobinstanceid)
    {
        this.connectToLocalWas();
        return agentTestProxy.getLogFilename(procDate, jobId, jobinstanceid);
    }
    
    /**
     * 로그파일 인코딩을 반환한다.
     * @return String 값
     */
    public String getLogFileEncoding()
    {
        this.connectToLocalWas();
        return agentTestProxy.getLogFileEncoding();
    }
    
    /**
     * 작업 진행 상태를 반환한다.
     * @param jobExecutionId 잡실행아이디
     * @return long[] 작업상태 [전체개수, 진행개수]
     */
    public long[] getProgressStatus(String jobExecutionId)
    {
        this.connectToLocalWas();
        return agentTestProxy.getProgressStatus(jobExecutionId);
    }
    
    /**
     * 지정된 작업의 로그내용을 읽어 지정된 출력 객체에 기록한다.
     * @param procDate 배치처리일자
     * @param jobId 작업식별자
     * @param jobInsId 작업 인스턴스식별자
     * @param jobExeId 작업 진행식별자
     * @param out 출력할 객체
     */
    public void readJobLogTo(String procDate, String jobId, String jobInsId, String jobExeId, java.io.PrintStream out)
    {
        String logfilename = this.getLogFilename(procDate, jobId, jobInsId);
        out.println("Log file : " + logfilename);
        
        File jobLogFile = new File(logfilename);
        // Polls once a second with no time limit until the agent creates the log file.
        while (!jobLogFile.exists())
        {
            Util.sleep(1000);
        }
        
        // The length is read once, so only the last 5120 bytes at this moment are skipped to. For
        // example, 12000 bytes skips 6880; a shorter file is read from the start. The skip can
        // land mid-line, so the first line printed may be partial.
        long logFileLength = jobLogFile.length();
        String logFileEncoding = this.getLogFileEncoding();
        
        FileInputStream fin = null;
        BufferedReader in = null;
        
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        
        try
        {
            fin = new FileInputStream(jobLogFile);
            
            // 최근 5KB 만 읽어 Streaming 방식으로 전송하도록 한다.
            fin.skip(Math.max(0L, logFileLength - 5120L));
            in = new BufferedReader(new InputStreamReader(fin, logFileEncoding));
            
            String line = null;
            int sleepCnt = 0; // sleep 횟수
            while (true)
            {
                // Null only means the reader has caught up; lines appended later are returned by
                // following calls.
                line = in.readLine();
                
                if (line != null)
                {
                    out.println(line);
                    // Any new line restarts the idle count.
                    sleepCnt = 0;
                }
                else
                {
                    
                    // The state is only queried once the reader has caught up; 99 is treated as
                    // the end state.
                    if (99 == this.getState(jobExeId))
                    {
                        // 작업종료상태면 모든 Log 처리가 끝난 것이므로 응답을 종료한다.
                        break;
                    }
                    // 배치작업실행중이면 로그완료를 기다리며 로그전송을 유지한다.
                    Util.sleep(1000);
                    // After more than 5 idle polls, progress is printed on every further idle
                    // second until a line arrives. For example, {200, 50} prints "( 50/200 : 25 %
                    // )".
                    sleepCnt++; 
                    
                    // 로그가 5초이상 진행되지 않으면  row progress 를 보여 현재 진행상태를  확인할 수 있도록 한다.
                    if (sleepCnt > 5)
                    {
                        long progress[] = this.getProgressStatus(jobExeId);
                        if (progress != null && progress[0] > 0)
                        {
                            out.println("** PROGRESS ** ["+ sdf.format(new Date()) + "] ( " + progress[1] + "/" + progress[0] + " : "
                                    + (int)(progress[1]*100/progress[0]) + " % )");
                        }
                    }
                    
                }
                
            }
        }
        catch (Exception e)
        {
            throw Util.toRuntimeException(e);
        }
        finally
        {
            // Close failures are ignored, including the NullPointerException when the reader or
            // stream was never opened.
            try
            {
                in.close();
            }
            catch (Exception e)
            {
                ;
            }
            
            try
            {
                fin.close();
            }
            catch (Exception e)
            {
                ;
            }
        }
        
    }
    
    /**
     * Only delegates; no resources are held between calls.
     */
    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
        
    }

    /**
     * get serverPort
     * 
     * @return the serverPort int
     */
    public int getServerPort()
    {
        return serverPort;
    }
    
    /**
     * Just a test
     * @param args args
     */
    public static void main(String[] args)
    {
        // The call below connects on its own, so no explicit connect is needed.
        BatchTester tester = new BatchTester(8120);
        List<JobExecution> list = tester.getWorkingJobExecutions();
        
        System.out.println(list);
    }
    
}
