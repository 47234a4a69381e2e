package com.garterel.microsoft.scvmmdb.definitions.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoDataType
import com.garterel.exuno.common.ExUnoRelationshipReferenceType
import com.garterel.jdbc.core.builders.MetricBuilder
import com.garterel.microsoft.scvmmdb.ScvmmContext

object PhysicalObjectIdMetric : (MetricBuilder<ScvmmContext>) -> Unit {
    override fun invoke(metric: MetricBuilder<ScvmmContext>) {
        // Marked as an IDENTIFIER relationship reference, so the PhysicalObjectID value must stay
        // stable for each host or references to it stop matching.
        metric.externalRelationshipType(ExUnoRelationshipReferenceType.IDENTIFIER)
        metric.description("The physical object ID assigned to the host.")
        metric.dataType(ExUnoDataType.STRING)
        metric.category(ExUnoCategory.DETAILS)
        metric.asProperty()
        metric.source("PhysicalObjectID")

    }
}
