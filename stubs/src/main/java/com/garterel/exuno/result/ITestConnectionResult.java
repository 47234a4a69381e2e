/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.result;

import java.util.List;

/**
 * The checks of a connection test. The test passes when every critical check passed; optional
 * checks only inform.
 */
public interface ITestConnectionResult {

    List<ITestResult> getCriticalTestResults();

    List<ITestResult> getOptionalTestResults();

    boolean passed();
}
