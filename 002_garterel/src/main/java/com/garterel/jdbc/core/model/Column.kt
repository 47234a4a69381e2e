package com.garterel.jdbc.core.model

/**
 * A column expression of a query, selected under the key of the metric it feeds.
 */
class Column(val column: String, val key: String) {
    override fun toString(): String = "$column AS $key"
}
