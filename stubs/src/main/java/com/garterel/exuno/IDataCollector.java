/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno;

import com.garterel.exuno.common.ExUnoException;
import com.garterel.exuno.request.ConnectionInfo;
import com.garterel.exuno.result.ICollectionResult;
import com.garterel.exuno.result.ITestConnectionResult;

/**
 * A collector plug-in: who it is, how to test a connection and how to collect.
 */
public interface IDataCollector {

    String getCollectorType();

    String getCollectorVersion();

    String getCollectorLabel();

    String getCollectorDescription();

    ITestConnectionResult testConnection(ConnectionInfo connectionInfo);

    ICollectionResult collect(ConnectionInfo connectionInfo) throws ExUnoException;
}
