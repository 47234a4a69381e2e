/*
 * Builds the host resource kind and four metrics computed from its virtual machine children. The
 * DSL block sets the name field, the keys from HostKeys and the metrics from
 * HostResourceKindQuery; the computed list is attached once the kind is built. Each computed
 * metric either counts or sums over children of kind virtual_machine.
 */
package com.garterel.microsoft.scvmmdb.definitions.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.jdbc.core.builders.JdbcDefinitionBuilder
import com.garterel.jdbc.core.model.ResourceKind
import com.garterel.microsoft.scvmmdb.ScvmmContext
import com.garterel.microsoft.scvmmdb.definitions.ComputedMetricDefinition
import com.garterel.microsoft.scvmmdb.definitions.RollupCountMetric
import com.garterel.microsoft.scvmmdb.definitions.RollupSummationMetric
import com.garterel.microsoft.scvmmdb.definitions.intValue

val computedHostMetrics: List<ComputedMetricDefinition> = listOf(
        RollupCountMetric("running_virtual_machine_count", "Running Virtual Machine Count", "virtual_machine").apply {
            asInteger()
            withDescription("The number of running virtual machines on this host.")
            withCategory(ExUnoCategory.DETAILS)

            // Counts a child only when its state equals the exact, case-sensitive string Running;
            // any other value, including null, is left out of the count.
            includeInCount = { child ->
                child.getMetricStringValue("state") == "Running"
            }
        },

        RollupCountMetric("total_virtual_machine_count", "Total Virtual Machine Count", "virtual_machine").apply {
            // Unlike the running count above, this metric sets no includeInCount filter.
            asInteger()
            withDescription("The total number of virtual machines on this host.")
            withCategory(ExUnoCategory.DETAILS)
        },

        RollupSummationMetric("network_data_read", "Network Data Read", "virtual_machine").apply {
            // Adds up each virtual machine's network_data_read value; for example, children
            // reporting 100 and 250 give 350.
            sumBy = { vm -> vm.intValue("network_data_read") }
            asCounter()
            withDescription("The cumulative data read by the network on this host.")
            withCategory(ExUnoCategory.NETWORK)
        },

        RollupSummationMetric("network_data_written", "Network Data Written", "virtual_machine").apply {
            sumBy = { vm -> vm.intValue("network_data_written") }
            asCounter()
            withDescription("The cumulative data written by the network on this host.")
            withCategory(ExUnoCategory.NETWORK)
        }
)

fun JdbcDefinitionBuilder<ScvmmContext>.hostResourceKind(): ResourceKind<ScvmmContext> = resourceKind("host", "Host") {
    name("name")
    keys(HostKeys)
    metrics(HostResourceKindQuery)
}.apply {
    // Runs on the kind returned by resourceKind, so the computed metrics are added after the DSL
    // block has built it.
    withMetricDefinitions(computedHostMetrics)
}
