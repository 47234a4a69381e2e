/*
 * Builds a SQL Server data source from connection settings and passes it, with the pool size and a
 * "SELECT 1" query, to the JDBC client base. The retry limit is applied in init, after the base
 * class is built. Version lookups go through getResult, which runs a query synchronously and
 * returns one named column from the first row. It throws when there are no rows or when the value
 * is null.
 */
package com.garterel.microsoft.scvmmdb

import com.garterel.exuno.common.ExUnoException
import com.garterel.jdbc.core.client.JdbcClient
import com.garterel.jdbc.core.client.QueryResult
import com.garterel.JdbcCore.Configuration.ErrorConfig
import com.microsoft.sqlserver.jdbc.SQLServerDataSource
import com.vmware.kotluno.teaspoon.SslConfig
import java.time.ZoneId
import java.util.TimeZone
import javax.sql.DataSource
import kotlinx.coroutines.runBlocking

// Quotes a SQL Server identifier in brackets, doubling any closing bracket
private fun escapeIdentifier(value: String) = "[${value.replace("]", "]]")}]"

class MsSqlClient(
    connectionInfo: MsSqlConnectionInfo
) : JdbcClient(
    getDataSource(connectionInfo),
    connectionInfo.maxConnectionPoolSize,
    true,
    "SELECT 1"
) {

    companion object {
        fun getDataSource(connectionInfo: MsSqlConnectionInfo): DataSource =
            SQLServerDataSource().apply {
                serverName = connectionInfo.host
                // Only one of port number or instance name is set, depending on which kind the
                // connection info holds.
                when (val instanceOrPort = connectionInfo.instanceOrPort) {
                    is InstanceOrPort.Port -> portNumber = instanceOrPort.value
                    is InstanceOrPort.Instance -> instanceName = instanceOrPort.value
                }
                databaseName = connectionInfo.database
                when (connectionInfo.sslConfig) {
                    SslConfig.NoSsl -> encrypt = false
                    SslConfig.Verify -> encrypt = true
                    // NoVerify still encrypts traffic but accepts the server certificate without
                    // validating it.
                    SslConfig.NoVerify -> {
                        encrypt = true
                        trustServerCertificate = true
                    }
                }
                // LDAP users log in with integrated security over NTLM in their domain; user name
                // and password are set below for every user kind.
                if(connectionInfo.user is User.LDAP){
                    integratedSecurity = true
                    authenticationScheme = "NTLM"
                    domain = connectionInfo.user.domain
                }
                loginTimeout = connectionInfo.timeout
                user = connectionInfo.user.name
                password = connectionInfo.password
                applicationIntent = "ReadOnly"
                applicationName = "VMware Data Collector for Microsoft System Center Virtual Machine Manager"
            }
    }

    init {
        maxRetries = connectionInfo.maxRetries
    }

    /**
     * The database time zone is reported as UTC, whatever the server or JVM default is.
     */
    override fun getDatabaseTimeZone(): TimeZone = TimeZone.getTimeZone(ZoneId.of("UTC"))

    override fun getVersion(): String = getResult("SELECT @@version AS version", "version")

    /**
     * The database name is bracket-quoted, so "a]b" becomes "[a]]b]" and cannot end the identifier
     * early.
     */
    fun getVmmDatabaseVersion(database: String): String = getResult("SELECT PropertyValue AS DatabaseVersion FROM ${escapeIdentifier(database)}.dbo.tbl_VMM_GlobalSetting WHERE PropertyName = 'DatabaseVersion'", "DatabaseVersion")

    private fun getResult(query: String, key: String): String {
        // runBlocking blocks the calling thread until the suspending query finishes.
        val result = runBlocking { runQuery(query, errorConfig = ErrorConfig(null, null, null, true)) }
        return if (result.size > 0) {
            // A null value under the key is reported the same way as a missing column.
            result.get(0).get(key)?.toString() ?: throw ExUnoException("Result does not have the specified key [ $key ] for query: [ $query ]")
        } else {
            throw ExUnoException("Result has 0 rows for query: [ $query ]")
        }
    }
}
