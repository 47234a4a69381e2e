/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The collectors' log, handed on to SLF4J.
 */
public class ExUnoLogger {

    private static final Logger LOGGER = LoggerFactory.getLogger("exuno");

    public static void trace(String message) {
        LOGGER.trace(message);
    }

    public static void trace(String message, Throwable t) {
        LOGGER.trace(message, t);
    }

    public static void debug(String message) {
        LOGGER.debug(message);
    }

    public static void debug(String message, Throwable t) {
        LOGGER.debug(message, t);
    }

    /**
     * The parts are joined into one message.
     */
    public static void debug(String message, Object... parts) {
        if (LOGGER.isDebugEnabled()) {
            StringBuilder joined = new StringBuilder(message);
            for (Object part : parts) {
                joined.append(part);
            }
            LOGGER.debug(joined.toString());
        }
    }

    public static void info(String message) {
        LOGGER.info(message);
    }

    public static void info(String message, Throwable t) {
        LOGGER.info(message, t);
    }

    public static void warn(String message) {
        LOGGER.warn(message);
    }

    public static void error(String message) {
        LOGGER.error(message);
    }

    public static void error(String message, Throwable t) {
        LOGGER.error(message, t);
    }

    /**
     * SLF4J has no fatal level, so fatal messages are logged as errors.
     */
    public static void fatal(String message) {
        LOGGER.error(message);
    }

    public static void fatal(String message, Throwable t) {
        LOGGER.error(message, t);
    }
}
