/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.result;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * A resource with its metrics and events. Its unique id is made, when it is built, from its type
 * and the values of its key metrics, or from its name when it has no keys, so that rows and
 * results describing the same resource get the same id. A metric added under a type already held
 * replaces the earlier one.
 */
public class ExUnoResource implements IResource {

    private final String type;
    private final String typeLabel;
    private String name;
    private final String uniqueId;
    private final Map<String, IMetric> metrics = new LinkedHashMap<>();
    private final ArrayList<IResourceEvent> events = new ArrayList<>();

    public ExUnoResource(String type, String typeLabel, String name, Collection<? extends IMetric> metrics) {
        this.type = type;
        this.typeLabel = typeLabel;
        this.name = name == null ? "" : name;
        addMetrics(metrics);
        ArrayList<IMetric> keys = getKeys();
        keys.sort(Comparator.comparing(IMetric::getType));
        this.uniqueId = type + ":" + (keys.isEmpty() ? this.name
                : keys.stream().map(IMetric::getStringValue).collect(Collectors.joining("|")));
    }

    public ExUnoResource(String type, String typeLabel, String name, Collection<? extends IMetric> metrics,
                         Collection<? extends IResourceEvent> events) {
        this(type, typeLabel, name, metrics);
        addEvents(events);
    }

    public ExUnoResource(String type, String name, IMetric... metrics) {
        this(type, type, name, Arrays.asList(metrics));
    }

    public void setName(String name) {
        this.name = name;
    }

    public void addMetric(IMetric metric) {
        metrics.put(metric.getType(), metric);
    }

    public void addMetrics(Collection<? extends IMetric> newMetrics) {
        newMetrics.forEach(this::addMetric);
    }

    public void addMetrics(IResource other) {
        addMetrics(other.getMetrics());
    }

    public void addEvent(IResourceEvent event) {
        events.add(event);
    }

    public void addEvents(Collection<? extends IResourceEvent> newEvents) {
        events.addAll(newEvents);
    }

    public void addEvents(IResource other) {
        addEvents(other.getEvents());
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
    public String getName() {
        return name;
    }

    @Override
    public String getUniqueId() {
        return uniqueId;
    }

    @Override
    public boolean hasMetric(IMetric metric) {
        return metric.equals(metrics.get(metric.getType()));
    }

    @Override
    public boolean hasMetric(String name) {
        return metrics.containsKey(name);
    }

    @Override
    public ArrayList<IMetric> getMetrics() {
        return new ArrayList<>(metrics.values());
    }

    @Override
    public IMetric getMetric(String name) {
        return metrics.get(name);
    }

    private ArrayList<IMetric> metricsWhere(Predicate<IMetric> condition) {
        return metrics.values().stream().filter(condition).collect(Collectors.toCollection(ArrayList::new));
    }

    @Override
    public ArrayList<IMetric> getMetricsByTag(String tag) {
        return metricsWhere(metric -> metric.getTags().contains(tag));
    }

    @Override
    public ArrayList<IMetric> getMetrics(Collection<String> names) {
        return metricsWhere(metric -> names.contains(metric.getType()));
    }

    @Override
    public ArrayList<IMetric> getMetricsByTags(Collection<String> tags) {
        return metricsWhere(metric -> metric.getTags().stream().anyMatch(tags::contains));
    }

    @Override
    public ArrayList<IMetric> getProperties() {
        return metricsWhere(IMetric::isProperty);
    }

    @Override
    public ArrayList<IMetric> getNonProperties() {
        return metricsWhere(metric -> !metric.isProperty());
    }

    @Override
    public ArrayList<IMetric> getNonKeyProperties() {
        return metricsWhere(metric -> metric.isProperty() && !metric.isKey());
    }

    @Override
    public ArrayList<IMetric> getKeys() {
        return metricsWhere(IMetric::isKey);
    }

    @Override
    public ArrayList<IMetric> getNonKeys() {
        return metricsWhere(metric -> !metric.isKey());
    }

    /**
     * The live list: removing from it removes the event from this resource.
     */
    @Override
    public ArrayList<IResourceEvent> getEvents() {
        return events;
    }

    private ArrayList<IResourceEvent> eventsWhere(Predicate<IResourceEvent> condition) {
        return events.stream().filter(condition).collect(Collectors.toCollection(ArrayList::new));
    }

    private static Predicate<IResourceEvent> ownedBy(String owner) {
        return event -> owner.equals(event.getType());
    }

    private static Predicate<IResourceEvent> atLeast(IResourceEvent.Severity severity) {
        return event -> event.getSeverity().compareTo(severity) >= 0;
    }

    private static Predicate<IResourceEvent> atMost(IResourceEvent.Severity severity) {
        return event -> event.getSeverity().compareTo(severity) <= 0;
    }

    @Override
    public ArrayList<IResourceEvent> getEvents(String owner) {
        return eventsWhere(ownedBy(owner));
    }

    @Override
    public ArrayList<IResourceEvent> getEvents(IResourceEvent.Severity severity) {
        return eventsWhere(event -> event.getSeverity() == severity);
    }

    @Override
    public ArrayList<IResourceEvent> getEventsOfEqualOrGreaterSeverity(IResourceEvent.Severity severity) {
        return eventsWhere(atLeast(severity));
    }

    @Override
    public ArrayList<IResourceEvent> getEventsOfEqualOrLesserSeverity(IResourceEvent.Severity severity) {
        return eventsWhere(atMost(severity));
    }

    @Override
    public ArrayList<IResourceEvent> getEvents(String owner, IResourceEvent.Severity severity) {
        return eventsWhere(ownedBy(owner).and(event -> event.getSeverity() == severity));
    }

    @Override
    public ArrayList<IResourceEvent> getEventsOfEqualOrGreaterSeverity(String owner, IResourceEvent.Severity severity) {
        return eventsWhere(ownedBy(owner).and(atLeast(severity)));
    }

    @Override
    public ArrayList<IResourceEvent> getEventsOfEqualOrLesserSeverity(String owner, IResourceEvent.Severity severity) {
        return eventsWhere(ownedBy(owner).and(atMost(severity)));
    }

    @Override
    public boolean hasEvent(IResourceEvent e) {
        return events.contains(e);
    }

    @Override
    public boolean hasEvent(String owner) {
        return !getEvents(owner).isEmpty();
    }

    @Override
    public boolean hasEvent(IResourceEvent.Severity severity) {
        return !getEvents(severity).isEmpty();
    }

    @Override
    public boolean hasEventOfEqualOrGreaterSeverity(IResourceEvent.Severity severity) {
        return !getEventsOfEqualOrGreaterSeverity(severity).isEmpty();
    }

    @Override
    public boolean hasEventOfEqualOrLesserSeverity(IResourceEvent.Severity severity) {
        return !getEventsOfEqualOrLesserSeverity(severity).isEmpty();
    }

    @Override
    public boolean hasEvent(String owner, IResourceEvent.Severity severity) {
        return !getEvents(owner, severity).isEmpty();
    }

    @Override
    public boolean hasEventOfEqualOrGreaterSeverity(String owner, IResourceEvent.Severity severity) {
        return !getEventsOfEqualOrGreaterSeverity(owner, severity).isEmpty();
    }

    @Override
    public boolean hasEventOfEqualOrLesserSeverity(String owner, IResourceEvent.Severity severity) {
        return !getEventsOfEqualOrLesserSeverity(owner, severity).isEmpty();
    }

    @Override
    public boolean equals(IResource r) {
        return r != null && uniqueId.equals(r.getUniqueId()) && name.equals(r.getName())
                && typeLabel.equals(r.getTypeLabel()) && getMetrics().equals(r.getMetrics()) && events.equals(r.getEvents());
    }

    @Override
    public String getMetricStringValue(String metricName) {
        IMetric metric = metrics.get(metricName);
        return metric == null ? null : metric.getStringValue();
    }

    @Override
    public Number getMetricNumberValue(String metricName) {
        IMetric metric = metrics.get(metricName);
        return metric == null ? null : metric.getNumberValue();
    }

    @Override
    public Boolean getMetricBooleanValue(String metricName) {
        IMetric metric = metrics.get(metricName);
        return metric == null ? null : metric.getBooleanValue();
    }

    @Override
    public String toString() {
        return toString(0);
    }

    @Override
    public String toString(int spaces) {
        String indent = " ".repeat(spaces);
        StringBuilder text = new StringBuilder(indent + typeLabel + " '" + name + "' [" + uniqueId + "]");
        metrics.values().forEach(metric -> text.append('\n').append(metric.toString(spaces + 4)));
        events.forEach(event -> text.append('\n').append(event.toString(spaces + 4)));
        return text.toString();
    }
}
