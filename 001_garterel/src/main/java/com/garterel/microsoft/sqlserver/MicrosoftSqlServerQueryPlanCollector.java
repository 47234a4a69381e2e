package com.garterel.microsoft.sqlserver;

import com.garterel.exuno.common.ExUnoException;
import com.garterel.exuno.logging.ExUnoLogger;
import com.garterel.exuno.request.ConnectionInfo;
import com.garterel.exuno.result.ExUnoCollectionResult;
import com.garterel.exuno.result.ExUnoMetric;
import com.garterel.exuno.result.ExUnoResource;

import java.sql.SQLException;

/**
 * Fetches the cached plan for one statement, identified by sql handle plus start and end offsets.
 */
public class MicrosoftSqlServerQueryPlanCollector {

    /**
     * Collect the query plan from the provided connection.
     * 
     * @return ExUnoCollectionResult with the plan as metric
     */
    static ExUnoCollectionResult explainQuery(ConnectionInfo connectionInfo) throws ExUnoException {

        if (!connectionInfo.has(MicrosoftSqlServerConstants.QUERY_SQL_HANDLE) || connectionInfo.get(MicrosoftSqlServerConstants.QUERY_SQL_HANDLE).isEmpty()) {
            throw new ExUnoException("No query text provided. Unable to run EXPLAIN.");
        }
        else if (connectionInfo.get(MicrosoftSqlServerConstants.QUERY_SQL_HANDLE).contains(";")) {
            throw new ExUnoException("Query text includes semi-colon. Unable to run EXPLAIN.");
        }

        return processResult(runExplain(connectionInfo));
    }

    /**
     * Generate plan via MicrosoftSqlServerConnectionManager. Only generate one plan, do not use a pool so set pool size to 1. If there is an
     * error attempt to log error.
     * 
     * @return the generated plan as a String
     */
    private static String runExplain(ConnectionInfo connectionInfo) throws ExUnoException {

        // Set pool size to 1 to collect plan
        ConnectionInfo explainConnectionInfo = new ConnectionInfo(connectionInfo);
        // Works on a copy so the caller's ConnectionInfo keeps its own pool size. The override of
        // 1 affects only this manager.
        explainConnectionInfo.add(MicrosoftSqlServerConstants.CONNECTION_POOL_SIZE, "1");
        MicrosoftSqlServerConnectionManager connectionManager = new MicrosoftSqlServerConnectionManager(explainConnectionInfo);

        String sqlHandle = connectionInfo.get(MicrosoftSqlServerConstants.QUERY_SQL_HANDLE);
        int statementStartOffset = connectionInfo.getInteger(MicrosoftSqlServerConstants.QUERY_STATEMENT_START_OFFSET);
        int statementEndOffset = connectionInfo.getInteger(MicrosoftSqlServerConstants.QUERY_STATEMENT_END_OFFSET);

        try {
            return connectionManager.runExplainQuery(sqlHandle, statementStartOffset, statementEndOffset);
        } catch (ExUnoException e) {

            Throwable cause = e.getCause();

            // Failures are told apart by how the SQLException message begins. "Invalid..." is
            // rethrown unchanged, and "Parameter..." is replaced by a shorter message. Anything
            // else is logged and then rethrown.
            if (cause instanceof SQLException && cause.getMessage().startsWith("Invalid")) {
                // Pass user exception back to the handler
                throw e;
            }
            else if (cause instanceof SQLException && cause.getMessage().startsWith("Parameter")) {
                // User did not provide number of parameters needed
                throw new ExUnoException("One or more query parameters was not specified");
            }
            else {
                ExUnoLogger.error("Unexpected failure generating explain plan: " + e.getMessage());
                throw e;
            }
        } finally {
            connectionManager.closeConnection();
        }
    }

    /**
     * If the result contains a plan, add the plan as a metric. If no plan was generated, log error and throw exception.
     * 
     * @return ExUnoCollectionResult containing generated plan
     */
    private static ExUnoCollectionResult processResult(String result) throws ExUnoException {

        // An empty string means no plan row came back. The message lists the usual reasons a plan
        // is absent from the cache.
        if (result.isEmpty()) {
            String message = "No result found for query plan. Possible causes: The plan has been evicted from the plan cache. This is a bulk " +
                    "operation statement or contains a string literal larger than 8KB (These are not cached). Or The query uses simple or forced" +
                    " parameterization.";
            ExUnoLogger.error(message);
            throw new ExUnoException(message);
        }
        else {
            // The result holds exactly one resource with one metric carrying the plan text.
            ExUnoMetric planMetric = new ExUnoMetric(MicrosoftSqlServerConstants.QUERY_PLAN, "plan", result);
            ExUnoResource planResource = new ExUnoResource(MicrosoftSqlServerConstants.QUERY_PLAN, "plan", planMetric);

            ExUnoCollectionResult planResult = new ExUnoCollectionResult();
            planResult.addResource(planResource);

            return planResult;
        }
    }
}
