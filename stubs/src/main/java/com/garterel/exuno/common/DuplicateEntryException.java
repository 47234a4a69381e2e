/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.common;

/**
 * A definition of that name is already present.
 */
public class DuplicateEntryException extends ExUnoException {

    public DuplicateEntryException(String message) {
        super(message);
    }
}
