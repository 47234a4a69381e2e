/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.definition;

import com.garterel.exuno.common.DefinitionNotFoundException;

/**
 * Describes what a collector's collection results hold.
 */
public interface ICollectionResultDefinition {

    /**
     * The live definition, so that changes to it change this definition.
     */
    IResourceDefinition getResourceDefinition(String type) throws DefinitionNotFoundException;

    IErrorDefinition getErrorDefinition(String type) throws DefinitionNotFoundException;
}
