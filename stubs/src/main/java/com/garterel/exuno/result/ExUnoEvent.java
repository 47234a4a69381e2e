/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.result;

import java.util.Date;

/**
 * An event on a resource.
 */
public class ExUnoEvent implements IResourceEvent {

    private final String type;
    private final String typeLabel;
    private final Severity severity;
    private final String message;
    private Date timestamp;
    private String recommendation;

    public ExUnoEvent(String type, String typeLabel, Severity severity, String message, Date timestamp) {
        this.type = type;
        this.typeLabel = typeLabel;
        this.severity = severity;
        this.message = message;
        this.timestamp = timestamp == null ? new Date() : timestamp;
    }

    public ExUnoEvent withRecommendation(String recommendation) {
        this.recommendation = recommendation;
        return this;
    }

    public ExUnoEvent withTimestamp(Date timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getTypeLabel() {
        return typeLabel;
    }

    @Override
    public Severity getSeverity() {
        return severity;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String getRecommendation() {
        return recommendation;
    }

    @Override
    public Date getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return toString(0);
    }

    @Override
    public String toString(int spaces) {
        return " ".repeat(spaces) + severity + " " + type + " (" + typeLabel + ") at " + timestamp.toInstant() + ": " + message
                + (recommendation != null ? " Recommendation: " + recommendation : "");
    }
}
