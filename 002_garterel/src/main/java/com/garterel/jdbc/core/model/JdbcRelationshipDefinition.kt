package com.garterel.jdbc.core.model

import com.garterel.exuno.definition.RelationshipDefinition
import com.garterel.exuno.result.IResource

/**
 * Links a parent to a child when the parent's parentMetric and the child's childMetric have the
 * same value, or when matchingFunction says so. One with neither links nothing.
 */
class JdbcRelationshipDefinition(
    parentType: String,
    childType: String,
    val parentMetric: String?,
    val childMetric: String?,
    val matchingFunction: ((IResource, IResource) -> Boolean)?
) : RelationshipDefinition(parentType, childType) {
    fun matches(parent: IResource, child: IResource): Boolean = when {
        parentMetric != null && childMetric != null ->
            parent.getMetricStringValue(parentMetric)?.let { it == child.getMetricStringValue(childMetric) } ?: false
        matchingFunction != null -> matchingFunction.invoke(parent, child)
        else -> false
    }
}
