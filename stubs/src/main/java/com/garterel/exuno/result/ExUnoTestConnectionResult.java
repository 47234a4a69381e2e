/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.result;

import java.util.ArrayList;
import java.util.List;

/**
 * The critical and optional checks of a connection test.
 */
public class ExUnoTestConnectionResult implements ITestConnectionResult {

    private final List<ITestResult> criticalResults = new ArrayList<>();
    private final List<ITestResult> optionalResults = new ArrayList<>();

    public ExUnoTestConnectionResult() {
    }

    public ExUnoTestConnectionResult(List<ITestResult> criticalResults) {
        this.criticalResults.addAll(criticalResults);
    }

    public void addCriticalResult(ITestResult result) {
        criticalResults.add(result);
    }

    /**
     * A check of the test, critical like every check that is not said to be optional.
     */
    public void addTestResult(ITestResult result) {
        addCriticalResult(result);
    }

    public void addOptionalResult(ITestResult result) {
        optionalResults.add(result);
    }

    public void addCriticalResults(List<ITestResult> results) {
        criticalResults.addAll(results);
    }

    public void addOptionalResults(List<ITestResult> results) {
        optionalResults.addAll(results);
    }

    @Override
    public List<ITestResult> getCriticalTestResults() {
        return criticalResults;
    }

    @Override
    public List<ITestResult> getOptionalTestResults() {
        return optionalResults;
    }

    @Override
    public boolean passed() {
        return criticalResults.stream().allMatch(ITestResult::passed);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(passed() ? "Test connection passed" : "Test connection failed");
        criticalResults.forEach(result -> text.append("\n  critical: ").append(result));
        optionalResults.forEach(result -> text.append("\n  optional: ").append(result));
        return text.toString();
    }
}
