/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.health;

/**
 * When a metric's value is healthy; the description says it in words.
 */
public abstract class HealthCondition {

    private final String description;

    protected HealthCondition(String description) {
        this.description = description;
    }

    public abstract boolean isHealthy(Object value);

    @Override
    public String toString() {
        return description;
    }
}
