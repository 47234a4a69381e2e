package com.garterel.microsoft.scvmmdb

import com.garterel.exuno.common.ExUnoException
import com.garterel.exuno.common.ExUnoTimer
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.exuno.result.ExUnoError
import com.garterel.exuno.result.ExUnoRelationship
import com.garterel.exuno.result.ExUnoResource
import com.garterel.exuno.result.GenericCollectionResult
import com.garterel.exuno.result.IResource
import com.garterel.jdbc.core.collect
import com.garterel.microsoft.scvmmdb.definitions.ComputedMetricDefinition
import com.garterel.microsoft.scvmmdb.definitions.DescendantMemoizer
import com.garterel.microsoft.scvmmdb.definitions.jdbcDefinition
import com.garterel.microsoft.scvmmdb.definitions.resources.computedClusterMetrics
import com.garterel.microsoft.scvmmdb.definitions.resources.computedHostGroupMetrics
import com.garterel.microsoft.scvmmdb.definitions.resources.computedHostMetrics
import kotlinx.coroutines.runBlocking
import mu.KotlinLogging

private val logger = KotlinLogging.logger("Collector")

/**
 * Collects resource data from the SCVMM database.
 *
 * @param connectionInfo The connection information needed to collect resource data.
 * @return Resource data from the SCVMM database.
 */
fun collectJdbc(connectionInfo: ConnectionInfo): GenericCollectionResult<ExUnoResource, ExUnoRelationship, ExUnoError> = runBlocking {
    val msSqlConnectionInfo = connectionInfo.parse()

    withClient(msSqlConnectionInfo) { client ->
        val scvmmVersion = client.getVmmDatabaseVersion(msSqlConnectionInfo.database)
        // The database version is read first so the collection definition can depend on it.
        val context = ScvmmContext(version = scvmmVersion)

        val collectionResult = client.collect<ScvmmContext>(jdbcDefinition, context)

        // Reset memoized lookups before computing metrics on the new results.
        DescendantMemoizer.clearMemoization()

        // Computed host metrics
        collectionResult.addComputedMetrics("host", computedHostMetrics)

        // Add job events within the configured cutoff
        collectionResult.addEvents(client, msSqlConnectionInfo.jobEventCutoff)

        // Runs after host metrics and job events are added, so those are already on the result
        // when cluster and host group metrics are computed.
        collectionResult.addComputedMetrics("cluster", computedClusterMetrics)
        collectionResult.addComputedMetrics("host_group", computedHostGroupMetrics)

        collectionResult.addCustomRelationships()

        collectionResult
    }
}

internal fun GenericCollectionResult<ExUnoResource, ExUnoRelationship, ExUnoError>.addComputedMetrics(
        sourceResourceType: String,
        computedMetrics: List<ComputedMetricDefinition>
) {
    val id = ExUnoTimer.captureTimePoint("Adding computed metrics for type '$sourceResourceType'")

    try {
        // Shortcut out to not look up resources if there are no computed metrics
        if (computedMetrics.isEmpty()) {
            return
        }

        val resources = getGenericResourcesOfType(sourceResourceType)

        if (resources.isEmpty()) return

        resources.forEach { resource ->
            computedMetrics.forEach { metricSpec ->
                try {
                    // A null result means no value for this resource; return@forEach skips only
                    // this metric and moves on to the next one.
                    val metric = metricSpec.computeMetric(this, resource) ?: return@forEach

                    resource.addMetric(metric)
                } catch (e: Exception) {
                    // A failure in one metric is logged and skipped; the other metrics and
                    // resources still run.
                    logger.warn { "Could not create computed metric ${metricSpec.type} on resource ${resource.uniqueId}" }
                }
            }
        }
    } catch (e: Exception) {
        logger.error { "Caught exception when adding compute exceptions to type '$sourceResourceType': ${e.localizedMessage}" }
    } finally {
        // Runs on every exit, including the early returns, so the timing is always logged.
        ExUnoTimer.logSecondsSince(id)
    }
}

/**
 * Add relationships that are not handled by the basic parsing from SCVMM.
 */
internal fun GenericCollectionResult<ExUnoResource, ExUnoRelationship, ExUnoError>.addCustomRelationships() {
    // Cluster to shared volume relationships are built here from the host IDs listed on each shared volume.
    val relationshipDefinition = jdbcDefinition.getRelationshipDefinition("cluster", "cluster_shared_volume")

    val hostIdToCluster = mapHostIdToCluster()

    val sharedVolumes = getResourcesOfType("cluster_shared_volume")

    for (sharedVolume in sharedVolumes) {
        if (!sharedVolume.hasMetric("host_ids")) continue

        // Entries are split on ", " exactly. An empty metric gives one empty entry, which matches
        // no key.
        val relatedHostIds: List<String> = sharedVolume.getMetricStringValue("host_ids").split(", ")
        if (relatedHostIds.isEmpty()) continue

        for (relatedHostId in relatedHostIds) {
            if (hostIdToCluster.containsKey(relatedHostId)) {
                val relationship = relationshipDefinition.toRelationship(
                        hostIdToCluster.getValue(relatedHostId),
                        sharedVolume
                )

                // Several hosts of the same cluster can list the same volume, so the
                // cluster-to-volume link is added only once.
                if (!hasRelationship(relationship)) {
                    addRelationship(relationship)
                }
            }
        }
    }
}

// Creates a map of host ID to cluster resource
private fun GenericCollectionResult<ExUnoResource, ExUnoRelationship, ExUnoError>.mapHostIdToCluster(): Map<String, IResource> {
    // If a host appears under more than one cluster, toMap keeps the last pair.
    return relationships.mapNotNull { relationship ->
        when {
            (relationship.resourceOneType == "cluster") && (relationship.resourceTwoType == "host") ->
                makeHostIdToClusterPair(relationship.resourceOneId, relationship.resourceTwoId)
            (relationship.resourceTwoType == "cluster") && (relationship.resourceOneType == "host") ->
                makeHostIdToClusterPair(relationship.resourceTwoId, relationship.resourceOneId)
            else -> null
        }
    }.toMap()
}

// Make a pair between hostId and an associated cluster
private fun GenericCollectionResult<ExUnoResource, ExUnoRelationship, ExUnoError>.makeHostIdToClusterPair(clusterId: String, hostId: String): Pair<String, IResource> {
    // The map key is the host's "id" metric, not its resource ID, because shared volumes list
    // hosts by that value. A missing host or cluster throws out of mapHostIdToCluster and ends
    // addCustomRelationships, since nothing here catches it.
    val hostIdValue = getResourceById(hostId)?.getMetricStringValue("id")
            ?: throw ExUnoException("Host resource is missing its unique ID. Relationship cannot be made.")

    val cluster = getResourceById(clusterId) ?: throw ExUnoException("Cluster with id $clusterId could not be found. Relationship cannot be made.")

    return Pair(hostIdValue, cluster)
}
