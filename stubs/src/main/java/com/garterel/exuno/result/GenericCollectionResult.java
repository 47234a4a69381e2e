/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.result;

import java.util.List;

/**
 * A collection result typed by its kinds of resources, relationships and errors.
 */
public interface GenericCollectionResult<R extends IResource, Rel extends IRelationship, E> extends ICollectionResult {

    List<R> getGenericResources();

    /**
     * Never null: a type with no resources gives an empty list.
     */
    List<R> getGenericResourcesOfType(String type);

    /**
     * Null when no resource has that id.
     */
    IResource getResourceById(String id);

    List<Rel> getRelationships();

    boolean hasRelationship(Rel relationship);

    void addRelationship(Rel relationship);
}
