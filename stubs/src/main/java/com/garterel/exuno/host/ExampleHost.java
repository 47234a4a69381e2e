/*
 * Stand-in for the monitoring host's part: the plain example of how the host loads a collector
 * and calls it.
 */
package com.garterel.exuno.host;

import com.garterel.exuno.ISelfDescribingDataCollector;
import com.garterel.exuno.common.FatalExUnoException;
import com.garterel.exuno.definition.ExUnoDefinition;
import com.garterel.exuno.definition.IConnectionInfoDefinition;
import com.garterel.exuno.definition.ParameterDefinition;
import com.garterel.exuno.request.ConnectionInfo;
import com.garterel.exuno.result.ICollectionResult;

import java.util.Arrays;

/**
 * Creates a collector by its class name, fills the connection info from key=value settings and the
 * defaults the collector declares, registers its collection-result definition, runs one command
 * and prints what comes back.
 * <p>
 * Usage: {@code ExampleHost <collector class> describe|validate|test|collect [key=value ...]}
 */
public class ExampleHost {

    private static final String USAGE = "Usage: ExampleHost <collector class> describe|validate|test|collect [key=value ...]";

    public static void main(String[] args) throws ReflectiveOperationException {
        if (args.length < 2) {
            System.err.println(USAGE);
            System.exit(2);
        }
        ISelfDescribingDataCollector collector =
                (ISelfDescribingDataCollector) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        System.out.println(run(collector, args[1], Arrays.copyOfRange(args, 2, args.length)));
    }

    /**
     * The user's settings, with the declared default of each parameter that is not given.
     */
    public static ConnectionInfo connectionInfo(ISelfDescribingDataCollector collector, String... settings) {
        ConnectionInfo connectionInfo = new ConnectionInfo();
        for (String setting : settings) {
            int equals = setting.indexOf('=');
            connectionInfo.add(setting.substring(0, equals), setting.substring(equals + 1));
        }
        for (ParameterDefinition parameter : collector.describeConnectionInfo().getParameterDefinitions()) {
            if (!connectionInfo.has(parameter.getName()) && parameter.getDefaultValue() != null) {
                connectionInfo.add(parameter.getName(), parameter.getDefaultValue());
            }
        }
        return connectionInfo;
    }

    /**
     * Runs one command and gives its printable result, or the message (and error type, for a fatal
     * error) of what the collector threw.
     */
    public static String run(ISelfDescribingDataCollector collector, String command, String... settings) {
        ConnectionInfo connectionInfo = connectionInfo(collector, settings);
        ExUnoDefinition.register(collector.describeCollectionResult());
        try {
            switch (command) {
                case "describe":
                    IConnectionInfoDefinition parameters = collector.describeConnectionInfo();
                    return collector.getCollectorLabel() + " (" + collector.getCollectorType() + " " + collector.getCollectorVersion()
                            + "): " + collector.getCollectorDescription() + "\n" + parameters + "\n"
                            + collector.describeTestConnectionResult() + "\n" + collector.describeCollectionResult();
                case "validate":
                    return collector.validateConnectionInfo(connectionInfo).toString();
                case "test":
                    return collector.testConnection(connectionInfo).toString();
                case "collect":
                    ICollectionResult result = collector.collect(connectionInfo);
                    return result.toString(0);
                default:
                    return USAGE;
            }
        } catch (FatalExUnoException e) {
            return "The collector failed with " + e.getErrorType() + ": " + e.getMessage();
        } catch (Exception e) {
            return "The collector failed: " + e.getMessage();
        }
    }
}
