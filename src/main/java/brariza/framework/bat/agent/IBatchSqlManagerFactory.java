package brariza.framework.bat.agent;

import brariza.framework.bat.IBatchContext;
import brariza.framework.integration.db.ISqlManager;

/**
 * 배치용 SQL Manager를 만드는 Factory 인터페이스. SQL Manager를 만들기 위해서는 dataSourceName이 필요한데, dataSourceName을
 * 결정하는 규칙을 구현클래스에서 정할 수 있도록 별도의 인터페이스로 지원한다.
 */
public interface IBatchSqlManagerFactory {
    
    /**
     * IBatchContext 와 getDataSourceName() 으로 얻어진 데이터소스 이름으로 ISqlManager를 얻는다.
     * 
     * @param context the context
     * @param dataSourceName the data source name
     * @return the batch sql manager
     */
    ISqlManager getBatchSqlManager(IBatchContext context,
                                   String dataSourceName);

    /**
     * 입력받은 sqlManagerName으로 실제로 사용할 데이터베이스의 dataSourceName을 구한다.
     * 
     * @param sqlManagerName the sql manager name
     * @return the data source name
     */
    String getDataSourceName(String sqlManagerName);

    /**
     * null 대신에 빈 문자열("")을 사용할 것인지 여부를 설정한다.
     * 
     * @param replaceNullResultToEmptyString
     */
    void setReplaceNullResultToEmptyString(boolean replaceNullResultToEmptyString);
    
    
    /**
     * 값을 얻는다. null 대신에 빈 문자열("")을 사용할 것인지 여부.
     * 
     * @return the replace null result to empty string
     */
    boolean isReplaceNullResultToEmptyString();
}
