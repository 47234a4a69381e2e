/*
 * Configures an integer CPU property for the number of logical processors on the host, read from
 * the LogicalProcessorCount source field; the block only records metadata on the builder.
 */
package com.garterel.microsoft.scvmmdb.definitions.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoDataType
import com.garterel.jdbc.core.builders.MetricBuilder
import com.garterel.microsoft.scvmmdb.ScvmmContext

internal val LogicalProcessorCountMetric: MetricBuilder<ScvmmContext>.() -> Unit = {
    description("The number of logical processors assigned to this host.")
    asProperty()
    dataType(ExUnoDataType.INTEGER)
    category(ExUnoCategory.CPU)
    source("LogicalProcessorCount")
}
