/*
 * Supplies the SQL Server settings the JDBC core asks for: the connection manager, a set of test
 * queries, the name of the YAML query file and a converter from server timestamps to Date. The
 * query count comes from the connection info, or defaults to 500, and is read once in the
 * constructor. processQuery later writes it into the TOP clause of the query-statistics test. The
 * connection manager is injected through a setter and must be set before getConnectionManager is
 * called.
 */
package com.garterel.microsoft.sqlserver;

import com.garterel.JdbcCore.ITimeHandler;
import com.garterel.JdbcCore.JdbcConfiguration;
import com.garterel.JdbcCore.JdbcConnectionManager;
import com.garterel.exuno.request.ConnectionInfo;

import java.sql.Timestamp;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class MicrosoftSqlServerConfiguration implements JdbcConfiguration {

    /**
     * Defaults to 500 both for the no-argument constructor and when query_count is absent from the
     * connection info.
     */
    private int queryCountValue = 500;
    private MicrosoftSqlServerConnectionManager connectionManager;

    public MicrosoftSqlServerConfiguration() {
    }

    /**
     * A null connectionInfo keeps the default of 500.
     */
    public MicrosoftSqlServerConfiguration(ConnectionInfo connectionInfo) {
        if (connectionInfo != null) {
            queryCountValue = connectionInfo.getInteger("query_count", 500);
        }
    }

    /**
     * Must be called before getConnectionManager, which otherwise throws IllegalStateException.
     */
    public void setMicrosoftSqlServerConnectionManager(MicrosoftSqlServerConnectionManager microsoftSqlServerConnectionManager) {
        this.connectionManager = microsoftSqlServerConnectionManager;
    }

    //========================================================================//
    // JdbcConfiguration Interface
    //========================================================================//
    @Override
    public JdbcConnectionManager getConnectionManager(ConnectionInfo connectionInfo) {
        if (this.connectionManager == null)
        {
            throw new IllegalStateException("JdbcConnetionManager not initialized");
        }
        return this.connectionManager;
    }

    @Override
    public List<QueryInfo> getTestQueries() {
        // Builds a fresh list on each call. The first three queries are REQUIRED and the disk
        // query is OPTIONAL.
        List<QueryInfo> queries = new ArrayList<>();
        // For a named instance this returns the text after the backslash in @@servername, for
        // example "HOST\SQL1" gives "SQL1". Otherwise it falls back to @@servicename.
        queries.add(new QueryInfo("select distinct Case when CHARINDEX('\\',@@servername) >0 THEN SUBSTRING(@@servername,  CHARINDEX('\\', @@servername)+1, len(@@servername)) else @@servicename end AS instance",
                "Can connect to Microsoft SQL Server Instance", RequirementEnum.REQUIRED));
        queries.add(new QueryInfo("select name database_name from master..sysdatabases",
                "Can retrieve Microsoft SQL Server Databases", RequirementEnum.REQUIRED));
        // Statement offsets count bytes of UTF-16 text, so they are halved, and SUBSTRING needs a
        // 1-based start, hence the +1. An end offset of -1 means the statement runs to the end of
        // the batch, and LEN*2 supplies that byte length.
        queries.add(new QueryInfo(processQuery("SELECT stats.sql_handle,\n\t\tstats.statement_start_offset,\n\t\tstats.statement_end_offset,\n\t\tSUBSTRING(query_text.text,stats.statement_start_offset/2 +1,\n\t\t(CASE WHEN stats.statement_end_offset = -1\n\t\tTHEN LEN(CONVERT(nvarchar(max), query_text.text)) * 2\n\t\tELSE stats.statement_end_offset end -\n\t\tstats.statement_start_offset\n\t\t)/2) AS query_text\n\tFROM (select TOP %query_count%\n\t\tsql_handle,\n\t\tstatement_start_offset,\n\t\tstatement_end_offset,\n\t\tSUM(total_worker_time) / SUM(execution_count) AS avg_execution_time\n\t\tfrom sys.dm_exec_query_stats query_stats\n\t\tgroup by sql_handle, statement_start_offset, statement_end_offset\n\t\torder by avg_execution_time desc) as stats\n\tcross apply sys.dm_exec_sql_text(stats.sql_handle) as query_text"),
                "Can retrieve Microsoft SQL Server Queries", RequirementEnum.REQUIRED));
        // DISTINCT collapses database files that share a volume into one row per mount point.
        queries.add(new QueryInfo(processQuery("SELECT DISTINCT\n\t\tdovs.volume_mount_point AS drive_id,\n\t\tdovs.logical_volume_name AS resource_name\n\t\tFROM sys.master_files mf\n\t\tCROSS APPLY sys.dm_os_volume_stats(mf.database_id, mf.FILE_ID) dovs"),
                "Can retrieve Microsoft SQL Server Disks", RequirementEnum.OPTIONAL));
        return queries;
    }

    @Override
    public String getQueriesFilePath() {
        return "microsoftsqlserver.yaml";
    }

    /**
     * The returned handler casts its arguments, so it throws ClassCastException unless it is given
     * a java.sql.Timestamp and a String.
     */
    @Override
    public ITimeHandler getTimeHandler() {
        // The timestamp is the server's wall-clock time and timezone its offset, such as "+02:00"
        // or "Z". A malformed offset throws DateTimeException.
        return (timestamp, timezone) -> Date.from(((Timestamp)timestamp).toLocalDateTime().atOffset(ZoneOffset.of((String)timezone)).toInstant());
    }

    //========================================================================//
    // Private Methods
    //========================================================================//
    private String processQuery(String query) {
        String queryCount = "" + queryCountValue;
        // For example, with queryCountValue 50, "TOP %query_count%" becomes "TOP 50". replaceAll
        // reads the token as a regex, but it contains no metacharacters.
        query = query.replaceAll("%query_count%", queryCount);

        return query;
    }

    @Override
    public boolean useExUnoDefinitions() {
        return false;
    }
}
