package brariza.framework.bat.agent.internal;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import brariza.framework.bat.AgentException;
import brariza.framework.bat.agent.db.IAgentSelfDao;
import brariza.framework.bat.agent.log.FileLoggerFactory;
import brariza.framework.bat.util.Util;

/**
 * 에이전트 실행 정보를 로깅 하는 클래스
 * 
 *
 */
public class AgentSelfLogger {

    /**
     * 기능 활성화 여부
     */
    private boolean enabled;

    /**
     * 에이전트의 IP 주소
     */
    private String agentIpForIncomming;

    /**
     * 에이전트 정보 저장을 위한 Dao
     */
    private IAgentSelfDao agentSelfDao;

    /**
     * 로그 기본 디렉토리를 얻기 위한 로거 팩토리
     */
    private FileLoggerFactory fileLoggerFactory;

    /**
     * 에이전트 실행 정보 로깅작업 초기화
     */
    public void init() {
        if (enabled && !"localhost".equalsIgnoreCase(Util.getSystemId())) {
            doLogAgentSelf();
        }
    }

    /**
     * 에이전트 실행 정보 작업 소멸
     * 
     */
    public void destroy() {

    }

    /**
     * 기능 활성화 여부 리턴
     * @return 기능 활성화 여부
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 기능 활성화 여부 설정
     * @param enable 기능 활성화 여부
     */
    public void setEnabled(boolean enable) {
        enabled = enable;
    }

    /**
     * 에이전트 정보 저장을 위한 DAO 리턴
     * @return 에이전트 정보 저장을 위한 DAO
     * @see IAgentSelfDao
     */
    public IAgentSelfDao getAgentSelfDao() {
        return agentSelfDao;
    }

    /**
     * 에이전트 정보 저장을 위한 DAO 설정
     * @param agentSelfDao 에이전트 정보 저장을 위한 DAO
     * @see IAgentSelfDao
     */
    public void setAgentSelfDao(IAgentSelfDao agentSelfDao) {
        this.agentSelfDao = agentSelfDao;
    }

    /**
     * 에이전트 IP를 리턴
     * @return 에이전트 IP
     */
    public String getAgentIpForIncomming() {
        return agentIpForIncomming;
    }

    /**
     * 에이전트 IP 설정
     * @param agentIpForIncomming 에이전트 IP
     */
    public void setAgentIpForIncomming(String agentIpForIncomming) {
        this.agentIpForIncomming = agentIpForIncomming;
    }

    /**
     * 에이전트 로거 동작을 위한 로거 팩토리
     * @return 로거 팩토리
     */
    public FileLoggerFactory getFileLoggerFactory() {
        return fileLoggerFactory;
    }

    /**
     * 로거 팩토리 설정
     * @param fileLoggerFactory 로거 팩토리
     */
    public void setFileLoggerFactory(FileLoggerFactory fileLoggerFactory) {
        this.fileLoggerFactory = fileLoggerFactory;
    }

    /**
     * 에이전트 실행 작업 동작 로그
     */
    private void doLogAgentSelf() {
        try {
            Map map = new HashMap();
            map.put("agentId", Util.getSystemId());
            map.put("agentIp", agentIpForIncomming);
            map.put("agentPort", System.getProperty("NC_BATAGENT_RMI_PORT", "8120"));
            map.put("procId", Util.getJvmPID());
            map.put("hostname", Util.getHostname());
            map.put("osUser", System.getProperty("user.name"));
            map.put("baseDirectory", new File(Util.getHomeDirectory()).getCanonicalPath());
            map.put("logHome", new File(fileLoggerFactory.getBaseDir()).getCanonicalPath());
            map.put("startupTime", Util.getCurrentYYYYMMDDHHMMSS());

            int cnt = agentSelfDao.updateAgentSelfInfo(map);

            if (cnt == 0) {
                agentSelfDao.insertAgentSelfInfo(map);
            }
        } catch (Exception e) {
            throw new AgentException("com.error.occurred.while", e, new Object[] { "AgentSelf logging" });
        }
    }
}
