package com.garterel.microsoft.scvmmdb.definitions

import com.garterel.exuno.common.InvalidValueException
import com.garterel.exuno.definition.MetricDefinition
import com.garterel.exuno.result.ExUnoMetric
import com.garterel.exuno.result.ICollectionResult
import com.garterel.exuno.result.IResource
import mu.KotlinLogging

/**
 * All computed metrics share this one logger name.
 */
internal val logger = KotlinLogging.logger("ComputedMetrics")

/**
 * A metric whose value is to be computed from the state of other collected metrics.
 *
 * @see dataTypeError
 */
sealed class ComputedMetricDefinition(
    type: String,
    typeLabel: String
): MetricDefinition(type, typeLabel) {
    /**
     * Computes this metric using the state of other metrics collected.
     *
     * Should return null when errors occur.
     * Note: No metric values should be below zero.
     *
     * @param collection the collection result containing the state of all metrics collected.
     *   Note: The manipulation of this result should be avoided.
     * @param resource to apply computations on.
     *
     * @return computed metric on input resource or null in case of error.
     */
    @Throws(InvalidValueException::class)
    abstract fun computeMetric(collection: ICollectionResult, resource: IResource): ExUnoMetric?

    protected fun dataTypeError(resource: IResource, metricClass: String) = null.also {
        // This logs and yields null, so an unsupported data type produces no metric instead of
        // throwing.
        logger.error { "Data Type '$dataType' for computed metric $type on resource ${resource.uniqueId} is not allowed for a $metricClass" }
    }
}

/**
 * Quick access to metrics as [Double]
 */
fun IResource.floatValue(type: String): Double = getMetricNumberValue(type)?.toDouble() ?: 0.0

/**
 * Quick access to metrics as [Long]
 */
fun IResource.intValue(type: String): Long = this.getMetricNumberValue(type)?.toLong() ?: 0L

/**
 * Filters the resources in this collection result for the children of the resource with the input unique ID
 *
 * @param uniqueId of the descendant to get children of
 * @param descendantResourceType to filter the collection result for.
 * @param depth of the descendant calculation (Children or all Descendants)
 */
fun ICollectionResult.getDescendantsOf(uniqueId: String, descendantResourceType: String, depth: Depth): Collection<IResource> {
    // The when is exhaustive over Depth, so a new Depth constant needs a branch here.
    return when(depth) {
        Depth.CHILDREN -> this.getChildrenOf(uniqueId, descendantResourceType)
        // The memoizer caches every descendant type by unique ID alone, across collection results,
        // until clearMemoization is called. Filtering by type happens after that lookup.
        Depth.DESCENDANTS -> DescendantMemoizer.getDescendantsOf(this, uniqueId).filter { it.type == descendantResourceType }
    }
}
