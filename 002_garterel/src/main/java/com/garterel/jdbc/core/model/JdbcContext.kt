package com.garterel.jdbc.core.model

/**
 * What a collection knows about the database before it queries it; filters read it.
 */
abstract class JdbcContext {
    /**
     * The database's dotted version, which version filters compare against.
     */
    abstract val version: String
}
