/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno;

import com.garterel.exuno.definition.ICollectionResultDefinition;
import com.garterel.exuno.definition.IConnectionInfoDefinition;
import com.garterel.exuno.definition.ITestConnectionResultDefinition;
import com.garterel.exuno.request.ConnectionInfo;
import com.garterel.exuno.result.ITestConnectionResult;

/**
 * A collector that describes its settings and results to the host.
 */
public interface ISelfDescribingDataCollector extends IDataCollector {

    IConnectionInfoDefinition describeConnectionInfo();

    ITestConnectionResult validateConnectionInfo(ConnectionInfo connectionInfo);

    ITestConnectionResultDefinition describeTestConnectionResult();

    ICollectionResultDefinition describeCollectionResult();

    /**
     * What the collector connects to, for the host to show; none unless the collector says.
     */
    default String getEndpointDescription() {
        return "";
    }
}
