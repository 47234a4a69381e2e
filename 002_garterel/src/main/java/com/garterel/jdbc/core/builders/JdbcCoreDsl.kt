package com.garterel.jdbc.core.builders

/**
 * Marks the JDBC configuration DSL, so a block reaches only its own builder's members implicitly.
 */
@DslMarker
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY)
annotation class JdbcCoreDsl
