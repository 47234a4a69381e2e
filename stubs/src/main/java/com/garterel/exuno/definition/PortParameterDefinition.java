/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.definition;

/**
 * A TCP port, 1 to 65535.
 */
public class PortParameterDefinition extends BoundedIntegerParameterDefinition {

    public PortParameterDefinition(String parameterName) {
        this(parameterName, parameterName);
    }

    public PortParameterDefinition(String parameterName, String label) {
        super(parameterName, label);
        withMin(1).withMax(65535);
    }
}
