package com.garterel.microsoft.azuresqldatabase;

/**
 * Values shared by the Azure SQL Database collector.
 */
class MicrosoftAzureSqlDatabaseConstants {

    /**
     * The hex digits, indexed by their value.
     */
    public static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

    /**
     * Integer database metrics summed onto the server. Each needs a roll-up definition on the
     * server (see addServerRollUpDefinitions).
     */
    public static final String[] DATABASE_ROLLUP_SUM_METRICS = { "number_of_active_connections" };

    /**
     * Integer database metrics whose largest value is copied onto the server.
     */
    public static final String[] DATABASE_ROLLUP_MAX_METRICS = {};
}
