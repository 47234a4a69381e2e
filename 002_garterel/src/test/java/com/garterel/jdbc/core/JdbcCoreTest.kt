/*
 * Tests the JDBC core through the VMM collector: SQL built under version filters, collection into
 * resources, relationships and errors, and runQuery's retry and throw behaviour. Each test first
 * points the sqlserver.data system property at the jdbccore.yaml resource. countingClient wraps
 * the collector's data source in proxies that record every prepared statement, so the retry tests
 * can count attempts.
 */
package com.garterel.jdbc.core

import com.garterel.JdbcCore.Configuration.ErrorConfig
import com.garterel.exuno.common.ExUnoDataType
import com.garterel.exuno.common.ExUnoException
import com.garterel.exuno.host.ExampleHost
import com.garterel.jdbc.core.client.JdbcClient
import com.garterel.microsoft.scvmmdb.DataCollector
import com.garterel.microsoft.scvmmdb.MsSqlClient
import com.garterel.microsoft.scvmmdb.ScvmmContext
import com.garterel.microsoft.scvmmdb.definitions.jdbcDefinition
import com.garterel.microsoft.scvmmdb.parse
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.io.File
import java.lang.reflect.Proxy
import java.sql.Connection
import java.util.TimeZone
import javax.sql.DataSource

class JdbcCoreTest {
    /**
     * The username has no backslash, so parse gives a SQL login; both kinds of client use this one
     * parsed value.
     */
    private val connectionInfo = ExampleHost.connectionInfo(DataCollector(), "host=vmm", "username=u", "password=p").parse()

    @BeforeEach
    fun useData() {
        // The !! fails the test at once if the resource is missing.
        System.setProperty("sqlserver.data", File(javaClass.getResource("/jdbccore.yaml")!!.toURI()).path)
    }

    @Test
    fun `a query selects each metric's source as its key, leaving out those whose minimum version is later`() {
        // single() also asserts that there is exactly one cluster kind and that it has one query.
        val query = jdbcDefinition.getResourceKinds().single { it.type == "cluster" }.metricQueries.single()
        // At version 3.2.7 only three columns are selected; at 10.0 the functional_mode case
        // expression is appended after them.
        assertEquals("SELECT ClusterID AS id, HostGroupID AS host_group_id, Name AS name FROM tbl_ADHC_HostCluster",
            query.toSql(ScvmmContext("3.2.7")))
        assertTrue(query.toSql(ScvmmContext("10.0")).endsWith("'Ready to Update, or Mixed Versions' end) AS functional_mode FROM tbl_ADHC_HostCluster"))
    }

    @Test
    fun `rows become resources typed by their definitions and merged by key, and a failing query becomes an error`() {
        // use closes the client's pool after collection, and runBlocking drives the suspending
        // collect.
        val result = MsSqlClient(connectionInfo).use { runBlocking { it.collect(jdbcDefinition, ScvmmContext("4.0")) } }

        assertEquals(2, result.getResourcesOfType("virtual_hard_disk").size)
        val disk = result.getResourceById("virtual_hard_disk:vhd-1")!!
        assertEquals("base.vhdx", disk.name)
        assertEquals(ExUnoDataType.FLOAT, disk.getMetric("total_capacity")!!.dataType)
        assertEquals(512.0, disk.getMetricNumberValue("used_space"))
        assertFalse(disk.hasMetric("location"))
        // The virtual machine query fails, so there are no such resources and its error appears as
        // the query name, a colon, then the message.
        assertTrue(result.getResourcesOfType("virtual_machine").isEmpty())
        assertTrue(result.toString(0).contains("virtualMachineQuery: Invalid object name 'tbl_WLC_VObject'."))

        // A link is directed: resourceOneId must be the parent and resourceTwoId the child.
        fun linked(parent: String, child: String) = result.relationships.any { it.resourceOneId == parent && it.resourceTwoId == child }
        // A disk-to-disk link shows that same-type relationships match while self-links stay out.
        assertTrue(linked("virtual_hard_disk:vhd-1", "virtual_hard_disk:vhd-2"))
        assertTrue(linked("host:h1", "virtual_hard_disk:vhd-1"))
        assertTrue(linked("cluster:c1", "host:h2"))
        assertTrue(linked("host_group:hg1", "host:h1"))
        assertFalse(linked("host_group:hg1", "host:h2"))
        // Exactly four links means no other pair matched.
        assertEquals(4, result.relationships.size)
    }

    @Test
    fun `runQuery retries a retriable failure up to maxRetries times, then gives the error row`() {
        val statements = mutableListOf<String>()
        countingClient(statements).use { client ->
            client.maxRetries = 1
            assertEquals(listOf(mapOf(JdbcConstants.ERROR_KEY to "Network error IOException: null")), runBlocking { client.runQuery("SELECT 'retry'") })
            assertEquals(listOf(mapOf(JdbcConstants.ERROR_KEY to "Invalid column name 'fail'.")), runBlocking { client.runQuery("SELECT 'fail'") })
        }
        assertEquals(listOf("SELECT 'retry'", "SELECT 'retry'", "SELECT 'fail'"), statements)
    }

    @Test
    fun `runQuery throws the failure without retrying when the error config says shouldThrow`() {
        val statements = mutableListOf<String>()
        countingClient(statements).use { client ->
            val e = assertThrows<ExUnoException> { runBlocking { client.runQuery("SELECT 'retry'", ErrorConfig(null, null, null, true)) } }
            // The ExUnoException carries the failure's localized message.
            assertEquals("Network error IOException: null", e.message)
        }
        assertEquals(1, statements.size)
    }

    /** A client over the VMM collector's data source that records the statements it prepares. */
    private fun countingClient(statements: MutableList<String>): JdbcClient {
        val source = MsSqlClient.getDataSource(connectionInfo)
        // Every DataSource call is forwarded to the real source; a returned Connection is wrapped
        // in a second proxy. orEmpty covers the null args that reflection passes for methods
        // without arguments.
        val counting = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(DataSource::class.java)) { _, method, args ->
            val result = method.invoke(source, *args.orEmpty())
            if (result !is Connection) result else Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Connection::class.java)) { _, m, a ->
                if (m.name == "prepareStatement") statements.add(a[0] as String)
                m.invoke(result, *a.orEmpty())
            }
        } as DataSource
        // The pool allows 2 connections, is read-only and tests connections with SELECT 1.
        // Building it opens a connection through the proxy. The abstract members get fixed values
        // that runQuery never reads.
        return object : JdbcClient(counting, 2, true, "SELECT 1") {
            override fun getDatabaseTimeZone(): TimeZone = TimeZone.getTimeZone("UTC")
            override fun getVersion(): String = ""
        }
    }
}
