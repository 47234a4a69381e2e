/*
 * Reports the host's total memory in kibibytes, converting the byte count stored in TotalMemory
 * through byteToKibibyte.
 */
package com.garterel.microsoft.scvmmdb.definitions.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoDataType
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.jdbc.core.builders.MetricBuilder
import com.garterel.microsoft.scvmmdb.ScvmmContext
import com.garterel.microsoft.scvmmdb.definitions.byteToKibibyte

internal val TotalMemoryMetric: MetricBuilder<ScvmmContext>.() -> Unit = {
    description("The total memory present on the host.")
    dataType(ExUnoDataType.FLOAT)
    category(ExUnoCategory.MEMORY)
    unit(ExUnoUnit.KIBIBYTES)
    source(byteToKibibyte("TotalMemory"))
}
