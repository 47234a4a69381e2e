/*
 * Holds the string keys and fixed values shared across the collector: parameter keys and defaults
 * for the connection form, two SQL statements, resource type names and, per resource type, the
 * keys for its metrics and properties. Several metric keys repeat the same text under different
 * resource types, for example "id", "host_id" and "total_memory", so a key only has meaning
 * together with its resource type.
 */
package com.garterel.microsoft.scvmmdb

/**
 * Parameter keys; the connection definition registers its fields under these, so reading a value
 * by the same constant finds it.
 */
const val INSTANCE_OR_PORT = "instance_or_port"
const val MAX_CONNECTION_POOL_SIZE = "max_connection_pool_size"
const val MAX_RETRIES = "max_retries"
const val JOB_EVENT_CUTOFF = "job_event_cutoff"
const val DATABASE = "database"
const val DEFAULT_DATABASE = "VirtualManagerDB"
/**
 * Kept as a string because the field holding it takes either an instance name or a port.
 */
const val DEFAULT_INSTANCE_OR_PORT = "1433"
/**
 * A minimal statement that returns one row, so running it costs little beyond the round trip.
 */
const val CONNECTION_VALIDATION_TEST_QUERY = "SELECT 1"
const val VERSION_QUERY = "SELECT @@version AS version"

/**
 * Resource type names; each group of metric keys below belongs with one of these.
 */
const val VIRTUAL_MACHINE_RESOURCE_TYPE = "virtual_machine"
const val VIRTUAL_HARD_DISK_RESOURCE_TYPE = "virtual_hard_disk"
const val HOST_RESOURCE_TYPE = "host"
const val HOST_GROUP_RESOURCE_TYPE = "host_group"
const val CLUSTER_RESOURCE_TYPE = "cluster"
const val CLUSTER_SHARED_VOLUME_RESOURCE_TYPE = "cluster_shared_volume"

//Virtual Machines
const val VIRTUAL_MACHINE_METRIC_TYPE_ID = "id"
const val VIRTUAL_MACHINE_METRIC_TYPE_OBJECT_ID = "object_id"
const val VIRTUAL_MACHINE_METRIC_TYPE_HOST_ID = "host_id"
const val VIRTUAL_MACHINE_METRIC_TYPE_STATUS = "status"
const val VIRTUAL_MACHINE_METRIC_TYPE_STATE = "state"
const val VIRTUAL_MACHINE_METRIC_TYPE_NETWORK_DATA_WRITTEN = "network_data_written"
const val VIRTUAL_MACHINE_METRIC_TYPE_NETWORK_DATA_READ = "network_data_read"

//Hosts
const val HOST_METRIC_TYPE_ID = "id"
const val HOST_METRIC_TYPE_CLUSTER_ID = "cluster_id"
const val HOST_METRIC_TYPE_HOST_GROUP_ID = "host_group_id"
const val HOST_METRIC_TYPE_PROCESSOR_SPEED = "processor_speed"
const val HOST_METRIC_TYPE_LOGICAL_PROCESSOR_COUNT = "logical_processor_count"
const val HOST_METRIC_TYPE_CPU_UTILIZATION = "cpu_utilization"
const val HOST_METRIC_TYPE_AVAILABLE_MEMORY = "available_memory"
const val HOST_METRIC_TYPE_ALLOCATED_MEMORY = "allocated_memory"
const val HOST_METRIC_TYPE_TOTAL_MEMORY = "total_memory"
const val HOST_METRIC_TYPE_MEMORY_UTILIZATION = "memory_utilization"


//Host Groups
const val HOST_GROUP_METRIC_TYPE_ID = "id"
const val HOST_GROUP_METRIC_TYPE_PARENT_ID = "parent_id"
const val HOST_GROUP_METRIC_TYPE_TOTAL_MEMORY = "total_memory"
const val HOST_GROUP_METRIC_TYPE_TOTAL_AVAILABLE_MEMORY = "total_available_memory"

//Clusters
const val CLUSTER_METRIC_TYPE_ID = "id"
const val CLUSTER_METRIC_TYPE_HOST_GROUP_ID = "host_group_id"

//VirtualHardDisks
const val VIRTUAL_HARD_DISK_TYPE_ID = "id"
const val VIRTUAL_HARD_DISK_TYPE_PARENT_HARD_DRIVE_ID = "parent_virtual_hard_drive_id"
const val VIRTUAL_HARD_DISK_TYPE_VM_ID = "virtual_machine_id"
const val VIRTUAL_HARD_DISK_TYPE_HOST_ID = "host_id"

//ClusterSharedVolumes
const val CLUSTER_SHARED_VOLUME_METRIC_TYPE_HOST_IDS = "host_ids"
const val CLUSTER_SHARED_VOLUME_METRIC_TYPE_TOTAL_CAPACITY = "total_capacity"
const val CLUSTER_SHARED_VOLUME_METRIC_TYPE_FREE_SPACE = "free_space"
const val CLUSTER_SHARED_VOLUME_METRIC_TYPE_USED_SPACE = "used_space"
