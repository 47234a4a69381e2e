package com.garterel.jdbc.core.model

/**
 * A named query of a resource kind and the sources of the metrics its rows hold, by metric key.
 */
class MetricQuery<T : JdbcContext>(
    val name: String,
    val query: (Columns) -> String,
    val sources: Map<String, DBSource<T>>
) {
    /**
     * The query's text for the context, selecting the sources whose filters pass.
     */
    fun toSql(context: T): String =
        query(Columns(sources.values.filter { it.filters.passes(context) }.map { it.column }))
}
