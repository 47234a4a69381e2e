package com.garterel.microsoft.scvmmdb.definitions

import com.garterel.exuno.common.InvalidValueException
import com.garterel.exuno.result.ExUnoMetric
import com.garterel.exuno.result.ICollectionResult
import com.garterel.exuno.result.IResource

/**
 * A [ComputedMetricDefinition] implementation that counts the descendant resources of a given type of the
 * target resource that match [includeInCount].
 *
 * @constructor
 * Instantiates a new instance of [RollupCountMetric].
 *
 * @param type The [String] representing the type of the metric. Similar to the metric's id but without the
 * plugin prefix.
 * @param typeLabel The metric's type label.
 * @param childResourceType The resource type of the child resources that you want to count.
 */
internal class RollupCountMetric(
    type: String,
    typeLabel: String,
    private val childResourceType: String
) : ComputedMetricDefinition(type, typeLabel) {

    /**
     * Predicate used to determine what child resources should be and should not be included in the count.
     */
    var includeInCount: (IResource) -> Boolean = { true }

    /**
     * The depth into the descendant hierarchy that should be scanned for the defined [childResourceType]. Defaults
     * to a depth of 1.
     */
    var depth: Depth = Depth.CHILDREN

    /**
     * Returns the calculated value for this metric.
     */
    @Throws(InvalidValueException::class)
    override fun computeMetric(collection: ICollectionResult, resource: IResource): ExUnoMetric? {
        val id = resource.uniqueId

        // With the default Depth.CHILDREN, only the resource's direct children of
        // childResourceType are scanned.
        val descendants = collection.getDescendantsOf(id, childResourceType, depth)
        // No matching descendants gives a count of 0, which is still returned as a metric rather
        // than null.
        val count = descendants.count(includeInCount)
        // Only integer-typed metrics get a value. Any other data type is handed to dataTypeError.
        return if(isInteger) {
            toMetric(count.toLong())
        } else dataTypeError(resource, "RollupCountMetric")
    }
}
