/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.health;

/**
 * Healthy while the value is a number above the limit.
 */
public class Above extends HealthCondition {

    private final int limit;

    public Above(int limit) {
        super("above " + limit);
        this.limit = limit;
    }

    @Override
    public boolean isHealthy(Object value) {
        return value instanceof Number && ((Number) value).doubleValue() > limit;
    }
}
