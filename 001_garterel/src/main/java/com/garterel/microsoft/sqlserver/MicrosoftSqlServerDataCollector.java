/*
 * Entry point the host framework calls for the SQL Server collector. The four identity getters
 * return fixed strings from the properties class, and each remaining method hands off to a static
 * helper. Validation checks input against the connection definition, testing goes to the tester,
 * and collection and its result definition go to the collector class.
 */
package com.garterel.microsoft.sqlserver;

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
 * The VMware Data Provider for MS SQL Servers
 */
public class MicrosoftSqlServerDataCollector implements IDataCollector, ISelfDescribingDataCollector {

    //Data Collector
    @Override
    public String getCollectorType() {
        return MicrosoftSqlServerDataCollectorProperties.DATA_COLLECTOR_TYPE;
    }

    @Override
    public String getCollectorVersion() {
        return MicrosoftSqlServerDataCollectorProperties.DATA_COLLECTOR_VERSION;
    }

    @Override
    public String getCollectorLabel() {
        return MicrosoftSqlServerDataCollectorProperties.DATA_COLLECTOR_LABEL;
    }

    @Override
    public String getCollectorDescription() {
        return MicrosoftSqlServerDataCollectorProperties.DATA_COLLECTOR_DESCRIPTION;
    }

    //Self Describing Connector
    @Override
    public IConnectionInfoDefinition describeConnectionInfo() {

        return MicrosoftSqlServerConnectionInfoDefinition.getConnectionInfoDefinition();
    }

    @Override
    public ITestConnectionResult validateConnectionInfo(ConnectionInfo connectionInfo) {

        // Validates against the same definition that describeConnectionInfo publishes, so the
        // described fields and the validation rules cannot drift apart.
        return describeConnectionInfo().validate(connectionInfo);
    }

    @Override
    public ITestConnectionResult testConnection(ConnectionInfo connectionInfo) {
        return MicrosoftSqlServerTester.testConnection(connectionInfo);
    }

    @Override
    public ICollectionResult collect(ConnectionInfo connectionInfo) throws ExUnoException {
        return MicrosoftSqlServerCollector.collect(connectionInfo);
    }

    @Override
    public ITestConnectionResultDefinition describeTestConnectionResult() {

        // Builds the test result definition from a configuration made with the no-argument
        // constructor, because no connection info is available here.
        return JdbcConnectionTester.getTestConnectionResultDefinition(new MicrosoftSqlServerConfiguration());
    }

    @Override
    public ICollectionResultDefinition describeCollectionResult() {

        return MicrosoftSqlServerCollector.getCollectionResultDefinition();
    }
}
