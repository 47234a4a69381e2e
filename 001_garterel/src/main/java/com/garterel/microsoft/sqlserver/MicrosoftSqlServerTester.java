/*
 * Runs a chain of connection checks and gathers their outcomes in one test result, returning early
 * when a critical step fails. Driver initialization comes first. A single connection manager then
 * serves the SQL Server version check, the generic JDBC required-connection test, the instance
 * name check and the VIEW SERVER STATE permission check. The instance and permission checks run
 * only after the required connection test passes; when that test fails, its messages are reduced
 * to one friendlier error. The local checks catch their exceptions and report them as failed
 * results instead of throwing.
 */
package com.garterel.microsoft.sqlserver;

import com.garterel.JdbcCore.JdbcConnectionManager;
import com.garterel.JdbcCore.JdbcConnectionTester;
import com.garterel.exuno.common.ExUnoException;
import com.garterel.exuno.common.ExUnoTimer;
import com.garterel.exuno.request.ConnectionInfo;
import com.garterel.exuno.result.ExUnoTestConnectionResult;
import com.garterel.exuno.result.ExUnoTestResult;
import com.garterel.exuno.result.ITestConnectionResult;
import com.garterel.exuno.result.ITestResult;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Used to test the provided connection to the sql server target.
 */
class MicrosoftSqlServerTester {

    /**
     * Tests a connection to the given Microsoft SQL Server host and port with the given credentials using a JDBC connection and other
     * requirements.
     */
    public static ITestConnectionResult testConnection(ConnectionInfo connectionInfo) {

        // Connection test object to return
        ExUnoTestConnectionResult connectionResult = new ExUnoTestConnectionResult();

        // The same label is passed to captureTime and to each logSecondsSince, so the elapsed time
        // is logged on all four return paths.
        String timerMessageLabel = "Testing Connection";

        ExUnoTimer.captureTime(timerMessageLabel);

        // First, check that the JDBC driver can be initialized.
        ITestResult initDbDriverResult = testInitializeDbDriver();

        // The driver result is critical, and a failure ends the test here because every later step
        // needs the driver to connect.
        connectionResult.addCriticalResult(initDbDriverResult);

        if (!initDbDriverResult.passed()) {
            ExUnoTimer.logSecondsSince(timerMessageLabel);
            return connectionResult;
        }

        // One manager serves the version check, the configuration and the permission check. It is
        // closed when the version check fails, or else in the finally block.
        MicrosoftSqlServerConnectionManager connectionManager = new MicrosoftSqlServerConnectionManager(connectionInfo);
        MicrosoftSqlServerConfiguration noDBConfiguration = new MicrosoftSqlServerConfiguration(connectionInfo);
        noDBConfiguration.setMicrosoftSqlServerConnectionManager(connectionManager);

        ITestResult isSqlServerResult = testIsSqlServer(connectionManager);
        connectionResult.addCriticalResult(isSqlServerResult);

        // If the version text does not name SQL Server, the manager is closed and the method
        // returns before the JDBC test. The result then holds only the driver result and the
        // failed version result.
        if (!isSqlServerResult.passed()) {
            connectionManager.closeConnection();
            ExUnoTimer.logSecondsSince(timerMessageLabel);
            return connectionResult;
        }

        try {

            // Test the ability to connect to the sql server target.
            ITestConnectionResult testConnectionResult = JdbcConnectionTester.testRequiredConnection(noDBConfiguration, connectionInfo);
            connectionResult.addCriticalResults(testConnectionResult.getCriticalTestResults());
            connectionResult.addOptionalResults(testConnectionResult.getOptionalTestResults());

            // The instance and permission checks need a working connection, so they are skipped
            // when the required connection test fails.
            if (testConnectionResult.passed()) {

                // Test if we connected to the appropriate instance
                if (connectionInfo.has("port")) {
                    // Runs only when the connection info has a port, which the check's message
                    // names.
                    connectionResult.addCriticalResult(testInstanceName(connectionInfo.get(MicrosoftSqlServerConstants.INSTANCE),
                            connectionInfo.get("port"), noDBConfiguration.getConnectionManager(connectionInfo)));
                }

                // Test if the user has the appropriate permissions
                connectionResult.addCriticalResult(testPermissions(connectionManager, connectionInfo));
            }

            // On failure, the result built above is replaced by the one from
            // getCriticalErrorResult. That drops the optional results and, when a known message
            // matches, all but one mapped error.
            if (!testConnectionResult.passed()) {
                ExUnoTimer.logSecondsSince(timerMessageLabel);
                return getCriticalErrorResult(connectionResult);
            }

            ExUnoTimer.logSecondsSince(timerMessageLabel);
            return connectionResult;

        } finally {
            if (connectionInfo != null) {
                connectionManager.closeConnection();
            }
        }
    }

    /**
     * Scans the critical results in order, and the first message that matches a known pattern
     * becomes a single failed "can_connect" result. For example, "Communications link failure"
     * yields "Invalid Connection Settings". If nothing matches, a new result with the same
     * critical results and no optional results is returned.
     */
    private static ITestConnectionResult getCriticalErrorResult(ITestConnectionResult testResult) {

        for (ITestResult result : testResult.getCriticalTestResults()) {
            String message = result.getMessage();

            if (message.contains("Access denied for user")) {
                return createTestErrorResult("can_connect", "User Authentication",
                        "User Authentication error. Please check your user credentials or SSL settings.");

            }
            else if (message.contains("Communications link failure") || message.contains("Could not create connection to database server") ||
                    message.contains("Could not connect to address")) {

                return createTestErrorResult("can_connect", "Invalid Connection Settings",
                        "Unable to connect to the server. Verify your host settings.");

            }
            else if (message.matches(".*Unknown database .+")) {

                // String.matches needs the whole message to match and "." skips line breaks, so
                // only a one-line message gets here. The greedy ".+" runs to the last quote:
                // "Unknown database 'sales'" gives "The database 'sales' does not exist."
                Pattern databasePattern = Pattern.compile("database '.+'");
                Matcher matcher = databasePattern.matcher(result.getMessage());
                matcher.find();
                return createTestErrorResult("can_connect", "Invalid Database", "The " + matcher.group() + " does not exist.");

            }
            else if (message.contains("No such file or directory")) {

                return createTestErrorResult("can_connect", "Invalid SSL Certificate", "The given SSL certificate is invalid or does not exist.");

            }
            else if (message.contains("SSL Connection required, but not supported by server.") || message.contains("ssl not enabled in the server")) {

                return createTestErrorResult("can_connect", "SSL Connection Error",
                        "SSL mode currently set is not supported by the server. Verify your SSL settings.");
            }
        }

        // no known critical error found. return original
        return new ExUnoTestConnectionResult(testResult.getCriticalTestResults());
    }

    /**
     * Wraps one failed test in a connection result that holds nothing else.
     */
    private static ITestConnectionResult createTestErrorResult(String type, String typeLabel, String errorMessage) {

        ArrayList<ITestResult> errorResult = new ArrayList<>();
        errorResult.add(new ExUnoTestResult(type, typeLabel, false, errorMessage));

        return new ExUnoTestConnectionResult(errorResult);
    }

    /**
     * Passes when the manager's version text contains "SQL Server". Any exception becomes a failed
     * result that carries its message.
     */
    private static ITestResult testIsSqlServer(MicrosoftSqlServerConnectionManager connectionManager) {

        try {
            boolean result = connectionManager.getVersion().contains("SQL Server");
            String testMessage = result ? "Target is MS SQL Server." : "Target is an Azure server, not an MS SQL Server.";
            return new ExUnoTestResult("is_ms_sql_server", "Target Is MS SQL Server", result, testMessage);
        } catch (Exception e) {
            return new ExUnoTestResult("is_ms_sql_server", "Target Is MS SQL Server", e.getMessage(), e);
        }
    }

    /**
     * The message names the username from the connection info in both the pass and fail cases.
     */
    private static ITestResult testPermissions(MicrosoftSqlServerConnectionManager connectionManager, ConnectionInfo connectionInfo) {

        try {
            boolean result = connectionManager.testViewServerStatePermission();
            String testMessage = result ? "Supplied user " + connectionInfo.get("username") + " has the VIEW SERVER STATE permission."
                    : "Supplied user " + connectionInfo.get("username") + " does not have the VIEW SERVER STATE permission.";
            return new ExUnoTestResult("view_server_state_permission", "Supplied User Has VIEW SERVER STATE Permission", result, testMessage);
        } catch (Exception e) {
            return new ExUnoTestResult("view_server_state_permission", "Supplied User Has VIEW SERVER STATE Permission", e.getMessage(), e);
        }
    }

    /**
     * Verify connection is made to the appropriate instance.
     */
    private static ITestResult testInstanceName(String suppliedInstance, String port, JdbcConnectionManager connectionManager) {

        String connectedInstance;
        try {
            // If the lookup fails, the exception becomes a failed result and no comparison is
            // made.
            connectedInstance = ((MicrosoftSqlServerConnectionManager) connectionManager).getInstance();
        } catch (ExUnoException e) {
            return new ExUnoTestResult("instance_match", "Supplied Instance Matches Connected Instance", e.getMessage(), e);
        }

        // The connected name is trimmed and compared ignoring case, so "SALES " matches "sales"; a
        // null supplied instance never matches.
        boolean validInstance = connectedInstance.trim().equalsIgnoreCase(suppliedInstance);

        String testMessage = validInstance ? "Instance on port " + port + " matches supplied instance of " + suppliedInstance
                : "Instance on port " + port + " is " + connectedInstance + ", does not match supplied instance of " + suppliedInstance;

        return new ExUnoTestResult("instance_match", "Supplied Instance Matches Connected Instance", validInstance,
                testMessage);
    }

    /**
     * Success gives a passing result, and any exception gives a failed one with the exception's
     * message.
     */
    private static ITestResult testInitializeDbDriver() {

        try {
            MicrosoftSqlServerConnectionManager.initializeDriver();

            return new ExUnoTestResult("driver_initialization", "Initialize db driver", true);
        } catch (Exception ex) {
            return new ExUnoTestResult("driver_initialization", "Initialize db driver", ex.getMessage(), ex);
        }
    }

}
