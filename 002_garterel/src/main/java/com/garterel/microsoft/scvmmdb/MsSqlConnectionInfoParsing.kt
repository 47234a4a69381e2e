/*
 * Turns the generic key/value ConnectionInfo into a typed MsSqlConnectionInfo. parse reads each
 * field by key and hands the two fields that need interpreting to helpers. parseUser splits a
 * backslash username into an LDAP domain and name, or keeps it as a SQL login. parseInstanceOrPort
 * decides whether instance_or_port is a numeric port or an instance name. Validation problems are
 * reported through FatalError definitions' failExecution rather than returned.
 */
package com.garterel.microsoft.scvmmdb

import com.garterel.exuno.request.ConnectionInfo
import com.garterel.microsoft.scvmmdb.definitions.MicrosoftSqlServerErrorDefinitions.FatalError
import com.vmware.kotluno.teaspoon.getSslConfig
import mu.KotlinLogging

private val logger = KotlinLogging.logger("MsSqlConnectionInfo")

/**
 * Converts a [ConnectionInfo] instance into a [MsSqlConnectionInfo] instance. Extracts user, port, and ssl information.
 *
 * @receiver [ConnectionInfo] instance to parse.
 * @return [MsSqlConnectionInfo] instance.
 */
fun ConnectionInfo.parse(): MsSqlConnectionInfo {
    val host: String = get("host")
    val instanceOrPort: InstanceOrPort = parseInstanceOrPort()
    val user = parseUser()
    val password: String = get("password")
    val connectionTimeout = getInteger("connection_timeout")
    val sslConfig = getSslConfig()
    val database: String = get("database")
    val maxConnectionPoolSize = getInteger("max_connection_pool_size")
    val maxRetries = getInteger("max_retries")
    val jobEventCutoff = getInteger("job_event_cutoff")

    return MsSqlConnectionInfo(
        host,
        instanceOrPort,
        user,
        password,
        database,
        connectionTimeout,
        sslConfig,
        maxConnectionPoolSize,
        maxRetries,
        jobEventCutoff
    )
}

/**
 * Converts the username field of connection info to a [User] instance.
 *
 * @return User instance.
 */
private fun ConnectionInfo.parseUser(): User {
    // The !! makes a missing username fail with NullPointerException before any format check runs.
    val username = get<String>("username")!!
    return if (username.contains("\\")) {
        // Example: CORP\alice splits into CORP and alice and yields LDAP(CORP, alice); a name with
        // no backslash becomes a SQL login.
        val segments = username.split("\\")

        val domain = segments.first()
        val domainUsername = segments.last()

        val expectedFormatMessage = "LDAP requires 'domain\\user' format."

        // More than one backslash is reported, e.g. a\b\c gives three segments, and first and last
        // alone would drop the middle part.
        if (segments.size > 2) {
            FatalError.DOMAIN_FORMAT_VALIDATION.errorDefinition()
                .failExecution("Could not find domain or username because there were multiple instances of '\\' in the username field. $expectedFormatMessage")
        }

        // A leading backslash such as \alice leaves an empty domain segment.
        if (domain.isEmpty()) {
            FatalError.DOMAIN_FORMAT_VALIDATION.errorDefinition()
                .failExecution("Could not find domain LDAP username field because the string before '\\' is empty. $expectedFormatMessage")
        }

        // A trailing backslash such as CORP\ leaves an empty username segment.
        if (domainUsername.isEmpty()) {
            FatalError.DOMAIN_FORMAT_VALIDATION.errorDefinition()
                .failExecution("Could not find username in LDAP username field because the string after '\\' is empty. $expectedFormatMessage")
        }

        User.LDAP(domain, domainUsername)
    } else {
        User.SQL(username)
    }
}

/**
 * Converts the instance_or_port field of connection info to a [InstanceOrPort] instance.
 *
 * @return InstanceOrPort instance.
 */
private fun ConnectionInfo.parseInstanceOrPort(): InstanceOrPort {
    val stringValue: String = get<String>("instance_or_port")!!
    logger.debug { "Determining whether $stringValue is an instance name or port" }

    // Convert to integer if possible
    val integer: Int? = try {
        // Text that is not a plain Int, such as SQLEXPRESS or a number too large for Int, lands in
        // the catch and becomes an instance name.
        stringValue.toInt()
    } catch (exception: NumberFormatException) {
        logger.debug { "Could not parse $stringValue as an integer" }
        null
    }

    // Not a number, so treat the value as an instance name.
    return if (integer == null) {
        val instance = InstanceOrPort.Instance(stringValue)
        logger.debug { "Determined that $stringValue is an instance name" }
        instance
    } else {
        logger.debug { "Successfully parsed $stringValue as an integer" }
        // Parsed numbers outside the TCP port range, such as 0, -1 or 70000, are reported; 1433
        // passes.
        if (integer !in 1..65535) {
            FatalError.PORT_VALIDATION.errorDefinition()
                .failExecution("Port $integer is not in range 1 to 65535.")
        }
        logger.debug { "Determined that $stringValue is a port" }
        InstanceOrPort.Port(integer)
    }
}
