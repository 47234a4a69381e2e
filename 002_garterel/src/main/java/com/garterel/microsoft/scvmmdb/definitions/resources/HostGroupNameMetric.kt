/*
 * Declares the name of the host's group as a string detail property.
 */
package com.garterel.microsoft.scvmmdb.definitions.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoDataType
import com.garterel.jdbc.core.builders.MetricBuilder
import com.garterel.microsoft.scvmmdb.ScvmmContext

/**
 * It is qualified with hg because hc also has a Name column in the same query.
 */
val HostGroupNameMetric: MetricBuilder<ScvmmContext>.() -> Unit = {
    description("The name of the host group to which the host belongs.")
    dataType(ExUnoDataType.STRING)
    category(ExUnoCategory.DETAILS)
    asProperty()
    source("hg.Name")
}
