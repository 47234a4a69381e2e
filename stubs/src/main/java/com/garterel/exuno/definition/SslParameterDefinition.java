/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.definition;

/**
 * The SSL mode of a connection: "No SSL", "No Verify" or "Verify".
 */
public class SslParameterDefinition extends EnumParameterDefinition {

    public SslParameterDefinition(String parameterName, String label) {
        super(parameterName, label);
        withValidValue("No SSL", "No SSL").withValidValue("No Verify", "No Verify").withValidValue("Verify", "Verify");
    }
}
