/*
 * Defines the host's physical machine id as a string detail property, read directly from the
 * PhysicalMachineId source.
 */
package com.garterel.microsoft.scvmmdb.definitions.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoDataType
import com.garterel.exuno.common.ExUnoRelationshipReferenceType
import com.garterel.jdbc.core.builders.MetricBuilder
import com.garterel.microsoft.scvmmdb.ScvmmContext

object PhysicalMachineIdMetric : (MetricBuilder<ScvmmContext>) -> Unit {
    override fun invoke(metric: MetricBuilder<ScvmmContext>) {
        metric.description("The unique physical machine id of this host.")
        // Marked as an IDENTIFIER relationship reference, like the fibre channel node name, so
        // this value is what other records are matched against.
        metric.externalRelationshipType(ExUnoRelationshipReferenceType.IDENTIFIER)
        metric.dataType(ExUnoDataType.STRING)
        metric.category(ExUnoCategory.DETAILS)
        metric.asProperty()
        metric.source("PhysicalMachineId")
    }
}
