/*
 * Declares the virtual hard disk resource kind for the SCVMM JDBC collector as an extension on the
 * definition builder. A single metric query joins the VHD table to its physical object and virtual
 * drive rows. Each metric supplies a SQL expression through source, and these expressions fill the
 * $columns slot of that SELECT. The key "id" and the name "name" point back to metric ids declared
 * inside the query, so renaming one of those metrics means updating these references too.
 */
package com.garterel.microsoft.scvmmdb.definitions.resources

import com.garterel.exuno.common.ExUnoCategory.CAPACITY
import com.garterel.exuno.common.ExUnoCategory.DETAILS
import com.garterel.exuno.common.ExUnoCategory.STATUS
import com.garterel.exuno.common.ExUnoDataType
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.exuno.health.Below
import com.garterel.exuno.health.EqualTo
import com.garterel.jdbc.core.builders.JdbcDefinitionBuilder
import com.garterel.jdbc.core.model.ResourceKind
import com.garterel.microsoft.scvmmdb.ScvmmContext
import com.garterel.microsoft.scvmmdb.definitions.State
import com.garterel.microsoft.scvmmdb.definitions.byteToKibibyte
import com.garterel.microsoft.scvmmdb.definitions.convertNVarCharToString
import com.garterel.microsoft.scvmmdb.definitions.mapEnumToString

fun JdbcDefinitionBuilder<ScvmmContext>.virtualHardDiskResourceKind() : ResourceKind<ScvmmContext> {
    return this.resourceKind("virtual_hard_disk", "Virtual Hard Disk") {
        name("name")
        keys { + "id" }

        metricQuery("vhd_query") {
            // Both joins are inner joins, so a VHD that lacks either a physical object row or a
            // virtual drive row is not returned, and a VHD joined to several VDrive rows produces
            // one row per drive.
            query { columns ->
                """
                SELECT $columns FROM tbl_WLC_VHD vhd
                inner join tbl_WLC_PhysicalObject po on vhd.VHDId = po.PhysicalObjectId
                inner join tbl_WLC_VDrive vdr on vhd.VHDId = vdr.VHDId
                """.trimIndent()
            }

            metric("id", "ID") { description("The unique identifier assigned to the virtual hard disk.")
                ; dataType(ExUnoDataType.STRING); category(DETAILS); asProperty(); source("vhd.VHDId") }

            metric("name", "Name") { description("The name assigned to the virtual hard disk.")
                ; dataType(ExUnoDataType.STRING); category(DETAILS); asProperty(); source("po.Name") }

            metric("description", "Description") { description("A description of the virtual hard disk.")
                ; dataType(ExUnoDataType.STRING); category(DETAILS); asProperty(); source("po.Description") }

            metric("virtual_machine_id", "Virtual Machine ID") { description("The identifier of the virtual machine to which this virtual hard disk is assigned.")
                // ParentId is read from the joined VDrive row, which is how each disk is linked to
                // a virtual machine id.
                ; dataType(ExUnoDataType.STRING); category(DETAILS); asProperty(); source("vdr.ParentId") }

            metric("parent_virtual_hard_drive_id", "Parent Virtual Hard Drive ID") { description("The identifier of the virtual hard drive on which this virtual hard disk resides.")
                ; dataType(ExUnoDataType.STRING); category(DETAILS); asProperty(); source("vhd.ParentVHDId") }

            metric("host_id", "Host ID") { description("The identifier of the host to which this virtual hard disk is assigned.")
                ; dataType(ExUnoDataType.STRING); category(DETAILS); asProperty(); source("HostId") }

            metric("total_capacity", "Total Capacity") { description("The maximum size of the virtual hard disk.")
                // Only total_capacity is marked as a property; the other three capacity metrics
                // omit asProperty().
                asProperty()
                dataType(ExUnoDataType.FLOAT)
                category(CAPACITY)
                unit(ExUnoUnit.KIBIBYTES)
                // The raw byte column is handed to byteToKibibyte so the value matches the
                // KIBIBYTES unit declared above.
                source(byteToKibibyte("MaxSize"))
            }

            metric("used_space", "Used Space") { description("The amount of storage currently used by the virtual hard disk.")
                dataType(ExUnoDataType.FLOAT)
                category(CAPACITY)
                unit(ExUnoUnit.KIBIBYTES)
                source(byteToKibibyte("po.Size"))
            }

            metric("free_space", "Free Space") { description("The amount of storage remaining before the virtual hard disk reaches capacity.")
                dataType(ExUnoDataType.FLOAT)
                category(CAPACITY)
                unit(ExUnoUnit.KIBIBYTES)
                // The subtraction happens on raw bytes before conversion; for MaxSize 1000 and
                // po.Size 600, byteToKibibyte receives an expression worth 400 bytes.
                source(byteToKibibyte("MaxSize - po.Size"))
            }

            metric("capacity_utilization", "Capacity Utilization") { description("The current utilization of this virtual hard disk as a percentage of capacity.")
                healthyWhen(Below(85))
                dataType(ExUnoDataType.FLOAT)
                category(CAPACITY)
                unit(ExUnoUnit.PERCENT)
                tags("KPI")
                // Multiplying by 100.0 first keeps the division in floating point, so po.Size 605
                // over MaxSize 1000 gives 60.5 rather than an integer-truncated 60. That value
                // satisfies Below(85).
                source("(100.0 * po.Size) / MaxSize")
            }

            metric("state", "State") { description("The state of the virtual hard disk.")
                dataType(ExUnoDataType.STRING)
                category(STATUS)
                // Only DiskState code 0 is listed, mapped to "Normal", and "Missing" is passed to
                // mapEnumToString alongside it. Health is then judged on whether the resulting
                // text equals "Normal".
                val vhdStates = listOf(State(0 to "Normal"))
                source(mapEnumToString("DiskState", vhdStates, "Missing"))
                healthyWhen(EqualTo("Normal"))
            }

            metric("location", "Location") { description("The location of the virtual hard disk.")
                dataType(ExUnoDataType.STRING)
                category(DETAILS)
                asProperty()
                // Location goes through convertNVarCharToString, unlike the other string columns,
                // which are selected as they are.
                source(convertNVarCharToString("Location"))
            }
        }
    }
}
