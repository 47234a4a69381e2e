/*
 * Builds one metric for the JDBC DSL. The metric definition is created from the key and display
 * name, and every setter mutates that same definition and returns the builder through apply so
 * calls chain. source stores a DBSource built from the metric key and a block. build pairs the
 * definition with that source, so a source must be set first or the lateinit property throws.
 */
package com.garterel.jdbc.core.builders

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoDataType
import com.garterel.exuno.common.ExUnoRelationshipReferenceType
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.exuno.definition.MetricDefinition
import com.garterel.exuno.health.HealthCondition
import com.garterel.jdbc.core.model.DBSource
import com.garterel.jdbc.core.model.JdbcContext

/**
 * Builds one metric of a query: its definition, a string metric unless a data type is set, and
 * its database source.
 */
@JdbcCoreDsl
class MetricBuilder<T : JdbcContext>(private val key: String, displayName: String) {
    private val definition = MetricDefinition(key, displayName)
    /**
     * Accessing it before either source function has run throws
     * UninitializedPropertyAccessException, and a later source call replaces an earlier one.
     */
    private lateinit var source: DBSource<T>

    @JdbcCoreDsl
    fun description(description: String): MetricBuilder<T> = apply { definition.withDescription(description) }

    @JdbcCoreDsl
    fun dataType(dataType: ExUnoDataType): MetricBuilder<T> = apply {
        // Each of the five data types maps to the matching "as" call on the definition.
        when (dataType) {
            ExUnoDataType.STRING -> definition.asString()
            ExUnoDataType.INTEGER -> definition.asInteger()
            ExUnoDataType.FLOAT -> definition.asFloat()
            ExUnoDataType.COUNTER -> definition.asCounter()
            ExUnoDataType.BOOLEAN -> definition.asBoolean()
        }
    }

    @JdbcCoreDsl
    fun category(category: ExUnoCategory): MetricBuilder<T> = apply { definition.withCategory(category) }

    @JdbcCoreDsl
    fun unit(unit: ExUnoUnit): MetricBuilder<T> = apply { definition.withUnits(unit) }

    @JdbcCoreDsl
    fun asProperty(): MetricBuilder<T> = apply { definition.asProperty() }

    /**
     * Each tag is added by its own withTag call, in the order given.
     */
    @JdbcCoreDsl
    fun tags(vararg tags: String): MetricBuilder<T> = apply { tags.forEach { definition.withTag(it) } }

    @JdbcCoreDsl
    fun healthyWhen(condition: HealthCondition): MetricBuilder<T> = apply { definition.healthyWhen(condition) }

    @JdbcCoreDsl
    fun externalRelationshipType(type: ExUnoRelationshipReferenceType): MetricBuilder<T> =
        apply { definition.withReference(type) }

    /**
     * The column expression to select, collected always.
     */
    @JdbcCoreDsl
    fun source(column: String): MetricBuilder<T> = source { column(column) }

    /**
     * The column expression to select and the conditions under which it is collected.
     */
    @JdbcCoreDsl
    internal fun source(block: DBSourceBuilder<T>.() -> Unit): MetricBuilder<T> = apply {
        // The DBSourceBuilder is keyed by this metric's key, and the built source replaces any
        // previous one.
        source = DBSourceBuilder<T>(key).apply(block).build()
    }

    /**
     * Fails with UninitializedPropertyAccessException if no source was set.
     */
    internal fun build(): Pair<MetricDefinition, DBSource<T>> = definition to source
}
