/*
 * Tests collection-wide rules of MicrosoftSqlServerDataCollector: database exclusion, excluded
 * queries and events, merging, relations and roll-ups. A default-settings result is collected once
 * into the static field before all tests and shared read-only. Tests needing other settings or
 * data call collect again. Because one test repoints the sqlserver.data property at temporary
 * files, the property is reset before each test.
 */
package com.garterel.microsoft.sqlserver;

import com.garterel.exuno.host.ExampleHost;
import com.garterel.exuno.result.ExUnoCollectionResult;
import com.garterel.exuno.result.ICollectionResult;
import com.garterel.exuno.result.IResource;
import com.garterel.exuno.result.IResourceEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The rules that a SQL Server collection rests on: database exclusion, excluded queries, the merge
 * of the partial results, duplicate events, relationships and roll-ups.
 */
class MicrosoftSqlServerCollectorTest {

    /**
     * A single collector instance is shared and collected with different settings by several
     * tests.
     */
    private static final MicrosoftSqlServerDataCollector COLLECTOR = new MicrosoftSqlServerDataCollector();

    /**
     * The default-settings result, filled once in collectOnce; tests only read it.
     */
    private static ExUnoCollectionResult normal;

    @BeforeAll
    static void collectOnce() throws Exception {
        StandIn.use("sqlserver.yaml");
        normal = collect();
    }

    @BeforeEach
    void useStandInData() {
        // Resets the data file, which the cluster-status test overwrites with temporary files, so
        // later tests read the standard data again.
        StandIn.use("sqlserver.yaml");
    }

    private static ExUnoCollectionResult collect(String... settings) throws Exception {
        // The given settings are appended after the login settings. The result is cast to the
        // concrete type that the shared field holds.
        return (ExUnoCollectionResult) COLLECTOR.collect(ExampleHost.connectionInfo(COLLECTOR, StandIn.settings(settings)));
    }

    private static IResource only(ICollectionResult result, String type, String name) {
        // Exact name match; orElseThrow fails the test with NoSuchElementException if the resource
        // is absent.
        return result.getResourcesOfType(type).stream().filter(resource -> resource.getName().equals(name))
                .findFirst().orElseThrow();
    }

    private static List<String> names(List<IResource> resources) {
        return resources.stream().map(IResource::getName).sorted().collect(Collectors.toList());
    }

    private static List<String> eventTypes(ICollectionResult result) {
        // Flattens the events of every resource and sorts their types. Comparisons then ignore
        // resource and event order but still count repeats.
        return result.getResources().stream().flatMap(resource -> resource.getEvents().stream())
                .map(IResourceEvent::getType).sorted().collect(Collectors.toList());
    }

    @Test
    void databasesWhoseNameMatchesTheExclusionPatternAreLeftOut() throws Exception {
        // The pattern is matched against database names: ^(master|hr)$ removes both, leaving only
        // sales. An invalid pattern such as "[" fails the whole collection with that message
        // rather than being ignored.
        assertEquals(List.of("sales"), names(collect("database_excl_pattern=^(master|hr)$").getResourcesOfType("database")));
        assertEquals("The collector failed: Exclude Databases by Regular Expression value '[' is not a valid regular expression.",
                ExampleHost.run(COLLECTOR, "collect", StandIn.settings("database_excl_pattern=[")));
    }

    @Test
    void excludedQuerySettingsLeaveTheirQueriesOut() throws Exception {
        // Query names are comma-separated, with a space after the comma. The job itself is still
        // collected while its steps are not.
        ICollectionResult named = collect("excluded_queries=Job Steps, Cluster Nodes");
        assertTrue(named.getResourcesOfType("job_step").isEmpty());
        assertTrue(named.getResourcesOfType("cluster_node").isEmpty());
        assertEquals(1, named.getResourcesOfType("job").size());

        // By default there are five events, two of them log_based_event. exclude_log_based_events
        // removes just those two, while exclude_events removes all five.
        assertEquals(List.of("failed_job", "log_based_event", "log_based_event", "log_space_usage", "replica_health"),
                eventTypes(normal));
        assertEquals(List.of("failed_job", "log_space_usage", "replica_health"), eventTypes(collect("exclude_log_based_events=true")));
        assertEquals(List.of(), eventTypes(collect("exclude_events=true")));
    }

    @Test
    void partialResultsOfTheInstanceAndTheDatabasesMergeByUniqueId() {
        // The sales file and database carry metrics gathered in separate passes. They end up on
        // one resource per unique id, and there are still exactly three databases, so merging adds
        // no duplicates.
        IResource salesFile = only(normal, "file", "sales");
        assertEquals(4096L, salesFile.getMetricNumberValue("file_size"));
        assertEquals(3810L, salesFile.getMetricNumberValue("space_used"));

        IResource sales = only(normal, "database", "sales");
        assertEquals(4096L, sales.getMetricNumberValue("data_size"));
        assertEquals(85.4, sales.getMetricNumberValue("log_space_used_percent"));
        assertEquals(3, normal.getResourcesOfType("database").size());
    }

    @Test
    void duplicateEventsOfAResourceAreDroppedAndLogTimesTakeTheServersOffset() {
        // Only two messages remain, and they keep log order rather than time order: the second
        // entry is the earlier one.
        List<IResourceEvent> events = only(normal, "instance", "SQL01\\SALES").getEvents();

        assertEquals(List.of("Error log entry from Logon: Login failed for user 'sa'.",
                "Error log entry from spid57: Transaction was deadlocked."),
                events.stream().map(IResourceEvent::getMessage).collect(Collectors.toList()));
        assertEquals(List.of(Instant.parse("2024-05-01T10:11:02Z"), Instant.parse("2024-05-01T08:13:40Z")),
                events.stream().map(event -> event.getTimestamp().toInstant()).collect(Collectors.toList()));
    }

    @Test
    void resourcesAreRelatedToTheirParents() {
        String instance = only(normal, "instance", "SQL01\\SALES").getUniqueId();
        String group = only(normal, "availability_group", "ag_sales").getUniqueId();
        // All six child lists go into one map and one assertEquals, so a failure shows every
        // relation at once.
        Map<String, List<String>> children = Map.of(
                "database", names(normal.getChildrenOf(instance, "database")),
                "group's database", names(normal.getChildrenOf(group, "database")),
                "replica", names(normal.getChildrenOf(group, "hadr_replica")),
                "file", names(normal.getChildrenOf(only(normal, "database", "sales").getUniqueId(), "file")),
                "job_step", names(normal.getChildrenOf(only(normal, "job", "Nightly Sales ETL").getUniqueId(), "job_step")),
                "cluster_node", names(normal.getChildrenOf(instance, "cluster_node")));

        // The instance owns all three databases, while the availability group owns only sales. The
        // group's replicas include the instance itself.
        assertEquals(Map.of("database", List.of("hr", "master", "sales"), "group's database", List.of("sales"),
                "replica", List.of("SQL01\\SALES", "SQL02\\SALES"), "file", List.of("sales", "sales_log"),
                "job_step", List.of("Extract orders", "Load warehouse"), "cluster_node", List.of("NODE1", "NODE2")), children);
    }

    @Test
    void theInstanceRollsUpItsMemoryAndItsClusterNodes() {
        IResource instance = only(normal, "instance", "SQL01\\SALES");

        // Cluster roll-ups come from the cluster_node rows: NODE1 is the current owner and is up,
        // and the cluster status is paused, the worse of the two statuses. That gives one healthy
        // node and one unhealthy node.
        assertEquals(4096.0, instance.getMetricNumberValue("effective_total_memory"));
        assertEquals(75.0, instance.getMetricNumberValue("memory_usage"));
        assertEquals("NODE1", instance.getMetricStringValue("current_owner"));
        assertEquals("up", instance.getMetricStringValue("owner_status"));
        assertEquals("paused", instance.getMetricStringValue("cluster_status"));
        assertEquals(1L, instance.getMetricNumberValue("number_of_healthy_nodes"));
        assertEquals(1L, instance.getMetricNumberValue("number_of_unhealthy_nodes"));
    }

    @Test
    void theClusterStatusIsTheWorstAndAnUnsupportedNodeStatusStopsTheCounts(@TempDir Path dir) throws Exception {
        // Variants are built by text replacement on the data file. The node2 literal must match
        // the file text exactly, or replace changes nothing.
        String data = Files.readString(Path.of(getClass().getResource("/sqlserver.yaml").toURI()));
        String node2 = "{node_name: NODE2, status_value: 2, status_text: paused, is_current_owner: false}";

        // A paused node on either side of the down one, whichever order the nodes are rolled up in.
        Path pausedDownPaused = Files.writeString(dir.resolve("paused-down-paused.yaml"), data.replace(node2, node2
                + "\n      - {node_name: NODE3, status_value: 1, status_text: down}\n      - " + node2.replace("NODE2", "NODE4")));
        // The property stays set until the @BeforeEach method resets it for the next test.
        System.setProperty("sqlserver.data", pausedDownPaused.toString());
        IResource instance = only(collect(), "instance", "SQL01\\SALES");
        // Among up, paused, down and paused, the worst is down, wherever it sits in the list.
        // NODE1 is the only healthy node, and the other three count as unhealthy.
        assertEquals("down", instance.getMetricStringValue("cluster_status"));
        assertEquals(1L, instance.getMetricNumberValue("number_of_healthy_nodes"));
        assertEquals(3L, instance.getMetricNumberValue("number_of_unhealthy_nodes"));

        // NODE2 gets the unsupported status_value 4 and is followed by an up node. Neither count
        // is reported, so the later node does not restore them.
        Path unsupportedThenUp = Files.writeString(dir.resolve("unsupported-then-up.yaml"),
                data.replace(node2, "{node_name: NODE2, status_value: 4, status_text: unknown}\n      - {node_name: NODE3, status_value: 0, status_text: up}"));
        System.setProperty("sqlserver.data", unsupportedThenUp.toString());
        instance = only(collect(), "instance", "SQL01\\SALES");
        assertFalse(instance.hasMetric("number_of_healthy_nodes"));
        assertFalse(instance.hasMetric("number_of_unhealthy_nodes"));
    }
}
