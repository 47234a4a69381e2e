/*
 * Holds the fixed strings that name the Azure SQL Database collector: its type id, its version,
 * and the label and description shown for it.
 */
package com.garterel.microsoft.azuresqldatabase;

class MicrosoftAzureSqlDatabaseDataCollectorProperties {

    public static final String DATA_COLLECTOR_TYPE = "microsoft_azuresqldatabase";
    public static final String DATA_COLLECTOR_VERSION = "1.0.0";
    public static final String DATA_COLLECTOR_LABEL = "Microsoft Azure SQL Database Data Provider";
    public static final String DATA_COLLECTOR_DESCRIPTION = "Data provider that monitors a Microsoft Azure SQL Database server and its databases remotely";
}
