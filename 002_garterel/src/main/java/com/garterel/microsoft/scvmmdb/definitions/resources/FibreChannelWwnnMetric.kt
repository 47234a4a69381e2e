/*
 * Describes the host's fibre channel world wide node name as a string detail property, and flags
 * it as an IDENTIFIER relationship reference.
 */
package com.garterel.microsoft.scvmmdb.definitions.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoDataType
import com.garterel.exuno.common.ExUnoRelationshipReferenceType
import com.garterel.jdbc.core.builders.MetricBuilder
import com.garterel.microsoft.scvmmdb.ScvmmContext
import com.garterel.microsoft.scvmmdb.definitions.convertBinHexToString

object FibreChannelWwnnMetric : (MetricBuilder<ScvmmContext>) -> Unit {
    override fun invoke(metric: MetricBuilder<ScvmmContext>) {
        metric.description("The fibre channel world wide node name for this host.")
        metric.externalRelationshipType(ExUnoRelationshipReferenceType.IDENTIFIER)
        metric.dataType(ExUnoDataType.STRING)
        metric.category(ExUnoCategory.DETAILS)
        metric.asProperty()
        // Unlike the plain-name sources in these definitions, the FibreChannelWwnn name is wrapped
        // by convertBinHexToString, and the result of that call becomes the source.
        metric.source(convertBinHexToString("FibreChannelWwnn"))
    }
}
