package com.garterel.jdbc.core.builders

import com.garterel.jdbc.core.model.Column
import com.garterel.jdbc.core.model.DBSource
import com.garterel.jdbc.core.model.FilterSet
import com.garterel.jdbc.core.model.JdbcContext

@JdbcCoreDsl
internal class DBSourceBuilder<T : JdbcContext>(private val key: String) {
    /**
     * Defaults to a fresh FilterSet until collectWhen replaces it.
     */
    private var filters: FilterSet<T> = FilterSet()
    /**
     * An empty string marks "not set", and build() rejects it.
     */
    private var column: String = ""

    /**
     * The column to select as data from the column. The table and query will be automatically built out by the SDK in implementation specific ways.
     */
    @JdbcCoreDsl
    fun column(column: String): DBSourceBuilder<T> {
        this.column = column
        return this
    }

    /**
     * Define an input based filter for the data collection. Prevents the SDK from unnecessarily interacting with the JDBC endpoint
     * @param block [FilterSet] used to prevent data collection unless conditions are met
     */
    @JdbcCoreDsl
    fun collectWhen(block: FilterSetBuilder<T>.() -> Unit): DBSourceBuilder<T> {
        val builder = FilterSetBuilder<T>()
        builder.block()
        // Each call overwrites the previous filters, so only the last collectWhen block takes
        // effect.
        filters = builder.build()
        return this
    }

    internal fun build(): DBSource<T> {
        // Fails when the source is built rather than later, so a source always has a column.
        if (column == "") throw SourceConfigurationException("'column' must be set for a database source.")
        return DBSource(
            Column(column, key),
            filters
        )
    }
}
