/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.definition;

import com.garterel.exuno.result.ExUnoRelationship;
import com.garterel.exuno.result.IRelationship;
import com.garterel.exuno.result.IResource;

/**
 * A parent-child relationship between two resource kinds.
 */
public class RelationshipDefinition implements IRelationshipDefinition {

    private final String parentType;
    private final String childType;

    public RelationshipDefinition(String parentType, String childType) {
        this.parentType = parentType;
        this.childType = childType;
    }

    public String getParentType() {
        return parentType;
    }

    public String getChildType() {
        return childType;
    }

    public ExUnoRelationship toRelationship(IResource parent, IResource child) {
        return new ExUnoRelationship(IRelationship.Type.PARENT_CHILD, parent, IRelationship.Role.PARENT, child, IRelationship.Role.CHILD);
    }

    @Override
    public String toString() {
        return parentType + " -> " + childType;
    }
}
