/*
 * Drives DataCollector end to end through ExampleHost, both as text commands (describe, validate,
 * test) and as direct collect and testConnection calls, against SQL Server data read from the
 * scvmm.yaml test resource. Every call puts the fixed host, username and password settings first
 * and appends the test's own settings after them. The tests pin exact resource counts, directed
 * relationship pairs, computed and rolled-up metric values, failed-job events, and how connection
 * and parsing failures map to error types and messages.
 */
package com.garterel.microsoft.scvmmdb

import com.garterel.exuno.common.FatalExUnoException
import com.garterel.exuno.host.ExampleHost
import com.garterel.exuno.result.ExUnoCollectionResult
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.io.File

class DataCollectorTest {
    /**
     * JUnit 5 creates a new test instance for each test by default, so each test gets its own
     * collector.
     */
    private val collector = DataCollector()
    private val login = arrayOf("host=vmm-sql", "username=monitor", "password=s3cret")

    /**
     * Returns the host's text output for the command; the tests match on its prefixes and
     * substrings rather than on objects.
     */
    private fun run(command: String, vararg settings: String) = ExampleHost.run(collector, command, *login, *settings)

    /**
     * Builds the connection info the same way, but calls collect directly and casts the result so
     * resources and relationships can be queried. Failures arrive as thrown exceptions, not as
     * text.
     */
    private fun collect(vararg settings: String) =
        collector.collect(ExampleHost.connectionInfo(collector, *login, *settings)) as ExUnoCollectionResult

    /**
     * The !! makes a missing resource id fail the test at the lookup rather than at a later metric
     * comparison.
     */
    private fun ExUnoCollectionResult.metric(id: String, metric: String) = getResourceById(id)!!.getMetricNumberValue(metric)

    @BeforeEach
    fun useData() {
        // Runs before each test, so every test, including those that change settings, reads the
        // same data file from the test classpath.
        System.setProperty("sqlserver.data", File(javaClass.getResource("/scvmm.yaml")!!.toURI()).path)
    }

    @Test
    fun `describe gives the identity, parameters, kinds with computed metrics and events, relationships and errors`() {
        val text = run("describe")
        assertTrue(text.startsWith("Microsoft System Center Virtual Machine Manager (microsoft.scvmmdb 2.0.1)"), text)
        listOf("instance_or_port (Instance or port", "host_count (Host Count, INTEGER", "event host_failed_job (Host Failed Job, WARNING)",
            "cluster -> cluster_shared_volume", "vmm_supported_version (VMM Supported Version, DEPENDENCIES)")
            .forEach { assertTrue(text.contains(it), it) }
    }

    @Test
    fun `validate checks the settings against the declared parameters`() {
        // The login settings alone pass validation. The next call adds an IPv6 address as the
        // host, which passes, and a negative cutoff, which fails.
        assertTrue(run("validate").startsWith("Test connection passed"))
        val text = run("validate", "host=fe80::1", "job_event_cutoff=-1")
        assertTrue(text.contains("PASSED host (Validate Host)"), text)
        assertTrue(text.contains("FAILED job_event_cutoff (Validate Job Event Cutoff)"), text)
    }

    @Test
    fun `test connects and reads the VMM database version`() {
        // This is an exact match, so any extra, missing or reordered check line in the test output
        // breaks it.
        assertEquals("Test connection passed" +
                "\n  critical: PASSED sql_server_target_check (SQL Server Target Check): SQL Server Target Check passed." +
                "\n  critical: PASSED vmm_supported_version (VMM Supported Version): System Center Virtual Machine Manager 2016 is supported.",
            run("test"))
    }

    @Test
    fun `collect gives the resources, their relationships, computed metrics and failed-job events`() {
        val result = collect()
        assertEquals(listOf(2, 3, 2, 1, 2, 1), listOf("virtual_machine", "host", "host_group", "cluster", "virtual_hard_disk",
            "cluster_shared_volume").map { result.getResourcesOfType(it).size })
        // The check is directed: the parent must be resourceOneId and the child resourceTwoId, so
        // a reversed pair does not match.
        fun linked(parent: String, child: String) = result.relationships.any { it.resourceOneId == parent && it.resourceTwoId == child }
        listOf("host:host-a" to "virtual_machine:vm-1", "host_group:hg-all" to "host:host-lab", "host:host-b" to "cluster_shared_volume:csv-1",
            "host_group:hg-all" to "host_group:hg-dc", "host_group:hg-dc" to "cluster:cl-1", "cluster:cl-1" to "host:host-b",
            "virtual_hard_disk:vhd-base" to "virtual_hard_disk:vhd-diff", "virtual_machine:vm-1" to "virtual_hard_disk:vhd-diff",
            "host:host-a" to "virtual_hard_disk:vhd-base", "cluster:cl-1" to "cluster_shared_volume:csv-1")
            .forEach { (parent, child) -> assertTrue(linked(parent, child), "$parent -> $child") }
        // The ten pairs above are only part of the graph; the total of 15 catches any extra or
        // missing link.
        assertEquals(15, result.relationships.size)
        assertEquals(1L, result.metric("host:host-a", "running_virtual_machine_count"))
        assertEquals("pm-a", result.getResourceById("host:host-a")!!.getMetricStringValue("physical_object_id"))
        assertEquals(700L, result.metric("host:host-a", "network_data_read"))
        assertEquals(60.0, result.metric("cluster:cl-1", "cpu_utilization"))
        assertEquals("Move-SCVirtualMachine Job failure detected. See documentation for error code 12711.",
            result.getResourceById("virtual_machine:vm-2")!!.events.single().message)
        assertEquals(1, result.getResourceById("host:host-lab")!!.events.size)
    }

    @Test
    fun `functional mode is collected from VMM database version 4 0 on`() {
        assertEquals("Up To Date", collect().getResourceById("cluster:cl-1")!!.getMetricStringValue("functional_mode"))
        // With database=OldVmm the metric is absent, not empty.
        assertFalse(collect("database=OldVmm").getResourceById("cluster:cl-1")!!.hasMetric("functional_mode"))
    }

    @Test
    fun `host group roll-ups count and sum over all descendants`() {
        val result = collect()
        // hg-all reports 3 hosts while its child group hg-dc reports 2, so the roll-up counts
        // hosts under nested groups, not just direct members.
        assertEquals(3L, result.metric("host_group:hg-all", "host_count"))
        assertEquals(28L, result.metric("host_group:hg-all", "processor_count"))
        assertEquals(2048.0, result.metric("host_group:hg-all", "total_capacity"))
        assertEquals(2L, result.metric("host_group:hg-dc", "host_count"))
    }

    @Test
    fun `a job event cutoff of 0 collects no failed-job events`() {
        // The check covers every resource, so no failed-job event of any kind survives a cutoff of
        // 0.
        assertTrue(collect("job_event_cutoff=0").resources.all { it.events.isEmpty() })
    }

    @Test
    fun `connection failures are mapped to the error definitions`() {
        val message = "FAILED user_authentication (User Authentication): User could not authenticate. Check that the username and password are correct."
        assertTrue(run("test", "password=wrong").endsWith(message))
        assertTrue(run("test", "username=monitor@corp", "password=wrong")
            .endsWith("$message If you are using LDAP, ensure that the format is domain\\user, not user@domain."))
        // A missing database is not a text result: collect throws, and the error type names the
        // check that failed.
        val e = assertThrows<FatalExUnoException> { collect("database=Missing") }
        assertEquals("vmm_database_check", e.errorType)
        assertTrue(e.message!!.startsWith("The connected instance does not have a VMM database named 'Missing'."), e.message)
    }

    @Test
    fun `instance_or_port and the user are parsed before connecting`() {
        assertTrue(run("test", "instance_or_port=SQLEXPRESS", "username=CORP\\monitor").startsWith("Test connection passed"))
        // Port 70000 exceeds 65535, so testConnection throws instead of reporting a failed check.
        val port = assertThrows<FatalExUnoException> { collector.testConnection(ExampleHost.connectionInfo(collector, *login, "instance_or_port=70000")) }
        assertEquals("port_validation" to "Port 70000 is not in range 1 to 65535.", port.errorType to port.message)
        // The string a\b\c has two backslashes, so the domain and user cannot be split and parsing
        // throws.
        val user = assertThrows<FatalExUnoException> { collector.testConnection(ExampleHost.connectionInfo(collector, *login, "username=a\\b\\c")) }
        assertEquals("domain_validation", user.errorType)
        assertTrue(user.message!!.startsWith("Could not find domain or username because there were multiple instances of '\\'"), user.message)
    }
}
