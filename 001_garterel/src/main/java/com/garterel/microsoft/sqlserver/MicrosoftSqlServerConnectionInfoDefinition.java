/*
 * Builds the declarative schema of connection parameters for the SQL Server integration. It covers
 * host, optional port, credentials and SSL, plus advanced groups for authentication, query
 * collection, pooling, events and database exclusion, and a hidden development group. Each builder
 * call returns the definition, so the calls chain, and GroupDefinition nests its parameters.
 * relevantIf and relevantIfNot make a parameter depend on another parameter's value. Several keys
 * here match the keys that other classes read, such as query_count in the configuration and
 * instance and connection_pool_size in the connection manager.
 */
package com.garterel.microsoft.sqlserver;

import com.garterel.exuno.definition.BooleanParameterDefinition;
import com.garterel.exuno.definition.BoundedIntegerParameterDefinition;
import com.garterel.exuno.definition.ConnectionInfoDefinition;
import com.garterel.exuno.definition.EnumParameterDefinition;
import com.garterel.exuno.definition.GroupDefinition;
import com.garterel.exuno.definition.HostnameParameterDefinition;
import com.garterel.exuno.definition.IConnectionInfoDefinition;
import com.garterel.exuno.definition.IntegerParameterDefinition;
import com.garterel.exuno.definition.ParameterDefinition;
import com.garterel.exuno.definition.PortParameterDefinition;
import com.garterel.exuno.definition.SslParameterDefinition;

/**
 * Holds no state and is used only through its static factory.
 */
class MicrosoftSqlServerConnectionInfoDefinition {
    /**
     * Creates a new ConnectionInfoDefinition on every call, so callers never share one instance.
     * Only the password is marked sensitive, and SSL defaults to "No Verify" when omitted. The
     * host accepts fully qualified names, IPv4 addresses and short names. The port is optional.
     */
    public static IConnectionInfoDefinition getConnectionInfoDefinition() {
        // query_count is bounded from 0 to 500 with a default of 500, matching the configuration's
        // fallback, and query_order_by applies only while query_count is not "0". Both pool sizes
        // must be at least 2. The log-event switch and event_cutoff_time (in minutes, at least 1,
        // default 5) apply only while exclude_events is false. The three hidden query_* parameters
        // apply only in query_plan mode, and their names mirror the handle and offsets that
        // runExplainQuery takes.
        return  new ConnectionInfoDefinition()
        .with( new HostnameParameterDefinition("host", "Host")
            .acceptFqdn()
            .acceptIpv4()
            .acceptShortName())
        .with( new PortParameterDefinition("port", "Port")
            .asOptional())
        .with( new GroupDefinition("credentials", "Credentials")
                .asCredentialSet()
                .with( new ParameterDefinition("username", "Username"))
                .with( new ParameterDefinition("password", "Password")
                    .asSensitive()))
        .with( new SslParameterDefinition("ssl_config", "SSL Configuration")
            .asOptionalWithDefault("No Verify"))
        .with( new ParameterDefinition("instance", "Instance")
            .withDescription("SQL Server Instance to connect to"))
        .with( new GroupDefinition("advanced_security_group", "Advanced Security Group")
            .asAdvanced()
            .with( new BooleanParameterDefinition("use_ntlm_v2", "Use NTLM v2")
                    .asOptionalWithDefault(false)
                    .withDescription("Set to true to send LMv2/NTLMv2 responses when using Windows authentication")))
        .with(new GroupDefinition("advanced_query_group", "Advanced Query Group")
            .asAdvanced()
            .with(new BoundedIntegerParameterDefinition("query_count", "Query Count")
                .withMax(500)
                .withMin(0)
                .asOptionalWithDefault(500))
                .with(new EnumParameterDefinition("query_order_by", "Query Order By")
                    .asOptionalWithDefault("avg_execution_time")
                    .withValidValue("total_elapsed_time", "Total Elapsed Time")
                    .withValidValue("total_logical_writes", "Total Elapsed Time")
                    .withValidValue("total_logical_reads", "Total Elapsed Time")
                    .withValidValue("total_physical_reads", "Total Elapsed Time")
                    .withValidValue("execution_count", "Execution Count")
                    .withValidValue("avg_execution_time", "Average Execution Time")
                    .withValidValue("unique_plans", "Unique Plans")
                    .withValidValue("last_execution", "Last Execution")
                    .relevantIfNot("query_count", "0"))
                .with(new ParameterDefinition("excluded_queries", "Excluded Queries")
                    .asOptionalWithDefault("")))
        .with(new GroupDefinition("advanced_thread_group", "Advanced Thread Group")
                .asAdvanced()
                .with(new BoundedIntegerParameterDefinition("connection_pool_size", "Connection Pool Size")
                    .asOptionalWithDefault(MicrosoftSqlServerConstants.DEFAULT_CONNECTION_POOL_SIZE)
                    .withMin(2))
                .with(new BoundedIntegerParameterDefinition("thread_pool_size", "Thread Pool Size")
                    .asOptionalWithDefault(MicrosoftSqlServerConstants.DEFAULT_THREAD_POOL_SIZE)
                    .withMin(2))
                .with(new IntegerParameterDefinition("thread_timeout", "Thread Timeout")
                    .asOptionalWithDefault(MicrosoftSqlServerConstants.DEFAULT_THREAD_TIMEOUT)))
        .with(new GroupDefinition("advanced_event_group", "Advanced Event Group")
                    .asAdvanced()
                    .with(new BooleanParameterDefinition("exclude_events", "Exclude Events")
                        .asOptionalWithDefault(false))
                    .with(new BooleanParameterDefinition("exclude_log_based_events", "Exclude Log Based Events")
                        .asOptionalWithDefault(false)
                        .relevantIf("exclude_events", "false"))
                    .with(new BoundedIntegerParameterDefinition("event_cutoff_time", "Event Cutoff Time")
                        .asOptionalWithDefault(5)
                        .withMin(1)
                        .relevantIf("exclude_events", "false")
                        .withDescription("How long ago (in minutes) to collect log-based events.")))
        .with(new GroupDefinition("advanced", "Advanced")
            .asAdvanced()
            .with(new RegularExpressionParameterDefinition("database_excl_pattern", "Exclude Databases by Regular Expression")
                    .withDescription("If set, any database where the database's name matches the regular expression is excluded from collection. If blank, no databases are excluded.")
                    .asOptional()))
        .with(new GroupDefinition("development_group", "Development Group")
            .asHidden()
            .with(new EnumParameterDefinition("collection_mode", "Collection Mode")
                .asOptionalWithDefault("normal")
                .withValidValue("normal", "Normal Mode")
                .withValidValue("query_plan", "Query Plan")
                .withValidValue("include_index_queries", "Include Index Queries"))
            .with(new ParameterDefinition("query_sql_handle", "Query Sql Handle")
                .relevantIf("collection_mode", "query_plan")
                .withDescription("In query_plan mode the Query handle to evaluate"))
            .with(new ParameterDefinition("query_statement_start_offset", "Query Statement Start Offset")
                .relevantIf("collection_mode", "query_plan")
                .withDescription("In query_plan mode the Query statement start offset to evaluate"))
            .with(new ParameterDefinition("query_statement_end_offset", "Query Statement End Offset")
                .relevantIf("collection_mode", "query_plan")
                .withDescription("In query_plan mode the Query statement end offset to evaluate")));
    }
}
