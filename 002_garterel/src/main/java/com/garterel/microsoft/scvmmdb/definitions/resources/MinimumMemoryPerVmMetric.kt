/*
 * Defines the smallest memory a virtual machine on the host may be given as a floating-point
 * memory property in kibibytes. The object is invoked with the builder and sets each attribute on
 * it.
 */
package com.garterel.microsoft.scvmmdb.definitions.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoDataType
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.jdbc.core.builders.MetricBuilder
import com.garterel.microsoft.scvmmdb.ScvmmContext
import com.garterel.microsoft.scvmmdb.definitions.byteToKibibyte

object MinimumMemoryPerVmMetric : (MetricBuilder<ScvmmContext>) -> Unit {
    override fun invoke(metric: MetricBuilder<ScvmmContext>) {
        metric.description("The minimum amount of memory that can be allocated to a virtual machine on this host.")
        metric.dataType(ExUnoDataType.FLOAT)
        metric.category(ExUnoCategory.MEMORY)
        metric.unit(ExUnoUnit.KIBIBYTES)
        metric.asProperty()
        // The source is byteToKibibyte applied to MinimumMemoryPerVM, not the bare name, matching
        // the KIBIBYTES unit declared above.
        metric.source(byteToKibibyte("MinimumMemoryPerVM"))
    }
}
