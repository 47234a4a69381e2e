package com.garterel.exuno.result;

import com.garterel.exuno.common.Nullable;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A monitored resource with its metrics and events. Metrics fall into two splits: properties
 * versus non-properties, and keys versus non-keys.
 */
public interface IResource {
    /**
     * Returns the type of this resource.
     */
    String getType();

    /**
     * Returns the type label of this resource.
     */
    String getTypeLabel();

    /**
     * Returns the name of this resource.
     */
    String getName();

    /**
     * Returns the unique id of this resource.
     */
    String getUniqueId();

    /**
     * Checks to see if this resource has a metric equivalent to the given metric.
     *
     * See @link IMetric#equals(IMetric) for more details.
     */
    boolean hasMetric(IMetric metric);

    /**
     * Checks to see if this resource has a metric with the given name.
     */
    boolean hasMetric(String name);

    /**
     * Returns the set of metric's for this resource.
     */
    ArrayList<IMetric> getMetrics();

    /**
     * Returns the metric with the given name for this resource.
     */
    @Nullable
    IMetric getMetric(String name);

    /**
     * Returns all the metrics that match the given tag.
     */
    ArrayList<IMetric> getMetricsByTag(String tag);

    /**
     * Returns all the metrics that match any of the given names.
     */
    ArrayList<IMetric> getMetrics(Collection<String> names);

    /**
     * Returns all the metrics that match any of the given tags.
     */
    ArrayList<IMetric> getMetricsByTags(Collection<String> tags);

    /**
     * Returns all the property metrics for this resource.
     * These are considered a different kind of metric from non-properties (see below).
     */
    ArrayList<IMetric> getProperties();

    /**
     * Returns all non-property metrics for this resource.
     */
    ArrayList<IMetric> getNonProperties();

    /**
     * Returns all the metrics that are flagged as a property but not as a key.
     */
    ArrayList<IMetric> getNonKeyProperties();

    /**
     * Returns all the metrics related to the primary keys of this resource.
     *
     * This shouldn't be confused with property metrics, fields.  This is a special kind of metric.
     * This is a metric that is used to uniquely describe the resource.
     */
    ArrayList<IMetric> getKeys();

    /**
     * Counterpart of getKeys(): the metrics of this resource that getKeys() does not return.
     */
    ArrayList<IMetric> getNonKeys();

    /**
     * Event lookups. Each overload narrows the result by owner, by severity, or by both.
     */
    ArrayList<IResourceEvent> getEvents();

    ArrayList<IResourceEvent> getEvents(String owner);

    ArrayList<IResourceEvent> getEvents(IResourceEvent.Severity severity);

    /**
     * The bound is inclusive, so events at exactly the given severity are returned too.
     */
    ArrayList<IResourceEvent> getEventsOfEqualOrGreaterSeverity(IResourceEvent.Severity severity);

    /**
     * Inclusive lower-or-equal counterpart of getEventsOfEqualOrGreaterSeverity.
     */
    ArrayList<IResourceEvent> getEventsOfEqualOrLesserSeverity(IResourceEvent.Severity severity);

    ArrayList<IResourceEvent> getEvents(String owner, IResourceEvent.Severity severity);

    ArrayList<IResourceEvent> getEventsOfEqualOrGreaterSeverity(String owner, IResourceEvent.Severity severity);

    ArrayList<IResourceEvent> getEventsOfEqualOrLesserSeverity(String owner, IResourceEvent.Severity severity);

    /**
     * Each hasEvent variant tests the same filter as the getEvents overload with matching
     * arguments.
     */
    boolean hasEvent(IResourceEvent e);

    boolean hasEvent(String owner);

    boolean hasEvent(IResourceEvent.Severity severity);

    boolean hasEventOfEqualOrGreaterSeverity(IResourceEvent.Severity severity);

    boolean hasEventOfEqualOrLesserSeverity(IResourceEvent.Severity severity);

    boolean hasEvent(String owner, IResourceEvent.Severity severity);

    boolean hasEventOfEqualOrGreaterSeverity(String owner, IResourceEvent.Severity severity);

    boolean hasEventOfEqualOrLesserSeverity(String owner, IResourceEvent.Severity severity);

    /**
     * Returns a string representation of this resource.
     */
    String toString();

    /**
     * Returns a string representation of this object with the given number of spaces.
     * This could be useful when printing out a complex hierarchy of objects, allowing for greater readability.
     */
    String toString(int spaces);

    /**
     * Tests to see if the given resource is internally equivalent to this one.
     *
     * Two resources are internally equivalent if and only if every other member besides respective items is equal.
     */
    boolean equals(IResource r);

    /**
     * Typed reads of the metric with the given name. All three are nullable, so callers must check
     * for null before unboxing or using the value.
     */
    @Nullable
    String getMetricStringValue(String metricName);

    @Nullable
    Number getMetricNumberValue(String metricName);

    @Nullable
    Boolean getMetricBooleanValue(String metricName);
}
