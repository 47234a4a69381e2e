/**
 * Declares a module named after the YAML library whose exported packages sit under a relocated
 * com.garterel prefix. Both required modules are marked static, so they are needed at compile time
 * but optional at run time. Only the packages listed below are accessible to other modules; any
 * other packages in the module stay encapsulated, so adding a package requires a matching exports
 * line.
 */
module org.yaml.snakeyaml {
    requires static java.desktop;
    requires static java.sql;

    exports com.garterel.microsoft.sqlserver.org.yaml.snakeyaml;
    exports com.garterel.microsoft.sqlserver.org.yaml.snakeyaml.comments;
    exports com.garterel.microsoft.sqlserver.org.yaml.snakeyaml.composer;
    exports com.garterel.microsoft.sqlserver.org.yaml.snakeyaml.constructor;
    exports com.garterel.microsoft.sqlserver.org.yaml.snakeyaml.emitter;
    exports com.garterel.microsoft.sqlserver.org.yaml.snakeyaml.env;
    exports com.garterel.microsoft.sqlserver.org.yaml.snakeyaml.error;
    exports com.garterel.microsoft.sqlserver.org.yaml.snakeyaml.events;
    exports com.garterel.microsoft.sqlserver.org.yaml.snakeyaml.extensions.compactnotation;
    exports com.garterel.microsoft.sqlserver.org.yaml.snakeyaml.introspector;
    exports com.garterel.microsoft.sqlserver.org.yaml.snakeyaml.nodes;
    exports com.garterel.microsoft.sqlserver.org.yaml.snakeyaml.parser;
    exports com.garterel.microsoft.sqlserver.org.yaml.snakeyaml.reader;
    exports com.garterel.microsoft.sqlserver.org.yaml.snakeyaml.representer;
    exports com.garterel.microsoft.sqlserver.org.yaml.snakeyaml.resolver;
    exports com.garterel.microsoft.sqlserver.org.yaml.snakeyaml.scanner;
    exports com.garterel.microsoft.sqlserver.org.yaml.snakeyaml.serializer;
    exports com.garterel.microsoft.sqlserver.org.yaml.snakeyaml.tokens;
    exports com.garterel.microsoft.sqlserver.org.yaml.snakeyaml.util;
}
