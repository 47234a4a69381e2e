/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.health;

/**
 * Healthy while the value, as text, equals the expected text.
 */
public class EqualTo extends HealthCondition {

    private final String expected;

    public EqualTo(String expected) {
        super("equal to '" + expected + "'");
        this.expected = expected;
    }

    @Override
    public boolean isHealthy(Object value) {
        return expected.equals(String.valueOf(value));
    }
}
