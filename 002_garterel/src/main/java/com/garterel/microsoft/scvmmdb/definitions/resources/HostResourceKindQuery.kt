/*
 * Assembles the host resource kind by binding HostQuery as the row source and registering every
 * host metric against it. Each metric call pairs a snake_case key and a display label with a
 * builder lambda such as HostNameMetric. The shown builders supply SQL expressions like hc.Name,
 * hg.ID or a bare CPUPercentageReserve, which only resolve if the bound query exposes those
 * aliases and columns. Adding a host metric means writing a builder with a source expression valid
 * for that query and registering it here with a new key.
 */
package com.garterel.microsoft.scvmmdb.definitions.resources

import com.garterel.jdbc.core.builders.MetricQueryBuilder
import com.garterel.microsoft.scvmmdb.ScvmmContext

/**
 * The query is set before any metric is registered. Every key in this block is distinct and
 * snake_case, and the labels are the human-readable form. Several keys do not mirror their
 * builder's name: memory_utilization uses MemoryUsedPercentMetric and power_savings uses
 * PowerLastDataPointMetric. Trace a value by the builder argument, not by the key. A new entry
 * needs a key that does not repeat any key listed here.
 */
val HostResourceKindQuery: MetricQueryBuilder<ScvmmContext>.() -> Unit = {
    query(HostQuery)

    metric("id", "ID", HostIdMetric)
    metric("physical_object_id", "Physical Object ID", PhysicalObjectIdMetric)
    metric("name", "Name", HostNameMetric)
    metric("cluster_name", "Cluster Name", HostClusterNameMetric)
    metric("cluster_id", "Cluster ID", HostClusterIdMetric)
    metric("host_group_name", "Host Group Name", HostGroupNameMetric)
    metric("host_group_id", "Host Group ID", HostGroupIdMetric)
    metric("cpu_reserve", "CPU Reserve", HostCpuReserveMetric)
    metric("network_reserve", "Network Reserve", NetworkPercentageReserveMetric)
    metric("disk_reserve", "Disk Reserve", DiskSpaceReserveMetric)
    metric("memory_reserve", "Memory Reserve", MemoryReserveMetric)
    metric("logical_processor_count", "Logical Processor Count", LogicalProcessorCountMetric)
    metric("physical_processor_count", "Physical Processor Count", PhysicalProcessorCountMetric)
    metric("cores_per_processor", "Cores per Processor", CoresPerProcessorMetric)
    metric("processor_model", "Processor Model", ProcessorModelMetric)
    metric("processor_manufacturer", "Processor Manufacturer", ProcessorManufacturerMetric)
    metric("total_memory", "Total Memory", TotalMemoryMetric)
    metric("available_memory", "Available Memory", AvailableMemoryMetric)
    metric("allocated_memory", "Allocated Memory", AllocatedMemoryMetric)
    metric("memory_utilization", "Memory Utilization", MemoryUsedPercentMetric)
    metric("operating_system", "Operating System", OperatingSystemNameMetric)
    metric("operating_system_version", "Operating System Version", OperatingSystemVersionMetric)
    metric("cpu_utilization", "CPU Utilization", CpuUtilizationMetric)
    metric("state", "State", HostStateMetric)
    metric("virtual_server_version", "Virtual Server Version", VirtualServerVersionMetric)
    metric("l2_cache_size", "L2 Cache Size", Level2CacheSizeMetric)
    metric("l3_cache_size", "L3 Cache Size", Level3CacheSizeMetric)
    metric("bus_speed", "Bus Speed", BusSpeedMetric)
    metric("processor_speed", "Processor Speed", ProcessorSpeedMetric)
    metric("maximum_memory_per_virtual_machine", "Maximum Memory per Virtual Machine", MaximumMemoryPerVmMetric)
    metric("minimum_memory_per_virtual_machine", "Minimum Memory per Virtual Machine", MinimumMemoryPerVmMetric)
    metric("suggested_maximum_memory_per_virtual_machine", "Suggested Maximum Memory per Virtual Machine", SuggestedMaximumMemoryPerVmMetric)
    metric("physical_machine_id", "Physical Machine ID", PhysicalMachineIdMetric)
    metric("fibre_channel_wwnn", "Fibre Channel WWNN", FibreChannelWwnnMetric)
    metric("power_savings", "Power Savings", PowerLastDataPointMetric)
    metric("virtualization_platform_scheme", "Virtualization Platform Scheme", VirtualizationPlatformSchemeMetric)
    metric("virtual_server_state", "Virtual Server State", HostVirtualServerStateMetric)
    metric("virtual_server_version_state", "Virtual Server Version State", HostVirtualServerVersionStateMetric)
}
