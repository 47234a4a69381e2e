/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.definition;

import com.garterel.exuno.result.ITestResult;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One of a fixed set of values.
 */
public class EnumParameterDefinition extends ParameterDefinition {

    private final Map<String, String> validValues = new LinkedHashMap<>();

    public EnumParameterDefinition(String parameterName, String label) {
        super(parameterName, label);
    }

    @Override
    public EnumParameterDefinition asOptionalWithDefault(String defaultValue) {
        super.asOptionalWithDefault(defaultValue);
        return this;
    }

    public EnumParameterDefinition withValidValue(String value, String label) {
        validValues.put(value, label);
        return this;
    }

    @Override
    protected ITestResult validateComponent(String component) {
        if (validValues.containsKey(component)) {
            return result(true, getPassingMessage());
        }
        return result(false, getFailingMessage() + " The value must be one of " + validValues.keySet() + ".");
    }

    @Override
    public String toString() {
        return super.toString() + " values " + validValues;
    }
}
