/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.definition;

import com.garterel.exuno.result.ExUnoTestResult;

/**
 * One check of a connection test.
 */
public class TestResultDefinition {

    private final String type;
    private final String label;

    public TestResultDefinition(String type, String label) {
        this.type = type;
        this.label = label;
    }

    public String getType() {
        return type;
    }

    public ExUnoTestResult toTestResult(boolean passed, String message) {
        return new ExUnoTestResult(type, label, passed, message);
    }

    @Override
    public String toString() {
        return type + " (" + label + ")";
    }
}
