package com.garterel.exuno.result;

/**
 * Interface to represent a resource relationship.
 *
 * This explains a relationship between two resources.
 *
 */
public interface IRelationship {

    /**
     * Represents a type of relationship.
     *
     * Currently there are two different type of relationships supported:
     * Parent-Child and Companions.
     */
    enum Type {
        /**
         * toString returns the display label, not the constant name, so
         * Type.valueOf("Parent-Child") throws IllegalArgumentException. Parse labels back by
         * matching toString(), not with valueOf.
         */
        PARENT_CHILD {
            public String toString() {
                return "Parent-Child";
            }
        },
        /**
         * The label "Companions" names the relationship type. Each side of it takes the singular
         * Role.COMPANION.
         */
        COMPANIONS {
            public String toString() {
                return "Companions";
            }
        }
    }

    /**
     * Represents the role of a resource within a relationship.
     *
     * Currently there are 3 different roles that can be used: parent, child, and companion.
     */
    enum Role {
        /**
         * Role labels differ from the constant names just as Type labels do.
         * Role.valueOf("Parent") fails, while Role.valueOf("PARENT") works.
         */
        PARENT {
            public String toString() {
                return "Parent";
            }
        },
        CHILD {
            public String toString() {
                return "Child";
            }
        },
        /**
         * A COMPANIONS relationship gives both resources this role. Parent-Child gives one PARENT
         * and one CHILD.
         */
        COMPANION {
            public String toString() {
                return "Companion";
            }
        }
    }

    /**
     * Returns the type of this relationship, see above and @link IRelationship.Type.
     */
    Type getType();

    /**
     * Returns the id of the first resource in this relationship.
     */
    String getResourceOneId();

    /**
     * Returns the role of the first resource.
     *
     * If the first resource is the parent, this will return parent.
     * If the first resource is the child, this will return child.
     */
    Role getResourceOneRole();


    /**
     * Returns the id of the second resource.
     */
    String getResourceTwoId();

    /**
     * Returns the role of the second resource.
     *
     * If the second resource is the parent, this will return parent.
     * If the second resource is the child, this will return child.
     */
    Role getResourceTwoRole();

    /**
     * Returns the type of the first resource, see @link IResource#getType.
     */
    String getResourceOneType();

    /**
     * Returns the type of the second resource, see @link IResource#getType.
     */
    String getResourceTwoType();

    /**
     * Tests to see whether or not relationships are equivalent.
     *
     * Two relationships are considered equivalent if and only if all their members are equal.
     */
    boolean equals(IRelationship other);

    /**
     * Returns a string representation of this object.
     */
    String toString();

    /**
     * Returns an formatted (ie. suitable for printing a nice table) string representation of this object with a specified # of spaces.
     */
    String toString(int spaces);
}
