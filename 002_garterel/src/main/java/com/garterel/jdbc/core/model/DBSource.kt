package com.garterel.jdbc.core.model

/**
 * Where a metric's value comes from, and when it is collected at all.
 */
class DBSource<T : JdbcContext>(val column: Column, val filters: FilterSet<T>)
