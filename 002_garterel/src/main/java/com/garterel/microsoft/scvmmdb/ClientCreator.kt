/*
 * Runs a caller's suspend block against a new MsSqlClient built from the connection info, closes
 * that client once the block finishes, and returns the block's result. Any Exception thrown while
 * creating the client, running the block or closing it is matched by substrings of its localized
 * message. Each match leads to a failExecution call on a specific error definition with a
 * user-facing hint. Messages that match nothing go to the undefined definition with the raw
 * message.
 */
package com.garterel.microsoft.scvmmdb

import com.garterel.exuno.definition.errors.ExUnoErrorDefinitions
import com.garterel.microsoft.scvmmdb.definitions.MicrosoftSqlServerErrorDefinitions

/**
 * A client is created for every call and closed by use even when body throws; the return inside
 * use exits withClient itself with body's result.
 */
internal suspend fun <T> withClient(connectionInfo: MsSqlConnectionInfo, body: suspend (MsSqlClient) -> T): T {
    try {
        MsSqlClient(connectionInfo).use { mssqlClient ->
            return body(mssqlClient)
        }
    } catch (e: Exception) {
        // orEmpty lets a null message fall through to the else branch instead of failing on
        // contains.
        val localMessage = e.localizedMessage.orEmpty()
        // Branches are tested top to bottom and the first match wins, so a message containing both
        // "Login failed" and "Cannot open database" is reported as an authentication failure. No
        // branch yields a value, so for this to compile every failExecution call must end by
        // throwing.
        when {
            /* An unresolvable host may be reported either as an UnknownHostException or as an error message
               that starts with the configured host name. */
            localMessage.contains("java.net.UnknownHostException") || localMessage.contains("Error: \"${connectionInfo.host}.") -> {
                MicrosoftSqlServerErrorDefinitions.FatalError.HOST_VALIDATION.errorDefinition()
                    .failExecution("Cannot resolve host name. Verify that the host name is correct.")
            }
            localMessage.contains("Error: \"connect timed out") -> {
                MicrosoftSqlServerErrorDefinitions.FatalError.HOST_VALIDATION.errorDefinition()
                    .failExecution("Connection timed out. Verify that the host is reachable.")
            }
            // This is checked after the plain connect-timeout text, so it only catches other
            // socket timeouts and adds the instance-name and Browser Service hint.
            localMessage.contains("java.net.SocketTimeoutException") -> {
                MicrosoftSqlServerErrorDefinitions.FatalError.HOST_VALIDATION.errorDefinition()
                    .failExecution(
                        "Connection timed out. Verify that the host is reachable, and that the instance name is correct. " +
                            "Verify that the SQL Server Browser Service is running on the host, or use the port instead of the instance name."
                    )
            }
            localMessage.contains("No route to host") -> {
                MicrosoftSqlServerErrorDefinitions.FatalError.IS_SQL_SERVER.errorDefinition()
                    .failExecution("Verify that SQL Server is running on the host, and that the port the instance is listening on is open.")
            }
            localMessage.contains("Error: \"Connection refused (Connection refused).") -> {
                MicrosoftSqlServerErrorDefinitions.FatalError.IS_SQL_SERVER.errorDefinition()
                    .failExecution("Verify that SQL Server is running on the host, and that the port the instance is listening on is open.")
            }
            localMessage.contains("unable to find valid certification path to requested target") -> {
                MicrosoftSqlServerErrorDefinitions.FatalError.INVALID_SSL_CERTIFICATE.errorDefinition()
                    .failExecution("The SSL certificate cannot be verified.")
            }
            localMessage.contains("Login failed") -> {
                var message = "User could not authenticate. Check that the username and password are correct."
                // The LDAP hint is added only for a name with exactly one '@' that is neither
                // first nor last, for example "bob@corp" but not "@corp" or "a@b@c".
                if (connectionInfo.user.name.count { it == '@' } == 1 && !connectionInfo.user.name.startsWith("@") && !connectionInfo.user.name.endsWith("@")) {
                    message += " If you are using LDAP, ensure that the format is domain\\user, not user@domain."
                }
                MicrosoftSqlServerErrorDefinitions.FatalError.USER_AUTHENTICATION.errorDefinition()
                    .failExecution(message)
            }
            // This must stay before the generic "Cannot open database" branch, which would
            // otherwise take the case of the configured database name.
            localMessage.contains("Cannot open database \"${connectionInfo.database}\" requested by the login") -> {
                MicrosoftSqlServerErrorDefinitions.FatalError.IS_VMM_DATABASE.errorDefinition()
                    .failExecution("The connected instance does not have a VMM database named '${connectionInfo.database}'. If the VMM database has a custom name, set it using the database parameter.")
            }
            localMessage.contains("Cannot open database") -> {
                // Some other database could not be opened
                MicrosoftSqlServerErrorDefinitions.FatalError.IS_VMM_DATABASE.errorDefinition()
                    .failExecution("The connected instance does not have the specified database. Check that the database parameter is correct.")
            }
            localMessage.contains("Connection is not available, request timed out") -> {
                // Text after the last "after " is kept, for example "request timed out after
                // 30000ms" gives "30000ms"; the message cannot be null here because contains just
                // matched.
                val timeout = e.localizedMessage.substringAfterLast("after ")
                MicrosoftSqlServerErrorDefinitions.FatalError.DATABASE_CONNECTION.errorDefinition()
                    .failExecution("A connection is not available, request timed out after $timeout.")
            }
            else -> {
                ExUnoErrorDefinitions.undefined.failExecution(e.localizedMessage)
            }
        }
    }
}
