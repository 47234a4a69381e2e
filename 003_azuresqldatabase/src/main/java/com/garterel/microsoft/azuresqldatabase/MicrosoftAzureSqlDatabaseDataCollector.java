/*
 * Exposes the Azure SQL Database collector to the host. Its identity strings come from
 * MicrosoftAzureSqlDatabaseDataCollectorProperties, its settings are described and validated
 * through MicrosoftAzureSqlDatabaseConnectionInfoDefinition, and collection and the collection
 * result definition are delegated to MicrosoftAzureSqlDatabaseCollector. Connection tests and
 * their result definition both go through JdbcConnectionTester with a new
 * MicrosoftAzureSqlDefaultDatabaseConfiguration, so they share that configuration's test queries.
 * The class keeps no state, so each call stands alone.
 */
package com.garterel.microsoft.azuresqldatabase;

import com.garterel.JdbcCore.JdbcConnectionTester;
import com.garterel.exuno.IDataCollector;
import com.garterel.exuno.ISelfDescribingDataCollector;
import com.garterel.exuno.common.ExUnoException;
import com.garterel.exuno.definition.ICollectionResultDefinition;
import com.garterel.exuno.definition.IConnectionInfoDefinition;
import com.garterel.exuno.definition.ITestConnectionResultDefinition;
import com.garterel.exuno.request.ConnectionInfo;
import com.garterel.exuno.result.ICollectionResult;
import com.garterel.exuno.result.ITestConnectionResult;

/**
 * The data provider for a Microsoft Azure SQL Database server and its databases.
 */
public class MicrosoftAzureSqlDatabaseDataCollector implements IDataCollector, ISelfDescribingDataCollector {

    //Data Collector
    @Override
    public String getCollectorType() {
        return MicrosoftAzureSqlDatabaseDataCollectorProperties.DATA_COLLECTOR_TYPE;
    }

    @Override
    public String getCollectorVersion() {
        return MicrosoftAzureSqlDatabaseDataCollectorProperties.DATA_COLLECTOR_VERSION;
    }

    @Override
    public String getCollectorLabel() {
        return MicrosoftAzureSqlDatabaseDataCollectorProperties.DATA_COLLECTOR_LABEL;
    }

    @Override
    public String getCollectorDescription() {
        return MicrosoftAzureSqlDatabaseDataCollectorProperties.DATA_COLLECTOR_DESCRIPTION;
    }

    //Self Describing Connector
    @Override
    public IConnectionInfoDefinition describeConnectionInfo() {

        return MicrosoftAzureSqlDatabaseConnectionInfoDefinition.getConnectionInfoDefinition();
    }

    @Override
    public ITestConnectionResult validateConnectionInfo(ConnectionInfo connectionInfo) {

        // Checks the settings against whatever definition describeConnectionInfo returns, so
        // changes to the declared parameters take effect here as well.
        return describeConnectionInfo().validate(connectionInfo);
    }

    @Override
    public ITestConnectionResult testConnection(ConnectionInfo connectionInfo) {
        // The connection is tested against the master database.
        return JdbcConnectionTester.testRequiredConnection(new MicrosoftAzureSqlDefaultDatabaseConfiguration(), connectionInfo);
    }

    @Override
    public ICollectionResult collect(ConnectionInfo connectionInfo) throws ExUnoException {
        // Any ExUnoException from collection propagates to the host unchanged.
        return MicrosoftAzureSqlDatabaseCollector.collect(connectionInfo);
    }

    @Override
    public ITestConnectionResultDefinition describeTestConnectionResult() {

        // Uses the same configuration type as testConnection, so the described checks line up with
        // the test queries that actually run.
        return JdbcConnectionTester.getTestConnectionResultDefinition(new MicrosoftAzureSqlDefaultDatabaseConfiguration());
    }

    @Override
    public ICollectionResultDefinition describeCollectionResult() {

        return MicrosoftAzureSqlDatabaseCollector.getCollectionResultDefinition();
    }
}
