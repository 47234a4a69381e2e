/*
 * Runs a connection test against the SCVMM SQL Server database and gathers the checks into one
 * result. testScvmmConnection parses the connection info and opens a client through withClient.
 * Once the client block runs, it records an IS_SQL_SERVER success and then adds the outcome of
 * testVmmVersion. testVmmVersion maps the database's major version number to a supported or
 * unsupported result. A FatalExUnoException raised while connecting is turned into a test result
 * instead of escaping.
 */
package com.garterel.microsoft.scvmmdb

import com.garterel.exuno.common.FatalExUnoException
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.exuno.result.ExUnoTestConnectionResult
import com.garterel.exuno.result.ITestConnectionResult
import com.garterel.exuno.result.ITestResult
import com.garterel.microsoft.scvmmdb.definitions.MicrosoftSqlServerErrorDefinitions.FatalError.IS_SQL_SERVER
import com.garterel.microsoft.scvmmdb.definitions.MicrosoftSqlServerErrorDefinitions.FatalError.VMM_SUPPORTED_VERSION
import com.garterel.microsoft.scvmmdb.definitions.toTestResult
import kotlinx.coroutines.runBlocking
import mu.KotlinLogging

private val logger = KotlinLogging.logger {}

/**
 * Executes test connection for MS SQL Server.
 *
 * @param connectionInfo Connection info.
 * @return Test connection result.
 */
fun testScvmmConnection(connectionInfo: ConnectionInfo): ITestConnectionResult = runBlocking {

    val connectionResult = ExUnoTestConnectionResult()

    // The copy caps the pool at two connections for this check and leaves every other parsed
    // setting unchanged.
    val msSqlConnectionInfo = connectionInfo.parse().copy(maxConnectionPoolSize = 2)

    try {
        withClient(msSqlConnectionInfo) { client ->
            connectionResult.addTestResult(IS_SQL_SERVER.errorDefinition().toTestResult(true))
            connectionResult.addTestResult(testVmmVersion(client, msSqlConnectionInfo.database))
        }
    } catch (e: FatalExUnoException) {
        connectionResult.addTestResult(e.toTestResult())
    }

    connectionResult
}

/**
 * Executes test VMM database version.
 *
 * @param client client to connect with.
 * @param database database to get version from.
 * @return version info.
 */
internal fun testVmmVersion(client: MsSqlClient, database: String): ITestResult {
    return try {
        val version = client.getVmmDatabaseVersion(database)
        // Only the text before the first dot is read: 3.1.2 gives 3 and maps to the 2012 result. A
        // non-numeric prefix throws and is caught below as a failed check. Unknown majors still
        // pass with a message.
        when (version.substringBefore('.').toInt()) {
            2 -> VMM_SUPPORTED_VERSION.errorDefinition()
                .toTestResult(false, "System Center Virtual Machine Manager 2008 is not supported.")
            3 -> VMM_SUPPORTED_VERSION.errorDefinition()
                .toTestResult(true, "System Center Virtual Machine Manager 2012 is supported.")
            4 -> VMM_SUPPORTED_VERSION.errorDefinition()
                .toTestResult(true, "System Center Virtual Machine Manager 2016 is supported.")
            10 -> VMM_SUPPORTED_VERSION.errorDefinition()
                .toTestResult(true, "System Center Virtual Machine Manager 2019 is supported.")
            else -> VMM_SUPPORTED_VERSION.errorDefinition()
                .toTestResult(true, "Unknown virtual Machine Manager version: $version.")
        }
    } catch (e: Exception) {
        VMM_SUPPORTED_VERSION.errorDefinition()
            .toTestResult(false, "Could not determine the VMM Database version.")
    }
}
