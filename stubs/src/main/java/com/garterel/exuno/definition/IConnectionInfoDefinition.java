/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.definition;

import com.garterel.exuno.request.ConnectionInfo;
import com.garterel.exuno.result.ITestConnectionResult;

import java.util.List;

/**
 * Describes the settings a collector takes.
 */
public interface IConnectionInfoDefinition {

    /**
     * Every parameter, those inside groups included.
     */
    List<ParameterDefinition> getParameterDefinitions();

    /**
     * Checks each relevant parameter's value and gives one result per parameter.
     */
    ITestConnectionResult validate(ConnectionInfo connectionInfo);
}
