/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.result;

/**
 * The outcome of one check of a connection test or of a validation.
 */
public interface ITestResult {

    String getType();

    String getLabel();

    boolean passed();

    boolean failed();

    String getMessage();
}
