/*
 * Reports host CPU use as an integer percentage read directly from the CpuUtilization column,
 * tagged as a KPI with a fixed health threshold.
 */
package com.garterel.microsoft.scvmmdb.definitions.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoDataType
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.exuno.health.Below
import com.garterel.jdbc.core.builders.MetricBuilder
import com.garterel.microsoft.scvmmdb.ScvmmContext

internal val CpuUtilizationMetric: MetricBuilder<ScvmmContext>.() -> Unit = {
    description("The percentage of CPU used by the host.")
    healthyWhen(Below(85))
    dataType(ExUnoDataType.INTEGER)
    category(ExUnoCategory.CPU)
    unit(ExUnoUnit.PERCENT)
    tags("KPI")
    source("CpuUtilization")
}
