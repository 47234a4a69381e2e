package com.garterel.JdbcCore.Configuration;

import com.garterel.JdbcCore.ITimeHandler;
import com.garterel.JdbcCore.JdbcConnectionManager;
import com.garterel.exuno.common.DefinitionNotFoundException;
import com.garterel.exuno.common.DuplicateEntryException;
import com.garterel.exuno.common.ExUnoException;
import com.garterel.exuno.definition.CollectionResultDefinition;
import com.garterel.exuno.definition.ExUnoDefinition;
import com.garterel.exuno.definition.ICollectionResultDefinition;
import com.garterel.exuno.definition.IMetricDefinition;
import com.garterel.exuno.definition.IResourceDefinition;
import com.garterel.exuno.definition.MetricDefinition;
import com.garterel.exuno.logging.ExUnoLogger;
import com.garterel.exuno.result.ExUnoCollectionResult;
import com.garterel.exuno.result.ICollectionResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This is a container object that specifies a list of resource tiers to be collected.
 * Resource tiers are specified using ResourceKinds
 * SqlConfiguration generates ICollectionResult objects.
 */
public class SqlConfiguration {

    private List<ResourceKind> resourceKinds = new ArrayList<>();

    /**
     * Set resource kinds of this configuration.
     * @param resourceKinds list of resource kind objects to collect
     */
    public void setResourceKinds(final List<ResourceKind> resourceKinds) {
        this.resourceKinds = resourceKinds;
    }

    /**
     * Adds a resource kind to the list of resource kinds.
     * @param resourceKind the ResourceKind object to add
     */
    public void addResourceKind(final ResourceKind resourceKind) {
        // A kind is dropped without notice only while setResourceKinds(null) has left no list.
        if (resourceKind != null && resourceKinds != null) {
            this.resourceKinds.add(resourceKind);
        }
    }

    /**
     * Get the resource kinds of this configuration.
     * @return list of resource kind objects
     */
    public List<ResourceKind> getResourceKinds() {
        return resourceKinds;
    }

    /**
     * Update the time handler for all event and metric queries.
     * @param timeHandler the ITimeHandler implementation
     */
    public void setTimeHandler(final ITimeHandler timeHandler) {
        // Only queries present now receive the handler. Queries added afterwards need another
        // call. Kinds with null query lists are skipped.
        if (resourceKinds != null) {
            for (ResourceKind resourceKind : resourceKinds) {
                if (resourceKind.getEventQueries() != null) {
                    for (Query query : resourceKind.getEventQueries()) {
                        query.setTimeHandler(timeHandler);
                    }
                }

                if (resourceKind.getMetricQueries() != null) {
                    for (Query query : resourceKind.getMetricQueries()) {
                        query.setTimeHandler(timeHandler);
                    }
                }
            }
        }
    }

    /**
     * Gather collection results by running all queries in all defined resource kinds
     * @param connectionManager manages the connection to the database
     * @param collectionFlags flags used to determine proper configuration contexts
     * @param excludedQueries query names to exclude from collection
     * @param useExUnoDefinitions gathers resource kind and metrics definitions from ExUno instead of from query parameters
     * @return an ICollectionResult representing the collected resources and events as specified by this SqlConfiguration
     * @throws ExUnoException exceptions thrown during query result parsing.
     */
    public ICollectionResult collect(final JdbcConnectionManager connectionManager,
                                     final Map<String, String> collectionFlags,
                                     final Set<String> excludedQueries,
                                     final boolean useExUnoDefinitions) throws ExUnoException {

        // Each kind collects into its own result, which is then merged here in list order.
        final ExUnoCollectionResult collectionResult = new ExUnoCollectionResult();
        if (resourceKinds != null) {
            for (final ResourceKind resourceKind : resourceKinds) {
                collectionResult.addResources(resourceKind.collect(connectionManager,
                        collectionFlags,
                        excludedQueries,
                        useExUnoDefinitions));
            }
        }

        return collectionResult;
    }

    /**
     * Gather resource definitions defined in resource kinds.
     * @return the collection result definition of all resource kinds
     */
    public ICollectionResultDefinition getCollectionResultDefinition() {
        CollectionResultDefinition definition = new CollectionResultDefinition();
        List<IResourceDefinition> resourceDefinitions = new ArrayList<>();

        // One definition is produced per kind, in list order.
        for (ResourceKind resourceKind : getResourceKinds()) {
            resourceDefinitions.add(resourceKind.getResourceKindDefinition());
        }

        // A duplicate entry is logged rather than thrown, and the definition is still returned.
        try {
            definition.withResourceDefinitions(resourceDefinitions);
        } catch (DuplicateEntryException e) {
            ExUnoLogger.error(e.getMessage(), e);
        }

        return definition;
    }

    /**
     * Builds a map of metric type to definition for one query's fields. When ExUno definitions are
     * used, a field with no registered definition is logged and left out, so the map can be
     * smaller than the field list.
     */
    private Map<String, IMetricDefinition> createMetricDefinitions(final ResourceKind resourceKind, final Query query, final boolean useExUnoDefinition) {
        final Map<String, IMetricDefinition> metricDefinitions = new HashMap<>();

        for (final Field field : query.getFields()) {
            final IMetricDefinition metricDefinition;

            if (useExUnoDefinition) {
                try {
                    // The lookup uses the kind name and the field's output key.
                    metricDefinition = ExUnoDefinition.getMetricDefinition(resourceKind.getResourceKind(), field.getOutputKey());
                } catch (DefinitionNotFoundException e) {
                    ExUnoLogger.error("Could not find metric definition for resource type '" + resourceKind.getResourceKind() + "' and metric type '" + field.getOutputKey() + "'");
                    continue;
                }
            } else {
                MetricDefinition metricDefinitionFromQuery = field.getMetricDefinition();
                // Key status here is matched against the field's result key.
                if (resourceKind.getKeys().contains(field.getResultKey())) {
                    metricDefinitionFromQuery.asKey();
                }
                if (field.getDescription() == null || field.getDescription().isEmpty()) {
                    // A field with no description gets one built from its name and the kind label.
                    metricDefinitionFromQuery.withDescription("The " + field.getName() + " of  the " + resourceKind.getResourceKindLabel() + ".");
                }
                metricDefinition = metricDefinitionFromQuery;
            }

            // A later field with the same metric type overwrites an earlier one.
            metricDefinitions.put(metricDefinition.getType(), metricDefinition);
        }
        return metricDefinitions;
    }
}
