package com.garterel.microsoft.scvmmdb.definitions

import com.garterel.exuno.common.InvalidValueException
import com.garterel.exuno.result.ExUnoMetric
import com.garterel.exuno.result.ICollectionResult
import com.garterel.exuno.result.IResource

/**
 * A [ComputedMetricDefinition] implementation that sums the value returned by [sumBy] for all descendant
 * resources of a given type of the target resource.
 *
 * @constructor
 * Constructs a new instance of [RollupSummationMetric].
 *
 * @param type The [String] representing the type of the metric. Similar to the metric's id but without the
 * plugin prefix.
 * @param typeLabel The metric's type label.
 * @param childResourceType The resource type of the child resources to include in the sum.
 */
internal class RollupSummationMetric(
    type: String,
    typeLabel: String,
    private val childResourceType: String
) : ComputedMetricDefinition(type, typeLabel) {

    /**
     * Function used to retrieve the value that will be summed.
     */
    var sumBy: (IResource) -> Number = { 1.0 }

    /**
     * The depth into the descendant hierarchy that should be scanned for the defined [childResourceType]. Defaults
     * to a depth of 1.
     */
    var depth: Depth = Depth.CHILDREN

    /**
     * Computes the sum of [sumBy] over the descendant resources.
     */
    @Throws(InvalidValueException::class)
    override fun computeMetric(collection: ICollectionResult, resource: IResource): ExUnoMetric? {
        // No matching descendants sums to 0 in either branch, and that 0 is still returned as a
        // metric.
        val children = collection.getDescendantsOf(resource.uniqueId, childResourceType, depth)
        return when {
            // isFloat is checked before isInteger, so a definition reporting both gets the Double
            // sum.
            isFloat -> toMetric(children.sumOf { sumBy(it).toDouble() })
            // Each value is truncated by toLong before summing, so 1.7 and 2.6 sum to 3, not 4.3.
            isInteger -> toMetric(children.sumOf { sumBy(it).toLong() })
            else -> dataTypeError(resource, "RollupSummationMetric")
        }
    }
}
