package com.garterel.jdbc.core.model

/**
 * Conditions on the context that must all hold for a source to be collected; none means always.
 */
class FilterSet<T : JdbcContext>(private val filters: List<(T) -> Boolean> = emptyList()) {
    fun passes(context: T): Boolean = filters.all { it(context) }
}
