package com.garterel.microsoft.scvmmdb.definitions

import com.garterel.exuno.common.InvalidValueException
import com.garterel.exuno.result.ExUnoMetric
import com.garterel.exuno.result.ICollectionResult
import com.garterel.exuno.result.IResource

/**
 * A [MetricDefinition] meant to be computed from other metrics.
 * NOTE: Values must already be in the desired base units.
 */
class ComputedMetric(type: String, typeLabel: String) : ComputedMetricDefinition(type, typeLabel) {
    /** Computation applied to a resource to produce this metric's value. */
    var computation: (IResource) -> Number = { 1.0 }

    @Throws(InvalidValueException::class)
    override fun computeMetric(collection: ICollectionResult, resource: IResource): ExUnoMetric? {
        // The computation runs before the data type is checked, so it runs even when the type is
        // unsupported and the result is dropped.
        val value = computation(resource)
        return when {
            isFloat -> toMetric(value.toDouble())
            // The conversion truncates any fraction, so 2.9 becomes 2.
            isInteger -> toMetric(value.toLong())
            else -> dataTypeError(resource, "ComputedMetric")
        }
    }
}
