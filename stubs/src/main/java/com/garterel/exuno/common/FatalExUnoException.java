/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.common;

/**
 * A failure that ends the collector's run, carrying the type of the error definition it fails with.
 */
public class FatalExUnoException extends ExUnoException {

    private final String errorType;

    public FatalExUnoException(String errorType, String message) {
        super(message);
        this.errorType = errorType;
    }

    public String getErrorType() {
        return errorType;
    }
}
