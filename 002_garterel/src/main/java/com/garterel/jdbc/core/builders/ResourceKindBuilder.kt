package com.garterel.jdbc.core.builders

import com.garterel.exuno.definition.MetricDefinition
import com.garterel.jdbc.core.JdbcConstants
import com.garterel.jdbc.core.model.JdbcContext
import com.garterel.jdbc.core.model.MetricQuery
import com.garterel.jdbc.core.model.ResourceKind

/**
 * Builds a resource kind: its name metric, its key metrics and the queries its metrics come from.
 */
@JdbcCoreDsl
class ResourceKindBuilder<T : JdbcContext>(private val name: String, private val displayName: String) {
    private var nameMetric: String? = null
    private val keys = mutableListOf<String>()
    private val metricDefinitions = mutableListOf<MetricDefinition>()
    private val metricQueries = mutableListOf<MetricQuery<T>>()

    /**
     * The metric whose value names each resource.
     */
    @JdbcCoreDsl
    fun name(metric: String): ResourceKindBuilder<T> {
        nameMetric = metric
        return this
    }

    /**
     * The metrics whose values identify each resource.
     */
    @JdbcCoreDsl
    fun keys(block: DslList<String>.() -> Unit): ResourceKindBuilder<T> {
        keys.addAll(DslList<String>().apply(block).list)
        return this
    }

    /**
     * A metric query of built-in data points, named after the kind.
     */
    @JdbcCoreDsl
    fun metrics(block: MetricQueryBuilder<T>.() -> Unit): ResourceKindBuilder<T> =
        metricQuery(name + JdbcConstants.BLUE_MEDORA_QUERY_POSTFIX, block)

    @JdbcCoreDsl
    fun metricQuery(name: String, block: MetricQueryBuilder<T>.() -> Unit): ResourceKindBuilder<T> {
        val (definitions, query) = MetricQueryBuilder<T>(name).apply(block).build()
        metricDefinitions.addAll(definitions)
        metricQueries.add(query)
        return this
    }

    internal fun build(): ResourceKind<T> {
        metricDefinitions.filter { it.type in keys }.forEach { it.asKey() }
        return ResourceKind(name, displayName, nameMetric, keys.toList(), metricQueries.toList()).apply {
            withMetricDefinitions(metricDefinitions)
        }
    }
}
