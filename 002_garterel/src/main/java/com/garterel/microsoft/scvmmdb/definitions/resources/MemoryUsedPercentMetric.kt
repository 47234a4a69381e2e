/*
 * Reports memory used as a percentage of total, treating AvailableMemory as megabytes and
 * TotalMemory as bytes.
 */
package com.garterel.microsoft.scvmmdb.definitions.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoDataType
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.exuno.health.Below
import com.garterel.jdbc.core.builders.MetricBuilder
import com.garterel.microsoft.scvmmdb.ScvmmContext
import com.garterel.microsoft.scvmmdb.definitions.guardDenominator

internal val MemoryUsedPercentMetric: MetricBuilder<ScvmmContext>.() -> Unit = {
    description("The percentage of memory that has been used, calculated from the total and available memory.")
    healthyWhen(Below(85))
    dataType(ExUnoDataType.FLOAT)
    category(ExUnoCategory.MEMORY)
    unit(ExUnoUnit.PERCENT)
    tags("KPI")
    source("100.0 - ((100.0 * AvailableMemory * 1048576.0) / TotalMemory)".guardDenominator(
        "TotalMemory"
    ))

}
