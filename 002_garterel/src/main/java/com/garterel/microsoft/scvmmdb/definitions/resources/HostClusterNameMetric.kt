/*
 * Declares the host's cluster name as a string detail property.
 */
package com.garterel.microsoft.scvmmdb.definitions.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoDataType
import com.garterel.jdbc.core.builders.MetricBuilder
import com.garterel.microsoft.scvmmdb.ScvmmContext

/**
 * It is qualified with hc because the same query also reads hg.Name, so a bare Name could be
 * ambiguous.
 */
val HostClusterNameMetric: MetricBuilder<ScvmmContext>.() -> Unit = {
    description("The name of the cluster to which the host belongs.")
    dataType(ExUnoDataType.STRING)
    category(ExUnoCategory.DETAILS)
    asProperty()
    source("hc.Name")
}
