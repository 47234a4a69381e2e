/*
 * Defines the SCVMM "cluster" resource kind, whose own values come from one query on
 * tbl_ADHC_HostCluster: an id, a host group id, a name and a functional mode. After the builder
 * returns the kind, apply attaches computedClusterMetrics, which derive CPU and memory figures
 * from the cluster's host children rather than from the cluster row. Those rollups read host
 * metric values by name, such as processor_speed, logical_processor_count and total_memory, so
 * renaming them on the host side breaks these calculations.
 */
package com.garterel.microsoft.scvmmdb.definitions.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoDataType
import com.garterel.exuno.common.ExUnoRelationshipReferenceType
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.exuno.health.Below
import com.garterel.jdbc.core.builders.JdbcDefinitionBuilder
import com.garterel.jdbc.core.model.ResourceKind
import com.garterel.microsoft.scvmmdb.ScvmmContext
import com.garterel.microsoft.scvmmdb.definitions.ComputedMetricDefinition
import com.garterel.microsoft.scvmmdb.definitions.RollupRatioMetric
import com.garterel.microsoft.scvmmdb.definitions.RollupSummationMetric
import com.garterel.microsoft.scvmmdb.definitions.State
import com.garterel.microsoft.scvmmdb.definitions.floatValue
import com.garterel.microsoft.scvmmdb.definitions.mapEnumToString
import com.garterel.exuno.result.IResource

fun JdbcDefinitionBuilder<ScvmmContext>.clusterResourceKind(): ResourceKind<ScvmmContext> = resourceKind(name = "cluster", displayName = "Cluster")
{
    // Refers to the "name" metric declared below, so renaming that metric means changing this
    // string too.
    name("name")

    // Rows are keyed by the "id" metric, which is read from ClusterID.
    keys()
    {
        +"id"
    }

    metricQuery(name = "clusterQuery") {
        // The builder fills in $columns, so every metric's source column must exist in
        // tbl_ADHC_HostCluster.
        query { columns ->
            "SELECT $columns FROM tbl_ADHC_HostCluster"
        }

        metric(name = "id", displayName = "ID") {
            description("The unique identifier assigned to the cluster.")

            dataType(ExUnoDataType.STRING)
            category(ExUnoCategory.DETAILS)

            asProperty()

            source("ClusterID")
        }

        metric(name = "host_group_id", displayName = "Host Group ID") {
            description("The unique identifier of the host group to which this cluster belongs.")

            dataType(ExUnoDataType.STRING)
            category(ExUnoCategory.DETAILS)

            asProperty()

            source("HostGroupID")
        }

        metric(name = "name", displayName = "Name") {
            externalRelationshipType(ExUnoRelationshipReferenceType.IDENTIFIER)

            description("The name assigned to the cluster.")

            dataType(ExUnoDataType.STRING)
            category(ExUnoCategory.DETAILS)

            asProperty()

            source("Name")
        }

        metric(name = "functional_mode", displayName = "Functional Mode") {

            dataType(ExUnoDataType.STRING)
            category(ExUnoCategory.DETAILS)

            val functionalModeStates = listOf(
                State(0 to "Up To Date")
            )

            source {
                // Only code 0 has its own label in functionalModeStates, and the third argument is
                // the text supplied for codes not in that list.
                column(mapEnumToString("ClusterFunctionalMode", functionalModeStates, "Ready to Update, or Mixed Versions"))

                collectWhen {
                    // Restricts collection of this column to version 4.0 or later.
                    minVersion("4.0")
                }
            }
        }

    }
}.apply { withMetricDefinitions(computedClusterMetrics) }

/**
 * childResourceType "host" makes each rollup run over the cluster's host child resources.
 */
val computedClusterMetrics: List<ComputedMetricDefinition> = listOf(
    RollupRatioMetric(type = "cpu_utilization", typeLabel = "CPU Utilization", childResourceType = "host").apply
    {
        withDescription("The cpu utilization of the cluster. Calculated as an average of the CPU utilization of hosts on the cluster.")

        // Counts as healthy only while the value is below 85 percent.
        healthyWhen(Below(85))

        withTag("KPI")

        asFloat()

        withCategory(ExUnoCategory.CPU)
        withUnits(ExUnoUnit.PERCENT)

        // Weights each host's utilization by its capacity, speed times logical processors. For
        // example, host A at 2000 × 8 and 50% plus host B at 3000 × 16 and 10% gives 800000 +
        // 480000 = 1280000 for the numerator.
        numerator = {
            child: IResource ->

            child.floatValue("processor_speed") * child.floatValue("logical_processor_count") * child.floatValue("cpu_utilization")
        }

        // Continuing the example, the denominator is 16000 + 48000 = 64000, and 1280000 / 64000
        // gives 20, not the plain average of 30, because the larger host counts for more.
        denominator = {
            child: IResource ->

            child.floatValue("processor_speed") * child.floatValue("logical_processor_count")
        }
    },
    RollupRatioMetric(type = "memory_utilization", typeLabel = "Memory Utilization", childResourceType = "host").apply {
        withDescription("The memory utilization of the cluster. Calculated as the sum of used memory on each host in the cluster divided by the sum of the total memory on each host in the cluster.")

        healthyWhen(Below(85))

        withTag("KPI")

        asFloat()

        withCategory(ExUnoCategory.MEMORY)
        withUnits(ExUnoUnit.PERCENT)

        // Weights each host's utilization by its memory size. For example, a 64 host at 50% plus a
        // 192 host at 25% gives (3200 + 4800) / 256 = 31.25.
        numerator = {
            child: IResource ->

            child.floatValue("total_memory") * child.floatValue("memory_utilization")
        }

        denominator = {
            child: IResource ->

            child.floatValue("total_memory")
        }
    },
    RollupSummationMetric(type = "total_available_memory", typeLabel = "Total Available Memory", childResourceType = "host").apply
    {
        withDescription("The total available memory on the cluster. Calculated as the sum of the available memory on each host in the cluster.")

        withTag("KPI")

        asFloat()

        withCategory(ExUnoCategory.MEMORY)
        withUnits(ExUnoUnit.KIBIBYTES)

        // Adds the available_memory of every host child to get the cluster total, reported in
        // kibibytes.
        sumBy =
        {
            child: IResource ->

            child.floatValue("available_memory")
        }
    },
    RollupSummationMetric(type = "total_allocated_memory", typeLabel = "Total Allocated Memory", childResourceType = "host").apply
    {
        withDescription("The total allocated memory on the cluster. Calculated as the sum of the allocated memory on each host in the cluster.")

        asFloat()

        withCategory(ExUnoCategory.MEMORY)
        withUnits(ExUnoUnit.KIBIBYTES)

        // Adds each host's allocated_memory to get the cluster total.
        sumBy =
        {
            child: IResource ->

            child.floatValue("allocated_memory")
        }
    },
    RollupSummationMetric(type = "total_memory", typeLabel = "Total Memory", childResourceType = "host").apply
    {
        withDescription("The total memory on the cluster. Calculated as the sum of the total memory on each host in the cluster.")

        asFloat()

        withCategory(ExUnoCategory.MEMORY)
        withUnits(ExUnoUnit.KIBIBYTES)

        // Reads the same host total_memory field that serves as the memory_utilization denominator
        // above.
        sumBy =
        {
            child: IResource ->

            child.floatValue("total_memory")
        }
    })
