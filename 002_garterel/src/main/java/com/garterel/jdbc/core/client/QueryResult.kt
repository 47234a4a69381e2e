package com.garterel.jdbc.core.client

/**
 * The rows of a query, each a map of column label to value; a null column maps to null.
 */
typealias QueryResult = List<Map<String, Any?>>
