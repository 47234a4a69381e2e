/*
 * Declares the identifier of the host's group as a string detail property.
 */
package com.garterel.microsoft.scvmmdb.definitions.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoDataType
import com.garterel.jdbc.core.builders.MetricBuilder
import com.garterel.microsoft.scvmmdb.ScvmmContext

/**
 * It uses the hg alias shared with HostGroupNameMetric, so both values describe the same host
 * group.
 */
val HostGroupIdMetric: MetricBuilder<ScvmmContext>.() -> Unit = {
    description("The unique identifier of the host group to which the host belongs.")
    dataType(ExUnoDataType.STRING)
    category(ExUnoCategory.DETAILS)
    asProperty()
    source("hg.ID")
}
