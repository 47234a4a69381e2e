/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.result;

import com.garterel.exuno.common.ExUnoDataType;

import java.util.Set;

/**
 * One named value collected for a resource.
 */
public interface IMetric {

    String getType();

    String getName();

    ExUnoDataType getDataType();

    String getCategory();

    Set<String> getTags();

    boolean isKey();

    boolean isProperty();

    /**
     * True for integer and counter metrics.
     */
    boolean isInteger();

    String getStringValue();

    /**
     * Null when the value is not a number.
     */
    Number getNumberValue();

    int getIntValue();

    boolean getBooleanValue();

    String toString(int spaces);
}
