/*
 * Builds the host SQL around a caller-supplied column list; the inner joins drop hosts that have
 * no matching host group or power-savings counter, while the left join keeps hosts with no
 * cluster.
 */
package com.garterel.microsoft.scvmmdb.definitions.resources

import com.garterel.jdbc.core.model.Columns

internal val HostQuery: (Columns) -> String = { columns ->
    """
            SELECT $columns FROM View_ADHC_HostData hd
            inner join tbl_BTBS_HostGroup hg on hg.id = hd.HostGroupID
            inner join tbl_PCMT_TieredPerfCounter pc on pc.TieredPerfCounterId = hd.PowerSavingsTieredPerfCounterID
            left join tbl_ADHC_HostCluster hc on hc.ClusterID = hd.HostClusterID
            """.trimIndent()
}
