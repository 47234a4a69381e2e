/*
 * Carries the SCVMM database version as the JDBC context's version.
 */
package com.garterel.microsoft.scvmmdb

import com.garterel.jdbc.core.model.JdbcContext

data class ScvmmContext(override val version: String) : JdbcContext()
