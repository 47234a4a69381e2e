/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.definition;

import com.garterel.exuno.result.ExUnoTestResult;

/**
 * Describes an error a collector can fail with, and builds the test result that reports it.
 */
public interface IErrorDefinition {

    String getType();

    ExUnoTestResult toTestResult(boolean passed, String message);
}
