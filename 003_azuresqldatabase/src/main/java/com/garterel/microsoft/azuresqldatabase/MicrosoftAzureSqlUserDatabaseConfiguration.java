package com.garterel.microsoft.azuresqldatabase;

import com.garterel.JdbcCore.JdbcConnectionManager;
import com.garterel.exuno.request.ConnectionInfo;

/**
 * Supplies the JDBC core with one user database's connection; the queries file and the time
 * handler are those of the master database's configuration.
 */
class MicrosoftAzureSqlUserDatabaseConfiguration extends MicrosoftAzureSqlDefaultDatabaseConfiguration {

    private final String database;

    public MicrosoftAzureSqlUserDatabaseConfiguration(String database) {
        this.database = database;
    }

    @Override
    public JdbcConnectionManager getConnectionManager(ConnectionInfo connectionInfo) {
        ConnectionInfo databaseConnectionInfo = new ConnectionInfo(connectionInfo);
        databaseConnectionInfo.add("single_database", database);
        return new MicrosoftAzureSqlDatabaseConnectionManager(databaseConnectionInfo);
    }
}
