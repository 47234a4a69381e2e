package com.garterel.jdbc.core.model

/**
 * Conditions on the context that must all hold for a source to be collected; none means always.
 */
class FilterSet<T : JdbcContext>(private val filters: List<(T) -> Boolean> = emptyList()) {
    fun passes(context: T): Boolean = filters.all { it(context) }
}

/**
 * Compares dotted versions part by part, missing parts counting as 0, so "4.0" equals "4" and
 * "3.2.7" is before "4.0".
 */
internal fun compareVersions(version: String, other: String): Int {
    val parts = version.split(".").map { it.trim().toInt() }
    val otherParts = other.split(".").map { it.trim().toInt() }
    for (i in 0 until maxOf(parts.size, otherParts.size)) {
        val compared = parts.getOrElse(i) { 0 }.compareTo(otherParts.getOrElse(i) { 0 })
        if (compared != 0) return compared
    }
    return 0
}
