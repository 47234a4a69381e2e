/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.request;

import com.garterel.exuno.common.ExUnoException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The settings the user gave for one endpoint, by parameter name, with the declared defaults
 * filled in by the host for those not given.
 */
public class ConnectionInfo {

    private final Map<String, String> values = new LinkedHashMap<>();

    public ConnectionInfo() {
    }

    /**
     * An independent copy: adding to it leaves the original unchanged.
     */
    public ConnectionInfo(ConnectionInfo other) {
        values.putAll(other.values);
    }

    /**
     * Returns the value, or null when the setting is absent. The type parameter lets Kotlin
     * callers name the type they read.
     */
    @SuppressWarnings("unchecked")
    public <T extends String> T get(String key) {
        return (T) values.get(key);
    }

    public String get(String key, String defaultValue) {
        return values.getOrDefault(key, defaultValue);
    }

    public boolean has(String key) {
        return values.containsKey(key);
    }

    public int getInteger(String key) throws ExUnoException {
        try {
            return Integer.parseInt(String.valueOf(values.get(key)).trim());
        } catch (NumberFormatException e) {
            throw new ExUnoException("Setting '" + key + "' is not an integer: " + values.get(key), e);
        }
    }

    /**
     * The default is returned when the setting is absent or not an integer.
     */
    public int getInteger(String key, int defaultValue) {
        try {
            return has(key) ? getInteger(key) : defaultValue;
        } catch (ExUnoException e) {
            return defaultValue;
        }
    }

    public boolean getBoolean(String key) throws ExUnoException {
        String value = values.get(key);
        if (!"true".equalsIgnoreCase(value) && !"false".equalsIgnoreCase(value)) {
            throw new ExUnoException("Setting '" + key + "' is not a boolean: " + value);
        }
        return Boolean.parseBoolean(value);
    }

    /**
     * The default is returned when the setting is absent or not a boolean.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        try {
            return has(key) ? getBoolean(key) : defaultValue;
        } catch (ExUnoException e) {
            return defaultValue;
        }
    }

    /**
     * Sets the value, replacing any earlier one.
     */
    public void add(String key, String value) {
        values.put(key, value);
    }
}
