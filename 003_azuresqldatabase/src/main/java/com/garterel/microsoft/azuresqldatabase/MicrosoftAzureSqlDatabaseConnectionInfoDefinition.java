/*
 * Declares the connection parameters a caller may supply for an Azure SQL server, each with its
 * type, bounds and, for optional ones, a default. The collector reads several back:
 * query_count_per_database becomes the query_count flag, max_threads sizes the pool that collects
 * user databases in parallel, and exclude_events, exclude_textless_queries and collect_objects set
 * the flags passed to each JDBC collection.
 */
package com.garterel.microsoft.azuresqldatabase;

import com.garterel.exuno.definition.BooleanParameterDefinition;
import com.garterel.exuno.definition.BoundedIntegerParameterDefinition;
import com.garterel.exuno.definition.ConnectionInfoDefinition;
import com.garterel.exuno.definition.HostnameParameterDefinition;
import com.garterel.exuno.definition.IConnectionInfoDefinition;
import com.garterel.exuno.definition.ParameterDefinition;
import com.garterel.exuno.definition.PortParameterDefinition;

class MicrosoftAzureSqlDatabaseConnectionInfoDefinition {
    public static IConnectionInfoDefinition getConnectionInfoDefinition() {
        // query_count_per_database accepts 0 to 500 and defaults to 500. max_threads has a minimum
        // of 1, no upper bound and a default of 30.
        return new ConnectionInfoDefinition()
                .with(new BooleanParameterDefinition("use_active_directory").asOptionalWithDefault(false))
                .with(new ParameterDefinition("username"))
                .with(new ParameterDefinition("password"))
                .with(new HostnameParameterDefinition("host").acceptFqdn())
                .with(new PortParameterDefinition("port").asOptionalWithDefault(1433))
                .with(new ParameterDefinition("database_list").asOptional())
                .with(new BoundedIntegerParameterDefinition("query_count_per_database").withMax(500).withMin(0).asOptionalWithDefault(500))
                .with(new BooleanParameterDefinition("exclude_textless_queries").asOptionalWithDefault(true))
                .with(new BooleanParameterDefinition("exclude_events").asOptionalWithDefault(false))
                .with(new BoundedIntegerParameterDefinition("max_threads").withMin(1).asOptionalWithDefault(30))
                .with(new BooleanParameterDefinition("collect_objects").asOptionalWithDefault(true).withDescription("Whether or not to collect Object resources."));
    }
}
