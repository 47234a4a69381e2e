/*
 * Builds, once at load, the parameter schema a user fills in to connect to the VMM database: a
 * host, a credential group, an SSL setting, an instance-or-port field and an advanced group of
 * tuning values. Each parameter is a builder chained into its final form and then registered with
 * with(). A group's contents are registered on the group before the group itself is attached to
 * the outer definition. Several keys come from the shared constants, so reading a value by the
 * same constant finds these fields.
 */
package com.garterel.microsoft.scvmmdb

import com.garterel.exuno.definition.BoundedIntegerParameterDefinition
import com.garterel.exuno.definition.ConnectionInfoDefinition
import com.garterel.exuno.definition.GroupDefinition
import com.garterel.exuno.definition.HostnameParameterDefinition
import com.garterel.exuno.definition.IConnectionInfoDefinition
import com.garterel.exuno.definition.ParameterDefinition
import com.garterel.exuno.definition.SslParameterDefinition

val connectionInfoDefinition: IConnectionInfoDefinition = ConnectionInfoDefinition().apply {
    with(HostnameParameterDefinition("host", "Host")
        .acceptFqdn()
        .acceptShortName()
        .acceptIpv4()
        .acceptIpv6()
        .withDescription("The host or IP address that the VMM database resides on."))
    // Inside the group's apply block, with() resolves to the group, so username and password land
    // in the group. The also block then runs with the outer definition as receiver and attaches
    // the finished group to it.
    GroupDefinition("credentials", "Credentials").apply {
        asCredentialSet()
        with(ParameterDefinition("username", "Username")
            .withDescription("Username for the VMM database.  " +
                    "If the username is in the form of 'domain\\username', Active Directory Authentication will be used.  " +
                    "Otherwise, SQL Authentication will be used."))
        with(ParameterDefinition("password", "Password")
            .asSensitive()
            .withDescription("Password for the VMM database."))
    }.also {
        with(it)
    }

    with(SslParameterDefinition("ssl_config", "SSL config")
        .asOptionalWithDefault("No Verify"))

    // Instance and port share one field, so the value may be a name or a number, and its default
    // is a string rather than an integer.
    with(ParameterDefinition(INSTANCE_OR_PORT, "Instance or port")
        .asOptionalWithDefault(DEFAULT_INSTANCE_OR_PORT)
        .withDescription("The SQL Server Instance the VMM database resides on or the port to connect to that database."))

    //Advanced Settings
    GroupDefinition("advanced", "Advanced").apply {
        asAdvanced()

        with(ParameterDefinition(DATABASE, "Database")
            .asOptionalWithDefault(DEFAULT_DATABASE)
            .withDescription("The name of the VMM database. Defaults to '$DEFAULT_DATABASE'."))

        // Zero is allowed and, per the description, turns job-event collection off; the default 1
        // keeps one day of events.
        with(BoundedIntegerParameterDefinition(JOB_EVENT_CUTOFF, "Job Event Cutoff")
            .withMin(0)
            .asOptionalWithDefault(1)
            .withDescription("The maximum number of days to keep job events alive. Set to 0 to deactivate collecting Job events."))

        with(BoundedIntegerParameterDefinition("connection_timeout", "Connection timeout")
            .withMin(1)
            .withMax(300)
            .asOptionalWithDefault(30)
            .withDescription("The maximum amount of time (in seconds) to wait for a connection before it times out."))

        with(BoundedIntegerParameterDefinition("max_events", "Max events")
            .withMin(0)
            .withMax(100000)
            .asOptionalWithDefault(10000)
            .withDescription("The maximum number of events to collect."))

        // Here the default is set before the minimum, unlike the other fields; the default 4 still
        // lies above the minimum 2, and no maximum is set.
        with(BoundedIntegerParameterDefinition(MAX_CONNECTION_POOL_SIZE, "Maximum JDBC connection pool size")
            .asOptionalWithDefault(4)
            .withMin(2)
            .withDescription("The maximum number of connections in the Hikari JDBC connection pool."))

        // Only a lower bound of 1 is set, so any larger retry count passes; by default each query
        // gets 2.
        with(BoundedIntegerParameterDefinition(MAX_RETRIES, "Maximum Retries")
            .withMin(1)
            .asOptionalWithDefault(2)
            .withDescription("The maximum number of retries attempted per query."))

    }.also {
        with(it)
    }
}
