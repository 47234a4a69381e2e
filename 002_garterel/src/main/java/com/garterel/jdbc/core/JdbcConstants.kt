package com.garterel.jdbc.core

/**
 * Simple class to house some shared constants
 */
object JdbcConstants
{
    // Visible only inside this module, unlike the public property-name constants below.
    internal const val ERROR_KEY = "__ERROR__"

    /**
     * Switch that when true will send all query PromiseResults through the SDK
     */
    const val COLLECT_EVENTS: String = "collect_events"

    /**
     * Property for the size of the connection pool
     */
    const val CONNECTION_POOL_SIZE: String = "connection_pool_size"

    /**
     * Postfix used for queries that are generated for built-in data points
     */
    const val BLUE_MEDORA_QUERY_POSTFIX: String = "ExampleCorp"

    /**
     * Metadata key for the is_name metadata attached to metric fields
     */
    internal const val METRIC_IS_NAME_METADATA_KEY: String = "metric_used_for_name"

    /**
     * Errors to look for when to retry a query/connection
     */
    @JvmStatic
    @get:JvmName("RETRIABLE_EXCEPTIONS")
    internal val RETRIABLE_EXCEPTIONS: Array<String> = arrayOf(
        "Network error IOException: null"
    )
}
