package com.garterel.jdbc.core.client

import com.garterel.JdbcCore.Configuration.ErrorConfig
import com.garterel.exuno.common.ExUnoException
import com.garterel.jdbc.core.JdbcConstants
import com.zaxxer.hikari.HikariConfig
import com.zaxxer.hikari.HikariDataSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import mu.KotlinLogging
import java.io.Closeable
import java.util.TimeZone
import javax.sql.DataSource

private val logger = KotlinLogging.logger("JdbcClient")

/**
 * Runs queries through a HikariCP pool over the given data source. The pool opens its first
 * connection when the client is built, so bad settings fail here rather than on the first query.
 */
abstract class JdbcClient(
    dataSource: DataSource,
    maximumPoolSize: Int,
    readOnly: Boolean,
    connectionTestQuery: String
) : Closeable {
    private val pool = HikariDataSource(HikariConfig().also {
        it.dataSource = dataSource
        it.maximumPoolSize = maximumPoolSize
        it.isReadOnly = readOnly
        it.connectionTestQuery = connectionTestQuery
        // The pool sets the data source's login timeout from its own connection timeout, so it
        // takes the one the data source was given.
        if (dataSource.loginTimeout > 0) it.connectionTimeout = dataSource.loginTimeout * 1000L
    })

    /**
     * Retries of a query after a retriable failure: 2 allows three attempts in all.
     */
    var maxRetries: Int = 2

    abstract fun getDatabaseTimeZone(): TimeZone

    abstract fun getVersion(): String

    /**
     * Returns the rows of the query. A failure is logged as the error config says (a null field
     * takes its default) and retried while its message is one of [JdbcConstants.RETRIABLE_EXCEPTIONS]
     * and retries remain; the last failure gives one row holding its message under
     * [JdbcConstants.ERROR_KEY], or throws when the config says shouldThrow.
     */
    suspend fun runQuery(query: String, errorConfig: ErrorConfig = ErrorConfig()): QueryResult =
        withContext(Dispatchers.IO) { attempt(query, errorConfig, 1) }

    private tailrec fun attempt(query: String, errorConfig: ErrorConfig, attempt: Int): QueryResult {
        val error = try {
            logger.debug { "Running JDBC Query: $query" }
            return query(query)
        } catch (e: Exception) {
            e
        }
        log(errorConfig, error)
        if (errorConfig.shouldThrow == true) throw ExUnoException(error.localizedMessage, error)
        if (attempt > maxRetries || error.localizedMessage?.trim() !in JdbcConstants.RETRIABLE_EXCEPTIONS) {
            return listOf(mapOf(JdbcConstants.ERROR_KEY to error.localizedMessage))
        }
        logger.info { "Exception message matched: {${error.localizedMessage.trim()}}-- going to retry running query" }
        return attempt(query, errorConfig, attempt + 1)
    }

    private fun query(query: String): QueryResult = pool.connection.use { connection ->
        connection.prepareStatement(query).use { statement ->
            statement.executeQuery().use { resultSet ->
                val columns = (1..resultSet.metaData.columnCount).map { resultSet.metaData.getColumnLabel(it) }
                val rows = mutableListOf<Map<String, Any?>>()
                while (resultSet.next()) {
                    rows.add(columns.withIndex().associate { (index, column) -> column to resultSet.getObject(index + 1) })
                }
                rows
            }
        }
    }

    private fun log(errorConfig: ErrorConfig, e: Exception) {
        // A configured message replaces the exception's in the log only.
        val message = errorConfig.message?.ifEmpty { null } ?: e.localizedMessage
        val cause = if (errorConfig.logType == ErrorConfig.LogType.MESSAGE_AND_STACKTRACE) e else null
        if (errorConfig.logType == ErrorConfig.LogType.NONE) return
        when (errorConfig.severity ?: ErrorConfig.LogLevels.ERROR) {
            ErrorConfig.LogLevels.FATAL, ErrorConfig.LogLevels.ERROR -> logger.error(message, cause)
            ErrorConfig.LogLevels.WARN -> logger.warn(message, cause)
            ErrorConfig.LogLevels.INFO -> logger.info(message, cause)
            ErrorConfig.LogLevels.DEBUG -> logger.debug(message, cause)
            ErrorConfig.LogLevels.TRACE -> logger.trace(message, cause)
        }
    }

    override fun close() = pool.close()
}
