/*
 * Defines the cluster shared volume resource kind as one SQL query over the host volume table.
 * Rows with a non-null cluster volume ID are grouped so that each result row describes one volume.
 * Each metric's source is an SQL expression, and the query lambda places the column text it
 * receives between SELECT and FROM. The ID metric serves as the key and the name metric as the
 * display name.
 */
package com.garterel.microsoft.scvmmdb.definitions.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoDataType
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.exuno.health.Below
import com.garterel.jdbc.core.builders.JdbcDefinitionBuilder
import com.garterel.jdbc.core.model.ResourceKind
import com.garterel.microsoft.scvmmdb.ScvmmContext
import com.garterel.microsoft.scvmmdb.definitions.aggregateDistinctStrings
import com.garterel.microsoft.scvmmdb.definitions.byteToKibibyte
import com.garterel.microsoft.scvmmdb.definitions.maxValue

/**
 * Grouping, ordering and every string aggregate below key on this column, so changing it changes
 * how host volume rows merge into volumes.
 */
private const val CLUSTER_VOLUME_ID: String = "ClusterVolumeID"
private const val HOST_VOLUME_TABLE = "tbl_ADHC_HostVolume"

/**
 * This extension builds the resource kind inside a JDBC definition builder and returns it.
 */
fun JdbcDefinitionBuilder<ScvmmContext>.clusterSharedVolumeResourceKind(): ResourceKind<ScvmmContext> = resourceKind("cluster_shared_volume", "Cluster Shared Volume") {
  name("name")
  // The key "id" matches the metric whose source is the cluster volume ID, so each grouped row
  // yields one resource.
  keys {
    +"id"
  }
  metricQuery("clusterSharedVolumeQuery") {
    // The statement groups by the cluster volume ID, so standard SQL requires every other selected
    // expression to be an aggregate. That is why the remaining sources go through the aggregate
    // helpers.
    query { columns ->
      "SELECT $columns FROM $HOST_VOLUME_TABLE where $CLUSTER_VOLUME_ID is not null GROUP BY $CLUSTER_VOLUME_ID ORDER BY $CLUSTER_VOLUME_ID"
    }
    metric("id", "ID") {
      description("The unique identifier assigned to the cluster shared volume.")
      dataType(ExUnoDataType.STRING)
      category(ExUnoCategory.DETAILS)
      asProperty()
      source(CLUSTER_VOLUME_ID)
    }
    metric("name", "Name") {
      description("The name assigned to the cluster shared volume.")
      dataType(ExUnoDataType.STRING)
      category(ExUnoCategory.DETAILS)
      asProperty()
      source(aggregateDistinctStrings(HOST_VOLUME_TABLE, CLUSTER_VOLUME_ID, "VolumeLabel"))
    }
    metric("host_ids", "Host IDs") {
      description("The unique identifiers for the hosts that use this cluster shared volume.")
      dataType(ExUnoDataType.STRING)
      category(ExUnoCategory.DETAILS)
      asProperty()
      source(aggregateDistinctStrings(HOST_VOLUME_TABLE, CLUSTER_VOLUME_ID, "HostID"))
    }
    metric("mount_point", "Mount Point") {
      description("The location at which the cluster shared volume is mounted.")
      dataType(ExUnoDataType.STRING)
      category(ExUnoCategory.DETAILS)
      asProperty()
      source(aggregateDistinctStrings(HOST_VOLUME_TABLE, CLUSTER_VOLUME_ID, "MountPoint"))
    }
    metric("file_system", "File System") {
      description("The file system used by this volume.")
      dataType(ExUnoDataType.STRING)
      category(ExUnoCategory.DETAILS)
      asProperty()
      source(aggregateDistinctStrings(HOST_VOLUME_TABLE, CLUSTER_VOLUME_ID, "FileSystem"))
    }
    metric("total_capacity", "Total Capacity") {
      description("The total capacity of the cluster shared volume.")
      dataType(ExUnoDataType.FLOAT)
      category(ExUnoCategory.CAPACITY)
      unit(ExUnoUnit.KIBIBYTES)
      source(byteToKibibyte(maxValue("Capacity")))
    }
    metric("free_space", "Free Space") {
      description("The amount of unused space on cluster shared volume.")
      dataType(ExUnoDataType.FLOAT)
      category(ExUnoCategory.CAPACITY)
      unit(ExUnoUnit.KIBIBYTES)
      source(byteToKibibyte(maxValue("FreeSpace")))
    }
    metric("used_space", "Used Space") {
      description("The amount of used space on cluster shared volume. Calculated by subtracting free space from the total capacity.")
      dataType(ExUnoDataType.FLOAT)
      category(ExUnoCategory.CAPACITY)
      unit(ExUnoUnit.KIBIBYTES)
      // The subtraction is done in bytes inside the SQL text, before conversion. For example,
      // Capacity 4096 and FreeSpace 1024 give 3072 bytes to convert.
      source(byteToKibibyte("${maxValue("Capacity")} - ${maxValue("FreeSpace")}"))
    }
    metric("capacity_utilization", "Capacity Utilization") {
      description("The percentage of capacity used. Calculated using the total capacity and used space.")
      healthyWhen(Below(85))
      tags("KPI")
      dataType(ExUnoDataType.FLOAT)
      category(ExUnoCategory.CAPACITY)
      unit(ExUnoUnit.PERCENT)
      // The 100.0 factor keeps the division from being integer-only. For example, Capacity 1000
      // and FreeSpace 150 give 100.0 * 850 / 1000 = 85.0.
      source("100.0 * (${maxValue("Capacity")} - ${maxValue("FreeSpace")}) / ${maxValue("Capacity")}")
    }
    // Like the capacity metrics, the rates are reduced per volume with maxValue rather than summed
    // across the grouped host rows.
    metric("read_rate", "Read Rate") {
      description("The read rate of the cluster shared volume.")
      tags("KPI")
      dataType(ExUnoDataType.FLOAT)
      category(ExUnoCategory.DISK)
      unit(ExUnoUnit.READS_PER_SECOND)
      source(maxValue("ReadsPerSecond"))
    }
    metric("write_rate", "Write Rate") {
      description("The write rate of the cluster shared volume.")
      tags("KPI")
      dataType(ExUnoDataType.FLOAT)
      category(ExUnoCategory.DISK)
      unit(ExUnoUnit.WRITES_PER_SECOND)
      source(maxValue("WritesPerSecond"))
    }
  }
}
