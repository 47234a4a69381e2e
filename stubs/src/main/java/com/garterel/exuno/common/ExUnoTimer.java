/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.common;

import com.garterel.exuno.logging.ExUnoLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Logs how long a labelled step took: captureTime starts the clock for a label and
 * logSecondsSince logs the seconds elapsed since then. Labels are kept per thread, so collections
 * running the same step in parallel do not share a clock.
 */
public class ExUnoTimer {

    private static final Map<String, Long> START_TIMES = new ConcurrentHashMap<>();

    public static void captureTime(String label) {
        START_TIMES.put(key(label), System.nanoTime());
    }

    /**
     * Starts the clock for a label and returns the id that logSecondsSince takes.
     */
    public static String captureTimePoint(String label) {
        captureTime(label);
        return label;
    }

    public static void logSecondsSince(String label) {
        Long start = START_TIMES.remove(key(label));
        if (start == null) {
            ExUnoLogger.debug("No time captured for '" + label + "'");
            return;
        }
        ExUnoLogger.debug(String.format("%s took %.3f seconds", label, (System.nanoTime() - start) / 1e9));
    }

    private static String key(String label) {
        return Thread.currentThread().getId() + ":" + label;
    }
}
