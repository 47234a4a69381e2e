/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.definition;

/**
 * Describes a relationship between two resource kinds.
 */
public interface IRelationshipDefinition {
}
