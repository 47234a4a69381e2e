/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.definition;

import com.garterel.exuno.request.ConnectionInfo;
import com.garterel.exuno.result.ExUnoTestConnectionResult;
import com.garterel.exuno.result.ITestConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The parameters and parameter groups a collector takes.
 */
public class ConnectionInfoDefinition implements IConnectionInfoDefinition {

    private final List<Object> entries = new ArrayList<>();

    public ConnectionInfoDefinition with(ParameterDefinition parameter) {
        entries.add(parameter);
        return this;
    }

    public ConnectionInfoDefinition with(GroupDefinition group) {
        entries.add(group);
        return this;
    }

    @Override
    public List<ParameterDefinition> getParameterDefinitions() {
        List<ParameterDefinition> parameters = new ArrayList<>();
        for (Object entry : entries) {
            if (entry instanceof GroupDefinition) {
                parameters.addAll(((GroupDefinition) entry).getParameterDefinitions());
            } else {
                parameters.add((ParameterDefinition) entry);
            }
        }
        return parameters;
    }

    @Override
    public ITestConnectionResult validate(ConnectionInfo connectionInfo) {
        ExUnoTestConnectionResult result = new ExUnoTestConnectionResult();
        for (ParameterDefinition parameter : getParameterDefinitions()) {
            if (parameter.isRelevant(connectionInfo)) {
                result.addCriticalResult(parameter.validate(connectionInfo));
            }
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("Connection parameters:");
        entries.forEach(entry -> text.append("\n  ").append(entry.toString().replace("\n", "\n  ")));
        return text.toString();
    }
}
