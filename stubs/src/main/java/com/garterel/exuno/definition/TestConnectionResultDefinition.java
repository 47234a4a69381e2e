/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.definition;

import com.garterel.exuno.common.DefinitionNotFoundException;
import com.garterel.exuno.common.DuplicateEntryException;
import com.garterel.exuno.result.ITestResult;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The checks of a connection test, by type.
 */
public class TestConnectionResultDefinition implements ITestConnectionResultDefinition {

    private final Map<String, TestResultDefinition> testResultDefinitions = new LinkedHashMap<>();

    public TestConnectionResultDefinition with(TestResultDefinition definition) throws DuplicateEntryException {
        if (testResultDefinitions.containsKey(definition.getType())) {
            throw new DuplicateEntryException("Test result definition '" + definition.getType() + "' is already defined.");
        }
        testResultDefinitions.put(definition.getType(), definition);
        return this;
    }

    @Override
    public ITestResult toTestResult(String testType, boolean passed, String message) throws DefinitionNotFoundException {
        TestResultDefinition definition = testResultDefinitions.get(testType);
        if (definition == null) {
            throw new DefinitionNotFoundException("No test result definition '" + testType + "'.");
        }
        return definition.toTestResult(passed, message);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("Test result definitions (" + testResultDefinitions.size() + "):");
        testResultDefinitions.values().forEach(definition -> text.append("\n  ").append(definition));
        return text.toString();
    }
}
