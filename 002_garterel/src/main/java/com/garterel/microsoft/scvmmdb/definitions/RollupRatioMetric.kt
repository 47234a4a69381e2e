package com.garterel.microsoft.scvmmdb.definitions

import com.garterel.exuno.common.InvalidValueException
import com.garterel.exuno.result.ExUnoMetric
import com.garterel.exuno.result.ICollectionResult
import com.garterel.exuno.result.IResource
import kotlin.math.abs

/**
 * A [ComputedMetricDefinition] implementation that calculates the ratio of the sum of the target resource's
 * descendant resources' [numerator] and [denominator].
 *
 * @constructor
 * Constructs a new instance of [RollupRatioMetric].
 *
 * @param type The [String] representing the type of the metric. Similar to the metric's id but without the
 * plugin prefix.
 * @param typeLabel The metric's type label.
 * @param childResourceType The resource type of the child resources to include in the sum.
 */
internal class RollupRatioMetric(
    type: String,
    typeLabel: String,
    private val childResourceType: String
) : ComputedMetricDefinition(type, typeLabel) {

    /**
     * Function used to retrieve the numerator of the ratio for the metric.
     */
    var numerator: (IResource) -> Number = { 1.0 }

    /**
     * Function used to retrieve the denominator of the ratio for the metric.
     */
    var denominator: (IResource) -> Number = { 1.0 }

    /**
     * The depth into the descendant hierarchy that should be scanned for the defined [childResourceType]. Defaults
     * to a depth of 1.
     */
    var depth = Depth.CHILDREN

    @Throws(InvalidValueException::class)
    override fun computeMetric(collection: ICollectionResult, resource: IResource): ExUnoMetric? {
        val descendants = collection.getDescendantsOf(resource.uniqueId, childResourceType, depth)
        // Both sums are taken in Double. With the default lambdas, any non-empty descendant set
        // gives 1.0 per resource and a ratio of 1.0.
        val num = descendants.sumOf { numerator(it).toDouble() }
        val denom = descendants.sumOf { denominator(it).toDouble() }
        return when {
            // A denominator close to zero is treated as zero and no metric is produced
            abs(denom) < 0.05 -> {
                // No descendants means a denominator of 0, so this branch returns null. Because
                // abs is used, -0.04 is skipped too, while 0.05 is computed.
                logger.warn { "Not computing metric $type on resource ${resource.uniqueId} due to divide by zero" }
                null
            }
            // The zero check runs first, so a near-zero denominator yields null even when the
            // metric is not float-typed and would otherwise reach dataTypeError.
            isFloat -> toMetric(num / denom)
            else -> dataTypeError(resource, "RollupRatioMetric")
        }
    }
}
