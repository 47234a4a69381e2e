/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.definition;

import com.garterel.exuno.result.ExUnoEvent;
import com.garterel.exuno.result.IResourceEvent;

/**
 * An event kind of a resource, with its severity (info unless told otherwise) and recommendation.
 */
public class EventDefinition {

    private final String type;
    private final String typeLabel;
    private IResourceEvent.Severity severity = IResourceEvent.Severity.INFO;
    private String recommendation;

    public EventDefinition(String type, String typeLabel) {
        this.type = type;
        this.typeLabel = typeLabel;
    }

    public EventDefinition withRecommendation(String recommendation) {
        this.recommendation = recommendation;
        return this;
    }

    private EventDefinition as(IResourceEvent.Severity severity) {
        this.severity = severity;
        return this;
    }

    public EventDefinition asDebug() {
        return as(IResourceEvent.Severity.DEBUG);
    }

    public EventDefinition asInfo() {
        return as(IResourceEvent.Severity.INFO);
    }

    public EventDefinition asWarning() {
        return as(IResourceEvent.Severity.WARNING);
    }

    public EventDefinition asSerious() {
        return as(IResourceEvent.Severity.SERIOUS);
    }

    public EventDefinition asCritical() {
        return as(IResourceEvent.Severity.CRITICAL);
    }

    public EventDefinition asFatal() {
        return as(IResourceEvent.Severity.FATAL);
    }

    /**
     * An event of this kind with the given message, timed now.
     */
    public ExUnoEvent toEvent(String message) {
        return new ExUnoEvent(type, typeLabel, severity, message, null).withRecommendation(recommendation);
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return type + " (" + typeLabel + ", " + severity + ")" + (recommendation != null ? ": " + recommendation : "");
    }
}
