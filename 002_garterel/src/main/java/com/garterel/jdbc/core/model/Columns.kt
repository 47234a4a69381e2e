package com.garterel.jdbc.core.model

/**
 * The select list of a metric query: its text is "<column> AS <key>, ...".
 */
class Columns(val columns: List<Column>) {
    override fun toString(): String = columns.joinToString(", ")
}
