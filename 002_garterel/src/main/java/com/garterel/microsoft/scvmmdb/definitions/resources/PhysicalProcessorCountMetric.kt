/*
 * Configures an integer CPU property for the number of physical processors on the host, read from
 * the PhysicalProcessorCount source field; the block only records metadata on the builder.
 */
package com.garterel.microsoft.scvmmdb.definitions.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoDataType
import com.garterel.jdbc.core.builders.MetricBuilder
import com.garterel.microsoft.scvmmdb.ScvmmContext

internal val PhysicalProcessorCountMetric: MetricBuilder<ScvmmContext>.() -> Unit = {
    asProperty()
    description("The number of physical processors assigned to this host.")
    dataType(ExUnoDataType.INTEGER)
    category(ExUnoCategory.CPU)
    source("PhysicalProcessorCount")
}
