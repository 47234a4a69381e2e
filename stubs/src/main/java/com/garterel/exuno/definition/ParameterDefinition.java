/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.definition;

import com.garterel.exuno.request.ConnectionInfo;
import com.garterel.exuno.result.ExUnoTestResult;
import com.garterel.exuno.result.ITestResult;

import java.util.ArrayList;
import java.util.List;

/**
 * A connection parameter taking any text; required unless made optional. Subclasses check the
 * value's form in validateComponent.
 */
public class ParameterDefinition {

    protected String parameterName;
    private final String label;
    private boolean optional;
    private boolean sensitive;
    private String defaultValue;
    private String description = "";
    private final List<String[]> relevantIf = new ArrayList<>();
    private final List<String[]> relevantIfNot = new ArrayList<>();

    public ParameterDefinition(String parameterName) {
        this(parameterName, parameterName);
    }

    public ParameterDefinition(String parameterName, String label) {
        this.parameterName = parameterName;
        this.label = label;
    }

    public ParameterDefinition asOptional() {
        optional = true;
        return this;
    }

    public ParameterDefinition asOptionalWithDefault(String defaultValue) {
        this.defaultValue = defaultValue;
        return asOptional();
    }

    public ParameterDefinition asSensitive() {
        sensitive = true;
        return this;
    }

    public ParameterDefinition withDescription(String description) {
        this.description = description;
        return this;
    }

    /**
     * The parameter applies only while the named parameter has the given value.
     */
    public ParameterDefinition relevantIf(String key, String value) {
        relevantIf.add(new String[]{key, value});
        return this;
    }

    /**
     * The parameter applies only while the named parameter does not have the given value.
     */
    public ParameterDefinition relevantIfNot(String key, String value) {
        relevantIfNot.add(new String[]{key, value});
        return this;
    }

    public String getName() {
        return parameterName;
    }

    /**
     * Null when the parameter declares no default.
     */
    public String getDefaultValue() {
        return defaultValue;
    }

    boolean isRelevant(ConnectionInfo connectionInfo) {
        return relevantIf.stream().allMatch(condition -> condition[1].equalsIgnoreCase(connectionInfo.get(condition[0])))
                && relevantIfNot.stream().noneMatch(condition -> condition[1].equalsIgnoreCase(connectionInfo.get(condition[0])));
    }

    ITestResult validate(ConnectionInfo connectionInfo) {
        String value = connectionInfo.get(parameterName);
        if (value == null || value.isEmpty()) {
            return optional ? result(true, label + " is optional and not given.")
                    : result(false, getFailingMessage() + " A value is required.");
        }
        return validateComponent(value);
    }

    /**
     * Checks the form of a given value.
     */
    protected ITestResult validateComponent(String component) {
        return result(true, getPassingMessage());
    }

    protected ITestResult result(boolean passed, String message) {
        return new ExUnoTestResult(parameterName, getTestDescription(), passed, message).withReferenceToParameter(parameterName);
    }

    protected String getTestDescription() {
        return "Validate " + label;
    }

    protected String getPassingMessage() {
        return label + " is valid.";
    }

    protected String getFailingMessage() {
        return label + " is not valid.";
    }

    @Override
    public String toString() {
        return parameterName + " (" + label + ", " + getClass().getSimpleName().replace("ParameterDefinition", "").toLowerCase()
                + (optional ? ", optional" : ", required") + (sensitive ? ", sensitive" : "")
                + (defaultValue != null ? ", default '" + defaultValue + "'" : "")
                + (relevantIf.isEmpty() ? "" : ", relevant if " + describe(relevantIf))
                + (relevantIfNot.isEmpty() ? "" : ", relevant if not " + describe(relevantIfNot)) + ")"
                + (description.isEmpty() ? "" : ": " + description);
    }

    private static String describe(List<String[]> conditions) {
        return conditions.stream().map(condition -> condition[0] + "=" + condition[1]).reduce((a, b) -> a + " and " + b).orElse("");
    }
}
