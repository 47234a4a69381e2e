/*
 * Supplies id as the only key field that identifies a host.
 */
package com.garterel.microsoft.scvmmdb.definitions.resources

import com.garterel.jdbc.core.builders.DslList

internal val HostKeys: DslList<String>.() -> Unit = {
    +"id"
}
