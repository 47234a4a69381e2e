/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.result;

/**
 * One check's outcome; a check that threw has failed with the exception's message.
 */
public class ExUnoTestResult implements ITestResult {

    private final String type;
    private final String label;
    private final boolean passed;
    private final String message;
    private String parameter;

    public ExUnoTestResult(String type, String label, boolean passed, String message) {
        this.type = type;
        this.label = label;
        this.passed = passed;
        this.message = message;
    }

    public ExUnoTestResult(String type, String label, boolean passed) {
        this(type, label, passed, passed ? label + " passed." : label + " failed.");
    }

    public ExUnoTestResult(String type, String label, String message, Throwable cause) {
        this(type, label, false, message != null ? message : String.valueOf(cause));
    }

    /**
     * Names the connection parameter this result is about.
     */
    public ExUnoTestResult withReferenceToParameter(String parameter) {
        this.parameter = parameter;
        return this;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public boolean passed() {
        return passed;
    }

    @Override
    public boolean failed() {
        return !passed;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return (passed ? "PASSED " : "FAILED ") + type + " (" + label + ")" + (parameter != null ? " [" + parameter + "]" : "") + ": " + message;
    }
}
