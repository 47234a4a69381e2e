/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.health;

/**
 * Healthy while the value is a number below the limit.
 */
public class Below extends HealthCondition {

    private final int limit;

    public Below(int limit) {
        super("below " + limit);
        this.limit = limit;
    }

    @Override
    public boolean isHealthy(Object value) {
        return value instanceof Number && ((Number) value).doubleValue() < limit;
    }
}
