/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.common;

/**
 * The type of a metric's value. The constant names are the values the YAML query files use.
 */
public enum ExUnoDataType {
    STRING, INTEGER, FLOAT, COUNTER, BOOLEAN;

    public boolean isString() {
        return this == STRING;
    }

    public boolean isInteger() {
        return this == INTEGER;
    }

    public boolean isFloat() {
        return this == FLOAT;
    }

    public boolean isCounter() {
        return this == COUNTER;
    }

    public boolean isBoolean() {
        return this == BOOLEAN;
    }
}
