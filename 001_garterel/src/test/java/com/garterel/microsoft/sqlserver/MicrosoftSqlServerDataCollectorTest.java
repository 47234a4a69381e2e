/*
 * Runs the collector's describe, validate, test and collect commands through ExampleHost.run,
 * which returns their text output. Some tests also call collect directly to inspect the result
 * objects. Each test selects sqlserver.yaml through the sqlserver.data property before running,
 * and the parameterized test switches to its own data file. Settings are appended to the login
 * settings, so a test can override a value such as the password.
 */
package com.garterel.microsoft.sqlserver;

import com.garterel.JdbcCore.Configuration.Queries.EventQuery;
import com.garterel.JdbcCore.Configuration.ResourceKind;
import com.garterel.JdbcCore.Configuration.SqlConfiguration;
import com.garterel.exuno.host.ExampleHost;
import com.garterel.exuno.result.ICollectionResult;
import com.garterel.exuno.result.IResource;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.Constructor;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The jobs of the SQL Server collector, run as the host runs them, against the stand-in.
 */
class MicrosoftSqlServerDataCollectorTest {

    /**
     * Thirteen kinds shared by the describe and collect tests, so a new kind must be added here
     * for both checks to cover it.
     */
    private static final List<String> KINDS = List.of("instance", "database", "file", "disk", "query", "wait_type",
            "session", "program", "job", "job_step", "cluster_node", "availability_group", "hadr_replica");

    private final MicrosoftSqlServerDataCollector collector = new MicrosoftSqlServerDataCollector();

    @BeforeEach
    void useStandInData() {
        StandIn.use("sqlserver.yaml");
    }

    private String run(String command, String... settings) {
        // Returns the host's text output for the command, with the extra settings appended to the
        // login settings.
        return ExampleHost.run(collector, command, StandIn.settings(settings));
    }

    private IResource database(ICollectionResult result, String name) {
        return result.getResourcesOfType("database").stream().filter(database -> database.getName().equals(name))
                .findFirst().orElseThrow();
    }

    @Test
    void describeGivesEveryKindTheRelationshipsAndTheRollUps() {
        String described = run("describe");

        // Matching a newline, two spaces, the name and " (" finds the exact kind, so "job" cannot
        // be satisfied by the "job_step" line. The kind name labels a failure.
        KINDS.forEach(kind -> assertTrue(described.contains("\n  " + kind + " ("), kind));
        // Nine relationships are defined, and the listing begins with instance -> database.
        assertTrue(described.contains("Relationship definitions (9):\n  instance -> database"));
        assertTrue(described.contains("metric effective_total_memory (Effective Total Memory, FLOAT"));
        assertTrue(described.contains("metric number_of_healthy_nodes (Number of Healthy Cluster Nodes, INTEGER"));
    }

    @Test
    void describeGivesEachEventDefinitionTheSeverityOfItsQuery() {
        String described = run("describe");
        // Loads the bundled microsoftsqlserver.yaml into SqlConfiguration with SnakeYAML. The
        // expected event lines then come from the query file rather than being written out here.
        SqlConfiguration queries = new Yaml(new Constructor(SqlConfiguration.class, new LoaderOptions()))
                .load(MicrosoftSqlServerConfiguration.class.getResourceAsStream("microsoftsqlserver.yaml"));

        for (ResourceKind kind : queries.getResourceKinds()) {
            for (EventQuery query : kind.getEventQueries()) {
                // Describe shows each event's severity in upper case. The query name labels a
                // failure.
                assertTrue(described.contains("event " + query.getType() + " (" + query.getTypeLabel() + ", "
                        + query.getSeverity().toUpperCase() + ")"), query.getName());
            }
        }
    }

    @Test
    void validateChecksEachSettingAndTheRegularExpression() {
        // Validate output uses the same "Test connection passed" heading as the test command.
        assertTrue(run("validate", "database_excl_pattern=^tmp").startsWith("Test connection passed"));

        String invalid = run("validate", "database_excl_pattern=[");
        assertTrue(invalid.startsWith("Test connection failed"));
        // A failed line gives the check id, its label in parentheses, the setting key in brackets,
        // then the message.
        assertTrue(invalid.contains("FAILED database_excl_pattern (Validate Exclude Databases by Regular Expression) "
                + "[database_excl_pattern]: Exclude Databases by Regular Expression is not valid. "
                + "The specified value must be a valid regular expression."));
    }

    @Test
    void testConnectionChecksTheServerTheQueriesTheInstanceAndThePermission() {
        // The port setting is echoed back in the instance_match message.
        String tested = run("test", "port=1433");

        assertTrue(tested.startsWith("Test connection passed"));
        assertTrue(tested.contains("PASSED is_ms_sql_server"));
        assertTrue(tested.contains("PASSED can_retrieve_microsoft_sql_server_queries"));
        assertTrue(tested.contains("PASSED instance_match (Supplied Instance Matches Connected Instance): "
                + "Instance on port 1433 matches supplied instance of SALES"));
        assertTrue(tested.contains("PASSED view_server_state_permission"));
    }

    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
            "link-failure.yaml|FAILED can_connect (Invalid Connection Settings): Unable to connect to the server. Verify your host settings.",
            "unknown-database.yaml|FAILED can_connect (Invalid Database): The database 'sales' does not exist."})
    void testConnectionTellsKnownErrorsInTheirOwnWords(String data, String result) {
        StandIn.use(data);

        assertEquals("Test connection failed\n  critical: " + result, run("test"));
    }

    @Test
    void testConnectionWithAWrongPasswordFailsToLogIn() {
        // A wrong password fails at the is_ms_sql_server check. The server's login message names
        // the username from the login settings.
        String tested = run("test", "password=wrong");

        assertTrue(tested.startsWith("Test connection failed"));
        assertTrue(tested.contains("FAILED is_ms_sql_server"));
        assertTrue(tested.contains("Login failed for user 'monitor'."));
    }

    @Test
    void collectGathersEveryKindFromTheInstanceAndEachDatabase() throws Exception {
        ICollectionResult result = collector.collect(ExampleHost.connectionInfo(collector, StandIn.settings()));

        // Set comparison: every kind appears and no other does, regardless of how many resources
        // each has. Index metrics are absent by default.
        assertEquals(Set.copyOf(KINDS), result.getResources().stream().map(IResource::getType).collect(Collectors.toSet()));
        assertEquals(85.4, database(result, "sales").getMetricNumberValue("log_space_used_percent"));
        assertFalse(database(result, "sales").hasMetric("index_seeks"));
    }

    @Test
    void collectIncludingIndexQueriesAddsTheirMetricsAndEvents() throws Exception {
        // The include_index_queries mode adds index metrics and fragmentation events to the
        // databases.
        ICollectionResult result = collector.collect(ExampleHost.connectionInfo(collector,
                StandIn.settings("collection_mode=include_index_queries")));

        IResource sales = database(result, "sales");
        assertEquals(845210L, sales.getMetricNumberValue("index_seeks"));
        assertTrue(sales.getEvents().stream().anyMatch(event -> event.getMessage()
                .equals("Index IX_orders_customer on dbo.orders is 42.5 percent fragmented; rebuild it.")));
    }

    @Test
    void queryPlanGivesThePlanOfTheStatementAtTheHandleAndOffsets() {
        // The query_plan mode returns the plan for the given handle and offsets. A missing handle
        // setting and an empty handle both give the same failure.
        String plan = run("collect", "collection_mode=query_plan", "query_sql_handle=02000000AB",
                "query_statement_start_offset=84", "query_statement_end_offset=262");

        assertTrue(plan.contains("query_plan (plan, STRING) = <ShowPlanXML Version=\"1.539\"/>"));
        for (String noHandle : new String[] {"collection_mode=query_plan", "query_sql_handle="}) {
            assertEquals("The collector failed: No query text provided. Unable to run EXPLAIN.",
                    run("collect", "collection_mode=query_plan", noHandle));
        }
    }
}
