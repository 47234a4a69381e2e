/*
 * Reports host memory allocated to VMs, in kibibytes, by subtracting available memory from total
 * memory.
 */
package com.garterel.microsoft.scvmmdb.definitions.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoDataType
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.jdbc.core.builders.MetricBuilder
import com.garterel.microsoft.scvmmdb.ScvmmContext

internal val AllocatedMemoryMetric: MetricBuilder<ScvmmContext>.() -> Unit = {
    description("Amount of memory that is allocated to the VMs.")
    dataType(ExUnoDataType.FLOAT)
    category(ExUnoCategory.MEMORY)
    unit(ExUnoUnit.KIBIBYTES)
    source("(1.0 * TotalMemory / 1024) - (CAST(AvailableMemory as BigInt) * 1024.0)")
}
