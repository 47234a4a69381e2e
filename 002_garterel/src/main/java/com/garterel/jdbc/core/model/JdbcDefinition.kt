/*
 * Holds a collector's resource kinds and relationship definitions as typed lists and registers
 * both with the base definition when constructed. The Collector reads the typed lists, while
 * lookups here go through the base class or the list and throw DefinitionNotFoundException on a
 * miss.
 */
package com.garterel.jdbc.core.model

import com.garterel.exuno.common.DefinitionNotFoundException
import com.garterel.exuno.definition.CollectionResultDefinition
import com.garterel.exuno.definition.EventDefinition

/**
 * The collection-result definition of a JDBC collector: its resource kinds and the relationships
 * between them.
 */
class JdbcDefinition<T : JdbcContext>(
    private val resourceKinds: List<ResourceKind<T>>,
    private val relationshipDefinitions: List<JdbcRelationshipDefinition>
) : CollectionResultDefinition() {
    /**
     * Registering here lets the base class's lookups, such as getResourceDefinition, find these
     * definitions.
     */
    init {
        withResourceDefinitions(resourceKinds)
        withRelationshipDefinitions(relationshipDefinitions)
    }

    fun getResourceKinds(): List<ResourceKind<T>> = resourceKinds

    fun getRelationshipDefinitions(): List<JdbcRelationshipDefinition> = relationshipDefinitions

    /**
     * The first definition with both types equal wins, so any later duplicate is ignored.
     */
    @Throws(DefinitionNotFoundException::class)
    fun getRelationshipDefinition(parentType: String, childType: String): JdbcRelationshipDefinition =
        relationshipDefinitions.find { it.parentType == parentType && it.childType == childType }
            ?: throw DefinitionNotFoundException("No relationship definition '$parentType' -> '$childType'.")

    /**
     * The cast reaches ResourceKind's event definitions; init registers only ResourceKind
     * instances.
     */
    @Throws(DefinitionNotFoundException::class)
    fun getEventDefinition(resourceType: String, eventType: String): EventDefinition =
        (getResourceDefinition(resourceType) as ResourceKind<*>).getEventDefinition(eventType)
}
