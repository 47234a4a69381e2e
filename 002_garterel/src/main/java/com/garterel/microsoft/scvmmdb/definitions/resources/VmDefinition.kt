/*
 * Defines the virtual machine resource kind for the SCVMM database collector as an extension on
 * JdbcDefinitionBuilder, keyed by the id metric and named by the name metric. One metric query
 * joins the VM object, instance, hardware profile, three tiered performance counter rows and an
 * optional operating system row. Each metric maps a column or SQL expression from that join to a
 * typed, categorized value, optionally with a unit, KPI tag or health rule. A shared list of state
 * codes feeds both the status and state metrics, but only status derives health from it.
 */
package com.garterel.microsoft.scvmmdb.definitions.resources

import com.garterel.exuno.common.ExUnoCategory.CAPACITY
import com.garterel.exuno.common.ExUnoCategory.CPU
import com.garterel.exuno.common.ExUnoCategory.DETAILS
import com.garterel.exuno.common.ExUnoCategory.DISK
import com.garterel.exuno.common.ExUnoCategory.MEMORY
import com.garterel.exuno.common.ExUnoCategory.NETWORK
import com.garterel.exuno.common.ExUnoCategory.STATUS
import com.garterel.exuno.common.ExUnoDataType.BOOLEAN
import com.garterel.exuno.common.ExUnoDataType.COUNTER
import com.garterel.exuno.common.ExUnoDataType.FLOAT
import com.garterel.exuno.common.ExUnoDataType.INTEGER
import com.garterel.exuno.common.ExUnoDataType.STRING
import com.garterel.exuno.common.ExUnoRelationshipReferenceType
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.exuno.health.Above
import com.garterel.exuno.health.Below
import com.garterel.jdbc.core.builders.JdbcDefinitionBuilder
import com.garterel.jdbc.core.model.ResourceKind
import com.garterel.microsoft.scvmmdb.ScvmmContext
import com.garterel.microsoft.scvmmdb.definitions.Health
import com.garterel.microsoft.scvmmdb.definitions.State
import com.garterel.microsoft.scvmmdb.definitions.byteToKibibyte
import com.garterel.microsoft.scvmmdb.definitions.convertNVarCharToString
import com.garterel.microsoft.scvmmdb.definitions.guardCounter
import com.garterel.microsoft.scvmmdb.definitions.mapEnumToString
import com.garterel.microsoft.scvmmdb.definitions.getHealthIndicatorForEnum

fun JdbcDefinitionBuilder<ScvmmContext>.vmResourceKind(): ResourceKind<ScvmmContext> = resourceKind("virtual_machine", "Virtual Machine") {
    // The name and key point at metric identifiers declared in the query below, so renaming the
    // name or id metric means changing these references as well.
    name("name")
    keys {
        +"id"
    }

    metricQuery("virtualMachineQuery") {
        // The builder passes in the column list that is spliced into the SELECT; the aliases vo,
        // vmi, hwp, os and the three counter aliases are what metric sources refer to, so renaming
        // an alias breaks every source that uses it.
        query { columns ->
            "SELECT $columns FROM tbl_WLC_VObject vo " +
                "inner join tbl_WLC_VMInstance vmi on vo.ObjectId = vmi.ObjectId " +
                "inner join tbl_WLC_HWProfile hwp on vo.HWProfileId = hwp.HWProfileId " +
                "inner join tbl_PCMT_TieredPerfCounter networkWriteCounter on networkWriteCounter.TieredPerfCounterID = vmi.NetworkBytesWriteTieredPerfCounterID " +
                "inner join tbl_PCMT_TieredPerfCounter networkReadCounter on networkReadCounter.TieredPerfCounterID = vmi.NetworkBytesReadTieredPerfCounterID " +
                "inner join tbl_PCMT_TieredPerfCounter cpuCounter on cpuCounter.TieredPerfCounterID = vmi.CPUTieredPerfCounterID " +
                "left join tbl_IL_OS os on vo.OSID = os.OSId where ObjectType = 1"
        }
        // The VMid column is left unqualified, unlike object_id, which the join makes ambiguous.
        metric("id", "ID") {
            description("The unique identifier assigned to the virtual machine.")
            dataType(STRING)
            category(DETAILS)
            asProperty()
            source("VMid")
        }
        // Qualified with vmi because both vo and vmi expose ObjectId through the join condition,
        // so a bare ObjectId would be ambiguous in SQL.
        metric("object_id", "Object ID") {
            description("The object identifier assigned to the virtual machine.")
            dataType(STRING)
            category(DETAILS)
            asProperty()
            source("vmi.ObjectId")
        }
        metric("name", "Name") {
            externalRelationshipType(ExUnoRelationshipReferenceType.IDENTIFIER)
            description("The name assigned to the virtual machine.")
            dataType(STRING)
            category(DETAILS)
            asProperty()
            source("vo.Name")
        }
        metric("operating_system", "Operating System") {
            description("The operating system installed on the virtual machine.")
            dataType(STRING)
            category(DETAILS)
            asProperty()
            // Comes from the left join, so a VM whose OSID matches no tbl_IL_OS row is still
            // returned, with this value null.
            source("os.Name")
        }
        metric("location", "Location") {
            description("The location of the virtual machine.")
            dataType(STRING)
            category(DETAILS)
            asProperty()
            source(convertNVarCharToString("Location"))
        }
        // Tagged KPI alongside cpu_utilization, available_memory and disk_io.
        metric("total_size", "Total Size") {
            description("The total size of the virtual machine.")
            tags("KPI")
            dataType(FLOAT)
            category(CAPACITY)
            unit(ExUnoUnit.KIBIBYTES)
            // The column is wrapped by byteToKibibyte, and the declared KIBIBYTES unit has to stay
            // consistent with that helper's output.
            source(byteToKibibyte("VMTotalSize"))
        }
        metric("maximum_size", "Maximum Size") {
            description("The maximum size of the virtual machine.")
            dataType(FLOAT)
            category(CAPACITY)
            unit(ExUnoUnit.KIBIBYTES)
            source(byteToKibibyte("VMTotalMaxSize"))
        }
        metric("cpu_utilization", "CPU Utilization") {
            description("The cpu utilization of the virtual machine.")
            tags("KPI")
            dataType(INTEGER)
            category(CPU)
            unit(ExUnoUnit.PERCENT)
            // Read from the cpuCounter alias, whose row is selected by the instance's
            // CPUTieredPerfCounterID, so only the latest data point is reported.
            source("cpuCounter.LastDataPoint")
            // With a Below(85) rule, a reading of 40 counts as healthy and 95 does not.
            healthyWhen(Below(85))
        }
        metric("available_memory", "Available Memory") {
            description("The percentage of the current memory available to the virtual machine. When dynamic memory is enabled for a virtual machine, this property represents the ratio of available memory of the virtual machine to the total physical memory assigned to the virtual machine. When a virtual machine has no available memory, this property will be negative, and it will contain the ratio of memory needed for the virtual machine to the total physical memory assigned to the virtual machine.")
            tags("KPI")
            dataType(INTEGER)
            category(MEMORY)
            unit(ExUnoUnit.PERCENT)
            // With Above(10), a value of 50 is healthy, while the negative values described above
            // for a VM short of memory fall under the threshold and count as unhealthy.
            healthyWhen(Above(10))
            source("CurrentAvailableMemoryPercent")
        }
        metric("available_memory_buffer", "Available Memory Buffer") {
            description("The percentage of available memory buffer for the virtual machine. When dynamic memory is enabled for a virtual machine, this property represents the ratio of available memory buffer to the ideal memory buffer for the virtual machine.")
            dataType(INTEGER)
            category(MEMORY)
            unit(ExUnoUnit.PERCENT)
            source("AvailableMemoryBuffer")
        }
        // Pairs each numeric state code with a label; the codes are not contiguous, and only the
        // entries given Health.UNHEALTHY carry a health marking, all of them failure or
        // unsupported states such as 101 or 221. Both status and state read from this list, so
        // editing it changes both metrics.
        val vmEnum = listOf(
            State(0 to "Running"),
            State(1 to "Stopped"),
            State(2 to "Stopping"),
            State(3 to "Saved"),
            State(4 to "Saving"),
            State(5 to "Restoring"),
            State(6 to "Paused"),
            State(10 to "Discard Saved State"),
            State(11 to "Starting"),
            State(12 to "Merging Drives"),
            State(13 to "Deleting"),
            State(25 to "V2V Creation Failed", Health.UNHEALTHY),
            State(80 to "Discarding Drives"),
            State(81 to "Pausing"),
            State(100 to "Under Creation"),
            State(101 to "Creation Failed", Health.UNHEALTHY),
            State(102 to "Stored"),
            State(103 to "Under Template Creation"),
            State(104 to "Template Creation Failed", Health.UNHEALTHY),
            State(105 to "Customization Failed", Health.UNHEALTHY),
            State(106 to "Under Update"),
            State(107 to "Update Failed", Health.UNHEALTHY),
            State(200 to "Under Migration"),
            State(201 to "Migration Failed", Health.UNHEALTHY),
            State(210 to "Creating Checkpoint"),
            State(211 to "Deleting Checkpoint"),
            State(212 to "Recovering Checkpoint"),
            State(213 to "Checkpoint Failed", Health.UNHEALTHY),
            State(214 to "Initializing Checkpoint Operation"),
            State(215 to "Finishing Checkpoint Operation"),
            State(220 to "Missing", Health.UNHEALTHY),
            State(221 to "Host Not Responding", Health.UNHEALTHY),
            State(222 to "Unsupported", Health.UNHEALTHY),
            State(223 to "Incomplete Configuration", Health.UNHEALTHY),
            State(224 to "Unsupported Shared Files", Health.UNHEALTHY),
            State(225 to "Unsupported Cluster Configuration", Health.UNHEALTHY),
            State(240 to "P2V Creation Failed", Health.UNHEALTHY)
        )
        metric("status", "Status") {
            description("The current status of the virtual machine.")
            dataType(STRING)
            category(STATUS)
            // Maps the numeric vo.ObjectState through vmEnum, so a value of 3 is reported as
            // "Saved".
            source(mapEnumToString("vo.ObjectState", vmEnum))
            // Health for status is derived from the same list, so the entries flagged UNHEALTHY,
            // such as 201 "Migration Failed", drive this metric's health.
            healthyWhen(getHealthIndicatorForEnum(vmEnum))
        }
        metric("state", "State") {
            description("The current state of the virtual machine.")
            dataType(STRING)
            category(STATUS)
            // Uses the VirtualMachineState column rather than vo.ObjectState with the same code
            // list, and sets no health rule, so only status contributes health.
            source(mapEnumToString("VirtualMachineState", vmEnum))
        }
        metric("processor_count", "Processor Count") {
            description("The number of processors assigned to this Virtual Machine.")
            asProperty()
            dataType(INTEGER)
            category(DETAILS)
            source("ProcessorCount")
        }
        // Tagged KPI with no description, unlike most metrics here.
        metric("disk_io", "Disk I/O") {
            tags("KPI")
            dataType(INTEGER)
            category(DISK)
            unit(ExUnoUnit.OPS_PER_SECOND)
            source("DiskIO")
        }
        metric("network_data_read", "Network Data Read") {
            dataType(COUNTER)
            category(NETWORK)
            unit(ExUnoUnit.KBS)
            // Declared as COUNTER, and the last data point of the read counter row is passed
            // through guardCounter rather than used raw.
            source(guardCounter("networkReadCounter.LastDataPoint"))
        }
        metric("network_data_written", "Network Data Written") {
            dataType(COUNTER)
            category(NETWORK)
            unit(ExUnoUnit.KBS)
            // Mirrors network_data_read but reads the counter row joined through
            // NetworkBytesWriteTieredPerfCounterID.
            source(guardCounter("networkWriteCounter.LastDataPoint"))
        }
        metric("assigned_ram", "Assigned RAM") {
            description("The amount of RAM assigned to the virtual machine.")
            dataType(FLOAT)
            category(MEMORY)
            unit(ExUnoUnit.KIBIBYTES)
            // A SQL expression rather than a column: it multiplies RAM by 1024.0, so a stored
            // value of 2048 is reported as 2097152.0 in the declared KIBIBYTES unit.
            source("RAM * 1024.0")
        }
        metric("is_highly_available", "Is Highly Available") {
            description("Whether or not the virtual machine is highly available.")
            asProperty()
            dataType(BOOLEAN)
            category(DETAILS)
            // Reported as a BOOLEAN property from the isHighlyAvailable column.
            source("isHighlyAvailable")
        }
        metric("virtualization_software_version", "Virtualization Software Version") {
            description("The version of the virtualization software that the virtual machine is running.")
            asProperty()
            category(DETAILS)
            // Sets no dataType, unlike the neighboring string properties.
            source("VsvVirtualServerVersion")
        }
        metric("host_id", "Host ID") {
            description("The identifier for the host on which this virtual machine resides.")
            asProperty()
            category(DETAILS)
            // Also sets no dataType; HostId is passed through as stored.
            source("HostId")
        }
        metric("tag", "Tag") {
            description("The tag assigned to this virtual machine.")
            dataType(STRING)
            category(DETAILS)
            asProperty()
            // Tag goes through convertNVarCharToString like Location and CheckpointLocation,
            // rather than being selected as a bare column.
            source(convertNVarCharToString("Tag"))
        }
        metric("checkpoint_location", "Checkpoint Location") {
            description("The location of checkpoints for this virtual machine.")
            dataType(STRING)
            category(DETAILS)
            asProperty()
            source(convertNVarCharToString("CheckpointLocation"))
        }
    }
}
