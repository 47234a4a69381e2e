/*
 * Declares the host's cluster identifier as a string detail property taken from ClusterID.
 */
package com.garterel.microsoft.scvmmdb.definitions.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoDataType
import com.garterel.jdbc.core.builders.MetricBuilder
import com.garterel.microsoft.scvmmdb.ScvmmContext

/**
 * The hc prefix is a table alias, so the query that uses this builder must define hc.
 */
val HostClusterIdMetric: MetricBuilder<ScvmmContext>.() -> Unit = {
    description("The unique identifier of the cluster to which the host belongs.")
    dataType(ExUnoDataType.STRING)
    category(ExUnoCategory.DETAILS)
    asProperty()
    source("hc.ClusterID")
}
