package brariza.framework.bat.agent.internal;

/**
 * 에이전트 프로세스를 위한 Constant 클래스
 * 
 *
 */
public interface AgentConstants {

    /**
     * Agent Runner File을 저장하는 Directory
     */
    public static final String RUNNER_FILE_DIRECTORY = "/batch/runner";

    /**
     * Agent Command Parameter File을 저장하는 Directory
     */
    public static final String PARAMETER_FILE_DIRECTORY = "/batch/param";

    /**
     * Agent Stop/Restart를 위한 JOB 실행 정보를 File로 저장하는 Directory
     */
    public static final String JOBEXEPROC_FILE_DIRECTORY = "/batch/jeproc";

    /**
     * Agent가 Stop 될 때 실행 정보가 정상적으로 DB에 기입이 되지 않는 경우 File에 임시 보관하여 추후에 배치로 DB Update 하기위한 Directory
     */
    public static final String END_JOBEXE_STORE_DIRECTORY = "/batch/jestore";
}
