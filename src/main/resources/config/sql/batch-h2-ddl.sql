-- Framework tables of the batch framework (H2).
-- Run on every connection from the JDBC URL: INIT=RUNSCRIPT FROM 'classpath:config/sql/batch-h2-ddl.sql'

-- batch run log (bat.agent.runlog)
CREATE TABLE IF NOT EXISTS SKF_BAT_RUN_LOG (
    JOB_EXECUTION_ID    VARCHAR(200)    NOT NULL,
    JOB_ID              VARCHAR(100),
    JOB_GROUP_ID        VARCHAR(100),
    JOB_INSTANCE_ID     VARCHAR(200),
    DESCRIPTION         VARCHAR(1000),
    PROC_DATE           VARCHAR(20),
    BASE_DATE           VARCHAR(20),
    JOB_TYPE            VARCHAR(30),
    AGENT_NODE          VARCHAR(100),
    OPERATOR_TYPE       VARCHAR(30),
    OPERATOR_ID         VARCHAR(100),
    OPERATOR_IP         VARCHAR(100),
    COMPONENT_NAME      VARCHAR(1000),
    PROC_ID             VARCHAR(30),
    HOSTNAME            VARCHAR(200),
    OS_USER             VARCHAR(100),
    LOG_LEVEL           VARCHAR(10),
    STATE               INT,
    RETURN_CODE         INT,
    ERROR_MSG           VARCHAR(4000),
    START_TIME          TIMESTAMP,
    END_TIME            TIMESTAMP,
    PROGRESS_TOTAL      BIGINT,
    PROGRESS_CURRENT    BIGINT,
    HEAP_INIT           BIGINT,
    HEAP_MAX            BIGINT,
    HEAP_COMMITTED      BIGINT,
    HEAP_USED           BIGINT,
    HEAP_USED_MAX       BIGINT,
    HEAP_USED_MIN       BIGINT,
    LOG_FILENAME        VARCHAR(1000),
    LAST_MODIFY_TIME    TIMESTAMP,
    PRIMARY KEY (JOB_EXECUTION_ID)
);

-- in-parameters of a run (XML)
CREATE TABLE IF NOT EXISTS SKF_BAT_RUN_LOG_PARAM (
    JOB_EXECUTION_ID    VARCHAR(200)    NOT NULL,
    DATA_XML            VARCHAR(1000000),
    PRIMARY KEY (JOB_EXECUTION_ID)
);

-- return values of a run (XML)
CREATE TABLE IF NOT EXISTS SKF_BAT_RUN_LOG_RETVAL (
    JOB_EXECUTION_ID    VARCHAR(200)    NOT NULL,
    DATA_XML            VARCHAR(1000000),
    PRIMARY KEY (JOB_EXECUTION_ID)
);

-- agent self information (bat.agent.db)
CREATE TABLE IF NOT EXISTS SKF_BAT_AGENT_SELF (
    AGENT_ID            VARCHAR(100)    NOT NULL,
    AGENT_IP            VARCHAR(100),
    AGENT_PORT          VARCHAR(10),
    PROC_ID             VARCHAR(30),
    HOSTNAME            VARCHAR(200),
    OS_USER             VARCHAR(100),
    BASE_DIRECTORY      VARCHAR(1000),
    LOG_HOME            VARCHAR(1000),
    STARTUP_TIME        VARCHAR(14),
    PRIMARY KEY (AGENT_ID)
);

-- sequence numbers of job instance (JI) and job execution (JE) ids (bat.agent.idgen)
CREATE TABLE IF NOT EXISTS SKF_BAT_ID_SEQ (
    ID_TYPE             VARCHAR(10)     NOT NULL,
    ID_KEY              VARCHAR(200)    NOT NULL,
    LAST_SEQ            INT             NOT NULL,
    PRIMARY KEY (ID_TYPE, ID_KEY)
);

-- values saved by jobs (brariza.framework.bat.fwk, default of INST_VAR_TABLE_NAME)
CREATE TABLE IF NOT EXISTS SKF_BAT_INST_VAR (
    JOB_ID              VARCHAR(100)    NOT NULL,
    JOB_INSTANCE_ID     VARCHAR(200)    NOT NULL,
    JOB_EXECUTION_ID    VARCHAR(200)    NOT NULL,
    VAR_NAME            VARCHAR(200)    NOT NULL,
    VAR_VALUE           VARCHAR(4000),
    LAST_MODIFIED_AGENT VARCHAR(100),
    LAST_MODIFIED_DT    VARCHAR(14),
    PRIMARY KEY (JOB_ID, JOB_INSTANCE_ID, JOB_EXECUTION_ID, VAR_NAME)
);

-- center cut run log (bat.cc.internal)
CREATE TABLE IF NOT EXISTS CCRUNLOG (
    CC_ID               VARCHAR(100),
    JOB_ID              VARCHAR(100),
    JOB_INSTANCE_ID     VARCHAR(200),
    JOB_EXECUTION_ID    VARCHAR(200)    NOT NULL,
    DESCRIPTION         VARCHAR(1000),
    PROC_DATE           VARCHAR(20),
    EXC_KEY             VARCHAR(100),
    IN_TBL_NAME         VARCHAR(100),
    OPER_ID             VARCHAR(100),
    OPER_IP             VARCHAR(100),
    RUN_START_DTM       TIMESTAMP,
    TOTAL_CNT           BIGINT,
    RUN_END_DTM         TIMESTAMP,
    RUN_ERROR           VARCHAR(4000),
    CALL_SUCC_CNT       BIGINT,
    CALL_FAIL_CNT       BIGINT,
    BIZ_NORMAL_CNT      BIGINT,
    BIZ_ERROR_CNT       BIGINT,
    PRIMARY KEY (JOB_EXECUTION_ID)
);
