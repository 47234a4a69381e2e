/*
 * Reads the HostID column unchanged as a string and registers it through asProperty in the details
 * category, with no unit, conversion or health rule attached.
 */
package com.garterel.microsoft.scvmmdb.definitions.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoDataType
import com.garterel.jdbc.core.builders.MetricBuilder
import com.garterel.microsoft.scvmmdb.ScvmmContext

internal val HostIdMetric: MetricBuilder<ScvmmContext>.() -> Unit = {
    description("The unique identifier assigned to the host.")
    dataType(ExUnoDataType.STRING)
    category(ExUnoCategory.DETAILS)
    asProperty()
    source("HostID")
}
