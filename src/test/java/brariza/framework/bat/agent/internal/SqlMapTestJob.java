package brariza.framework.bat.agent.internal;

/**
 * A job class whose SQL map is SqlMapTestJob.xsql beside it (BatchSqlManagerFactoryTest).
 */
public class SqlMapTestJob {
}
