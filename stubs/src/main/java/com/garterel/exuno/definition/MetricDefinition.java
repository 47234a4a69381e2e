/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.definition;

import com.garterel.exuno.common.ExUnoCategory;
import com.garterel.exuno.common.ExUnoDataType;
import com.garterel.exuno.common.ExUnoMetricClass;
import com.garterel.exuno.common.ExUnoRelationshipReferenceType;
import com.garterel.exuno.common.ExUnoUnit;
import com.garterel.exuno.common.InvalidValueException;
import com.garterel.exuno.health.HealthCondition;
import com.garterel.exuno.result.ExUnoMetric;

import java.util.HashSet;
import java.util.Set;

/**
 * A metric definition; a string metric of no unit unless told otherwise.
 */
public class MetricDefinition implements IMetricDefinition {

    private final String type;
    private final String typeLabel;
    private ExUnoDataType dataType = ExUnoDataType.STRING;
    private ExUnoMetricClass metricClass = ExUnoMetricClass.METRIC;
    private ExUnoUnit unit = ExUnoUnit.UNITLESS;
    private ExUnoCategory category = ExUnoCategory.UNCATEGORIZED;
    private ExUnoRelationshipReferenceType externalRelationshipType = ExUnoRelationshipReferenceType.NONE;
    private String description = "";
    private Set<String> tags = new HashSet<>();
    private HealthCondition healthCondition;

    public MetricDefinition(String type, String typeLabel) {
        this.type = type;
        this.typeLabel = typeLabel;
    }

    public MetricDefinition withUnits(ExUnoUnit unit) {
        this.unit = unit;
        return this;
    }

    public MetricDefinition withDescription(String description) {
        this.description = description;
        return this;
    }

    public MetricDefinition withTags(Set<String> tags) {
        this.tags = new HashSet<>(tags);
        return this;
    }

    public MetricDefinition withTag(String tag) {
        tags.add(tag);
        return this;
    }

    /**
     * The metrics this definition builds are marked unhealthy when their value fails the condition.
     */
    public MetricDefinition healthyWhen(HealthCondition healthCondition) {
        this.healthCondition = healthCondition;
        return this;
    }

    public MetricDefinition withCategory(ExUnoCategory category) {
        this.category = category;
        return this;
    }

    public MetricDefinition withCustomCategory(String category) {
        return withCategory(new ExUnoCategory(category));
    }

    public MetricDefinition asProperty() {
        if (metricClass != ExUnoMetricClass.KEY) {
            metricClass = ExUnoMetricClass.PROPERTY;
        }
        return this;
    }

    public MetricDefinition asKey() {
        metricClass = ExUnoMetricClass.KEY;
        return this;
    }

    private MetricDefinition as(ExUnoDataType dataType) {
        this.dataType = dataType;
        return this;
    }

    public MetricDefinition asString() {
        return as(ExUnoDataType.STRING);
    }

    public MetricDefinition asBoolean() {
        return as(ExUnoDataType.BOOLEAN);
    }

    public MetricDefinition asCounter() {
        return as(ExUnoDataType.COUNTER);
    }

    public MetricDefinition asFloat() {
        return as(ExUnoDataType.FLOAT);
    }

    public MetricDefinition asInteger() {
        return as(ExUnoDataType.INTEGER);
    }

    public MetricDefinition withReference(ExUnoRelationshipReferenceType referenceType) {
        this.externalRelationshipType = referenceType;
        return this;
    }

    public MetricDefinition asExternalIdentifier() {
        return withReference(ExUnoRelationshipReferenceType.IDENTIFIER);
    }

    public MetricDefinition asExternalReferenceToParent() {
        return withReference(ExUnoRelationshipReferenceType.REFERENCE_TO_PARENT);
    }

    public MetricDefinition asExternalReferenceToChild() {
        return withReference(ExUnoRelationshipReferenceType.REFERENCE_TO_CHILD);
    }

    public MetricDefinition asExternalReferenceToCompanion() {
        return withReference(ExUnoRelationshipReferenceType.REFERENCE_TO_COMPANION);
    }

    @Override
    public String getType() {
        return type;
    }

    public ExUnoDataType getDataType() {
        return dataType;
    }

    @Override
    public boolean isKey() {
        return metricClass == ExUnoMetricClass.KEY;
    }

    @Override
    public boolean isString() {
        return dataType.isString();
    }

    /**
     * True for integer and counter metrics, as IMetric.isInteger is.
     */
    @Override
    public boolean isInteger() {
        return dataType.isInteger() || dataType.isCounter();
    }

    @Override
    public boolean isFloat() {
        return dataType.isFloat();
    }

    @Override
    public boolean isCounter() {
        return dataType.isCounter();
    }

    @Override
    public boolean isBoolean() {
        return dataType.isBoolean();
    }

    @Override
    public ExUnoMetric toMetric(Object value) throws InvalidValueException {
        Object converted = convert(value);
        ExUnoMetric metric = new ExUnoMetric(type, typeLabel, converted, metricClass).withUnits(unit)
                .withCategory(category).withTags(tags).withExternalRelationshipType(externalRelationshipType);
        if (healthCondition != null) {
            metric.withHealth(healthCondition.isHealthy(converted));
        }
        return isCounter() ? metric.asCounter() : metric;
    }

    private Object convert(Object value) throws InvalidValueException {
        String text = String.valueOf(value).trim();
        try {
            switch (dataType) {
                case INTEGER:
                case COUNTER:
                    return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(text);
                case FLOAT:
                    return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(text);
                case BOOLEAN:
                    if (value instanceof Boolean || text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false")) {
                        return Boolean.valueOf(text);
                    }
                    throw new NumberFormatException(text);
                default:
                    return text;
            }
        } catch (NumberFormatException e) {
            throw new InvalidValueException("Value '" + value + "' is not a valid " + dataType + " for metric '" + type + "'.");
        }
    }

    @Override
    public String toString() {
        return type + " (" + typeLabel + ", " + dataType + ", " + metricClass + (unit != ExUnoUnit.UNITLESS ? ", " + unit : "")
                + ", " + category + (externalRelationshipType != ExUnoRelationshipReferenceType.NONE ? ", " + externalRelationshipType : "")
                + (tags.isEmpty() ? "" : ", tags " + tags) + (healthCondition != null ? ", healthy when " + healthCondition : "")
                + ")" + (description.isEmpty() ? "" : ": " + description);
    }
}
