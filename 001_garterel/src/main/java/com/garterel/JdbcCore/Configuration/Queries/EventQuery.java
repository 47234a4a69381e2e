/*
 * Turns the rows of a query result into resources that each carry an event, in addition to metrics
 * built from key columns and from constant fields. parseResult checks the metric layout, reshapes
 * row-based results through convertRowBasedResult, and sends every row through
 * parseColumnBasedResult. The event's type, label, severity, message and optional recommendation
 * come from templates whose placeholders are filled from that row, while constant fields are
 * filled from the execution flags. Resources are keyed by unique id, so rows that resolve to the
 * same resource append their events to the first resource built.
 */
package com.garterel.JdbcCore.Configuration.Queries;

import com.garterel.JdbcCore.Configuration.Field;
import com.garterel.JdbcCore.Configuration.Query;
import com.garterel.JdbcCore.Configuration.ResourceKind;
import com.garterel.exuno.common.DefinitionNotFoundException;
import com.garterel.exuno.common.KeyNotSpecifiedException;
import com.garterel.exuno.definition.ExUnoDefinition;
import com.garterel.exuno.definition.IResourceDefinition;
import com.garterel.exuno.logging.ExUnoLogger;
import com.garterel.exuno.result.ExUnoEvent;
import com.garterel.exuno.result.ExUnoResource;
import com.garterel.exuno.result.IMetric;
import com.garterel.exuno.result.IResource;
import com.garterel.exuno.result.IResourceEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventQuery extends Query {
    /**
     * These strings are event templates. Each one is filled per row through replacePlaceholders,
     * so column values can appear in the event.
     */
    private String type;
    private String typeLabel;
    /**
     * This is resolved per row, then matched against the Severity names ignoring case, and an
     * unmatched result becomes INFO.
     */
    private String severity;
    private String message;
    /**
     * This is optional: a null or empty template leaves the event without a recommendation.
     */
    private String recommendation;

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setTypeLabel(String typeLabel) {
        this.typeLabel = typeLabel;
    }

    public String getTypeLabel() {
        return typeLabel;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setRecommendation(String recommendation) {
        this.recommendation = recommendation;
    }

    public String getRecommendation() {
        return recommendation;
    }

    public void setSeverity(String severity) {
        this.severity = severity;
    }

    public String getSeverity() {
        return severity;
    }

    @Override
    public Map<String, IResource> parseResult(List<Map<String, Object>> result, Map<String, ?> executionFlags, ResourceKind resourceKind, boolean useExUnoDefinitions) {

        // A missing layout fails before any row is read, with the same message as an unknown
        // layout.
        if(metricLayout == null){
            throw new IllegalStateException("Query attribute metricLayout must exist and be either 'column_based' or 'row_based'");
        }

        // Layout names match ignoring case, e.g. "ROW_BASED" selects the row-based branch.
        if(metricLayout.equalsIgnoreCase("column_based")){
            return parseColumnBasedResult(result, executionFlags, resourceKind, useExUnoDefinitions);
        }
        else if(metricLayout.equalsIgnoreCase("row_based")){
            // Row-based results need both nameColumn and valueColumn before conversion. After
            // conversion they take the same column-based path.
            if(nameColumn == null || valueColumn == null) {
                throw new IllegalStateException("Query attributes nameColumn and nameValue must exist when metricLayout is 'row_based'");
            }
            return parseColumnBasedResult(convertRowBasedResult(result), executionFlags, resourceKind, useExUnoDefinitions);
        }
        else {
            throw new IllegalStateException("Query attribute metricLayout must exist and be either 'column_based' or 'row_based'");
        }

    }

    /**
     * Produces at most one resource per row and returns them keyed by unique id. An empty result
     * gives an empty map.
     */
    protected Map<String, IResource> parseColumnBasedResult(List<Map<String, Object>> result, Map<String, ?> executionFlags, ResourceKind resourceKind, boolean useExUnoDefinitions) {
        Map<String, IResource> resources = new HashMap<>();

        for (Map<String, Object> row : result) {
            List<IMetric> metrics = new ArrayList<>();
            List<IResourceEvent> events = new ArrayList<>();
            // One timestamp per row is shared by that row's metrics and its event.
            Date timestamp = getDate(row);
            // This stays empty unless a column or a constant field matches the resource kind's
            // name key.
            String resourceName = "";

            boolean nullValueFound = false;
            for (Map.Entry<String, ?> column : row.entrySet()) { //build key metrics found; a null value skips the row
                // Breaking here abandons the row as a whole: no event or resource comes from it,
                // and metrics already gathered for it are discarded.
                if (column.getValue() == null){
                    nullValueFound = true;
                    break;
                }

                // Columns without a configured field are ignored, so they can neither set the name
                // nor add metrics.
                Field field = getFieldByKey(column.getKey());

                if(field == null){
                    continue;
                }

                Object metricValue = row.get(column.getKey());

                if (resourceKind.getName().equals(column.getKey())) {
                    resourceName = metricValue.toString();
                }

                // Only columns listed among the resource kind's keys become metrics here, whereas
                // MetricQuery turns every mapped column into a metric.
                if (resourceKind.getKeys().contains(column.getKey())) {
                    if (useExUnoDefinitions) {

                        IMetric metric = createExUnoMetric(resourceKind.getResourceKind(), field, metricValue, timestamp);

                        if(metric != null) {
                            metrics.add(metric);
                        }
                    } else {
                        // Without definitions these metrics are passed true for the key flag,
                        // since the enclosing check admits only key columns.
                        IMetric metric = createExUnoMetric(field, metricValue, true, timestamp, field.getTags());

                        if(metric != null) {
                            metrics.add(metric);
                        }
                    }
                }
            }

            if (!nullValueFound) {
                for (Field field : getFields()) { //build fields defined with constant values
                    // The constant fields added are those with a constant value whose
                    // shouldCollect check passes on the execution flags; they are independent of
                    // the row's columns.
                    if ((field.getConstantValue() != null) && (field.shouldCollect(executionFlags))) {
                        Boolean isKey = resourceKind.getKeys().contains(field.getResultKey());
                        // Constants are filled from the execution flags, not from the row, and an
                        // empty result skips the field.
                        String value = replacePlaceholders(field.getConstantValue(), executionFlags);

                        if (value.equals("")) {
                            continue;
                        }

                        // Because this runs after the column loop, a constant field can override a
                        // resource name taken from a column.
                        if (resourceKind.getName().equals(field.getResultKey())) {
                            resourceName = value;
                        }

                        if (useExUnoDefinitions) {

                            IMetric metric = createExUnoMetric(resourceKind.getResourceKind(), field, value, timestamp);

                            if(metric != null) {
                                metrics.add(metric);
                            }
                        } else {
                            IMetric metric = createExUnoMetric(field, value, isKey, timestamp, field.getTags());

                            if(metric != null) {
                                metrics.add(metric);
                            }
                        }
                    }
                }

                // Resolving severity per row lets a column value choose the event's severity.
                String severity = replacePlaceholders(this.severity, row);

                // Each row that was not abandoned yields exactly one event, built from the
                // row-filled templates and stamped with the row's timestamp.
                IResourceEvent resourceEvent = new ExUnoEvent(
                        replacePlaceholders(type, row),
                        replacePlaceholders(typeLabel, row),
                        toExUnoSeverity(severity),
                        replacePlaceholders(message, row),
                        timestamp);

                // The check looks at the unfilled template, and only the attached text is filled
                // from the row.
                if (recommendation != null && !recommendation.isEmpty()) {
                    ((ExUnoEvent) resourceEvent).withRecommendation(replacePlaceholders(recommendation, row));
                }

                events.add(resourceEvent);

                if (useExUnoDefinitions) {

                    try {
                        // The definition is looked up again for every row. If the lookup fails or
                        // a key is missing, the error is logged and the row adds nothing.
                        IResourceDefinition resourceDefinition = ExUnoDefinition
                                .getResourceDefinition(resourceKind.getResourceKind());
                        IResource resource = resourceDefinition.toResource(resourceName, metrics);

                        // The definition builds the resource without events, so this row's event is
                        // added to it. For an id already seen, only the event is kept and its
                        // metrics are dropped. The casts need the resources to be ExUnoResources.
                        if (resources.containsKey(resource.getUniqueId())) {
                            ((ExUnoResource) resources.get(resource.getUniqueId())).addEvent(resourceEvent);
                        } else {
                            ((ExUnoResource) resource).addEvent(resourceEvent);
                            resources.put(resource.getUniqueId(), resource);
                        }
                    } catch (DefinitionNotFoundException e) {
                        ExUnoLogger.error("Could not find metric definition for resource type: " + resourceKind);
                    } catch (KeyNotSpecifiedException e) {
                        ExUnoLogger.error(
                                "Key not specified for resource type: " + resourceKind + "\n" + e.getMessage());
                    }
                } else {

                    // Here the event list goes into the constructor, so a new resource needs no
                    // addEvent call.
                    ExUnoResource resource = new ExUnoResource(resourceKind.getResourceKind(),
                            resourceKind.getResourceKindLabel(), resourceName, metrics, events);

                    // For an id already present, the first resource is kept and only this row's
                    // event is appended; the new resource is discarded.
                    if (resources.containsKey(resource.getUniqueId())) {
                        ((ExUnoResource) resources.get(resource.getUniqueId())).addEvent(resourceEvent);
                    } else {
                        resources.put(resource.getUniqueId(), resource);
                    }
                }
            }
        }

        return resources;
    }

    /**
     * Compares the text with each Severity constant's name ignoring case, e.g. "warning" maps to
     * WARNING. Since equalsIgnoreCase is called on it, the text must be non-null.
     */
    private IResourceEvent.Severity toExUnoSeverity(String severity){
        if(severity.equalsIgnoreCase(IResourceEvent.Severity.CRITICAL.name()))
            return IResourceEvent.Severity.CRITICAL;
        if(severity.equalsIgnoreCase((IResourceEvent.Severity.DEBUG.name())))
            return IResourceEvent.Severity.DEBUG;
        if(severity.equalsIgnoreCase(IResourceEvent.Severity.FATAL.name()))
            return IResourceEvent.Severity.FATAL;
        if(severity.equalsIgnoreCase((IResourceEvent.Severity.INFO.name())))
            return IResourceEvent.Severity.INFO;
        if(severity.equalsIgnoreCase((IResourceEvent.Severity.WARNING.name())))
            return IResourceEvent.Severity.WARNING;
        if(severity.equalsIgnoreCase((IResourceEvent.Severity.SERIOUS.name())))
            return IResourceEvent.Severity.SERIOUS;
        // The log shows the raw type template rather than the row-filled type.
        ExUnoLogger.debug(String.format("Could not determine Event severity [ %s ] for event type [ %s ]. Defaulting to INFO.", severity, type));
        return IResourceEvent.Severity.INFO;
    }
}
