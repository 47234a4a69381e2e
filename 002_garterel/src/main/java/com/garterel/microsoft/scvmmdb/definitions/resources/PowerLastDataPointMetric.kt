/*
 * Defines the power counter taken from pc.LastDataPoint, with its source expression produced by
 * guardCounter rather than the bare name.
 */
package com.garterel.microsoft.scvmmdb.definitions.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoDataType
import com.garterel.jdbc.core.builders.MetricBuilder
import com.garterel.microsoft.scvmmdb.ScvmmContext
import com.garterel.microsoft.scvmmdb.definitions.guardCounter

object PowerLastDataPointMetric : (MetricBuilder<ScvmmContext>) -> Unit {
    override fun invoke(metric: MetricBuilder<ScvmmContext>) {
        // Only the type, the POWER category and the source are set here: no description, unit or
        // asProperty call.
        metric.dataType(ExUnoDataType.COUNTER)
        metric.category(ExUnoCategory.POWER)
        metric.source(guardCounter("pc.LastDataPoint"))
    }
}
