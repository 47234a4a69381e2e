/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.result;

import java.util.Date;

/**
 * Something that happened to a resource. The event's type names the event definition it belongs
 * to, which owns it.
 */
public interface IResourceEvent {

    /**
     * Declared from the least to the most severe.
     */
    enum Severity {
        DEBUG, INFO, WARNING, SERIOUS, CRITICAL, FATAL
    }

    String getType();

    String getTypeLabel();

    Severity getSeverity();

    String getMessage();

    String getRecommendation();

    Date getTimestamp();

    String toString(int spaces);
}
