/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.common;

/**
 * A value does not fit the data type of its metric definition.
 */
public class InvalidValueException extends ExUnoException {

    public InvalidValueException(String message) {
        super(message);
    }
}
