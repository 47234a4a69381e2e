/*
 * Connects to SQL Server through the jTDS driver on behalf of the JDBC core. initializeDriver
 * loads the driver class, and getQueryRunner builds a pooled query runner from a jTDS URL. The
 * remaining methods send fixed queries through the inherited runQuery. Most of them use getResult,
 * which takes one column from the first row and turns empty or error results into ExUnoException.
 * The queryRunner and connection fields are filled by getQueryRunner and released by
 * closeConnection. runExplainQuery uses the dedicated connection, which is opened only for a pool
 * size of 1.
 */
package com.garterel.microsoft.sqlserver;

import com.garterel.JdbcCore.JdbcConnectionManager;
import com.garterel.exuno.common.ExUnoException;
import com.garterel.exuno.logging.ExUnoLogger;
import com.garterel.exuno.request.ConnectionInfo;
import com.garterel.microsoft.sqlserver.connection.strategies.AbstractQueryRunnerConnectionStrategy;
import com.garterel.microsoft.sqlserver.connection.strategies.PooledConnectionQueryRunner;
import org.apache.commons.dbutils.QueryRunner;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.bind.DatatypeConverter;

class MicrosoftSqlServerConnectionManager extends JdbcConnectionManager {

    /**
     * Loading this class by name runs its static initializer, which is where a JDBC driver
     * registers itself with DriverManager.
     */
    private static final String JDBC_CLASS_FOR_NAME = "net.sourceforge.jtds.jdbc.Driver";

    /**
     * Null until getQueryRunner runs, and closeConnection checks for that.
     */
    private AbstractQueryRunnerConnectionStrategy queryRunner;
    /**
     * Opened only when the pool size is 1, and used by runExplainQuery.
     */
    private Connection connection;
    ConnectionInfo connectionInfo;

    public MicrosoftSqlServerConnectionManager(ConnectionInfo connectionInfo) {
        super(connectionInfo);
    }

    /**
     * Throws ExUnoException when the jTDS class is not on the classpath.
     */
    static void initializeDriver() throws ExUnoException {
        try {
            Class.forName(JDBC_CLASS_FOR_NAME);
        } catch (ClassNotFoundException e) {
            ExUnoLogger.debug("Unable to load JDBC Class " + JDBC_CLASS_FOR_NAME);
            throw new ExUnoException("Unable to load JDBC Class " + JDBC_CLASS_FOR_NAME);
        }
    }

    @Override
    protected QueryRunner getQueryRunner(ConnectionInfo connectionInfo) {
        ExUnoLogger.info("getQueryRunner");

        SqlServerJtdsUrl sqlServerJtdsUrl = new SqlServerJtdsUrl(connectionInfo);

        // The application name tags sessions on the server. For example, instance "SQL1" gives
        // "SQL1 Monitoring Agent", and a missing instance gives "SQLServer Monitoring Agent".
        String appNameBase = connectionInfo.get("instance", "SQLServer");
        sqlServerJtdsUrl.setAppName(appNameBase + " Monitoring Agent");

        int poolSizeMax = connectionInfo.getInteger("connection_pool_size", MicrosoftSqlServerConstants.DEFAULT_CONNECTION_POOL_SIZE);

        queryRunner = new PooledConnectionQueryRunner(sqlServerJtdsUrl, poolSizeMax);

        // A dedicated connection is kept only for single-connection pools
        if (poolSizeMax == 1) {
            try {
                // A failure here is only logged, so the runner is still returned and the
                // connection field keeps its previous value.
                connection = queryRunner.getDataSource().getConnection();
            } catch (SQLException e) {
                ExUnoLogger.error("Unable to retrieve connection due to: " + e.getMessage(), e);
            }
        }

        return queryRunner;
    }

    /**
     * Closes the dedicated connection, if any, and the pool. Does nothing until getQueryRunner has
     * created a runner.
     */
    void closeConnection() {
        if (queryRunner != null) {
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (SQLException e) {
                ExUnoLogger.error("Unable to close connection due to: " + e.getMessage(), e);
            }
            // The pool is closed even when closing the dedicated connection fails, because the
            // catch covers only that close.
            queryRunner.close();
        }
    }

    @Override
    public TimeZone getDatabaseTimeZone() {
        // Not implemented
        return null;
    }

    //
    // SQL Server Specifics
    //
    @Override
    public String getVersion() throws ExUnoException {
        // Returns the "version" column from the first row.
        return getResult("SELECT @@version AS version", "version");
    }

    public String getHost() throws ExUnoException {
        try {
            // Takes the text before the backslash, so "HOST\SQL1" gives "HOST". A server name
            // without a backslash is returned whole.
            return getResult("select distinct Case when CHARINDEX('\\',@@servername) > 0 THEN LEFT(@@servername,  CHARINDEX('\\', @@servername)-1) else @@servername end AS host", "host");
        } catch (ExUnoException e) {
            ExUnoLogger.info("Attempting alternative host query. Host query failed with message: " + e.getMessage());
            // The fallback takes the sys.servers row with the lowest server_id.
            return getResult("select top 1 name AS host from sys.servers order by server_id", "host");
        }
    }

    public String getInstance() throws ExUnoException {
        return getResult("select distinct Case when CHARINDEX('\\',@@servername) >0 THEN SUBSTRING(@@servername,  CHARINDEX('\\', @@servername)+1, len(@@servername)) else @@servicename end AS instance", "instance");
    }

    public boolean testViewServerStatePermission() throws ExUnoException {
        // The value is compared as a string because getResult uses toString. Any other value, such
        // as "0", gives false, and a NULL result makes getResult throw.
        return getResult("SELECT HAS_PERMS_BY_NAME(null, null, 'VIEW SERVER STATE') as result", "result").equals("1");
    }

    public String runExplainQuery(String sqlHandle, int statementStartOffset, int statementEndOffset) throws ExUnoException {
        try (PreparedStatement preparedStatement = connection.prepareStatement("SELECT query_plan FROM (select plan_handle, statement_start_offset, statement_end_offset FROM sys.dm_exec_query_stats WHERE sql_handle = ? and statement_start_offset = ? and statement_end_offset = ?) as stats cross APPLY sys.dm_exec_text_query_plan(stats.plan_handle, stats.statement_start_offset, stats.statement_end_offset) AS query_plan")) {
            // sqlHandle must be plain hex digits. An odd length or a non-hex character throws
            // IllegalArgumentException, which the generic catch rethrows as ExUnoException.
            byte[] bytes = DatatypeConverter.parseHexBinary(sqlHandle);
            preparedStatement.setBytes(1, bytes);
            preparedStatement.setInt(2, statementStartOffset);
            preparedStatement.setInt(3, statementEndOffset);
            ExUnoLogger.debug("Running prepared statement: " + preparedStatement.toString());
            preparedStatement.execute();
            ResultSet resultSet = preparedStatement.getResultSet();
            ExUnoLogger.debug("Query Plan result: " + resultSet);
            // Returns "" when no row matches the handle and both offsets. With several rows, the
            // plan from the last row wins.
            String result = "";
            while (resultSet.next()) {
                ExUnoLogger.debug("Query Plan result: " + resultSet);
                result = resultSet.getString("query_plan");
            }
            return result;
        } catch (SQLException e) {
            ExUnoLogger.error("Error while closing prepared statement", e);
            throw new ExUnoException(e);
        } catch (Exception e) {
            ExUnoLogger.error("Error while running explain query", e);
            throw new ExUnoException(e);
        }
    }

    List<String> getDatabases()
    {
        List<String> results = new ArrayList<>();
        // Returns an empty list, never null, when the query yields nothing.
        List<Map<String, Object>> resultList = runQuery("select name database_name from master..sysdatabases");

        if (resultList != null) {

            for (Map<String, Object> result : resultList) {
                Object databaseName = result.get("database_name");

                if (databaseName != null) {
                    // Rows without a name are logged and skipped.
                    String dbNameStr = databaseName.toString();

                    if (dbNameStr != null && !dbNameStr.isEmpty()) {
                        results.add(dbNameStr);
                    } else {
                        ExUnoLogger.error("There was a problem retrieving one of the database names-- the string was null or empty");
                    }
                } else {
                    ExUnoLogger.error("There was a problem retrieving one of the database names-- the value was null");
                }
            }
        }
        return results;
    }

    //========================================================================//
    // Private Methods
    //========================================================================//
    private String getResult(String query, String key) throws ExUnoException {
        // Reads only the first row. The requested key takes precedence, then an "__ERROR__" entry,
        // and otherwise the missing-key error is raised. For example, a first row of {"host":
        // "DB1"} with key "host" returns "DB1". An empty list throws the zero-row error.
        List<Map<String, Object>> result = runQuery(query);
        if (result.size() > 0) {
            if (result.get(0).get(key) != null) {
                return result.get(0).get(key).toString();
            } else if (result.get(0).get("__ERROR__") != null) {
                throw new ExUnoException("Result returned the following error: [ " + result.get(0).get("__ERROR__").toString() + " ] for query: [ " + query + " ]");
            } else {
                throw new ExUnoException("Result does not have the specified key [ " + key + " ] for query: [ " + query + " ]");
            }
        } else {
            throw new ExUnoException("Result has 0 rows for query: [ " + query + " ]");
        }
    }
}
