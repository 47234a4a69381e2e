/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.common;

/**
 * No definition is registered under the name looked up.
 */
public class DefinitionNotFoundException extends ExUnoException {

    public DefinitionNotFoundException(String message) {
        super(message);
    }
}
