/*
 * Declares the host's CPU reserve as an integer percentage property in the CPU category.
 */
package com.garterel.microsoft.scvmmdb.definitions.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoDataType
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.jdbc.core.builders.MetricBuilder
import com.garterel.microsoft.scvmmdb.ScvmmContext

/**
 * CPUPercentageReserve has no alias, so it must be unique among the query's joined tables. A
 * stored 10 is reported as 10 with the percent unit.
 */
val HostCpuReserveMetric: MetricBuilder<ScvmmContext>.() -> Unit = {
    description("The percentage of CPU to reserve for the use of the operating system on the physical host computer. The VMM placement process will not recommend that a virtual machine be placed on a host unless its resource requirements can be met without using host reserves.")
    asProperty()
    dataType(ExUnoDataType.INTEGER)
    category(ExUnoCategory.CPU)
    unit(ExUnoUnit.PERCENT)
    source("CPUPercentageReserve")
}
