/*
 * Maps the host state code, or a maintenance sentinel, to a display string, and derives health
 * from the same table of states.
 */
package com.garterel.microsoft.scvmmdb.definitions.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoDataType
import com.garterel.microsoft.scvmmdb.ScvmmContext
import com.garterel.microsoft.scvmmdb.definitions.Health
import com.garterel.microsoft.scvmmdb.definitions.State
import com.garterel.microsoft.scvmmdb.definitions.getHealthIndicatorForEnum
import com.garterel.microsoft.scvmmdb.definitions.mapEnumToString
import com.garterel.jdbc.core.builders.MetricBuilder

internal val HostStateMetric: MetricBuilder<ScvmmContext>.() -> Unit = {
    description("The state of the host.")
    dataType(ExUnoDataType.STRING)
    category(ExUnoCategory.STATUS)

    val states = listOf(
        State(2 to "OK"),
        State(3 to "Needs Attention", Health.UNHEALTHY),
        State(-1 to "Maintenance Mode"),
        State(11 to "Restarting")
    )

    // Flags value 3 marks a host in maintenance mode
    source(mapEnumToString("case hd.Flags when 3 then -1 else State end", states))
    healthyWhen(getHealthIndicatorForEnum(states))
}
