/*
 * Declares the virtualization platform's version state as a status string with a health rule.
 */
package com.garterel.microsoft.scvmmdb.definitions.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoDataType
import com.garterel.exuno.health.EqualTo
import com.garterel.jdbc.core.builders.MetricBuilder
import com.garterel.microsoft.scvmmdb.ScvmmContext
import com.garterel.microsoft.scvmmdb.definitions.State
import com.garterel.microsoft.scvmmdb.definitions.mapEnumToString

/**
 * EqualTo compares against the literal label, so renaming Up To Date in the list needs the same
 * edit there. A code of 2 maps to Out Of Date and fails the check.
 */
val HostVirtualServerVersionStateMetric: MetricBuilder<ScvmmContext>.() -> Unit = {
    description("The state of the virtualization platform's version on this host.")
    dataType(ExUnoDataType.STRING)
    category(ExUnoCategory.STATUS)
    // Any value other than 0 falls back to "Out Of Date".
    val virtualServerVersionStates = listOf(
        State(0 to "Up To Date")
    )
    source(mapEnumToString("VirtualServerVersionState", virtualServerVersionStates, "Out Of Date"))
    healthyWhen(EqualTo("Up To Date"))
}
