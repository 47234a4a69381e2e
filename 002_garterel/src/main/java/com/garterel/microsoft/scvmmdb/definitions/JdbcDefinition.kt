/*
 * Builds the JDBC definition for ScvmmContext by registering six resource kinds and then linking
 * them as parent and child. Most links pair a parent metric with an equal child metric, and two
 * use custom matching functions. After the builder finishes, apply adds the error definitions. It
 * also gives each registered resource kind a warning-level failed-job event, built from
 * getFailedJobEventType and the kind's typeLabel.
 */
package com.garterel.microsoft.scvmmdb.definitions

import com.garterel.exuno.definition.EventDefinition
import com.garterel.jdbc.core.builders.jdbcDefinition
import com.garterel.jdbc.core.model.JdbcDefinition
import com.garterel.microsoft.scvmmdb.getFailedJobEventType
import com.garterel.microsoft.scvmmdb.ScvmmContext
import com.garterel.microsoft.scvmmdb.definitions.resources.clusterResourceKind
import com.garterel.microsoft.scvmmdb.definitions.resources.clusterSharedVolumeResourceKind
import com.garterel.microsoft.scvmmdb.definitions.resources.hostResourceKind
import com.garterel.microsoft.scvmmdb.definitions.resources.hostGroupResourceKind
import com.garterel.microsoft.scvmmdb.definitions.resources.virtualHardDiskResourceKind
import com.garterel.microsoft.scvmmdb.definitions.resources.vmResourceKind

val jdbcDefinition: JdbcDefinition<ScvmmContext> = jdbcDefinition<ScvmmContext> {
    vmResourceKind()
    hostResourceKind()
    hostGroupResourceKind()
    clusterResourceKind()
    virtualHardDiskResourceKind()
    clusterSharedVolumeResourceKind()

    relationship("host", "virtual_machine") {
        parentMetric("id")
        childMetric("host_id")
    }

    relationship("host_group", "host") {
        // A host counts as a child of a host group only when it has host_group_id and has no
        // cluster_id; hosts with a cluster_id are linked through the cluster relationship further
        // down instead.
        matchingFunction { parent, potentialChild ->
            if (potentialChild.hasMetric("host_group_id") && !potentialChild.hasMetric("cluster_id"))
                parent.getMetricStringValue("id") == potentialChild.getMetricStringValue("host_group_id")
            else
                false
        }
    }

    relationship("host", "cluster_shared_volume") {
        // host_ids holds several ids joined by a comma and space, so "3, 7" splits into "3" and
        // "7" and host 7 matches; the split relies on exactly that separator.
        matchingFunction { parent, potentialChild ->
            if (parent.hasMetric("id") && potentialChild.hasMetric("host_ids")) {
                potentialChild.getMetricStringValue("host_ids")
                        .split(", ")
                        .contains(parent.getMetricStringValue("id"))
            } else
                false
        }
    }

    //Relationship between host group and parent host group
    relationship("host_group", "host_group") {
        // This self-relationship nests host groups, with a child group naming its parent group in
        // parent_id.
        parentMetric("id")
        childMetric("parent_id")
    }

    //Relationship between host group and cluster
    relationship("host_group", "cluster") {
        parentMetric("id")
        childMetric("host_group_id")
    }

    relationship("cluster", "host") {
        parentMetric("id")
        childMetric("cluster_id")
    }

    relationship("virtual_hard_disk", "virtual_hard_disk") {
        // This self-relationship links a disk to the disk whose id appears in its
        // parent_virtual_hard_drive_id.
        parentMetric("id")
        childMetric("parent_virtual_hard_drive_id")
    }

    relationship("virtual_machine", "virtual_hard_disk") {
        // This relationship matches on the machine's object_id rather than on id, unlike the
        // others here.
        parentMetric("object_id")
        childMetric("virtual_machine_id")
    }

    relationship("host", "virtual_hard_disk") {
        parentMetric("id")
        childMetric("host_id")
    }

    // No block is given, so no parent or child metric and no matching function is configured for
    // this pair here.
    relationship("cluster", "cluster_shared_volume")
}.apply {

    // Add SQL Server error definitions
    withErrorDefinitions(MicrosoftSqlServerErrorDefinitions.getAllErrorDefinitions())
    // add events for failed jobs
    for (resourceKind in getResourceKinds()){

        // This runs after the builder, so getResourceKinds() already includes all six kinds
        // registered above.
        resourceKind.withEventDefinition(
                EventDefinition(
                        getFailedJobEventType(resourceKind.type),
                        "${resourceKind.typeLabel} Failed Job")
                        .asWarning()
                        .withRecommendation("See SCVMM Error code descriptions at https://social.technet.microsoft.com/wiki/contents/articles/4906.system-center-2012-portal-virtual-machine-manager-vmm-error-codes.aspx")
        )
    }

}
