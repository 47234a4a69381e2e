/*
 * Abstract base that runs SQL for a connector through a commons-dbutils QueryRunner that the
 * subclass builds. runQuery returns each row as a column-to-value map. A failure is turned into a
 * single row keyed "__ERROR__", the same text as JdbcConstants.ERROR_KEY, and JdbcConnectionTester
 * looks for that row. An ErrorConfig controls how the failure is logged and whether it is thrown,
 * and failures with a listed message are retried. getQueryRunner is called from this constructor,
 * before any subclass field initialisers run.
 */
package com.garterel.JdbcCore;

import com.garterel.JdbcCore.Configuration.ErrorConfig;
import com.garterel.exuno.common.ExUnoException;
import com.garterel.exuno.logging.ExUnoLogger;
import com.garterel.exuno.request.ConnectionInfo;
import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.MapListHandler;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public abstract class JdbcConnectionManager {
    protected QueryRunner queryRunner;
    /**
     * Total attempts including the first, so the default of 2 allows one retry. A value of 1 or
     * less disables retrying.
     */
    private int MAX_ATTEMPTS = 2;

    protected JdbcConnectionManager(final ConnectionInfo connectionInfo) {
        this.queryRunner = this.getQueryRunner(connectionInfo);
    }

    protected abstract QueryRunner getQueryRunner(final ConnectionInfo connectionInfo);

    public abstract TimeZone getDatabaseTimeZone() throws ExUnoException;

    public abstract String getVersion() throws ExUnoException;

    public Map<String,String> getMetaData() throws ExUnoException {
        Map<String,String> results = new HashMap<String,String>();
        // Try-with-resources closes the borrowed connection. Values are concatenated with "", so a
        // null product name is stored as "null".
        try (Connection connection = this.queryRunner.getDataSource().getConnection()) {
            DatabaseMetaData metadata = connection.getMetaData();
            results.put("Major Version", metadata.getDatabaseMajorVersion()+"");
            results.put("Minor Version", metadata.getDatabaseMinorVersion()+"");
            results.put("Product Name", metadata.getDatabaseProductName()+"");
            results.put("Product Version", metadata.getDatabaseProductVersion()+"");
        } catch (SQLException e) {
            ExUnoLogger.error(e.getMessage(), e);
            throw new ExUnoException(e.getLocalizedMessage(), e);
        }
        return results;
    }

    public List<Map<String,Object>> runQuery(final String sql) {
        try {
            // If the default ErrorConfig makes the call throw, the exception is swallowed here and
            // an empty list is returned.
            return runQuery(sql, new ErrorConfig());
        } catch (ExUnoException e) {
            return new ArrayList();
        }
    }

    public List<Map<String,Object>> runQuery(final String sql, final ErrorConfig errorConfig) throws ExUnoException {
        List<Map<String,Object>> result = new ArrayList();
        int attemptCount = 0;
        boolean shouldRetry = true;

        while(shouldRetry) {
            // The flag is cleared at the top of each pass, so a successful query ends the loop.
            shouldRetry = false;
            try {
                ExUnoLogger.debug("Running JDBC Query: " + sql);
                result = this.queryRunner.query(sql, new MapListHandler());
            } catch (Exception ex) {
                String message = ex.getLocalizedMessage();
                // The custom message replaces only the logged text; the error row still holds the
                // exception's own message.
                if (!errorConfig.getMessage().isEmpty()) {
                    message = errorConfig.getMessage();
                }

                // Log types other than these two log nothing.
                if (errorConfig.getLogType() == ErrorConfig.LogType.MESSAGE) {
                    this.log(errorConfig.getSeverity(), message);
                } else if (errorConfig.getLogType() == ErrorConfig.LogType.MESSAGE_AND_STACKTRACE) {
                    this.log(errorConfig.getSeverity(), message, ex);
                }

                // only the error of the latest attempt is reported
                result = new ArrayList();
                Map<String,Object> error = new HashMap();
                error.put("__ERROR__", ex.getLocalizedMessage());
                result.add(error);
                // This check comes before the attempt is counted, so a throwing config never
                // retries.
                if (errorConfig.getShouldThrow()) {
                    throw new ExUnoException(ex);
                }
                ++attemptCount;
                // With MAX_ATTEMPTS 2, a first retriable failure gives count 1, which is below 2,
                // so the query runs again. A second failure gives count 2, so the loop ends and
                // the error row is returned.
                if(attemptCount < this.MAX_ATTEMPTS && shouldRetry(ex)) {
                    shouldRetry = true;
                }
            }
        }

        return result;
    }

    private void log(ErrorConfig.LogLevels level, String message) {
        switch(level) {
            case FATAL:
                ExUnoLogger.fatal(message);
                break;
            case ERROR:
                ExUnoLogger.error(message);
                break;
            case INFO:
                ExUnoLogger.info(message);
                break;
            case DEBUG:
                ExUnoLogger.debug(message);
                break;
            case TRACE:
                ExUnoLogger.trace(message);
                break;
            // Levels not listed above are silently not logged.
            default:
                break;
        }
    }

    private void log(ErrorConfig.LogLevels level, String message, Throwable e) {
        switch(level) {
            case FATAL:
                ExUnoLogger.fatal(message, e);
                break;
            case ERROR:
                ExUnoLogger.error(message, e);
                break;
            case INFO:
                ExUnoLogger.info(message, e);
                break;
            case DEBUG:
                ExUnoLogger.debug(message, e);
                break;
            case TRACE:
                ExUnoLogger.trace(message, e);
                break;
            default:
                break;
        }
    }

    private boolean shouldRetry(Exception e) {
        // Exceptions without a message are never retried.
        if(e == null || e.getLocalizedMessage() == null) {
            return false;
        }

        String message = e.getLocalizedMessage();

        for(String retriableException: JdbcConstants.RETRIABLE_EXCEPTIONS) {
            // The trimmed message must equal an entry exactly and case-sensitively; any extra text
            // prevents a retry.
            if(message.trim().equals(retriableException)) {
                ExUnoLogger.info("Exception message matched: {" + message.trim()+ "}-- going to retry running query");
                return true;
            }
        }
        return false;
    }

    public void setMAX_ATTEMPTS(int maxAttempts) {
        this.MAX_ATTEMPTS = maxAttempts;
    }
}
