/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.common;

/**
 * A resource lacks a metric that its definition declares as a key.
 */
public class KeyNotSpecifiedException extends ExUnoException {

    public KeyNotSpecifiedException(String message) {
        super(message);
    }
}
