package com.garterel.jdbc.core.builders

import com.garterel.exuno.result.IResource
import com.garterel.jdbc.core.model.JdbcRelationshipDefinition

/**
 * Builds how a relationship matches parents to children: by equal metric values, or by a function.
 */
@JdbcCoreDsl
class RelationshipBuilder(private val parentType: String, private val childType: String) {
    private var parentMetric: String? = null
    private var childMetric: String? = null
    private var matchingFunction: ((IResource, IResource) -> Boolean)? = null

    @JdbcCoreDsl
    fun parentMetric(metric: String): RelationshipBuilder {
        parentMetric = metric
        return this
    }

    @JdbcCoreDsl
    fun childMetric(metric: String): RelationshipBuilder {
        childMetric = metric
        return this
    }

    /**
     * Decides for a parent and a potential child whether they are related.
     */
    @JdbcCoreDsl
    fun matchingFunction(function: (parent: IResource, potentialChild: IResource) -> Boolean): RelationshipBuilder {
        matchingFunction = function
        return this
    }

    internal fun build(): JdbcRelationshipDefinition =
        JdbcRelationshipDefinition(parentType, childType, parentMetric, childMetric, matchingFunction)
}
