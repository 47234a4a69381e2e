/*
 * Declares the host group resource kind for the SCVMM database together with its derived metrics.
 * computedHostGroupMetrics holds counts and sums taken from cluster, host, virtual machine and
 * cluster shared volume resources, plus one difference between two of those sums.
 * hostGroupResourceKind reads id, parent_id and name for each host group from a single table
 * query. It then attaches the derived list to the built kind, so the stored columns and the
 * computed metrics are reported under one resource kind.
 */
package com.garterel.microsoft.scvmmdb.definitions.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoDataType
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.jdbc.core.builders.JdbcDefinitionBuilder
import com.garterel.jdbc.core.model.ResourceKind
import com.garterel.microsoft.scvmmdb.ScvmmContext
import com.garterel.microsoft.scvmmdb.definitions.ComputedMetric
import com.garterel.microsoft.scvmmdb.definitions.ComputedMetricDefinition
import com.garterel.microsoft.scvmmdb.definitions.Depth
import com.garterel.microsoft.scvmmdb.definitions.RollupCountMetric
import com.garterel.microsoft.scvmmdb.definitions.RollupSummationMetric
import com.garterel.microsoft.scvmmdb.definitions.floatValue
import com.garterel.microsoft.scvmmdb.definitions.intValue

/**
 * Built once at top level and shared by every call to hostGroupResourceKind. Each entry is
 * configured in place by apply, so the order of the builder calls inside a block does not change
 * the result.
 */
val computedHostGroupMetrics: List<ComputedMetricDefinition> = listOf(
    RollupCountMetric("cluster_count", "Cluster Count", "cluster").apply {
        withDescription("The number of clusters in the host group.")
        // The third constructor argument names the resource kind being counted or summed. Depth is
        // set to DESCENDANTS on every rollup here.
        depth = Depth.DESCENDANTS
        asInteger()
        withCategory(ExUnoCategory.DETAILS)
    },
    RollupCountMetric("host_count", "Host Count", "host").apply {
        withDescription("The number of hosts in the host group.")
        depth = Depth.DESCENDANTS
        asInteger()
        withCategory(ExUnoCategory.DETAILS)
    },
    RollupCountMetric("virtual_machine_count", "Virtual Machine Count", "virtual_machine").apply {
        withDescription("The number of virtual machines in the host group.")
        depth = Depth.DESCENDANTS
        asInteger()
        withCategory(ExUnoCategory.DETAILS)
    },
    RollupSummationMetric("processor_count", "Processor Count", "host").apply {
        withDescription("The number of logical processors on hosts in the host group.")
        depth = Depth.DESCENDANTS
        // Sums logical_processor_count as an integer over the matched host resources, so three
        // hosts with 8, 16 and 16 logical processors give 40.
        sumBy = { resource -> resource.intValue("logical_processor_count") }
        asInteger()
        withCategory(ExUnoCategory.CPU)
    },
    RollupSummationMetric("total_memory", "Total Memory", "host").apply {
        depth = Depth.DESCENDANTS
        withDescription("The total amount of memory for the host group. " +
                "Calculated as the sum of the total memory on each host in this host group.")
        // Reads the host's own total_memory value, which has the same name as this metric, and
        // adds it up across the hosts.
        sumBy = { resource -> resource.floatValue("total_memory") }
        asFloat()
        withUnits(ExUnoUnit.KIBIBYTES)
        withCategory(ExUnoCategory.MEMORY)
    },
    RollupSummationMetric("total_available_memory", "Total Available Memory", "host").apply {
        withDescription("The total amount of available memory for the host group. " +
                "Calculated as the sum of the available memory on each host in this host group.")
        depth = Depth.DESCENDANTS
        sumBy = { resource -> resource.floatValue("available_memory") }
        // Only this entry and total_free_space carry the KPI tag.
        withTag("KPI")
        asFloat()
        withUnits(ExUnoUnit.KIBIBYTES)
        withCategory(ExUnoCategory.MEMORY)
    },
    ComputedMetric("total_allocated_memory", "Total Allocated Memory").apply {
        withDescription("The total amount of memory allocated to VMs. " +
                "Calculated as the sum of the allocated memory on each host in this host group.")
        // Computed from the host group's own values named total_memory and total_available_memory,
        // which match the two summation metrics above. For example, 1,048,576 KiB total and
        // 262,144 KiB available give 786,432 KiB allocated.
        computation = { resource ->
            resource.floatValue("total_memory") - resource.intValue("total_available_memory")
        }
        asFloat()
        withUnits(ExUnoUnit.KIBIBYTES)
        withCategory(ExUnoCategory.MEMORY)
    },
    RollupSummationMetric("total_capacity", "Total Capacity", "cluster_shared_volume").apply {
        withDescription("The total storage capacity of the cluster shared volumes attached to hosts in this host group.")
        depth = Depth.DESCENDANTS
        sumBy = { resource -> resource.floatValue("total_capacity") }
        asFloat()
        withUnits(ExUnoUnit.KIBIBYTES)
        withCustomCategory("Cluster Shared Volume Storage")
    },
    RollupSummationMetric("total_free_space", "Total Free Space", "cluster_shared_volume").apply {
        withDescription("The total free space of the cluster shared volumes attached to hosts in this host group.")
        depth = Depth.DESCENDANTS
        sumBy = { resource -> resource.floatValue("free_space") }
        withTag("KPI")
        asFloat()
        withUnits(ExUnoUnit.KIBIBYTES)
        withCustomCategory("Cluster Shared Volume Storage")
    },
    RollupSummationMetric("total_used_space", "Total Used Space", "cluster_shared_volume").apply {
        withDescription("The total used space of the cluster shared volumes attached to hosts in this host group.")
        depth = Depth.DESCENDANTS
        sumBy = { resource -> resource.floatValue("used_space") }
        asFloat()
        withUnits(ExUnoUnit.KIBIBYTES)
        withCustomCategory("Cluster Shared Volume Storage")
    }
)

fun JdbcDefinitionBuilder<ScvmmContext>.hostGroupResourceKind(): ResourceKind<ScvmmContext> {
    // The name argument refers to the name metric declared below in the query block.
    return resourceKind("host_group", "Host Group") {
        name("name")
        // id alone identifies a host group; it is filled from the ID column.
        keys {
            +"id"
        }

        metricQuery("hostGroupQuery") {
            // The builder passes the column list as columns; the query has no WHERE clause, so
            // each row of the table becomes one host group.
            query { columns ->
                "SELECT $columns FROM tbl_BTBS_HostGroup"
            }

            metric("id", "ID") {
                description("The unique identifier assigned to the host group.")
                dataType(ExUnoDataType.STRING)
                category(ExUnoCategory.DETAILS)
                asProperty()
                source("ID")
            }

            metric("parent_id", "Parent ID") {
                description("The unique identifier of the parent of the host group.")
                dataType(ExUnoDataType.STRING)
                category(ExUnoCategory.DETAILS)
                asProperty()
                // ParentID is kept only as a string property; nothing in this block links host
                // groups to one another.
                source("ParentID")
            }

            metric("name", "Name") {
                description("The name assigned to the host group.")
                dataType(ExUnoDataType.STRING)
                category(ExUnoCategory.DETAILS)
                asProperty()
                source("Name")
            }
        }
    }.apply {
        // Runs after resourceKind has built the kind, adding the shared computed list on top of
        // the three column-backed metrics.
        withMetricDefinitions(computedHostGroupMetrics)
    }
}
