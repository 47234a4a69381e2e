/*
 * Gathers the string keys, display labels, defaults and SQL text shared by the SQL Server
 * collector, the connection tester and the query plan collector. Most configuration keys are
 * paired with a readable label. The SQL strings ask the server for its instance and host names,
 * its databases, disks, version, the VIEW SERVER STATE permission and the cached statements with
 * the highest average worker time. The plan query is filtered by a sql handle and two statement
 * offsets, which are the same three columns the statement list returns, so a row from one can feed
 * the other.
 */
package com.garterel.microsoft.sqlserver;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Every member is a static final field, so callers read them through the class name.
 */
public class MicrosoftSqlServerConstants
{

    /**
     * The tester reads this key from the connection info and compares it, ignoring case, with the
     * instance name the connected server reports; the instance resource type below uses the same
     * text.
     */
    public static final String INSTANCE = "instance";
    public static final String INSTANCE_LABEL = "Instance";
    public static final String QUERY_COUNT = "query_count";
    public static final String QUERY_COUNT_LABEL = "Query Count";
    public static final String EXCLUDED_QUERIES = "excluded_queries";
    public static final String EXCLUDED_QUERIES_LABEL = "Excluded Queries";
    public static final String EXCLUDE_EVENTS = "exclude_events";
    public static final String EXCLUDE_EVENTS_LABEL = "Exclude Events";
    public static final String EXCLUDE_LOG_BASED_EVENTS = "exclude_log_based_events";
    public static final String EXCLUDE_LOG_BASED_EVENTS_LABEL = "Exclude Log Based Events";
    public static final String USE_NTLMV2 = "use_ntlm_v2";
    public static final String USE_NTLMV2_LABEL = "Use NTLM v2";
    public static final String REQUEST_SSL = "request_ssl";
    /**
     * The query plan collector copies the connection info and sets this key to "1", so explaining
     * one plan opens a single connection instead of the default pool of two.
     */
    public static final String CONNECTION_POOL_SIZE = "connection_pool_size";
    public static final String CONNECTION_POOL_SIZE_LABEL = "Connection Pool Size";
    public static final String THREAD_POOL_SIZE = "thread_pool_size";
    public static final String THREAD_POOL_SIZE_LABEL = "Thread Pool Size";
    public static final String THREAD_TIMEOUT = "thread_timeout";
    public static final String THREAD_TIMEOUT_LABEL = "Thread Timeout";
    public static final String QUERY_ORDER_BY = "query_order_by";
    public static final String QUERY_ORDER_BY_LABEL = "Query Order By";
    public static final String DATABASE_EXCL_PATTERN = "database_excl_pattern";
    public static final String DATABASE_EXCL_PATTERN_LABEL = "Exclude Databases by Regular Expression";
    public static final String DATABASE_EXCL_PATTERN_DESC = "If set, any database where the database's name matches the regular expression is "
            + "excluded from collection. If blank, no databases are excluded.";
    public static final String ADVANCED_SECURITY_GROUP = "advanced_security_group";
    public static final String ADVANCED_SECURITY_GROUP_LABEL = "Advanced Security Group";
    public static final String ADVANCED_QUERY_GROUP = "advanced_query_group";
    public static final String ADVANCED_QUERY_GROUP_LABEL = "Advanced Query Group";
    public static final String ADVANCED_THREAD_GROUP = "advanced_thread_group";
    public static final String ADVANCED_THREAD_GROUP_LABEL = "Advanced Thread Group";
    public static final String ADVANCED_EVENT_GROUP = "advanced_event_group";
    public static final String ADVANCED_EVENT_GROUP_LABEL = "Advanced Event Group";
    public static final String DEVELOPMENT_GROUP = "development_group";
    public static final String DEVELOPMENT_GROUP_LABEL = "Development Group";

    /**
     * Pool and thread defaults used when the matching keys are not supplied; no unit for the
     * timeout is given here.
     */
    public static final int DEFAULT_CONNECTION_POOL_SIZE = 2;
    public static final int DEFAULT_THREAD_POOL_SIZE = 2;
    public static final int DEFAULT_THREAD_TIMEOUT = 30;
    /**
     * Matches the avg_execution_time alias computed inside QUERIES_QUERY, which is also the column
     * that query sorts by.
     */
    public static final String DEFAULT_QUERY_ORDER_BY = "avg_execution_time";

    /**
     * Lists every database through the compatibility view in master and returns one column,
     * database_name.
     */
    public static final String DATABASES_QUERY = "select name database_name from master..sysdatabases";
    public static final String INSTANCE_QUERY = "select distinct Case when CHARINDEX('\\',@@servername) >0 THEN SUBSTRING(@@servername, "
            + " CHARINDEX('\\', @@servername)+1, len(@@servername)) else @@servicename end AS instance";
    public static final String HOST_QUERY = "select distinct Case when CHARINDEX('\\',@@servername) > 0 THEN LEFT(@@servername, "
            + " CHARINDEX('\\', @@servername)-1) else @@servername end AS host";
    /**
     * A second way to get the host, taking the sys.servers row with the lowest server_id.
     */
    public static final String ALTERNATIVE_HOST_QUERY = "select top 1 name AS host from sys.servers order by server_id";
    /**
     * The inner query groups sys.dm_exec_query_stats by handle and offsets and ranks each group by
     * SUM(total_worker_time)/SUM(execution_count). %query_count% is a literal token, so it must be
     * replaced by a number before this runs. The offsets count bytes of Unicode text, so they are
     * halved, and 1 is added because SUBSTRING starts at 1. Start 20 and end 60 give
     * SUBSTRING(text, 11, 20). An end offset of -1 means the statement runs to the end of the
     * batch, so twice the text length is used instead.
     */
    public static final String QUERIES_QUERY = "SELECT stats.sql_handle,\n" + "\t\tstats.statement_start_offset,\n"
            + "\t\tstats.statement_end_offset,\n" + "\t\tSUBSTRING(query_text.text,stats.statement_start_offset/2 +1,\n"
            + "\t\t(CASE WHEN stats.statement_end_offset = -1\n"
            + "\t\tTHEN LEN(CONVERT(nvarchar(max), query_text.text)) * 2\n" + "\t\tELSE stats.statement_end_offset end -\n"
            + "\t\tstats.statement_start_offset\n" + "\t\t)/2) AS query_text\n" + "\tFROM (select TOP %query_count%\n"
            + "\t\tsql_handle,\n" + "\t\tstatement_start_offset,\n" + "\t\tstatement_end_offset,\n"
            + "\t\tSUM(total_worker_time) / SUM(execution_count) AS avg_execution_time\n"
            + "\t\tfrom sys.dm_exec_query_stats query_stats\n" + "\t\tgroup by sql_handle, statement_start_offset, statement_end_offset\n"
            + "\t\torder by avg_execution_time desc) as stats\n" + "\tcross apply sys.dm_exec_sql_text(stats.sql_handle) as query_text";
    /**
     * Finds the volume of each database file; DISTINCT folds the files that share a volume into
     * one row holding the mount point and the volume name.
     */
    public static final String DISK_QUERY = "SELECT DISTINCT\n" + "\t\tdovs.volume_mount_point AS drive_id,\n"
            + "\t\tdovs.logical_volume_name AS resource_name\n" + "\t\tFROM sys.master_files mf\n"
            + "\t\tCROSS APPLY sys.dm_os_volume_stats(mf.database_id, mf.FILE_ID) dovs";
    public static final String VERSION_QUERY = "SELECT @@version AS version";
    /**
     * With null securable arguments, HAS_PERMS_BY_NAME checks the server-level permission of the
     * current login and returns 1 or 0 in the result column.
     */
    public static final String PERMISSION_QUERY = "SELECT HAS_PERMS_BY_NAME(null, null, 'VIEW SERVER STATE') as result";

    public static final String TRUE = "true";
    public static final String FALSE = "false";

    public static final String UP = "up";
    public static final String DOWN = "down";
    public static final String PAUSED = "paused";
    public static final String NA = "NA";

    // MS SQL Server Types
    public static final String MS_SQL_SERVER_INSTANCE_TYPE = "instance";
    /**
     * Resource type names; the instance type has the same text as the INSTANCE configuration key.
     */
    public static final String MS_SQL_DATABASE_TYPE = "database";
    public static final String MS_SQL_QUERY_TYPE = "query";
    public static final String MS_SQL_DISK_TYPE = "disk";
    public static final String MS_SQL_CLUSTER_NODE_TYPE = "cluster_node";
    public static final String MS_SQL_AVAILABILITY_GROUP_TYPE = "availability_group";
    public static final String MS_SQL_HADR_REPLICA_TYPE = "hadr_replica";
    public static final String MS_SQL_JOB_TYPE = "job";
    public static final String MS_SQL_FILE_TYPE = "file";
    public static final String MS_SQL_WAIT_TYPE_TYPE = "wait_type";
    public static final String MS_SQL_SESSION_TYPE = "session";
    public static final String MS_SQL_JOB_STEP_TYPE = "job_step";
    public static final String MS_SQL_PROGRAM_TYPE = "program";

    // MS SQL Property Types
    // Instance
    public static final String MS_SQL_INSTANCE_NUM_HEALTHLY_NODES_TYPE = "number_of_healthy_nodes";
    public static final String MS_SQL_INSTANCE_NUM_UNHEALTHLY_NODES_TYPE = "number_of_unhealthy_nodes";
    public static final String MS_SQL_INSTANCE_CURRENT_OWNER_TYPE = "current_owner";
    public static final String MS_SQL_INSTANCE_OWNER_STATUS_TYPE = "owner_status";
    public static final String MS_SQL_INSTANCE_CLUSTER_STATUS_TYPE = "cluster_status";
    public static final String MS_SQL_INSTANCE_EFFECTIVE_TOTAL_MEMORY_TYPE = "effective_total_memory";
    public static final String MS_SQL_INSTANCE_MEMORY_USAGE_TYPE = "memory_usage";

    // Instance
    public static final String MS_SQL_INSTANCE_NUM_HEALTHLY_NODES_LABEL = "Number of Healthy Cluster Nodes";
    public static final String MS_SQL_INSTANCE_NUM_UNHEALTHLY_NODES_LABEL = "Number of Unhealthy Cluster Nodes";
    public static final String MS_SQL_INSTANCE_CURRENT_OWNER_LABEL = "Current Cluster Owner";
    public static final String MS_SQL_INSTANCE_OWNER_STATUS_LABEL = "Cluster Owner Status";
    public static final String MS_SQL_INSTANCE_CLUSTER_STATUS_LABEL = "Cluster Status";
    public static final String MS_SQL_INSTANCE_EFFECTIVE_TOTAL_MEMORY_LABEL = "Effective Total Memory";
    public static final String MS_SQL_INSTANCE_MEMORY_USAGE_LABEL = "Memory Usage";

    // Cluster Nodes and Hadr
    public static final String IS_CURRENT_OWNER_TYPE = "is_current_owner";
    /**
     * Property keys shared by cluster node and HADR replica resources.
     */
    public static final String STATUS_TEXT_TYPE = "status_text";
    public static final String STATUS_VALUE_TYPE = "status_value";

    // Memory
    public static final String AVAILABLE_PHYSICAL_MEMORY_TYPE = "available_physical_memory";
    public static final String PHYSICAL_MEMORY_IN_USE_TYPE = "physical_memory_in_use";
    public static final String TOTAL_PHYSICAL_MEMORY_TYPE = "total_physical_memory";
    public static final String TOTAL_SERVER_MEMORY_TYPE = "total_server_memory";
    public static final String MAX_SERVER_MEMORY_TYPE = "max_server_memory";

    // Categories
    public static final String CLUSTER_STATE_CATEGORY = "Cluster State";

    // Query Plan
    public static final String QUERY_PLAN = "query_plan";
    /**
     * The query plan collector reads these three keys. The handle must be present, non-empty and
     * free of semicolons, and both offsets are read as integers.
     */
    public static final String QUERY_SQL_HANDLE = "query_sql_handle";
    public static final String QUERY_STATEMENT_START_OFFSET = "query_statement_start_offset";
    public static final String QUERY_STATEMENT_END_OFFSET = "query_statement_end_offset";
    /**
     * The three ? placeholders are bound in order as sql handle, start offset and end offset.
     * Every matching stats row is passed to sys.dm_exec_text_query_plan, which returns the plan
     * text for just that statement range.
     */
    public static final String QUERY_PLAN_XML_QUERY = "SELECT query_plan FROM (select plan_handle, statement_start_offset, "
            + "statement_end_offset FROM sys.dm_exec_query_stats WHERE sql_handle = ? and statement_start_offset = ? and "
            + "statement_end_offset = ?) as stats cross APPLY sys.dm_exec_text_query_plan(stats.plan_handle, stats.statement_start_offset, "
            + "stats.statement_end_offset) AS query_plan";
    /**
     * The result column read from QUERY_PLAN_XML_QUERY; it has the same text as the QUERY_PLAN
     * key.
     */
    public static final String QUERY_PLAN_COLUMN = "query_plan";

    public static final String INCLUDE_INDEX_QUERIES = "include_index_queries";
    public static final String COLLECTION_MODE = "collection_mode";
    public static final String NORMAL_MODE = "normal";

    /**
     * Groups the three collection mode names: "normal", "query_plan" and "include_index_queries".
     */
    public static final Set<String> COLLECTION_MODES = new HashSet<String>(Arrays.asList(NORMAL_MODE, QUERY_PLAN, INCLUDE_INDEX_QUERIES));

}
