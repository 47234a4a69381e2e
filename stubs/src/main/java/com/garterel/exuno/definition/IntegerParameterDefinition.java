/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.definition;

import com.garterel.exuno.result.ITestResult;

/**
 * A whole number.
 */
public class IntegerParameterDefinition extends ParameterDefinition {

    public IntegerParameterDefinition(String parameterName, String label) {
        super(parameterName, label);
    }

    public IntegerParameterDefinition asOptionalWithDefault(int defaultValue) {
        asOptionalWithDefault(String.valueOf(defaultValue));
        return this;
    }

    @Override
    protected ITestResult validateComponent(String component) {
        try {
            return validateInteger(Integer.parseInt(component.trim()));
        } catch (NumberFormatException e) {
            return result(false, getFailingMessage() + " The value must be an integer.");
        }
    }

    protected ITestResult validateInteger(int value) {
        return result(true, getPassingMessage());
    }
}
