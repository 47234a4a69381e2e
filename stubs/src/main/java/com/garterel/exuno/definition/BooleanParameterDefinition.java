/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.definition;

import com.garterel.exuno.result.ITestResult;

/**
 * A true or false setting.
 */
public class BooleanParameterDefinition extends ParameterDefinition {

    public BooleanParameterDefinition(String parameterName) {
        super(parameterName);
    }

    public BooleanParameterDefinition(String parameterName, String label) {
        super(parameterName, label);
    }

    public BooleanParameterDefinition asOptionalWithDefault(boolean defaultValue) {
        asOptionalWithDefault(String.valueOf(defaultValue));
        return this;
    }

    @Override
    protected ITestResult validateComponent(String component) {
        boolean valid = component.equalsIgnoreCase("true") || component.equalsIgnoreCase("false");
        return result(valid, valid ? getPassingMessage() : getFailingMessage() + " The value must be true or false.");
    }
}
