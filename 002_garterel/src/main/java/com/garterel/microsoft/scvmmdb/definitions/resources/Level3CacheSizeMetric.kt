/*
 * Defines the level 3 cache size as a floating-point CPU property in kibibytes. The object is
 * invoked with the builder and sets each attribute on it.
 */
package com.garterel.microsoft.scvmmdb.definitions.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoDataType
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.jdbc.core.builders.MetricBuilder
import com.garterel.microsoft.scvmmdb.ScvmmContext
import com.garterel.microsoft.scvmmdb.definitions.byteToKibibyte

object Level3CacheSizeMetric : (MetricBuilder<ScvmmContext>) -> Unit {
    override fun invoke(metric: MetricBuilder<ScvmmContext>) {
        metric.description("The size of the level 3 cache.")
        metric.dataType(ExUnoDataType.FLOAT)
        metric.asProperty()
        metric.category(ExUnoCategory.CPU)
        metric.unit(ExUnoUnit.KIBIBYTES)
        // The source is not the bare L3CacheSize name but the result of byteToKibibyte applied to
        // it, which pairs with the KIBIBYTES unit set above.
        metric.source(byteToKibibyte("L3CacheSize"))
    }
}
