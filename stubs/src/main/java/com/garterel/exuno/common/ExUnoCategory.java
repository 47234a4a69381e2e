/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.common;

/**
 * The category a metric is grouped under; custom categories are made from their label.
 */
public class ExUnoCategory {

    public static final ExUnoCategory UNCATEGORIZED = new ExUnoCategory("Uncategorized");
    public static final ExUnoCategory MEMORY = new ExUnoCategory("Memory");
    public static final ExUnoCategory DETAILS = new ExUnoCategory("Details");
    public static final ExUnoCategory CPU = new ExUnoCategory("CPU");
    public static final ExUnoCategory CAPACITY = new ExUnoCategory("Capacity");
    public static final ExUnoCategory DISK = new ExUnoCategory("Disk");
    public static final ExUnoCategory NETWORK = new ExUnoCategory("Network");
    public static final ExUnoCategory STATUS = new ExUnoCategory("Status");
    public static final ExUnoCategory POWER = new ExUnoCategory("Power");

    private final String label;

    public ExUnoCategory(String label) {
        this.label = label;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ExUnoCategory && label.equals(((ExUnoCategory) other).label);
    }

    @Override
    public int hashCode() {
        return label.hashCode();
    }

    @Override
    public String toString() {
        return label;
    }
}
