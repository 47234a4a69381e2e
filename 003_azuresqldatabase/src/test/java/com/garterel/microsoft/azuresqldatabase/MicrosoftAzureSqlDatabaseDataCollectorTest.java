/*
 * Runs MicrosoftAzureSqlDatabaseDataCollector through ExampleHost against server data from the
 * server.yaml test resource. A single collection made before all tests is shared by most of them,
 * while the describe, validate, test, text-collect and database_list cases make their own calls.
 * The tests pin the described settings and metrics, connection checks on master, merging of master
 * and user-database results, dropping of data warehouses, per-database children, the geo-replica
 * role, the server roll-up of active connections, and how permissions and database_list limit what
 * is collected.
 */
package com.garterel.microsoft.azuresqldatabase;

import com.garterel.exuno.common.ExUnoException;
import com.garterel.exuno.host.ExampleHost;
import com.garterel.exuno.result.ExUnoCollectionResult;
import com.garterel.exuno.result.IResource;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MicrosoftAzureSqlDatabaseDataCollectorTest {

    private static final MicrosoftAzureSqlDatabaseDataCollector COLLECTOR = new MicrosoftAzureSqlDatabaseDataCollector();
    private static final String[] LOGIN = {"host=demo.database.windows.net", "username=monitor", "password=s3cret"};

    private static ExUnoCollectionResult result;

    @BeforeAll
    static void collectFromStandIn() throws Exception {
        // Must be set before the first collect, because that call already reads the data file.
        System.setProperty("sqlserver.data", Paths.get(MicrosoftAzureSqlDatabaseDataCollectorTest.class.getResource("/server.yaml").toURI()).toString());
        result = collect();
    }

    private static ExUnoCollectionResult collect(String... settings) throws ExUnoException {
        return (ExUnoCollectionResult) COLLECTOR.collect(ExampleHost.connectionInfo(COLLECTOR, with(settings)));
    }

    private static String[] with(String... settings) {
        // The login settings always come first and the per-test settings follow, so one test can
        // change one input, such as the password.
        return Stream.concat(Stream.of(LOGIN), Stream.of(settings)).toArray(String[]::new);
    }

    private static List<String> ids(List<IResource> resources) {
        // Sorting the ids makes the list comparisons independent of the order in which resources
        // were added.
        return resources.stream().map(IResource::getUniqueId).sorted().collect(Collectors.toList());
    }

    @Test
    void describeNamesSettingsTestsResourcesAndRollUps() {
        String description = ExampleHost.run(COLLECTOR, "describe");

        assertTrue(description.startsWith("Microsoft Azure SQL Database Data Provider (microsoft_azuresqldatabase"), description);
        assertTrue(description.contains("database_list (database_list, , optional)"), description);
        assertTrue(description.contains("can_connect_to_microsoft_azure_sql_database_server"), description);
        // Cuts the description between the server and database headings, so the active-connections
        // metric is checked on the server kind and not merely somewhere in the text.
        String server = description.substring(description.indexOf("  server (Server)"), description.indexOf("  database (Database)"));
        assertTrue(server.contains("number_of_active_connections (Active Connections, INTEGER, METRIC, CONNECTIONS"), server);
        assertTrue(description.contains("geo_replication_database (Geo-Replication Database)"), description);
        assertTrue(description.contains("database -> geo_replication_database"), description);
    }

    @Test
    void validateChecksEachSetting() {
        assertTrue(ExampleHost.run(COLLECTOR, "validate", LOGIN).startsWith("Test connection passed"));

        // Without a password, and with a bare IP address as the host, both settings fail
        // validation.
        String invalid = ExampleHost.run(COLLECTOR, "validate", "host=10.0.0.4", "username=monitor");
        assertTrue(invalid.contains("FAILED host"), invalid);
        assertTrue(invalid.contains("FAILED password"), invalid);
    }

    @Test
    void testConnectionRunsTheTestQueriesOnMaster() {
        String passed = ExampleHost.run(COLLECTOR, "test", LOGIN);
        assertTrue(passed.startsWith("Test connection passed"), passed);
        assertTrue(passed.contains("optional: PASSED can_retrieve_microsoft_azure_sql_database_geo-replication_links"), passed);

        String failed = ExampleHost.run(COLLECTOR, "test", with("password=wrong"));
        assertTrue(failed.startsWith("Test connection failed"), failed);
        assertTrue(failed.contains("Login failed for user 'monitor'."), failed);
    }

    @Test
    void collectMergesMasterAndUserDatabasesAndDropsDuplicateEvents() {
        String collected = ExampleHost.run(COLLECTOR, "collect", LOGIN);

        assertTrue(collected.startsWith("Resources (8):"), collected);
        assertTrue(collected.contains("Database 'sales' [database:5]\n      database_id (Database ID, INTEGER, key) = 5"), collected);
        assertTrue(collected.contains("number_of_replicas (Replicas, INTEGER) = 4"), collected);
        // split yields one more piece than there are matches, so length - 1 counts the occurrences
        // of high_cpu_usage; exactly one means the duplicate event was dropped.
        assertEquals(1, collected.split("high_cpu_usage").length - 1, collected);
    }

    @Test
    void dataWarehousesAreDropped() {
        // Only ids 5, 6 and 8 remain; the data-warehouse database is not among them.
        assertEquals(List.of("database:5", "database:6", "database:8"), ids(result.getResourcesOfType("database")));
    }

    @Test
    void equalSqlTextGivesEqualSqlIdAcrossDatabases() {
        // The two queries come from different databases and have different handles, yet they get
        // the same sql_id because their SQL text is the same.
        IResource sales = result.getResourceById("query:5|0x0200A1|-1|0");
        IResource hr = result.getResourceById("query:6|0x0200B2|-1|0");

        assertEquals("A8DAF1D5A44E463C57A012DAA90456E7", sales.getMetricStringValue("sql_id"));
        assertEquals("A8DAF1D5A44E463C57A012DAA90456E7", hr.getMetricStringValue("sql_id"));
    }

    @Test
    void childrenBelongToTheDatabaseWithTheirDatabaseId() {
        // The leading number in a child id, such as the 5 in query:5|..., is the database id, and
        // it decides which database the child is attached to.
        assertEquals(List.of("database:5", "database:6", "database:8"), ids(result.getChildrenOf("server:demo", "database")));
        assertEquals(List.of("query:5|0x0200A1|-1|0"), ids(result.getChildrenOf("database:5", "query")));
        assertEquals(List.of("object:5|101"), ids(result.getChildrenOf("database:5", "object")));
        assertEquals(List.of("geo_replication_database:sales|demo-dr"), ids(result.getChildrenOf("database:5", "geo_replication_database")));
        assertEquals(List.of("query:6|0x0200B2|-1|0"), ids(result.getChildrenOf("database:6", "query")));
    }

    @Test
    void geoReplicaGetsThePartnersRole() {
        IResource replica = result.getResourceById("geo_replication_database:sales|demo-dr");

        // The replica metrics show the partner's role: role 1, SECONDARY, and is_target_role true.
        assertEquals(1, replica.getMetric("role").getIntValue());
        assertEquals("SECONDARY", replica.getMetricStringValue("role_desc"));
        assertTrue(replica.getMetricBooleanValue("is_target_role"));
    }

    @Test
    void serverSumsTheDatabasesActiveConnections() {
        // number_of_active_connections is listed in DATABASE_ROLLUP_SUM_METRICS, so the server's
        // value of 6 is the sum of its databases' values. database:8 has no such value.
        assertEquals(6, result.getResourceById("server:demo").getMetric("number_of_active_connections").getIntValue());
    }

    @Test
    void permissionFlagsFilterTheQueriesThatNeedThem() {
        IResource audit = result.getResourceById("database:8");
        // database:8 still reports data_size, but it has no active-connection metric and no query
        // children, so only some queries run for it.
        assertEquals(512, audit.getMetric("data_size").getIntValue());
        assertNull(audit.getMetric("number_of_active_connections"));
        assertTrue(result.getChildrenOf("database:8", "query").isEmpty());

        assertNull(result.getResourceById("database:6").getMetric("number_of_replicas"));
        // number_of_replicas is present on database:5 and absent on database:6.
        assertEquals(4, result.getResourceById("database:5").getMetric("number_of_replicas").getIntValue());
    }

    @Test
    void databaseListNamesTheUserDatabasesToCollect() throws ExUnoException {
        // Splitting on commas and trimming turns " hr ," into the single name hr and drops the
        // empty entry. database:5 still exists but without data_size, so only hr's own database
        // was queried.
        ExUnoCollectionResult hrOnly = collect("database_list= hr ,");

        assertEquals(1024, hrOnly.getResourceById("database:6").getMetric("data_size").getIntValue());
        assertFalse(hrOnly.getResourceById("database:5").hasMetric("data_size"));
        assertEquals(List.of("query:6|0x0200B2|-1|0"), ids(hrOnly.getResourcesOfType("query")));
    }
}
