/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.definition;

import com.garterel.exuno.common.DefinitionNotFoundException;
import com.garterel.exuno.result.ITestResult;

/**
 * Describes the checks a collector's connection test makes.
 */
public interface ITestConnectionResultDefinition {

    /**
     * Builds the result of the check of the given type.
     */
    ITestResult toTestResult(String testType, boolean passed, String message) throws DefinitionNotFoundException;
}
