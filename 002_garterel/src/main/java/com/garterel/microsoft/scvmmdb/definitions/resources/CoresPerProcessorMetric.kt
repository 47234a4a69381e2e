/*
 * Configures an integer CPU property for the number of cores in each host processor, read from the
 * CoresPerProcessor source field.
 */
package com.garterel.microsoft.scvmmdb.definitions.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoDataType
import com.garterel.jdbc.core.builders.MetricBuilder
import com.garterel.microsoft.scvmmdb.ScvmmContext

internal val CoresPerProcessorMetric: MetricBuilder<ScvmmContext>.() -> Unit = {
    description("The number of cores assigned to each processor.")
    asProperty()
    dataType(ExUnoDataType.INTEGER)
    category(ExUnoCategory.CPU)
    source("CoresPerProcessor")
}
