/*
 * Stand-in for the monitoring host's SDK, written from what the collectors call.
 */
package com.garterel.exuno.result;

import java.util.Objects;

/**
 * A relationship between two resources, each with its role.
 */
public class ExUnoRelationship implements IRelationship {

    private final Type type;
    private final IResource resourceOne;
    private final Role resourceOneRole;
    private final IResource resourceTwo;
    private final Role resourceTwoRole;

    public ExUnoRelationship(Type type, IResource resourceOne, Role resourceOneRole, IResource resourceTwo, Role resourceTwoRole) {
        this.type = type;
        this.resourceOne = resourceOne;
        this.resourceOneRole = resourceOneRole;
        this.resourceTwo = resourceTwo;
        this.resourceTwoRole = resourceTwoRole;
    }

    @Override
    public Type getType() {
        return type;
    }

    @Override
    public String getResourceOneId() {
        return resourceOne.getUniqueId();
    }

    @Override
    public Role getResourceOneRole() {
        return resourceOneRole;
    }

    @Override
    public String getResourceTwoId() {
        return resourceTwo.getUniqueId();
    }

    @Override
    public Role getResourceTwoRole() {
        return resourceTwoRole;
    }

    @Override
    public String getResourceOneType() {
        return resourceOne.getType();
    }

    @Override
    public String getResourceTwoType() {
        return resourceTwo.getType();
    }

    @Override
    public boolean equals(IRelationship other) {
        return other != null && type == other.getType()
                && getResourceOneId().equals(other.getResourceOneId()) && resourceOneRole == other.getResourceOneRole()
                && getResourceTwoId().equals(other.getResourceTwoId()) && resourceTwoRole == other.getResourceTwoRole();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof IRelationship && equals((IRelationship) other);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, getResourceOneId(), getResourceTwoId());
    }

    @Override
    public String toString() {
        return toString(0);
    }

    @Override
    public String toString(int spaces) {
        return " ".repeat(spaces) + type + ": " + getResourceOneId() + " (" + resourceOneRole + ") -> "
                + getResourceTwoId() + " (" + resourceTwoRole + ")";
    }
}
