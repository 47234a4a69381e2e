/*
 * Fixed strings the collector reports about itself: its type key, version, label and description.
 * The endpoint description is empty.
 */
package com.garterel.microsoft.sqlserver;

class MicrosoftSqlServerDataCollectorProperties {

    public static final String DATA_COLLECTOR_TYPE = "microsoft_sqlserver";
    public static final String DATA_COLLECTOR_VERSION = "2.5.4";
    public static final String DATA_COLLECTOR_LABEL = "Microsoft SQL Server Data Provider";
    public static final String DATA_COLLECTOR_DESCRIPTION = "VMware Data Provider that Monitors Microsoft SQL Server instances remotely";

    public static final String DATA_COLLECTOR_ENDPOINT_DESCRIPTION = "";
}
