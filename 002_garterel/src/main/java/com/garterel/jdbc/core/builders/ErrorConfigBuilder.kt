package com.garterel.jdbc.core.builders

import com.garterel.JdbcCore.Configuration.ErrorConfig

@JdbcCoreDsl
class ErrorConfigBuilder {
    /**
     * Set the error message that is logged to the DBI agent.
     */
    @JdbcCoreDsl
    var message: String = ""

    /**
     * Set the level of the message logged to the DBI agent.
     */
    @JdbcCoreDsl
    var severity: ErrorConfig.LogLevels = ErrorConfig.LogLevels.ERROR

    /**
     * The type of message that is logged to the DBI agent.
     */
    @JdbcCoreDsl
    var logType: ErrorConfig.LogType = ErrorConfig.LogType.MESSAGE

    /**
     * If true throws an exception that crashes the current entity (resource).  This will stop the current run from completing for the entity.
     */
    @JdbcCoreDsl
    var shouldThrow: Boolean = false

    /**
     * Every field has a default, so build never fails; an unset message stays an empty string.
     */
    internal fun build(): ErrorConfig = ErrorConfig(message, severity, logType, shouldThrow)
}
