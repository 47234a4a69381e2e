/*
 * Declares the host's name as a string property that also serves as its external-relationship
 * identifier.
 */
package com.garterel.microsoft.scvmmdb.definitions.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoDataType
import com.garterel.exuno.common.ExUnoRelationshipReferenceType
import com.garterel.jdbc.core.builders.MetricBuilder
import com.garterel.microsoft.scvmmdb.ScvmmContext
import com.garterel.microsoft.scvmmdb.definitions.convertNVarCharToString

/**
 * COALESCE returns ComputerName unless it is NULL. In that case it uses HostID, converted to a
 * string, so a host without a computer name is named by its HostID.
 */
val HostNameMetric: MetricBuilder<ScvmmContext>.() -> Unit = {
    externalRelationshipType(ExUnoRelationshipReferenceType.IDENTIFIER)
    description("The name assigned to the host. Defaults to the identifier if the name is absent.")
    dataType(ExUnoDataType.STRING)
    category(ExUnoCategory.DETAILS)
    asProperty()
    source("COALESCE(ComputerName, ${convertNVarCharToString("HostID")})")
}
