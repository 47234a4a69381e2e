/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.result;

import com.garterel.exuno.common.ExUnoCategory;
import com.garterel.exuno.common.ExUnoDataType;
import com.garterel.exuno.common.ExUnoMetricClass;
import com.garterel.exuno.common.ExUnoRelationshipReferenceType;
import com.garterel.exuno.common.ExUnoUnit;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * A metric value. Its data type follows the value it is given: text is a string, a boolean is a
 * boolean, a float or double is a float and any other number an integer (asCounter turns an
 * integer into a counter).
 */
public class ExUnoMetric implements IMetric {

    private final String type;
    private final String name;
    private Object value;
    private ExUnoDataType dataType;
    private ExUnoMetricClass metricClass;
    private ExUnoUnit unit = ExUnoUnit.UNITLESS;
    private ExUnoCategory category = ExUnoCategory.UNCATEGORIZED;
    private Date timestamp = new Date();
    private ExUnoRelationshipReferenceType externalRelationshipType = ExUnoRelationshipReferenceType.NONE;
    private Set<String> tags = new HashSet<>();
    private boolean healthy = true;

    public ExUnoMetric(String type, String name, Object value) {
        this(type, name, value, ExUnoMetricClass.METRIC);
    }

    public ExUnoMetric(String type, String name, Object value, ExUnoMetricClass metricClass) {
        this.type = type;
        this.name = name;
        this.metricClass = metricClass;
        setTypedValue(value);
    }

    public ExUnoMetric(String type, String name, String value, ExUnoMetricClass metricClass, ExUnoUnit unit,
                       ExUnoCategory category, Date timestamp, Set<String> tags) {
        this(type, name, value, metricClass);
        withUnits(unit).withCategory(category).withTimestamp(timestamp).withTags(tags);
    }

    public ExUnoMetric(IMetric other) {
        this(other.getType(), other.getName(), null, ExUnoMetricClass.METRIC);
        ExUnoMetric source = (ExUnoMetric) other;
        value = source.value;
        dataType = source.dataType;
        metricClass = source.metricClass;
        unit = source.unit;
        category = source.category;
        timestamp = source.timestamp;
        externalRelationshipType = source.externalRelationshipType;
        tags = new HashSet<>(source.tags);
        healthy = source.healthy;
    }

    private void setTypedValue(Object newValue) {
        if (newValue instanceof Boolean) {
            dataType = ExUnoDataType.BOOLEAN;
            value = newValue;
        } else if (newValue instanceof Float || newValue instanceof Double) {
            dataType = ExUnoDataType.FLOAT;
            value = ((Number) newValue).doubleValue();
        } else if (newValue instanceof Number) {
            dataType = dataType == ExUnoDataType.COUNTER ? dataType : ExUnoDataType.INTEGER;
            value = ((Number) newValue).longValue();
        } else {
            dataType = ExUnoDataType.STRING;
            value = newValue == null ? null : newValue.toString();
        }
    }

    public ExUnoMetric withUnits(ExUnoUnit unit) {
        this.unit = unit == null ? ExUnoUnit.UNITLESS : unit;
        return this;
    }

    public ExUnoMetric withCategory(ExUnoCategory category) {
        this.category = category == null ? ExUnoCategory.UNCATEGORIZED : category;
        return this;
    }

    public ExUnoMetric withCustomCategory(String category) {
        return withCategory(new ExUnoCategory(category));
    }

    public ExUnoMetric withTimestamp(Date timestamp) {
        this.timestamp = timestamp == null ? new Date() : timestamp;
        return this;
    }

    public ExUnoMetric withExternalRelationshipType(ExUnoRelationshipReferenceType externalRelationshipType) {
        this.externalRelationshipType = externalRelationshipType;
        return this;
    }

    public ExUnoMetric withTags(Set<String> tags) {
        this.tags = tags == null ? new HashSet<>() : new HashSet<>(tags);
        return this;
    }

    public ExUnoMetric withHealth(boolean healthy) {
        this.healthy = healthy;
        return this;
    }

    public ExUnoMetric asCounter() {
        dataType = ExUnoDataType.COUNTER;
        return this;
    }

    /**
     * A key stays a key.
     */
    public ExUnoMetric asProperty() {
        if (metricClass != ExUnoMetricClass.KEY) {
            metricClass = ExUnoMetricClass.PROPERTY;
        }
        return this;
    }

    public void setValue(int newValue) {
        setTypedValue(newValue);
    }

    public void setValue(String newValue) {
        setTypedValue(newValue);
    }

    public void setValue(boolean newValue) {
        setTypedValue(newValue);
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public ExUnoDataType getDataType() {
        return dataType;
    }

    @Override
    public String getCategory() {
        return category.toString();
    }

    @Override
    public Set<String> getTags() {
        return tags;
    }

    @Override
    public boolean isKey() {
        return metricClass == ExUnoMetricClass.KEY;
    }

    @Override
    public boolean isProperty() {
        return metricClass == ExUnoMetricClass.PROPERTY;
    }

    @Override
    public boolean isInteger() {
        return dataType == ExUnoDataType.INTEGER || dataType == ExUnoDataType.COUNTER;
    }

    @Override
    public String getStringValue() {
        return value == null ? null : value.toString();
    }

    @Override
    public Number getNumberValue() {
        if (value instanceof Number) {
            return (Number) value;
        }
        try {
            return value == null ? null : Double.valueOf(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public int getIntValue() {
        Number number = getNumberValue();
        return number == null ? 0 : number.intValue();
    }

    @Override
    public boolean getBooleanValue() {
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(getStringValue());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ExUnoMetric && type.equals(((ExUnoMetric) other).type)
                && dataType == ((ExUnoMetric) other).dataType && java.util.Objects.equals(value, ((ExUnoMetric) other).value);
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }

    @Override
    public String toString() {
        return toString(0);
    }

    @Override
    public String toString(int spaces) {
        return " ".repeat(spaces) + type + " (" + name + ", " + dataType + (isKey() ? ", key" : isProperty() ? ", property" : "")
                + (unit != ExUnoUnit.UNITLESS ? ", " + unit : "") + (healthy ? "" : ", unhealthy") + ") = " + value;
    }
}
