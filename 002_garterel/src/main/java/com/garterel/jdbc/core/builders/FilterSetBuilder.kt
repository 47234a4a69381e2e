/*
 * Collects per-context predicates for the JDBC DSL and freezes them into a FilterSet. minVersion
 * adapts the map-based MinVersionFilter to a JdbcContext by passing the context's version under
 * the key "version".
 */
package com.garterel.jdbc.core.builders

import com.garterel.JdbcCore.Configuration.Filters.MinVersionFilter
import com.garterel.jdbc.core.model.FilterSet
import com.garterel.jdbc.core.model.JdbcContext

@JdbcCoreDsl
class FilterSetBuilder<T : JdbcContext> {
    private val filters = mutableListOf<(T) -> Boolean>()

    /**
     * Collect only from databases of this version or later, e.g. "4.0" passes "4.0.2130.0".
     */
    @JdbcCoreDsl
    fun minVersion(version: String): FilterSetBuilder<T> {
        val filter = MinVersionFilter("version", version)
        // The filter is parsed once, and each check wraps the context version in a one-entry map
        // under the key the filter was built with.
        filters.add { context -> filter.shouldExecute(mapOf("version" to context.version)) }
        return this
    }

    /**
     * toList copies the predicates, so calls made after build do not change the built set.
     */
    internal fun build(): FilterSet<T> = FilterSet(filters.toList())
}
