/*
 * jdbcDefinition applies a block to a fresh builder and returns the built definition. Inside the
 * block, resourceKind and relationship build their nested parts at once and append them in call
 * order. build then copies both lists into the JdbcDefinition.
 */
package com.garterel.jdbc.core.builders

import com.garterel.jdbc.core.model.JdbcContext
import com.garterel.jdbc.core.model.JdbcDefinition
import com.garterel.jdbc.core.model.JdbcRelationshipDefinition
import com.garterel.jdbc.core.model.ResourceKind

/**
 * Builds the collection-result definition of a JDBC collector.
 */
fun <T : JdbcContext> jdbcDefinition(block: JdbcDefinitionBuilder<T>.() -> Unit): JdbcDefinition<T> =
    JdbcDefinitionBuilder<T>().apply(block).build()

@JdbcCoreDsl
class JdbcDefinitionBuilder<T : JdbcContext> {
    private val resourceKinds = mutableListOf<ResourceKind<T>>()
    private val relationships = mutableListOf<JdbcRelationshipDefinition>()

    /**
     * Adds a resource kind to the definition and returns it.
     */
    @JdbcCoreDsl
    fun resourceKind(name: String, displayName: String, block: ResourceKindBuilder<T>.() -> Unit): ResourceKind<T> {
        // The kind is complete when its block ends, so the returned object is final and can be
        // referred to later in the same block.
        val resourceKind = ResourceKindBuilder<T>(name, displayName).apply(block).build()
        resourceKinds.add(resourceKind)
        return resourceKind
    }

    @JdbcCoreDsl
    fun relationship(parent: String, child: String, block: RelationshipBuilder.() -> Unit = {}): JdbcDefinitionBuilder<T> {
        relationships.add(RelationshipBuilder(parent, child).apply(block).build())
        return this
    }

    // Copies both lists, so the definition does not change if the builder is used again.
    internal fun build(): JdbcDefinition<T> = JdbcDefinition(resourceKinds.toList(), relationships.toList())
}
