/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.definition;

import com.garterel.exuno.result.ITestResult;

/**
 * A whole number within inclusive bounds.
 */
public class BoundedIntegerParameterDefinition extends IntegerParameterDefinition {

    private int min = Integer.MIN_VALUE;
    private int max = Integer.MAX_VALUE;

    public BoundedIntegerParameterDefinition(String parameterName) {
        this(parameterName, parameterName);
    }

    public BoundedIntegerParameterDefinition(String parameterName, String label) {
        super(parameterName, label);
    }

    public BoundedIntegerParameterDefinition withMin(int min) {
        this.min = min;
        return this;
    }

    public BoundedIntegerParameterDefinition withMax(int max) {
        this.max = max;
        return this;
    }

    @Override
    public BoundedIntegerParameterDefinition asOptionalWithDefault(int defaultValue) {
        super.asOptionalWithDefault(defaultValue);
        return this;
    }

    @Override
    protected ITestResult validateInteger(int value) {
        if (value < min || value > max) {
            return result(false, getFailingMessage() + " The value must be between " + min + " and " + max + ".");
        }
        return result(true, getPassingMessage());
    }
}
