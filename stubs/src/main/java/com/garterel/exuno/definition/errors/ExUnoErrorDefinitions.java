/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.definition.errors;

/**
 * The error definitions the SDK itself has.
 */
public final class ExUnoErrorDefinitions {

    /**
     * For a failure that no definition of the collector describes.
     */
    public static final FatalErrorDefinition undefined = new FatalErrorDefinition("undefined", "Undefined Error")
            .withDescription("An error that no error definition describes.");

    private ExUnoErrorDefinitions() {
    }
}
