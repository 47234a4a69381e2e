/*
 * Runs JdbcCollector.collect against the sqlserver.yaml data, once with an auxiliary query file
 * and once with a path that does not exist. The helper wires a connection manager into the
 * configuration before collecting and then closes the connection. This shows which queries the
 * auxiliary file replaces, adds or leaves out, and that a missing file falls back to the bundled
 * queries alone.
 */
package com.garterel.microsoft.sqlserver;

import com.garterel.JdbcCore.JdbcCollector;
import com.garterel.exuno.common.ExUnoException;
import com.garterel.exuno.host.ExampleHost;
import com.garterel.exuno.request.ConnectionInfo;
import com.garterel.exuno.result.ICollectionResult;
import com.garterel.exuno.result.IResource;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Path;
import java.time.Instant;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * JdbcCollector.collect with an auxiliary queries file, called as JdbcCallable calls it for the
 * instance task.
 */
class AuxiliaryQueriesTest {

    @BeforeAll
    static void useStandIn() throws ExUnoException {
        // Runs once for the class. It selects the data file through the sqlserver.data system
        // property, then initializes the driver.
        StandIn.use("sqlserver.yaml");
        MicrosoftSqlServerConnectionManager.initializeDriver();
    }

    private static ICollectionResult collect(String auxiliaryFile) throws ExUnoException {
        ConnectionInfo connectionInfo = ExampleHost.connectionInfo(new MicrosoftSqlServerDataCollector(), StandIn.settings());
        MicrosoftSqlServerConnectionManager connectionManager = new MicrosoftSqlServerConnectionManager(connectionInfo);
        MicrosoftSqlServerConfiguration configuration = new MicrosoftSqlServerConfiguration(connectionInfo);
        configuration.setMicrosoftSqlServerConnectionManager(connectionManager);
        // The flags are copied into a HashMap so the map is mutable, because a Map.of map throws
        // on any put. The values feed query filters and placeholders, such as specified_db for
        // "contains" filters.
        Map<String, String> flags = new HashMap<>(Map.of("query_count", "500", "specified_db", "false", "host", "SQL01",
                "instance", "SALES", "query_order_by", "avg_execution_time", "minutesAgo", "5"));
        try {
            // The fourth argument is an empty set. The auxiliary file is passed as a plain path
            // string.
            return JdbcCollector.collect(configuration, connectionInfo, flags, new HashSet<>(), auxiliaryFile);
        } finally {
            // The connection is closed whether collect returns or throws.
            connectionManager.closeConnection();
        }
    }

    private static IResource instance(ICollectionResult result) {
        // Takes the first instance resource and throws IndexOutOfBoundsException if there is none.
        return result.getResourcesOfType("instance").get(0);
    }

    @Test
    void auxiliaryQueriesReplaceAddOrAreIgnoredByName() throws Exception {
        // The classpath resource is turned into a file-system path through its URI, since collect
        // takes a path string.
        ICollectionResult result = collect(Path.of(getClass().getResource("/auxiliary.yaml").toURI()).toString());

        IResource instance = instance(result);
        // The auxiliary memory metric appears and the bundled available_physical_memory does not,
        // so one query took the other's place. agent_status is added, marker is never collected,
        // and database and disk keep their bundled queries.
        assertEquals(1000, instance.getMetricNumberValue("aux_available_memory").intValue());
        assertFalse(instance.hasMetric("available_physical_memory"));
        assertEquals("running", instance.getMetricStringValue("agent_status"));
        assertFalse(instance.hasMetric("marker"));
        assertFalse(result.getResourcesOfType("database").isEmpty());
        assertFalse(result.getResourcesOfType("disk").isEmpty());

        List<IResource> logins = result.getResourcesOfType("login");
        // Logins exist only through the auxiliary file. Their ids are sorted so the check ignores
        // collection order.
        assertEquals(List.of("login:monitor", "login:sa"),
                logins.stream().map(IResource::getUniqueId).sorted().collect(Collectors.toList()));
        IResource sa = result.getResourcesOfType("login").stream().filter(login -> login.getName().equals("sa")).findFirst().get();
        assertEquals(List.of("Failed logins for sa"), sa.getEvents().stream().map(event -> event.getMessage()).collect(Collectors.toList()));
        assertEquals(Instant.parse("2024-05-01T10:11:02Z"), sa.getEvents().get(0).getTimestamp().toInstant());
    }

    @Test
    void aMissingAuxiliaryFileLeavesTheBundledQueries() throws ExUnoException {
        // A nonexistent path does not fail the collection: the bundled metric is present and the
        // auxiliary-only metric and kind are not.
        ICollectionResult result = collect("/no/such/auxiliary.yaml");

        assertTrue(instance(result).hasMetric("available_physical_memory"));
        assertFalse(instance(result).hasMetric("agent_status"));
        assertTrue(result.getResourcesOfType("login").isEmpty());
    }
}
