/*
 * Builds one collection result from all of a definition's metric queries. collect starts the
 * queries concurrently, then walks them in definition order and hands each one's rows to
 * addResources, which adds resources to the shared ExUnoCollectionResult. Relationships are
 * matched only after every kind's resources are in that result. A failing query reaches the same
 * catch whether the client threw or returned its one-row error form.
 */
package com.garterel.jdbc.core.collection

import com.garterel.exuno.result.ExUnoCollectionResult
import com.garterel.exuno.result.ExUnoError
import com.garterel.exuno.result.ExUnoRelationship
import com.garterel.exuno.result.ExUnoResource
import com.garterel.exuno.result.GenericCollectionResult
import com.garterel.jdbc.core.JdbcConstants
import com.garterel.jdbc.core.client.JdbcClient
import com.garterel.jdbc.core.client.QueryResult
import com.garterel.jdbc.core.model.JdbcContext
import com.garterel.jdbc.core.model.JdbcDefinition
import com.garterel.jdbc.core.model.MetricQuery
import com.garterel.jdbc.core.model.ResourceKind
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import mu.KotlinLogging

private val logger = KotlinLogging.logger("Collector")

/**
 * Collects a definition's resources and relationships from one client, for one context.
 */
class Collector<T : JdbcContext>(private val client: JdbcClient, private val context: T) {

    /**
     * Runs every metric query of every resource kind at once, then turns the rows into resources
     * in the definition's order, so rows describing the same resource merge into one, and links
     * them by the definition's relationships. A query that fails is recorded as an error.
     */
    suspend fun collect(definition: JdbcDefinition<T>): GenericCollectionResult<ExUnoResource, ExUnoRelationship, ExUnoError> {
        val result = ExUnoCollectionResult()
        // Each query is paired with its kind, flattened in definition order: kinds A with q1 and
        // q2 and B with q3 give (A,q1), (A,q2), (B,q3).
        val queries = definition.getResourceKinds().flatMap { kind -> kind.metricQueries.map { kind to it } }
        val rows = coroutineScope {
            // runCatching keeps one failure from cancelling the other queries, and awaitAll
            // returns results in list order, so the zip below lines each result up with its query.
            queries.map { (_, query) -> async { runCatching { client.runQuery(query.toSql(context)) } } }.awaitAll()
        }
        queries.zip(rows).forEach { (kindAndQuery, queryRows) ->
            val (kind, query) = kindAndQuery
            try {
                // getOrThrow rethrows a failure that runCatching captured, so it is recorded below
                // like an error row.
                addResources(result, kind, query, queryRows.getOrThrow())
            } catch (e: Exception) {
                logger.error { "Metric query '${query.name}' of '${kind.type}' failed: ${e.localizedMessage}" }
                // The error is keyed by the query's name, not the kind's type.
                result.addError(ExUnoError(query.name, e.localizedMessage))
            }
        }
        // This runs after every kind is added, so a parent finds children of any kind.
        for (relationshipDefinition in definition.getRelationshipDefinitions()) {
            val children = result.getResourcesOfType(relationshipDefinition.childType)
            for (parent in result.getResourcesOfType(relationshipDefinition.parentType)) {
                // The identity check keeps a same-type relationship from linking a resource to
                // itself; every parent is tested against every child.
                children.filter { it !== parent && relationshipDefinition.matches(parent, it) }
                    .forEach { result.addRelationship(relationshipDefinition.toRelationship(parent, it)) }
            }
        }
        return result
    }

    private fun addResources(result: ExUnoCollectionResult, kind: ResourceKind<T>, query: MetricQuery<T>, rows: QueryResult) {
        // A result of exactly one row with an ERROR_KEY entry is the client's failure form;
        // throwing sends it to collect's catch.
        rows.singleOrNull()?.get(JdbcConstants.ERROR_KEY)?.let { throw IllegalStateException(it.toString()) }
        for (row in rows) {
            // Null columns are dropped, so they give no metric; each column label is looked up as
            // a metric key.
            val metrics = row.filterValues { it != null }.map { (key, value) -> kind.getMetricDefinition(key).toMetric(value) }
            // The name is null when the kind has no name metric or the row's value for it is null.
            result.addResource(kind.toResource(kind.nameMetric?.let { row[it]?.toString() }, metrics))
        }
    }
}
