/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.common;

/**
 * How a metric refers to a resource outside this collector, for the host to relate them.
 */
public enum ExUnoRelationshipReferenceType {
    NONE, IDENTIFIER, REFERENCE_TO_PARENT, REFERENCE_TO_CHILD, REFERENCE_TO_COMPANION
}
