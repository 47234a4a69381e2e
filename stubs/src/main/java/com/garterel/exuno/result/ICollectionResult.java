/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.result;

import java.util.ArrayList;
import java.util.List;

/**
 * The resources, their events and the relationships between them that one collection found.
 */
public interface ICollectionResult {

    List<IResource> getResources();

    /**
     * Never null: a type with no resources gives an empty list.
     */
    ArrayList<IResource> getResourcesOfType(String type);

    /**
     * The children of the given resource, of the given type, through the parent-child
     * relationships already added.
     */
    List<IResource> getChildrenOf(String parentId, String childType);

    /**
     * The children of the given resource, of any type.
     */
    default List<IResource> getChildrenOf(String parentId) {
        return getChildrenOf(parentId, null);
    }

    String toString(int spaces);
}
