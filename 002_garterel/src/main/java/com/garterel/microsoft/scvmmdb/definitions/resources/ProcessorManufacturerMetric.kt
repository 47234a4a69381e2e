/*
 * Reads the ProcessorManufacturer column unchanged as a string and registers it through asProperty
 * under the CPU category, with no unit, conversion or health rule attached.
 */
package com.garterel.microsoft.scvmmdb.definitions.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoDataType
import com.garterel.jdbc.core.builders.MetricBuilder
import com.garterel.microsoft.scvmmdb.ScvmmContext

internal val ProcessorManufacturerMetric: MetricBuilder<ScvmmContext>.() -> Unit = {
    description("The manufacturer of the processors assigned to this host.")
    dataType(ExUnoDataType.STRING)
    asProperty()
    category(ExUnoCategory.CPU)
    source("ProcessorManufacturer")
}
