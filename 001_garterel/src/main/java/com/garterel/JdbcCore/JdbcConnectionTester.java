/*
 * Checks a connection by running each configured test query and recording one pass or fail result
 * per query under its test type. The definition built in getTestConnectionResultDefinition comes
 * from the same query list, so the ids match. A result is optional when the whole test is optional
 * or the query is OPTIONAL, and critical otherwise. The first critical failure returns at once and
 * skips the remaining queries.
 */
package com.garterel.JdbcCore;

import com.garterel.exuno.common.DefinitionNotFoundException;
import com.garterel.exuno.common.DuplicateEntryException;
import com.garterel.exuno.definition.ITestConnectionResultDefinition;
import com.garterel.exuno.definition.TestConnectionResultDefinition;
import com.garterel.exuno.definition.TestResultDefinition;
import com.garterel.exuno.logging.ExUnoLogger;
import com.garterel.exuno.request.ConnectionInfo;
import com.garterel.exuno.result.ExUnoTestConnectionResult;
import com.garterel.exuno.result.ITestConnectionResult;

import java.util.List;
import java.util.Map;

public class JdbcConnectionTester {

    public static ITestConnectionResult testOptionalConnection(JdbcConfiguration configuration, ConnectionInfo connectionInfo) {
        return testConnection(configuration, connectionInfo, true);
    }

    public static ITestConnectionResult testRequiredConnection(JdbcConfiguration configuration, ConnectionInfo connectionInfo) {
        return testConnection(configuration, connectionInfo, false);
    }

    public static ITestConnectionResult testConnection(JdbcConfiguration configuration, ConnectionInfo connectionInfo, boolean isOptional) {
        ITestConnectionResultDefinition testConnectionResultDefinition = getTestConnectionResultDefinition(configuration);

        ExUnoTestConnectionResult testConnectionResult = new ExUnoTestConnectionResult();
        JdbcConnectionManager connectionManager = configuration.getConnectionManager(connectionInfo);

        for (JdbcConfiguration.QueryInfo query : configuration.getTestQueries()) {
            boolean failed = false;
            // The one-argument runQuery does not throw, so a failure shows up here as an error row
            // rather than an exception.
            List<Map<String, Object>> result = connectionManager.runQuery(query.toString());
            // An empty list cannot also be an error row, so each query records at most one
            // failure.
            if (query.mustReturnResult && result.size() == 0) {
                try {
                    if(isOptional || query.requirement==JdbcConfiguration.RequirementEnum.OPTIONAL) {
                        testConnectionResult.addOptionalResult(testConnectionResultDefinition.toTestResult(query.getTestType(), false, "Did not receive result from query: "+query));
                    } else {
                        testConnectionResult.addCriticalResult(testConnectionResultDefinition.toTestResult(query.getTestType(), false, "Did not receive result from query: "+query));
                        return testConnectionResult;
                    }
                } catch (DefinitionNotFoundException e) {
                    ExUnoLogger.error(e.getMessage(), e);
                }
                failed = true;
            }
            // Detects the single row written by JdbcConnectionManager.runQuery when a query fails.
            if (result.size() == 1 && result.get(0).containsKey(JdbcConstants.ERROR_KEY)) {
                String resultErrorFormatted = String.valueOf(result.get(0).get(JdbcConstants.ERROR_KEY));
                // Adds a closing period so the sentence that follows reads correctly, e.g. "Login
                // failed" becomes "Login failed.". For an empty message, lastIndexOf returns -1,
                // which equals length-1, so nothing is added.
                if(resultErrorFormatted.lastIndexOf(".") != resultErrorFormatted.length()-1) {
                    resultErrorFormatted = resultErrorFormatted+".";
                }
                try {
                    if(isOptional || query.requirement==JdbcConfiguration.RequirementEnum.OPTIONAL) {
                        testConnectionResult.addOptionalResult(testConnectionResultDefinition.toTestResult(query.getTestType(), false, resultErrorFormatted+" Unable to run query: "+query));
                    } else {
                        testConnectionResult.addCriticalResult(testConnectionResultDefinition.toTestResult(query.getTestType(), false, resultErrorFormatted+ " Check connection settings. Failed to run query: "+query));
                        return testConnectionResult;
                    }
                } catch (DefinitionNotFoundException e) {
                    ExUnoLogger.error(e.getMessage(), e);
                }
                failed = true;
            }
            // Success is recorded only when neither check above failed.
            if(!failed) {
                try {
                    if(isOptional || query.requirement==JdbcConfiguration.RequirementEnum.OPTIONAL) {
                        testConnectionResult.addOptionalResult(testConnectionResultDefinition.toTestResult(query.getTestType(), true, "Query success: "+query));
                    } else {
                        testConnectionResult.addCriticalResult(testConnectionResultDefinition.toTestResult(query.getTestType(), true, "Query success: "+query));
                    }
                } catch (DefinitionNotFoundException e) {
                    ExUnoLogger.error(e.getMessage(), e);
                }
            }
        }
        return testConnectionResult;
    }

    public static ITestConnectionResultDefinition getTestConnectionResultDefinition(JdbcConfiguration configuration) {
        TestConnectionResultDefinition testConnectionResultDefinition = new TestConnectionResultDefinition();

        for (JdbcConfiguration.QueryInfo query : configuration.getTestQueries()) {
            try {
                testConnectionResultDefinition.with(new TestResultDefinition(query.getTestType(), query.getTestLabel()));
            } catch (DuplicateEntryException e) {
                ExUnoLogger.error(e.getMessage(), e);
            }
        }
        return testConnectionResultDefinition;
    }
}
