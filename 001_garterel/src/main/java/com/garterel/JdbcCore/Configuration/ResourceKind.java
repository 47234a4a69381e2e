package com.garterel.JdbcCore.Configuration;

import com.garterel.JdbcCore.Configuration.Queries.EventQuery;
import com.garterel.JdbcCore.Configuration.Queries.MetricQuery;
import com.garterel.JdbcCore.JdbcConnectionManager;
import com.garterel.exuno.common.DuplicateEntryException;
import com.garterel.exuno.common.ExUnoException;
import com.garterel.exuno.common.ExUnoTimer;
import com.garterel.exuno.definition.EventDefinition;
import com.garterel.exuno.definition.IMetricDefinition;
import com.garterel.exuno.definition.IResourceDefinition;
import com.garterel.exuno.definition.MetricDefinition;
import com.garterel.exuno.definition.ResourceDefinition;
import com.garterel.exuno.logging.ExUnoLogger;
import com.garterel.exuno.result.ExUnoCollectionResult;
import com.garterel.exuno.result.ExUnoResource;
import com.garterel.exuno.result.ICollectionResult;
import com.garterel.exuno.result.IResource;
import com.garterel.exuno.result.IResourceEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class is a container object that specifies a resource kind name in addition to its Queries.
 * A ResourceKind specifies the type of resources that are being collected.
 */
public class ResourceKind {

    private String resourceKind;
    private List<MetricQuery> metricQueries;
    private List<EventQuery> eventQueries;
    private String resourceKindLabel;
    private List<String> keys;
    private String name;

    /**
     * Set the resource kind.
     * @param resourceKind the resource kind
     */
    public void setResourceKind(final String resourceKind) {
        this.resourceKind = resourceKind;
    }

    /**
     * Get the resource kind.
     * @return get the resource kind
     */
    public String getResourceKind() {
        return resourceKind;
    }

    /**
     * Set the resource kind label.
     * @param resourceKindLabel the resource kind label.
     */
    public void setResourceKindLabel(final String resourceKindLabel) {
        this.resourceKindLabel = resourceKindLabel;
    }

    /**
     * Get the resource kind label.
     * @return the resource kind label
     */
    public String getResourceKindLabel() {
        // A missing label is logged on every call and the raw resource kind is returned in its
        // place, so the result is null only when the kind is also unset.
        if (resourceKindLabel != null) {
            return resourceKindLabel;
        }
        ExUnoLogger.error("No 'resourceKindLabel' specified for resourceKind '" + resourceKind + "'");
        return resourceKind;
    }

    /**
     * Set the keys for the metrics collected by this resource kind.
     * @param keys the key metrics of the resource
     */
    public void setKeys(final List<String> keys) {
        this.keys = keys;
    }

    /**
     * Get the keys of the metrics kind.
     * @return an empty list if no keys were specified
     */
    public List<String> getKeys() {
        // When no keys were set, each call returns a new empty list, so adding to the returned
        // list does not change this object.
        return keys == null ? new ArrayList<String>() : keys;
    }

    /**
     * Set the name of the resource.
     * @param name the name of the resource
     */
    public void setName(final String name) {
        this.name = name;
    }

    /**
     * Get the name of the resource.
     * @return an empty string if the name was not specified
     */
    public String getName() {
        return name == null ? "" : name;
    }

    /**
     * Set list of metric Queries to collect for resources of this type
     * @param metricQueries list of MetricQuery
     */
    public void setMetricQueries(final List<MetricQuery> metricQueries) {
        this.metricQueries = metricQueries;
    }

    /**
     * Adds metric query to the list of metric queries.
     * @param metricQuery the metric query
     */
    public void addMetricQuery(final MetricQuery metricQuery) {
        // A query is dropped without notice until setMetricQueries has supplied a list.
        if (metricQuery != null && metricQueries != null) {
            this.metricQueries.add(metricQuery);
        }
    }

    /**
     * Replace a metric query from the list of metric queries if it exists.
     * @param oldMetricQuery a metric query that exist
     * @param newMetricQuery a metric query to replace the old one
     */
    public void replaceMetricQuery(final MetricQuery oldMetricQuery, final MetricQuery newMetricQuery) {
        // Only the first entry equal to the old query is removed. The new query is appended at the
        // end, so list order changes. If the old query is absent, nothing is added.
        if (newMetricQuery != null && this.metricQueries.remove(oldMetricQuery)) {
            this.metricQueries.add(newMetricQuery);
        }
    }

    /**
     * Returns the metric queries of this resource kind.
     * @return list of metric queries
     */
    public List<MetricQuery> getMetricQueries() {
        return metricQueries;
    }

    /**
     * Set list of EventQuery to collect for resources of this type
     * @param eventQueries the list of EventQuery
     */
    public void setEventQueries(final List<EventQuery> eventQueries) {
        this.eventQueries = eventQueries;
    }

    /**
     * Adds a event query to the list of event queries.
     * @param eventQuery the modified EventQuery
     */
    public void addEventQuery(final EventQuery eventQuery) {
        // An event query is dropped without notice until setEventQueries has supplied a list.
        if (eventQuery != null && eventQueries != null) {
            this.eventQueries.add(eventQuery);
        }
    }

    /**
     * Replace an EventQuery from the list of EventQueries if it exists.
     * @param oldEventQuery the old EventQuery
     * @param newEventQuery the new EventQuery to replace the old one
     */
    public void replaceEventQuery(final EventQuery oldEventQuery, final EventQuery newEventQuery) {
        // Only the first entry equal to the old query is removed. The new query is appended at the
        // end, so list order changes. If the old query is absent, nothing is added.
        if (newEventQuery != null && this.eventQueries.remove(oldEventQuery)) {
            this.eventQueries.add(newEventQuery);
        }
    }

    /**
     * Returns the event queries of this resource kind.
     * @return the event queries
     */
    public List<EventQuery> getEventQueries() {
        return eventQueries;
    }

    /**
     * Collects all the data for this resource kind as defined in configuration.
     * @param connectionManager manages the connection to the database
     * @param collectionFlags a map of keys and values that can be used in querying
     * @param excludedQueries set of query names to exclude from collection
     * @param useExUnoDefinitions gathers resource kind and metrics definitions from ExUno instead of from query parameters
     * @return collected resources and events for this resource kind
     * @throws ExUnoException thrown for critical errors during data collection.
     */
    public ICollectionResult collect(
            final JdbcConnectionManager connectionManager,
            final Map<String, String> collectionFlags,
            final Set<String> excludedQueries,
            final boolean useExUnoDefinitions) throws ExUnoException {

        final ExUnoCollectionResult collectionResult = new ExUnoCollectionResult();
        runMetricQueries(connectionManager, collectionResult, collectionFlags, excludedQueries, useExUnoDefinitions);

        // Only the presence of this key matters; its value is never read.
        if (!collectionFlags.containsKey("exclude_event_queries")) {
            runEventQueries(connectionManager, collectionResult, collectionFlags, excludedQueries, useExUnoDefinitions);
        }

        return collectionResult;
    }

    /**
     * Executes metric queries and adds resources to the collection results.
     * @param connectionManager manages the connection to the database
     * @param collectionResult the object that contains resources and events returned by executing Queries and Metrics
     * @param executionFlags a map of keys and values to replace variables inside queries with
     * @param excludedQueries set of query names to exclude from collection
     * @throws ExUnoException exceptions thrown while parsing query results and adding resources to the collection results.
     */
    public void runMetricQueries(final JdbcConnectionManager connectionManager,
                                 final ExUnoCollectionResult collectionResult,
                                 final Map<String, String> executionFlags,
                                 final Set<String> excludedQueries,
                                 final boolean useExUnoDefinitions) throws ExUnoException {

        // The start and end calls must be given the same label string, so both are built from
        // resourceKind the same way.
        ExUnoTimer.captureTime(resourceKind + " Metric Collection");
        runQueries(connectionManager, collectionResult, executionFlags, metricQueries, excludedQueries, useExUnoDefinitions);
        ExUnoTimer.logSecondsSince(resourceKind + " Metric Collection");
    }

    /**
     * Executes event queries and adds events to the collection results.
     * @param connectionManager manages the connection to the database
     * @param collectionResult the object that contains resources and events returned by executing Queries and Metrics
     * @param executionFlags a map of keys and values to replace variables inside queries with
     * @param excludedQueries set of query names to exclude from collection
     * @throws ExUnoException exceptions thrown while parsing query results and adding events to the collection results.
     */
    public void runEventQueries(final JdbcConnectionManager connectionManager,
                                final ExUnoCollectionResult collectionResult,
                                final Map<String, String> executionFlags,
                                final Set<String> excludedQueries,
                                final boolean useExUnoDefinitions) throws ExUnoException {

        ExUnoTimer.captureTime(resourceKind + " Event Collection");
        runQueries(connectionManager, collectionResult, executionFlags, eventQueries, excludedQueries, useExUnoDefinitions);
        ExUnoTimer.logSecondsSince(resourceKind + " Event Collection");
    }

    private void runQueries(final JdbcConnectionManager connectionManager,
                            final ExUnoCollectionResult collectionResult,
                            final Map<String, String> executionFlags,
                            final List<? extends Query> queries,
                            final Set<String> excludedQueries,
                            final boolean useExUnoDefinitions) throws ExUnoException {

        // A kind with no queries of this type contributes nothing.
        if (queries == null) {
            return;
        }

        for (final Query query : queries) {
            final String queryName = query.getName();

            // Exclusion is by exact query name, and excludedQueries must not be null.
            if (excludedQueries.contains(queryName)) {
                continue;
            }

            String sql;
            try {
                // A generation failure skips only this query; the remaining queries still run.
                sql = query.generateQuery(executionFlags);
            } catch (Exception ee) {
                ExUnoLogger.error("Error generating query " + queryName, ee);
                ExUnoLogger.debug("Query text: " + query.getQuery());
                continue;
            }
            // An empty generated statement skips the query without reaching the database.
            if (sql.equalsIgnoreCase("")) {
                continue;
            }

            // The short form labels the timer entries, and the full SQL is only logged at debug
            // level. The same string is used for start and end.
            String query_str = abbreviateQuery(sql);
            ExUnoLogger.debug("SQL: " + sql);
            ExUnoTimer.captureTime(resourceKind + " Query: " + query_str);
            final List<Map<String, Object>> result = connectionManager.runQuery(sql, query.getOnError());
            ExUnoTimer.logSecondsSince(resourceKind + " Query: " + query_str);
            ExUnoLogger.debug("Result: " + result);
            // A single row carrying the error marker means the run failed, and nothing is parsed.
            // An empty result counts as success.
            if (!querySuccessfullyExecuted(result)) continue;

            final Map<String, IResource> resourceMap = query.parseResult(result, executionFlags, this, useExUnoDefinitions);
            // Several queries can report the same unique ID. Their data is merged into the first
            // resource added, not replaced.
            for (final String uniqueID : resourceMap.keySet()) {
                // Does this resource already exist?
                if (collectionResult.hasResource(uniqueID)) {
                    final ExUnoResource resource = (ExUnoResource) collectionResult.getResourceById(uniqueID);
                    ExUnoLogger.debug("Merging data for resource '", resource.getName(), "': ", resource.getUniqueId());
                    // Only non-key metrics are merged, so the existing resource keeps its original
                    // key values.
                    resource.addMetrics(resourceMap.get(uniqueID).getNonKeys());
                    resource.addEvents(resourceMap.get(uniqueID).getEvents());
                    // The name is replaced only while the current one is empty or equals the
                    // unique ID (ignoring case). A name set by an earlier query is kept.
                    if (resource.getName().equalsIgnoreCase(resource.getUniqueId()) || resource.getName().isEmpty()) {
                        resource.setName(resourceMap.get(uniqueID).getName());
                    }
                } else {
                    ExUnoLogger.debug("Adding new resource '", resourceMap.get(uniqueID).getName(), "' to collection results. ", uniqueID);
                    collectionResult.addResource(resourceMap.get(uniqueID));
                }
            }
        }
    }

    /**
     * Definitions are keyed by metric type, so a later field with the same type overwrites an
     * earlier one across all metric queries.
     */
    public IResourceDefinition getResourceKindDefinition() {
        final Map<String, IMetricDefinition> metricDefinitions = new HashMap<>();
        for (final MetricQuery metricQuery : getMetricQueries()) {
            for (final Field field : metricQuery.getFields()) {
                MetricDefinition metricDefinition = field.getMetricDefinition();
                // Key status is matched against the field's output key.
                if (getKeys().contains(field.getOutputKey())) {
                    metricDefinition.asKey();
                }
                if (field.getDescription() == null || field.getDescription().isEmpty()) {
                    // A field with no description gets one built from its name and the kind label.
                    metricDefinition.withDescription("The " + field.getName() + " of the " + getResourceKindLabel() + ".");
                }
                metricDefinitions.put(metricDefinition.getType(), metricDefinition);
            }
        }
        return getResourceKindDefinition(metricDefinitions);
    }

    /**
     * Event definitions are keyed by event type, so a later query with the same type replaces an
     * earlier one.
     */
    public IResourceDefinition getResourceKindDefinition(final Map<String, IMetricDefinition> metricDefinitions) {
        final ResourceDefinition resourceDefinition = new ResourceDefinition(getResourceKind(), getResourceKindLabel());

        final Map<String, EventDefinition> eventDefinitions = new HashMap<>();
        if (eventQueries != null) {
            for (final EventQuery eventQuery : getEventQueries()) {
                final EventDefinition eventDefinition = new EventDefinition(eventQuery.getType(), eventQuery.getTypeLabel());

                if (eventQuery.getRecommendation() != null && !eventQuery.getRecommendation().isEmpty()) {
                    eventDefinition.withRecommendation(eventQuery.getRecommendation());
                }

                // The query's severity, ignoring case; any severity other than the five listed becomes debug.
                if (IResourceEvent.Severity.INFO.name().equalsIgnoreCase(eventQuery.getSeverity())) {
                    eventDefinition.asInfo();
                } else if (IResourceEvent.Severity.WARNING.name().equalsIgnoreCase(eventQuery.getSeverity())) {
                    eventDefinition.asWarning();
                } else if (IResourceEvent.Severity.CRITICAL.name().equalsIgnoreCase(eventQuery.getSeverity())) {
                    eventDefinition.asCritical();
                } else if (IResourceEvent.Severity.SERIOUS.name().equalsIgnoreCase(eventQuery.getSeverity())) {
                    eventDefinition.asSerious();
                } else if (IResourceEvent.Severity.FATAL.name().equalsIgnoreCase(eventQuery.getSeverity())) {
                    eventDefinition.asFatal();
                } else {
                    eventDefinition.asDebug();
                }
                eventDefinitions.put(eventDefinition.getType(), eventDefinition);
            }
        }

        // A duplicate entry is logged rather than thrown, and the definition is still returned.
        try {
            resourceDefinition.withMetricDefinitions(metricDefinitions.values());
            resourceDefinition.withEventDefinitions(new ArrayList<>(eventDefinitions.values()));
        } catch (DuplicateEntryException e) {
            ExUnoLogger.error(e.getMessage(), e);
        }

        return resourceDefinition;
    }

    /*
     * Utility Methods
     */
    protected String abbreviateQuery(final String sql) {
        // Newlines are removed, not replaced with spaces, so words on adjacent lines run together
        // in the label.
        String query_str = sql.replace("\n", "");

        // Text of 50 characters or fewer is returned whole. Longer text always shrinks to 56
        // characters: 20 leading, 15 around the middle, 15 trailing, plus two "..." markers. For
        // length 60, middle is 30, so the pieces are [0,20), [23,38) and [45,60).
        if (query_str.length() > 50) {
            int end = query_str.length();
            int middle = end / 2;
            query_str =
                    query_str.substring(0, 20) +
                            "..." +
                            query_str.substring(middle - 7, middle + 8) +
                            "..." +
                            query_str.substring(end - 15, end);
        }
        return query_str;
    }

    private boolean querySuccessfullyExecuted(final List<Map<String, Object>> result) {
        // Only a one-row result can signal an error. A larger result containing the marker key
        // still counts as success.
        return result.size() != 1 || !result.get(0).containsKey("__ERROR__");
    }

    private String describeEndpoint(final String endpoint, final Map<String, String> flags) {
        if (flags == null || flags.isEmpty()) {
            return endpoint;
        }
        // Example: endpoint "db" with flags a=1 and b=2 yields "db with execution flags: [a => 1]
        // [b => 2]". Entry order follows the map's iteration order.
        StringBuilder describedEndpoint = new StringBuilder(endpoint + " with execution flags:");
        for (Map.Entry entry : flags.entrySet()) {
            describedEndpoint.append(" [" + entry.getKey() + " => " + entry.getValue() + "]");
        }
        return describedEndpoint.toString();
    }
}
