/*
 * Reports memory still free for VM allocation, converting the stored megabytes to kibibytes.
 */
package com.garterel.microsoft.scvmmdb.definitions.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoDataType
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.jdbc.core.builders.MetricBuilder
import com.garterel.microsoft.scvmmdb.ScvmmContext

internal val AvailableMemoryMetric: MetricBuilder<ScvmmContext>.() -> Unit = {
    description("Amount of memory that is available to be allocated to VMs.")
    dataType(ExUnoDataType.FLOAT)
    category(ExUnoCategory.MEMORY)
    unit(ExUnoUnit.KIBIBYTES)
    // AvailableMemory is stored in MB
    source("CAST(AvailableMemory as BigInt) * 1024")
}
