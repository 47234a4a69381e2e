/*
 * Runs a JdbcDefinition against a caller-supplied context by handing both, with this JdbcClient,
 * to a new Collector, and returns that Collector's generic result of resources, relationships and
 * errors. Start and end are logged around the call. The synchronous variant wraps the suspending
 * one in runBlocking, so it holds the calling thread until collection ends.
 */
package com.garterel.jdbc.core

import com.garterel.exuno.result.ExUnoError
import com.garterel.exuno.result.ExUnoRelationship
import com.garterel.exuno.result.ExUnoResource
import com.garterel.exuno.result.GenericCollectionResult
import com.garterel.jdbc.core.client.JdbcClient
import com.garterel.jdbc.core.collection.Collector
import com.garterel.jdbc.core.model.JdbcContext
import com.garterel.jdbc.core.model.JdbcDefinition
import kotlinx.coroutines.runBlocking
import mu.KotlinLogging

private val logger = KotlinLogging.logger("JdbcCollector")

suspend fun <T : JdbcContext> JdbcClient.collect(
    definition: JdbcDefinition<T>,
    context: T
): GenericCollectionResult<ExUnoResource, ExUnoRelationship, ExUnoError> {
    logger.info("Starting Collection **********************")
    // Each call builds its own Collector, so no collector state carries over between runs.
    val collector = Collector(this, context)
    val ret = collector.collect(definition)
    logger.info("Ending Collection **********************")
    return ret
}

fun <T : JdbcContext> JdbcClient.collectSynchronous(
    definition: JdbcDefinition<T>,
    context: T
): GenericCollectionResult<ExUnoResource, ExUnoRelationship, ExUnoError> {
    return runBlocking {
        collect(
            definition,
            context
        )
    }
}
