/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.common;

/**
 * A failure that a collector reports to the host.
 */
public class ExUnoException extends Exception {

    public ExUnoException(String message) {
        super(message);
    }

    public ExUnoException(Throwable cause) {
        super(cause);
    }

    public ExUnoException(String message, Throwable cause) {
        super(message, cause);
    }
}
