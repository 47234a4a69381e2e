/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.result;

/**
 * A part of a collection that failed while the rest went on: what failed, and why.
 */
public class ExUnoError {

    private final String source;
    private final String message;

    public ExUnoError(String source, String message) {
        this.source = source;
        this.message = message;
    }

    @Override
    public String toString() {
        return source + ": " + message;
    }
}
