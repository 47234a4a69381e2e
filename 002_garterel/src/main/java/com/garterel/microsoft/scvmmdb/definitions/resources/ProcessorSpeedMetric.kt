/*
 * Configures a metric builder as an integer CPU property in megahertz, read from the
 * ProcessorSpeed source. Its settings match the bus speed definition except for the description
 * and the source name.
 */
package com.garterel.microsoft.scvmmdb.definitions.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoDataType
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.jdbc.core.builders.MetricBuilder
import com.garterel.microsoft.scvmmdb.ScvmmContext

object ProcessorSpeedMetric : (MetricBuilder<ScvmmContext>) -> Unit {
    override fun invoke(metric: MetricBuilder<ScvmmContext>) {
        metric.description("The processor speed.")
        metric.asProperty()
        metric.dataType(ExUnoDataType.INTEGER)
        metric.category(ExUnoCategory.CPU)
        metric.unit(ExUnoUnit.MEGAHERTZ)
        metric.source("ProcessorSpeed")
    }
}
