/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.common;

/**
 * What kind of fault an error definition describes.
 */
public enum ExUnoErrorCategory {
    CONNECTIVITY, CONFIGURATION, AUTHENTICATION, DEPENDENCIES
}
