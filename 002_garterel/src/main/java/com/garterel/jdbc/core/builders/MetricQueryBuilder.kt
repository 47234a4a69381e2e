package com.garterel.jdbc.core.builders

import com.garterel.exuno.definition.MetricDefinition
import com.garterel.jdbc.core.model.Columns
import com.garterel.jdbc.core.model.DBSource
import com.garterel.jdbc.core.model.JdbcContext
import com.garterel.jdbc.core.model.MetricQuery

/**
 * Builds one query of a resource kind and the metrics its rows hold.
 */
@JdbcCoreDsl
class MetricQueryBuilder<T : JdbcContext>(private val name: String) {
    private lateinit var query: (Columns) -> String
    private val metrics = mutableListOf<Pair<MetricDefinition, DBSource<T>>>()

    /**
     * The query's text, given the select list of the metrics below.
     */
    @JdbcCoreDsl
    fun query(block: (Columns) -> String): MetricQueryBuilder<T> {
        query = block
        return this
    }

    @JdbcCoreDsl
    fun metric(name: String, displayName: String, block: MetricBuilder<T>.() -> Unit): MetricQueryBuilder<T> {
        metrics.add(MetricBuilder<T>(name, displayName).apply(block).build())
        return this
    }

    internal fun build(): Pair<List<MetricDefinition>, MetricQuery<T>> =
        metrics.map { it.first } to MetricQuery(name, query, metrics.associate { it.first.type to it.second })
}
