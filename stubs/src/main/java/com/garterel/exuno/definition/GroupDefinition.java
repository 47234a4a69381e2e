/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.definition;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of parameters, shown together; a credential set, advanced or hidden.
 */
public class GroupDefinition {

    private final String name;
    private final String label;
    private final List<ParameterDefinition> parameters = new ArrayList<>();
    private String kind = "";

    public GroupDefinition(String name, String label) {
        this.name = name;
        this.label = label;
    }

    public GroupDefinition asCredentialSet() {
        kind += " credential set";
        return this;
    }

    public GroupDefinition asAdvanced() {
        kind += " advanced";
        return this;
    }

    public GroupDefinition asHidden() {
        kind += " hidden";
        return this;
    }

    public GroupDefinition with(ParameterDefinition parameter) {
        parameters.add(parameter);
        return this;
    }

    List<ParameterDefinition> getParameterDefinitions() {
        return parameters;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("group " + name + " (" + label + ")" + kind);
        parameters.forEach(parameter -> text.append("\n  ").append(parameter));
        return text.toString();
    }
}
