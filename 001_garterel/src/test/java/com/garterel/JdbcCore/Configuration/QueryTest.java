/*
 * Exercises how Field splits its key on an alias and how MetricQuery builds SQL from its fields
 * and flags. It also covers how MetricQuery fills "\%" markers from a value map and how it folds
 * row-based results into one row. The two helpers build fixtures only through the public setters,
 * so each test shows the minimum configuration that a behaviour needs.
 */
package com.garterel.JdbcCore.Configuration;

import com.garterel.JdbcCore.Configuration.Queries.MetricQuery;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class QueryTest {

    /**
     * Filter strings use the syntax FilterFactory parses, such as "minV version=11.0".
     */
    private static Field field(String key, String... filters) {
        Field field = new Field();
        field.setKey(key);
        field.setFilters(List.of(filters));
        return field;
    }

    private static MetricQuery query(String sql, String layout, Field... fields) {
        MetricQuery query = new MetricQuery();
        query.setQuery(sql);
        query.setMetricLayout(layout);
        query.setFields(List.of(fields));
        return query;
    }

    @Test
    void setKeySplitsOnTheLastCaseSensitiveAlias() {
        // The key is split at " AS ". The left side is the selected expression, and the right side
        // names the result and output keys.
        Field counted = field("COUNT(*) AS total");
        assertEquals("COUNT(*)", counted.getAliasedKey());
        assertEquals("total", counted.getResultKey());
        assertEquals("total", counted.getOutputKey());

        // Only the last " AS " splits the key, so "a AS b AS c" selects "a AS b" under the name
        // "c".
        Field nested = field("a AS b AS c");
        assertEquals("a AS b", nested.getAliasedKey());
        assertEquals("c", nested.getResultKey());

        // Lowercase "as" is not an alias. The aliased key stays null, and the whole trimmed key
        // becomes the result key.
        Field lowerCase = field(" name as label ");
        assertNull(lowerCase.getAliasedKey());
        assertEquals("name as label", lowerCase.getResultKey());
    }

    @Test
    void generateQuerySelectsCollectableFieldsAndFillsFlags() {
        Field constant = field("group_name");
        constant.setConstantValue("Servers");
        // The constant field is never selected. The "minV version=11.0" filter drops row_count at
        // version 10.5 and keeps it, with its AS clause, at 13.0. The timestamp and timezone
        // columns follow the field columns, and every %database% occurrence is filled.
        MetricQuery query = query("SELECT %columns% FROM [%database%].sys.tables WHERE name <> '%database%'", "column_based",
                field("name"), field("row_count AS rows", "minV version=11.0"), constant);
        query.setTimestampField("collected_at");
        query.setTimezoneField("offset");

        Map<String, String> flags = new HashMap<>(Map.of("version", "10.5", "database", "sales"));
        assertEquals("SELECT name, collected_at, offset FROM [sales].sys.tables WHERE name <> 'sales'", query.generateQuery(flags));

        flags.put("version", "13.0");
        assertEquals("SELECT name, row_count AS rows, collected_at, offset FROM [sales].sys.tables WHERE name <> 'sales'",
                query.generateQuery(flags));

        // A value containing "$" and a backslash must appear literally. These characters would
        // otherwise act as group references or escapes in a regex replacement.
        flags.put("database", "sales$1\\old");
        assertEquals("SELECT name, row_count AS rows, collected_at, offset FROM [sales$1\\old].sys.tables WHERE name <> 'sales$1\\old'",
                query.generateQuery(flags));
    }

    @Test
    void generateQueryIsEmptyWhenAQueryFilterFails() {
        MetricQuery query = query("SELECT %columns% FROM sys.databases", "column_based", field("name"));
        query.setFilters(List.of("contains specified_db=false"));
        // When a query-level filter fails, the result is an empty string rather than SQL, so
        // callers can tell that the query was skipped.
        assertEquals("", query.generateQuery(Map.of("specified_db", "true")));
        assertEquals("SELECT name FROM sys.databases", query.generateQuery(Map.of("specified_db", "false")));
    }

    @Test
    void rowBasedQueriesSelectTheNameAndValueColumns() {
        // A row_based layout selects the name and value columns in place of the field keys, so
        // "batches" never appears in the SQL.
        MetricQuery query = query("SELECT %columns% FROM sys.dm_os_performance_counters", "row_based", field("batches"));
        query.setNameColumn("counter_name");
        query.setValueColumn("cntr_value");
        assertEquals("SELECT counter_name, cntr_value FROM sys.dm_os_performance_counters", query.generateQuery(Map.of()));
    }

    @Test
    void replacePlaceholdersFillsEachMarkerInTurn() {
        MetricQuery query = new MetricQuery();
        Map<String, Object> values = Map.of("Collection Host", " db1 ", "Price", "$5");
        // Each "\%" is filled by the next comma-separated key in turn, and the value is trimmed ("
        // db1 " becomes "db1"). "$5" is kept literally, and missing keys give empty text. A
        // template with no key list comes back unchanged, marker included.
        assertEquals("Performance Info db1", query.replacePlaceholders("Performance Info \\%, Collection Host", values));
        assertEquals("db1 costs $5", query.replacePlaceholders("\\% costs \\%, Collection Host, Price", values));
        assertEquals(" on ", query.replacePlaceholders("\\% on \\%, Missing, Absent", values));
        assertEquals("No \\% marker", query.replacePlaceholders("No \\% marker", values));
    }

    @Test
    void convertRowBasedResultCollapsesRowsIntoOneRow() {
        MetricQuery query = query("", "row_based", field("COUNT(*) AS total"));
        query.setNameColumn("name");
        query.setValueColumn("value");
        List<Map<String, Object>> rows = new ArrayList<>();
        // Rows fold into one map keyed by the name column. The later "reads" (3) overwrites the
        // earlier one (1), and "COUNT(*)" maps to the field's result key "total". Rows lacking a
        // name or a value are dropped. An empty input still gives one empty map.
        rows.add(new HashMap<>(Map.of("name", "reads", "value", 1)));
        rows.add(new HashMap<>(Map.of("name", "COUNT(*)", "value", 2)));
        rows.add(new HashMap<>(Map.of("name", "reads", "value", 3)));
        rows.add(new HashMap<>(Map.of("name", "writes")));
        rows.add(new HashMap<>(Map.of("value", 4)));

        assertEquals(List.of(Map.of("reads", 3, "total", 2)), query.convertRowBasedResult(rows));
        assertEquals(List.of(Map.of()), query.convertRowBasedResult(List.of()));
    }
}
