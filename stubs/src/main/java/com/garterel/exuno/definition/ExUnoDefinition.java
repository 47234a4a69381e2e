/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.definition;

import com.garterel.exuno.common.DefinitionNotFoundException;
import com.garterel.exuno.definition.errors.ExUnoErrorDefinitions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The definitions that the host registered, looked up by type.
 */
public class ExUnoDefinition {

    private static final List<ICollectionResultDefinition> REGISTERED = new CopyOnWriteArrayList<>();

    /**
     * Called by the host with each collector's collection-result definition.
     */
    public static void register(ICollectionResultDefinition definition) {
        REGISTERED.add(definition);
    }

    public static IResourceDefinition getResourceDefinition(String resourceType) throws DefinitionNotFoundException {
        for (ICollectionResultDefinition definition : REGISTERED) {
            try {
                return definition.getResourceDefinition(resourceType);
            } catch (DefinitionNotFoundException e) {
                // look in the next registered definition
            }
        }
        throw new DefinitionNotFoundException("No resource definition '" + resourceType + "' is registered.");
    }

    /**
     * Looks among the registered definitions' error definitions, then the SDK's own.
     */
    public static IErrorDefinition getErrorDefinition(String errorType) throws DefinitionNotFoundException {
        for (ICollectionResultDefinition definition : REGISTERED) {
            try {
                return definition.getErrorDefinition(errorType);
            } catch (DefinitionNotFoundException e) {
                // look in the next registered definition
            }
        }
        if (ExUnoErrorDefinitions.undefined.getType().equals(errorType)) {
            return ExUnoErrorDefinitions.undefined;
        }
        throw new DefinitionNotFoundException("No error definition '" + errorType + "' is registered.");
    }

    public static IMetricDefinition getMetricDefinition(String resourceType, String metricType) throws DefinitionNotFoundException {
        return getResourceDefinition(resourceType).getMetricDefinition(metricType);
    }
}
