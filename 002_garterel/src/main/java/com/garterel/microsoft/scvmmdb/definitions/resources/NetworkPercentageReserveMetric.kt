/*
 * Configures an integer network property for the share of network capacity held back for the host
 * operating system, read from the NetworkPercentageReserve source field.
 */
package com.garterel.microsoft.scvmmdb.definitions.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoDataType
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.jdbc.core.builders.MetricBuilder
import com.garterel.microsoft.scvmmdb.ScvmmContext

/**
 * The unit is PERCENT and the data type is INTEGER, so the value is a whole percentage such as 10,
 * not a fraction such as 0.1.
 */
internal val NetworkPercentageReserveMetric: MetricBuilder<ScvmmContext>.() -> Unit = {
    description("The percentage of network capacity to reserve for the use of the host operating system on the physical host computer. The VMM placement process will not recommend that a virtual machine be placed on a host unless its resource requirements can be met without using host reserves.")
    asProperty()
    dataType(ExUnoDataType.INTEGER)
    category(ExUnoCategory.NETWORK)
    unit(ExUnoUnit.PERCENT)
    source("NetworkPercentageReserve")
}
