/*
 * Declares the virtualization platform's state as a status string whose labels and health rule
 * both come from one code list.
 */
package com.garterel.microsoft.scvmmdb.definitions.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoDataType
import com.garterel.jdbc.core.builders.MetricBuilder
import com.garterel.microsoft.scvmmdb.ScvmmContext
import com.garterel.microsoft.scvmmdb.definitions.Health
import com.garterel.microsoft.scvmmdb.definitions.State
import com.garterel.microsoft.scvmmdb.definitions.getHealthIndicatorForEnum
import com.garterel.microsoft.scvmmdb.definitions.mapEnumToString

/**
 * Code 3 reads Running, and 0 reads Stopped and is marked unhealthy. Any other code, such as 1,
 * reads Unknown. Edit the list, not each call.
 */
val HostVirtualServerStateMetric: MetricBuilder<ScvmmContext>.() -> Unit = {
    description("The state of the virtualization platform on this host.")
    dataType(ExUnoDataType.STRING)
    category(ExUnoCategory.STATUS)
    val virtualServerStates = listOf(
        State(0 to "Stopped", Health.UNHEALTHY),
        State(3 to "Running")
    )
    source(mapEnumToString("VirtualServerState", virtualServerStates, "Unknown"))
    healthyWhen(getHealthIndicatorForEnum(virtualServerStates))
}
