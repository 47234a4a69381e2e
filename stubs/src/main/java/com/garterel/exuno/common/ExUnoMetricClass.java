/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.common;

/**
 * Whether a metric identifies its resource (KEY), describes it (PROPERTY) or measures it (METRIC).
 */
public enum ExUnoMetricClass {
    KEY, PROPERTY, METRIC
}
