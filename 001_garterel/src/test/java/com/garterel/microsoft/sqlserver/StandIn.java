package com.garterel.microsoft.sqlserver;

import java.net.URISyntaxException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.stream.Stream;

/**
 * Points the SQL Server stand-in at a data file of the test resources, and gives the settings that
 * log in to it.
 */
final class StandIn {

    private StandIn() {
    }

    static void use(String resource) {
        try {
            System.setProperty("sqlserver.data", Path.of(StandIn.class.getResource("/" + resource).toURI()).toString());
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    static String[] settings(String... more) {
        return Stream.concat(Stream.of("host=localhost", "username=monitor", "password=s3cret", "instance=SALES"),
                Arrays.stream(more)).toArray(String[]::new);
    }
}
