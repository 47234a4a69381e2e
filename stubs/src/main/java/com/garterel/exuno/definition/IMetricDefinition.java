/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.definition;

import com.garterel.exuno.common.InvalidValueException;
import com.garterel.exuno.result.ExUnoMetric;

/**
 * Describes a metric: its type, label, data type, unit and category.
 */
public interface IMetricDefinition {

    String getType();

    boolean isKey();

    boolean isString();

    boolean isInteger();

    boolean isFloat();

    boolean isCounter();

    boolean isBoolean();

    /**
     * Builds a metric of this definition holding the value, converted to its data type.
     */
    ExUnoMetric toMetric(Object value) throws InvalidValueException;
}
