/*
 * Gathers items written as +item inside a DSL block into one list.
 */
package com.garterel.jdbc.core.builders

class DslList<T> {
    @PublishedApi
    internal val list = mutableListOf<T>()

    @JdbcCoreDsl
    operator fun T.unaryPlus(): Boolean {
        return list.add(this)
    }
}
