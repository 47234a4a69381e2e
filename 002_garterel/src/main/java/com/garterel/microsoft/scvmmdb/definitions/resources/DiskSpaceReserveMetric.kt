/*
 * Configures an integer disk property for the disk space held back for the host operating system,
 * measured in mebibytes and read from the DiskSpaceReserveMB source field.
 */
package com.garterel.microsoft.scvmmdb.definitions.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoDataType
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.jdbc.core.builders.MetricBuilder
import com.garterel.microsoft.scvmmdb.ScvmmContext

/**
 * Apply this block to a MetricBuilder for ScvmmContext; it only records metadata on the builder
 * and reads no data itself.
 */
internal val DiskSpaceReserveMetric: MetricBuilder<ScvmmContext>.() -> Unit = {
    description("The amount of disk space to reserve for the use of the operating system on the physical host computer. The VMM placement process will not recommend that a virtual machine be placed on a host unless its resource requirements can be met without using host reserves.")
    asProperty()
    dataType(ExUnoDataType.INTEGER)
    category(ExUnoCategory.DISK)
    unit(ExUnoUnit.MEBIBYTES)
    source("DiskSpaceReserveMB")
}
