/*
 * Checks that FilterFactory turns a string of the form "kind key=value" into the matching IFilter
 * class and rejects malformed strings. It also checks how each filter's shouldExecute judges a map
 * of flag values. Every test parses through the factory and then evaluates, so the parsing rules
 * and the comparison rules are covered together.
 */
package com.garterel.JdbcCore.Configuration;

import com.garterel.JdbcCore.Configuration.Filters.ContainsFilter;
import com.garterel.JdbcCore.Configuration.Filters.MaxFilter;
import com.garterel.JdbcCore.Configuration.Filters.MaxVersionFilter;
import com.garterel.JdbcCore.Configuration.Filters.MinFilter;
import com.garterel.JdbcCore.Configuration.Filters.MinVersionFilter;
import org.junit.jupiter.api.Test;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FilterTest {

    @Test
    void factoryParsesEachKindByItsPrefix() {
        // Each of the five prefixes gives its own class. "minV" and "maxV" are separate kinds from
        // "min" and "max", even though they start the same way.
        assertInstanceOf(ContainsFilter.class, FilterFactory.getFilter("contains specified_db=true"));
        assertInstanceOf(MinFilter.class, FilterFactory.getFilter("min count=5"));
        assertInstanceOf(MaxFilter.class, FilterFactory.getFilter("max count=5"));
        assertInstanceOf(MinVersionFilter.class, FilterFactory.getFilter("minV version=5.7"));
        assertInstanceOf(MaxVersionFilter.class, FilterFactory.getFilter("maxV version=10.0"));
    }

    @Test
    void factoryRejectsMalformedFilters() {
        // The cases are: no "=", two "=", an empty value, an unknown kind, and a known kind in the
        // wrong case. Each one fails when parsed with IllegalArgumentException, before any flags
        // are seen.
        assertThrows(IllegalArgumentException.class, () -> FilterFactory.getFilter("min count"));
        assertThrows(IllegalArgumentException.class, () -> FilterFactory.getFilter("contains a=b=c"));
        assertThrows(IllegalArgumentException.class, () -> FilterFactory.getFilter("maxV version="));
        assertThrows(IllegalArgumentException.class, () -> FilterFactory.getFilter("between count=5"));
        assertThrows(IllegalArgumentException.class, () -> FilterFactory.getFilter("Min count=5"));
    }

    @Test
    void containsComparesIgnoringCaseAndPassesAnAbsentFlag() {
        IFilter filter = FilterFactory.getFilter("contains specified_db=true");
        assertTrue(filter.shouldExecute(Map.of("specified_db", "TRUE")));
        assertFalse(filter.shouldExecute(Map.of("specified_db", "false")));
        // An empty flag map passes, so a filter whose key is absent never blocks execution.
        assertTrue(filter.shouldExecute(Map.of()));
    }

    @Test
    void minAndMaxAreInclusiveNumericBounds() {
        IFilter min = FilterFactory.getFilter("min count=5");
        IFilter max = FilterFactory.getFilter("max count=5");
        assertTrue(min.shouldExecute(Map.of("count", "5")));
        // Values are compared as numbers, and both bounds are inclusive. "4.9" is below 5 and
        // fails the minimum, while "5.0" equals 5 and passes the maximum.
        assertFalse(min.shouldExecute(Map.of("count", "4.9")));
        assertTrue(max.shouldExecute(Map.of("count", "5.0")));
        assertFalse(max.shouldExecute(Map.of("count", "6")));
        assertTrue(min.shouldExecute(Map.of()));
        // The flag value is parsed only inside shouldExecute. A non-numeric value therefore
        // surfaces there as NumberFormatException rather than as false.
        assertThrows(NumberFormatException.class, () -> max.shouldExecute(Map.of("count", "many")));
    }

    @Test
    void versionsCompareByNumericParts() {
        IFilter min = FilterFactory.getFilter("minV version=5.7");
        IFilter max = FilterFactory.getFilter("maxV version=10.0");
        assertTrue(min.shouldExecute(Map.of("version", "8.0")));
        // A trailing zero part does not change the order, so "5.7.0" meets the minimum of 5.7.
        // "5.6.9" fails on its second part, because 6 < 7.
        assertTrue(min.shouldExecute(Map.of("version", "5.7.0")));
        assertFalse(min.shouldExecute(Map.of("version", "5.6.9")));
        assertTrue(max.shouldExecute(Map.of("version", "9.6")));
        // Parts compare numerically, so "9.6" is below "10.0" even though "9" sorts after "1" as
        // text. "10" equals "10.0", while "10.0.1" exceeds it on the third part.
        assertTrue(max.shouldExecute(Map.of("version", "10")));
        assertFalse(max.shouldExecute(Map.of("version", "10.0.1")));
        assertTrue(max.shouldExecute(Map.of()));
    }
}
