/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.common;

/**
 * The unit of a metric's value.
 */
public enum ExUnoUnit {
    UNITLESS, MEBIBYTES, PERCENT, CONNECTIONS,
    KIBIBYTES, MEGAHERTZ, KBS, OPS_PER_SECOND, READS_PER_SECOND, WRITES_PER_SECOND
}
