package com.garterel.jdbc.core.model

import com.garterel.exuno.definition.ResourceDefinition

/**
 * A resource definition whose resources come from rows of its metric queries: each row is one
 * resource, named by the name metric's value and identified by the key metrics.
 */
class ResourceKind<T : JdbcContext>(
    type: String,
    typeLabel: String,
    val nameMetric: String?,
    val keys: List<String>,
    val metricQueries: List<MetricQuery<T>>
) : ResourceDefinition(type, typeLabel)
