/*
 * String keys and values shared across the JDBC core, including the error-row key and retriable
 * exception messages.
 */
package com.garterel.JdbcCore;

public class JdbcConstants {

    public static final String ERROR_KEY = "__ERROR__";

    public static final String ROW_BASED = "row_based";
    public static final String COLUMN_BASED = "column_based";

    public static final String EXCLUDE_EVENT_QUERIES = "exclude_event_queries";

    public static final String[] RETRIABLE_EXCEPTIONS = { "Network error IOException: null" };
}
