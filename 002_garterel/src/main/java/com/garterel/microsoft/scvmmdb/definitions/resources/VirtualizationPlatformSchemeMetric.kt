/*
 * Configures a metric builder as a string detail property describing the host's virtualization
 * platform scheme, read directly from the VirtualizationPlatformScheme source with no conversion.
 */
package com.garterel.microsoft.scvmmdb.definitions.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoDataType
import com.garterel.jdbc.core.builders.MetricBuilder
import com.garterel.microsoft.scvmmdb.ScvmmContext

object VirtualizationPlatformSchemeMetric : (MetricBuilder<ScvmmContext>) -> Unit {
    override fun invoke(metric: MetricBuilder<ScvmmContext>) {
        metric.description("The virtualization platform scheme used by this host.")
        metric.dataType(ExUnoDataType.STRING)
        metric.category(ExUnoCategory.DETAILS)
        metric.asProperty()
        metric.source("VirtualizationPlatformScheme")
    }
}
