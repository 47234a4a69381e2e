/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.definition;

import com.garterel.exuno.common.DefinitionNotFoundException;
import com.garterel.exuno.common.DuplicateEntryException;
import com.garterel.exuno.common.KeyNotSpecifiedException;
import com.garterel.exuno.result.ExUnoResource;
import com.garterel.exuno.result.IMetric;
import com.garterel.exuno.result.IResource;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A resource kind with its metric and event definitions.
 */
public class ResourceDefinition implements IResourceDefinition {

    private final String type;
    private final String typeLabel;
    private final Map<String, IMetricDefinition> metricDefinitions = new LinkedHashMap<>();
    private final Map<String, EventDefinition> eventDefinitions = new LinkedHashMap<>();

    public ResourceDefinition(String type, String typeLabel) {
        this.type = type;
        this.typeLabel = typeLabel;
    }

    public ResourceDefinition withMetricDefinitions(Collection<? extends IMetricDefinition> definitions) throws DuplicateEntryException {
        for (IMetricDefinition definition : definitions) {
            if (metricDefinitions.containsKey(definition.getType())) {
                throw new DuplicateEntryException("Metric definition '" + definition.getType() + "' is already defined on '" + type + "'.");
            }
            metricDefinitions.put(definition.getType(), definition);
        }
        return this;
    }

    public ResourceDefinition withMetricDefinitions(MetricDefinition... definitions) throws DuplicateEntryException {
        return withMetricDefinitions(Arrays.asList(definitions));
    }

    public ResourceDefinition withEventDefinitions(List<EventDefinition> definitions) throws DuplicateEntryException {
        for (EventDefinition definition : definitions) {
            if (eventDefinitions.containsKey(definition.getType())) {
                throw new DuplicateEntryException("Event definition '" + definition.getType() + "' is already defined on '" + type + "'.");
            }
            eventDefinitions.put(definition.getType(), definition);
        }
        return this;
    }

    public ResourceDefinition withEventDefinition(EventDefinition definition) throws DuplicateEntryException {
        return withEventDefinitions(List.of(definition));
    }

    public EventDefinition getEventDefinition(String eventType) throws DefinitionNotFoundException {
        EventDefinition definition = eventDefinitions.get(eventType);
        if (definition == null) {
            throw new DefinitionNotFoundException("No event definition '" + eventType + "' on '" + type + "'.");
        }
        return definition;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getTypeLabel() {
        return typeLabel;
    }

    @Override
    public IMetricDefinition getMetricDefinition(String metricType) throws DefinitionNotFoundException {
        IMetricDefinition definition = metricDefinitions.get(metricType);
        if (definition == null) {
            throw new DefinitionNotFoundException("No metric definition '" + metricType + "' on '" + type + "'.");
        }
        return definition;
    }

    @Override
    public IResource toResource(String name, Collection<? extends IMetric> metrics) throws KeyNotSpecifiedException {
        for (IMetricDefinition definition : metricDefinitions.values()) {
            if (definition.isKey() && metrics.stream().noneMatch(metric -> metric.getType().equals(definition.getType()))) {
                throw new KeyNotSpecifiedException("Key metric '" + definition.getType() + "' of '" + type + "' is missing.");
            }
        }
        return new ExUnoResource(type, typeLabel, name, metrics);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("  " + type + " (" + typeLabel + ")");
        metricDefinitions.values().forEach(definition -> text.append("\n    metric ").append(definition));
        eventDefinitions.values().forEach(definition -> text.append("\n    event ").append(definition));
        return text.toString();
    }
}
