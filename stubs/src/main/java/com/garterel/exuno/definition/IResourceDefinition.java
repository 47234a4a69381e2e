/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.definition;

import com.garterel.exuno.common.DefinitionNotFoundException;
import com.garterel.exuno.common.KeyNotSpecifiedException;
import com.garterel.exuno.result.IMetric;
import com.garterel.exuno.result.IResource;

import java.util.Collection;

/**
 * Describes a resource kind: its metrics and events.
 */
public interface IResourceDefinition {

    String getType();

    String getTypeLabel();

    IMetricDefinition getMetricDefinition(String type) throws DefinitionNotFoundException;

    /**
     * Builds a resource of this kind; every key metric of the kind must be among the metrics.
     */
    IResource toResource(String name, Collection<? extends IMetric> metrics) throws KeyNotSpecifiedException;
}
