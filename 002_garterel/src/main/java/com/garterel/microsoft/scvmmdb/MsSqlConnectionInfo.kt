/*
 * Holds the host, credentials, TLS mode, pool size and retry count that MsSqlClient uses to build
 * its connection.
 */
package com.garterel.microsoft.scvmmdb

import com.vmware.kotluno.teaspoon.SslConfig

data class MsSqlConnectionInfo (
    val host: String,
    val instanceOrPort: InstanceOrPort,
    val user: User,
    val password: String,
    val database: String,
    val timeout: Int,
    val sslConfig: SslConfig,
    val maxConnectionPoolSize: Int,
    val maxRetries: Int,
    val jobEventCutoff: Int
)
