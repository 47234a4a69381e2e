/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.definition;

import com.garterel.exuno.common.DefinitionNotFoundException;
import com.garterel.exuno.common.DuplicateEntryException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The resource kinds and relationships that a collector's results hold.
 */
public class CollectionResultDefinition implements ICollectionResultDefinition {

    private final Map<String, IResourceDefinition> resourceDefinitions = new LinkedHashMap<>();
    private final List<IRelationshipDefinition> relationshipDefinitions = new ArrayList<>();
    private final Map<String, IErrorDefinition> errorDefinitions = new LinkedHashMap<>();

    public CollectionResultDefinition withResourceDefinitions(List<IResourceDefinition> definitions) throws DuplicateEntryException {
        for (IResourceDefinition definition : definitions) {
            if (resourceDefinitions.containsKey(definition.getType())) {
                throw new DuplicateEntryException("Resource definition '" + definition.getType() + "' is already defined.");
            }
            resourceDefinitions.put(definition.getType(), definition);
        }
        return this;
    }

    public CollectionResultDefinition withRelationshipDefinitions(List<IRelationshipDefinition> definitions) {
        relationshipDefinitions.addAll(definitions);
        return this;
    }

    public CollectionResultDefinition withErrorDefinitions(List<IErrorDefinition> definitions) {
        definitions.forEach(definition -> errorDefinitions.put(definition.getType(), definition));
        return this;
    }

    @Override
    public IErrorDefinition getErrorDefinition(String type) throws DefinitionNotFoundException {
        IErrorDefinition definition = errorDefinitions.get(type);
        if (definition == null) {
            throw new DefinitionNotFoundException("No error definition '" + type + "'.");
        }
        return definition;
    }

    @Override
    public IResourceDefinition getResourceDefinition(String type) throws DefinitionNotFoundException {
        IResourceDefinition definition = resourceDefinitions.get(type);
        if (definition == null) {
            throw new DefinitionNotFoundException("No resource definition '" + type + "'.");
        }
        return definition;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("Resource definitions (" + resourceDefinitions.size() + "):");
        resourceDefinitions.values().forEach(definition -> text.append('\n').append(definition));
        text.append("\nRelationship definitions (").append(relationshipDefinitions.size()).append("):");
        relationshipDefinitions.forEach(definition -> text.append("\n  ").append(definition));
        if (!errorDefinitions.isEmpty()) {
            text.append("\nError definitions (").append(errorDefinitions.size()).append("):");
            errorDefinitions.values().forEach(definition -> text.append("\n  ").append(definition));
        }
        return text.toString();
    }
}
