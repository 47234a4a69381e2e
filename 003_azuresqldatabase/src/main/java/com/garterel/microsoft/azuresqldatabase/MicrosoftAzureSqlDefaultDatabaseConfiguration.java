/*
 * Configures the JDBC core for the master database. It builds the connection manager, lists the
 * queries a connection test runs, names the YAML queries file and converts timestamps.
 * MicrosoftAzureSqlUserDatabaseConfiguration extends it and replaces only the connection manager,
 * so user databases reuse everything else here.
 */
package com.garterel.microsoft.azuresqldatabase;

import com.garterel.JdbcCore.ITimeHandler;
import com.garterel.JdbcCore.JdbcConfiguration;
import com.garterel.JdbcCore.JdbcConnectionManager;
import com.garterel.exuno.request.ConnectionInfo;

import java.sql.Timestamp;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Supplies the JDBC core with the master database's connection, the test queries, the queries file
 * and a time handler.
 */
class MicrosoftAzureSqlDefaultDatabaseConfiguration implements JdbcConfiguration {

    //========================================================================//
    // JdbcConfiguration Interface
    //========================================================================//
    @Override
    public JdbcConnectionManager getConnectionManager(ConnectionInfo connectionInfo) {
        // No single_database is added here, so the manager connects to master unless the settings
        // themselves name a database.
        return new MicrosoftAzureSqlDatabaseConnectionManager(connectionInfo);
    }

    @Override
    public List<QueryInfo> getTestQueries() {
        List<QueryInfo> queries = new ArrayList<>();
        // The first two queries are REQUIRED and the geo-replication query is OPTIONAL; the test
        // output reports it under the optional heading.
        queries.add(new QueryInfo("SELECT @@version AS version",
                "Can connect to Microsoft Azure SQL Database server", RequirementEnum.REQUIRED));
        queries.add(new QueryInfo("SELECT name AS database_name FROM sys.databases",
                "Can retrieve Microsoft Azure SQL Database databases", RequirementEnum.REQUIRED));
        queries.add(new QueryInfo("SELECT database_id, partner_server, partner_database FROM sys.geo_replication_links",
                "Can retrieve Microsoft Azure SQL Database geo-replication links", RequirementEnum.OPTIONAL));
        return queries;
    }

    /**
     * One file serves the master and the user databases; its queries tell them apart by the
     * specified_db flag.
     */
    @Override
    public String getQueriesFilePath() {
        return "microsoftazuresqldatabase.yaml";
    }

    @Override
    public ITimeHandler getTimeHandler() {
        // Keeps the timestamp's wall-clock fields and applies the offset given as a string. For
        // example, 10:00 with "+02:00" becomes the instant 08:00 UTC. Any other argument types
        // throw ClassCastException, and a malformed offset makes ZoneOffset.of throw.
        return (timestamp, timezone) -> Date.from(((Timestamp)timestamp).toLocalDateTime().atOffset(ZoneOffset.of((String)timezone)).toInstant());
    }

    @Override
    public boolean useExUnoDefinitions() {
        return false;
    }
}
