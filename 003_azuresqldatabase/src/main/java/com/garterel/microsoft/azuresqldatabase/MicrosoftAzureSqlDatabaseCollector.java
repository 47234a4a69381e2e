package com.garterel.microsoft.azuresqldatabase;

import com.garterel.JdbcCore.JdbcCollector;
import com.garterel.JdbcCore.JdbcConfiguration;
import com.garterel.exuno.common.DefinitionNotFoundException;
import com.garterel.exuno.common.DuplicateEntryException;
import com.garterel.exuno.common.ExUnoCategory;
import com.garterel.exuno.common.ExUnoDataType;
import com.garterel.exuno.common.ExUnoException;
import com.garterel.exuno.common.ExUnoMetricClass;
import com.garterel.exuno.common.ExUnoTimer;
import com.garterel.exuno.common.ExUnoUnit;
import com.garterel.exuno.definition.CollectionResultDefinition;
import com.garterel.exuno.definition.ICollectionResultDefinition;
import com.garterel.exuno.definition.IRelationshipDefinition;
import com.garterel.exuno.definition.MetricDefinition;
import com.garterel.exuno.definition.RelationshipDefinition;
import com.garterel.exuno.definition.ResourceDefinition;
import com.garterel.exuno.logging.ExUnoLogger;
import com.garterel.exuno.request.ConnectionInfo;
import com.garterel.exuno.result.ExUnoCollectionResult;
import com.garterel.exuno.result.ExUnoMetric;
import com.garterel.exuno.result.ExUnoRelationship;
import com.garterel.exuno.result.ExUnoResource;
import com.garterel.exuno.result.ICollectionResult;
import com.garterel.exuno.result.IMetric;
import com.garterel.exuno.result.IRelationship;
import com.garterel.exuno.result.IResource;
import com.garterel.exuno.result.IResourceEvent;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Collects one Azure SQL server. The master database is collected first, then each user database
 * in parallel. The results are merged and the merged result is post-processed.
 */
class MicrosoftAzureSqlDatabaseCollector {

    /**
     * The order below matters. Results are merged before SQL IDs, event filtering, relationships
     * and roll ups, because each of these needs every database's resources in one result. Events
     * are deduplicated only after merging, since merging appends a user database's events to the
     * same resource from master. Roll ups come last so they see every database resource.
     */
    public static ICollectionResult collect(ConnectionInfo connectionInfo) throws ExUnoException{

        // Initialize collection results
        List<ICollectionResult> collectionResults = new ArrayList<>();

        // Initialize the collection flags
        Map<String, String> collectionFlags = initializeCollectionFlags(connectionInfo);

        // Collect data from master database
        ICollectionResult masterDatabaseCollectionResult = masterDatabaseCollection(connectionInfo, collectionFlags);
        // The master result goes first. When merged, user database results add to its resources
        // and may replace their names.
        collectionResults.add(masterDatabaseCollectionResult);

        // Collect data from user databases
        MicrosoftAzureSqlDatabaseConnectionManager connectionManager = new MicrosoftAzureSqlDatabaseConnectionManager(connectionInfo);
        List<String> databaseList = connectionManager.getDatabasesList();

        // A database whose collection fails contributes nothing here, and the remaining databases
        // are still collected.
        collectionResults.addAll(userDatabasesCollection(connectionInfo, collectionFlags, databaseList));

        // This cast holds because combineCollectionResults always builds an ExUnoCollectionResult.
        ExUnoCollectionResult finalCollectionResult = (ExUnoCollectionResult) combineCollectionResults(collectionResults);

        // Add SQL ID to queries
        createQuerySqlIds(finalCollectionResult);

        // Filter out duplicate events
        filterDuplicateEvents(finalCollectionResult);

        // Create necessary relationships
        finalCollectionResult.addRelationships(createRelationships(finalCollectionResult));

        // Post-process geo-replication database(s)
        postProcessGeoReplicationDatabases(finalCollectionResult);

        // Create Roll Ups for Azure SQL Database Server
        createRollUpsForAzureSQLDatabaseServer(finalCollectionResult);

        return finalCollectionResult;
    }

    private static ICollectionResult masterDatabaseCollection(ConnectionInfo connectionInfo, Map<String, String> collectionFlags) throws ExUnoException {

        //Start Timer for master database collection
        ExUnoTimer.captureTime("Master Database Collection");

        try {

            // Collect data from the master database
            ExUnoCollectionResult collectionResult = (ExUnoCollectionResult) JdbcCollector.collect(new MicrosoftAzureSqlDefaultDatabaseConfiguration(), connectionInfo, collectionFlags);

            // If the collection result is null, create an empty collection result
            if (collectionResult == null) {
                // An empty result instead of null keeps null out of the list that
                // combineCollectionResults iterates over.
                return new ExUnoCollectionResult();
            }

            // Remove the data warehouses.
            removeDataWarehouses(collectionResult);

            return collectionResult;

        }
        finally {
            //Stop Timer for master database collection
            ExUnoTimer.logSecondsSince("Master Database Collection");
        }
    }

    /**
     * Runs one task per name in databaseList on a fixed pool of max_threads threads (default 30).
     * Returns the non-null results in list order, so an empty list yields an empty result.
     */
    private static List<ICollectionResult> userDatabasesCollection(ConnectionInfo connectionInfo, Map<String, String> collectionFlags, List<String> databaseList) throws ExUnoException {
        ExUnoTimer.captureTime("User Databases Collection");
        List<ICollectionResult> userDatabaseCollectionResults = new ArrayList<>();
        // This writes into the caller's map. It must happen before the tasks are built, because
        // each task copies the flags when it is constructed.
        collectionFlags.put("specified_db", "true"); //Set the flag to true so that the provided database is used

        //Initialize threadpool for collecting database
        ExecutorService threadpool = Executors.newFixedThreadPool(connectionInfo.getInteger("max_threads", 30));
        // Futures are keyed by database name so results can be read back in list order once every
        // task is queued.
        Map<String, Future<ICollectionResult>> futures = new HashMap<>();

        try{
            //Queue up the callable methods in the threadpool
            for (String database : databaseList) {
                Callable<ICollectionResult> task = new CollectResultCallable(database, connectionInfo, collectionFlags);
                futures.put(database, threadpool.submit(task));
            }

            //Retrieve the collection result for each database
            for (String database : databaseList) {
                // get() blocks until that database finishes. An exception from the task is logged
                // and that database is skipped, so one failure does not lose the others.
                try {
                    Future<ICollectionResult> future = futures.get(database);
                    ICollectionResult result = future.get();
                    if (result != null) {
                        userDatabaseCollectionResults.add(result);
                    }
                } catch (Exception e) {
                    ExUnoLogger.warn("Error receiving collection result for [" + database + "]: " + e.toString());
                }
            }
        }
        finally{
            //Stop the thread pool
            threadpool.shutdown();
            //Stop Timer for user databases collection
            ExUnoTimer.logSecondsSince("User Databases Collection");
        }

        return userDatabaseCollectionResults;
    }

    /**
     * Collects a single user database. It returns null on any failure, so the caller can skip that
     * database and keep the rest.
     */
    private static class CollectResultCallable implements Callable<ICollectionResult> {

        private final String database;
        private final ConnectionInfo connectionInfo;
        private final Map<String, String> collectionFlags;

        /**
         * Each task gets its own copies because it adds single_database, database and the
         * permission flags, and tasks run concurrently; shared maps would mix values between
         * databases.
         */
        public CollectResultCallable (String database, ConnectionInfo connectionInfo, Map<String, String> collectionFlags) {
            this.database = database;
            this.connectionInfo = new ConnectionInfo(connectionInfo);
            this.collectionFlags = new HashMap<> (collectionFlags);
        }

        @Override
        public ICollectionResult call() {
            //Timer for individual database collection
            ExUnoTimer.captureTime("Database: " + database + " Collection");

            // Add in the database for this invocation as a parameter
            connectionInfo.add("single_database", database);
            try {
                // Generate configuration
                MicrosoftAzureSqlUserDatabaseConfiguration userDatabaseConfiguration = new MicrosoftAzureSqlUserDatabaseConfiguration(database);

                // Get the connection manager
                MicrosoftAzureSqlDatabaseConnectionManager connectionManager = (MicrosoftAzureSqlDatabaseConnectionManager) userDatabaseConfiguration.getConnectionManager(connectionInfo);

                // If there are no permissions to get the appropriate data, add that to the collection flags for use in the metric collections
                if (connectionManager.hasViewDatabaseStatePermission()) {
                    // With VIEW DATABASE STATE but without the premium check passing, only the
                    // premium flag is turned off; permissions_granted is left as it came in.
                    if (!connectionManager.isPremiumServiceTier()) {
                        ExUnoLogger.warn("Database [" + database + "] is not using a Premium Service Tier. Some metrics cannot be collected");
                        collectionFlags.put("premium_permissions_granted", "false");
                    }
                } else {
                    ExUnoLogger.warn("No VIEW DATABASE STATE permissions granted for database [" + database + "]. Many metrics cannot be collected");
                    // Lacking this permission also disables premium metrics, whatever the tier.
                    collectionFlags.put("permissions_granted", "false");
                    collectionFlags.put("premium_permissions_granted", "false");
                }

                collectionFlags.put("database", database);

                // Collect data from the user database and return the result
                return JdbcCollector.collect(userDatabaseConfiguration, connectionInfo, collectionFlags);
            }
            catch (Exception e) {
                // Any failure, including in the connection manager or permission checks, ends here
                // and yields null.
                ExUnoLogger.error(e.getMessage(), e);
                return null;
            }
            finally {
                ExUnoTimer.logSecondsSince("Database: " + database + " Collection");
            }
        }
    }

    /**
     * Drops database resources whose SKU metric is DW. This runs on the master result before user
     * databases are merged in. A null list means nothing matched.
     */
    public static void removeDataWarehouses(ExUnoCollectionResult collectionResult) {
        ExUnoTimer.captureTime("Remove Data Warehouses");
        try {
            List<IResource> dataWarehouses = collectionResult.getResourcesWithMetricValue("database", "SKU", "DW");

            if (dataWarehouses == null)
                return;

            for (IResource dataWarehouse : dataWarehouses) {
                collectionResult.removeResource(dataWarehouse.getUniqueId());
            }
        }
        finally {
            ExUnoTimer.logSecondsSince("Remove Data Warehouses");
        }
    }

    /**
     * Adds an sql_id property to each query. It is the MD5 of the UTF-8 sql_text as 32 hex
     * characters, two per digest byte, so equal text gives an equal ID across databases. Queries
     * without sql_text get no sql_id.
     */
    public static void createQuerySqlIds(ExUnoCollectionResult collectionResult){
        ExUnoTimer.captureTime("Add SQL IDs to Queries");
        ArrayList<IResource> queries = collectionResult.getResourcesOfType("query");

        for (IResource query : queries) {
            // Some queries don't have available text for user.
            if (query.getMetric("sql_text") == null)
                continue;

            String sqlText = query.getMetric("sql_text").getStringValue();
            MessageDigest md;
            byte[] content;
            try{
                md = MessageDigest.getInstance("MD5");
                content = sqlText.getBytes("UTF-8");
            }
            catch (NoSuchAlgorithmException | UnsupportedEncodingException ex){
                ExUnoLogger.debug("Can't generate SQL IDs for any queries");
                // Missing MD5 or UTF-8 support would fail for every query alike, so the loop stops
                // at the first failure.
                break;
            }
            byte[] hash = md.digest(content);
            String sqlID = bytesToHexString(hash);

            ((ExUnoResource)query).addMetric( new ExUnoMetric("sql_id", "SQL ID", sqlID, ExUnoMetricClass.PROPERTY, ExUnoUnit.UNITLESS, new ExUnoCategory("General"), new Date(System.currentTimeMillis()), null) );
        }
        ExUnoTimer.logSecondsSince("Add SQL IDs to Queries");
    }

    /**
     * Writes two characters per byte, high nibble first, so the output is twice the input length.
     * Masking with 0xFF turns negative bytes into 0..255, which keeps both indices within 0..15.
     * Example: byte 0x3A gives v = 58, indices 3 and 10.
     */
    private static String bytesToHexString(byte[] bytes){
        char[] hexChars = new char[bytes.length * 2];
        for ( int i = 0; i < bytes.length; i++ ) {
            int v = bytes[i] & 0xFF;
            hexChars[i * 2] = MicrosoftAzureSqlDatabaseConstants.HEX_ARRAY[v >>> 4];
            hexChars[i * 2 + 1] = MicrosoftAzureSqlDatabaseConstants.HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * These relationship definitions must match the pairs built in createRelationships: server to
     * database, and database to query, object and geo_replication_database.
     */
    public static ICollectionResultDefinition getCollectionResultDefinition()
    {
        JdbcConfiguration configuration = new MicrosoftAzureSqlDefaultDatabaseConfiguration();
        CollectionResultDefinition collectionResultDefinition = (CollectionResultDefinition) JdbcCollector.getCollectionResultDefinition(configuration);

        // add relationships
        List<IRelationshipDefinition> relationshipDefinitions = new ArrayList<IRelationshipDefinition>();
        relationshipDefinitions.add(new RelationshipDefinition("server", "database"));
        relationshipDefinitions.add(new RelationshipDefinition("database", "query"));
        relationshipDefinitions.add(new RelationshipDefinition("database", "object"));
        relationshipDefinitions.add(new RelationshipDefinition("database", "geo_replication_database"));
        collectionResultDefinition.withRelationshipDefinitions(relationshipDefinitions);

        // add roll up metrics
        addServerRollUpDefinitions(collectionResultDefinition);

        return collectionResultDefinition;
    }

    /**
     * Adds number_of_active_connections to the server definition. A missing server definition or a
     * duplicate metric is only logged, and the definition is then returned without this metric.
     */
    private static void addServerRollUpDefinitions(ICollectionResultDefinition collectionResultDefinition) {
        // Roll Up Metric Definitions for server
        try {
            ResourceDefinition serverDefinition = (ResourceDefinition) collectionResultDefinition.getResourceDefinition("server");

            // Metrics
            serverDefinition.withMetricDefinitions(
                    new MetricDefinition("number_of_active_connections", "Active Connections").asInteger()
                            .withUnits(ExUnoUnit.CONNECTIONS)
                            .withCustomCategory("Connection Capacity")
                            .withDescription("The total number of active connections across databases on the server.")
            );
        }
        catch (DefinitionNotFoundException e) {
            ExUnoLogger.error("Unable to find definition for server");
            ExUnoLogger.debug("Unable to find definition for server", e);
        }
        catch (DuplicateEntryException e) {
            ExUnoLogger.error("Unable to add roll up metrics for server" + "due to duplicate metric " + e.getMessage());
            ExUnoLogger.debug("Unable to add roll up metrics for server" + "due to duplicate metric " + e.getMessage(), e);
        }
    }
    
    /*
     * Creates relationships between an Azure SQL server resource and it's child resources.
     *
     * @param collectionResult The previously collected collection result.
     *
     * @return A collection of relationships generated during collection.
     */
    private static Collection<IRelationship> createRelationships(ICollectionResult collectionResult) {
        ExUnoTimer.captureTime("Creating relationships");
        // Initialize relationship collection.
        ArrayList<IRelationship> relationships = new ArrayList<>();

        IResource sqlServerResource;

        // Get the SQL server resource.
        List<IResource> sqlServerResources = collectionResult.getResourcesOfType("server");
        // Without a server resource no relationships are built at all, not even between databases
        // and their children.
        if (sqlServerResources.size() == 0) {
            return relationships;
        }
        // Only the first server resource becomes the parent of every database.
        sqlServerResource = sqlServerResources.get(0);

        // Create a map of database ids to resources.
        Map<Integer, IResource> databaseResources = new HashMap<>();
        // Create a parent-child relationship between database and SQL server resources.
        IRelationship relationship;

        // Iterate over all the SQL database resources to create the parent-child relationship and populate the database-id-to-database-resource map.
        for (IResource database : collectionResult.getResourcesOfType("database")) {
            // A database's first key is the ID matched against each child's database_id metric. If
            // two databases share an ID, the later one wins in the map, but both still get the
            // server as parent.
            databaseResources.put(database.getKeys().get(0).getIntValue(), database);
            relationship = new ExUnoRelationship(IRelationship.Type.PARENT_CHILD, sqlServerResource, IRelationship.Role.PARENT, database, IRelationship.Role.CHILD);
            relationships.add(relationship);
        }

        // Assign each child to its parent database.
        relationships.addAll(createParentDatabaseRelationships(databaseResources, collectionResult.getResourcesOfType("query")));
        relationships.addAll(createParentDatabaseRelationships(databaseResources, collectionResult.getResourcesOfType("object")));
        relationships.addAll(createParentDatabaseRelationships(databaseResources, collectionResult.getResourcesOfType("geo_replication_database")));

        ExUnoTimer.logSecondsSince("Creating relationships");
        return relationships;
    }

    /**
     * A child gets a parent only when its database_id metric is present and equals a collected
     * database's ID; any other child is left without a relationship. A null list gives an empty
     * result.
     */
    private static List<IRelationship> createParentDatabaseRelationships(Map<Integer, IResource> databaseResources, ArrayList<IResource> childResources) {

        // Create a parent to child relationship between a database and each child resource
        ArrayList<IRelationship> parentDatabaseRelationships = new ArrayList<>();

        // If there are no child resources, return empty list
        if (childResources == null) {
            return parentDatabaseRelationships;
        }

        // Iterate over all child resources in the current collection result to create the parent-child relationship with each child's parent
        for (IResource childResource : childResources) {

            // Check to see that this child has a database_id attribute and at least one parent database resource to assign to
            if (childResource.getMetricNumberValue("database_id") != null
                    && databaseResources.containsKey(childResource.getMetricNumberValue("database_id").intValue())) {

                // Get the parent database resource
                IResource parentDatabase = databaseResources.get(childResource.getMetricNumberValue("database_id").intValue());

                // Create the parent-child relationship
                IRelationship relationship = new ExUnoRelationship(IRelationship.Type.PARENT_CHILD, parentDatabase,
                        IRelationship.Role.PARENT, childResource, IRelationship.Role.CHILD);

                // Add the parent-child relationship to the list of relationships
                parentDatabaseRelationships.add(relationship);
            }
        }

        return parentDatabaseRelationships;
    }

    /****************************************************************************************************************************/
    // The following have to do with post-processing the geo-replicated databases

    /* geo_replication_database has 3 attributes that should be flipped during post-processing.
    geo_replication_database.is_target_role - boolean
    geo_replication_database.role - integer
    geo_replication_database.role_desc - string
     */
    private static void postProcessGeoReplicationDatabases(ICollectionResult collectionResult) {
        ExUnoTimer.captureTime("Post Processing Geo Replica Databases");
        ArrayList<IResource> geoDatabaseResources = collectionResult.getResourcesOfType("geo_replication_database");
        // Each geo_replication_database must be processed exactly once, because a second pass
        // would flip the values back.
        for (IResource geoDatabase : geoDatabaseResources) {
            postProcessGeoReplicationDatabase(geoDatabase);
        }
        ExUnoTimer.logSecondsSince("Post Processing Geo Replica Databases");
    }

    // performs the post-processing on each geo-collected database resource
    private static void postProcessGeoReplicationDatabase(IResource geoDatabase) {
        // The three swaps are independent. Each one skips its metric if it is missing or of
        // another type.
        swapRoleMetric(geoDatabase);
        swapRoleDescMetric(geoDatabase);
        swapTargetRoleMetric(geoDatabase);
    }

    // modifies the role metric if it is not null and is an integer type
    private static void swapRoleMetric(IResource resource) {
        // only modify if the role metric has been successfully collected
        ExUnoMetric metricToModify = (ExUnoMetric) resource.getMetric("role");

        // if the metric is not collected or is the wrong data type, stop processing
        if (metricToModify == null || !metricToModify.getDataType().equals(ExUnoDataType.INTEGER)) {
            return;
        }

        // Only 0 and 1 are swapped, so 0 becomes 1 and 1 becomes 0. Any other value is kept.
        if (metricToModify.getIntValue() == 0) {
            metricToModify.setValue(1);
        } else if (metricToModify.getIntValue() == 1) {
            metricToModify.setValue(0);
        }
    }

    // modifies the role_desc metric if it is not null
    private static void swapRoleDescMetric(IResource resource) {
        ExUnoMetric metricToModify = (ExUnoMetric) resource.getMetric("role_desc");

        // if the metric is not collected, stop processing
        if (metricToModify == null) {
            return;
        }

        // based on the current value that has been pulled, set the new value
        if (metricToModify.getStringValue().equals("PRIMARY")) {
            metricToModify.setValue("SECONDARY");
        } else if (metricToModify.getStringValue().equals("SECONDARY")) {
            metricToModify.setValue("PRIMARY");
        }
    }

    // modifies the is_target_role metric if it is not null and is a boolean type
    private static void swapTargetRoleMetric(IResource resource) {
        // if metric is not returned or is the wrong data type, skip post-processing
        ExUnoMetric metricToModify = (ExUnoMetric) resource.getMetric("is_target_role");
        if (metricToModify == null || !metricToModify.getDataType().equals(ExUnoDataType.BOOLEAN)) {
            return;
        }

        // if metric is collected and is the correct type, inverse it
        metricToModify.setValue(!metricToModify.getBooleanValue());
    }

    /****************************************************************************************************************************/
    // The following have to do with roll ups for the Azure SQL server

    private static void createRollUpsForAzureSQLDatabaseServer(ICollectionResult collectionResult) {
        ExUnoTimer.captureTime("Azure SQL Database Roll Ups For Server");

        ExUnoResource serverResource;
        ArrayList<IResource> databaseResources;

        // Roll ups go onto the first server resource only. Without a server nothing is rolled up.
        List<IResource> sqlServerResources = collectionResult.getResourcesOfType("server");
        if (sqlServerResources.size() == 0) {
            return;
        }
        serverResource = (ExUnoResource) sqlServerResources.get(0);

        // Get all the databases associated with the server.
        databaseResources = collectionResult.getResourcesOfType("database");

        ExUnoLogger.debug("Creating rolls ups for Azure SQL Server " + serverResource.getName());

        serverResource.addMetrics(createDatabaseRollupMetrics(databaseResources));

        ExUnoLogger.debug("Finished creating rolls ups for Azure SQL Server " + serverResource.getName());

        ExUnoTimer.logSecondsSince("Azure SQL Database Roll Ups For Server");
    }

    /**
     * Sum roll ups are added before max roll ups. A metric that no database holds as an integer
     * produces no roll-up metric.
     */
    private static List<IMetric> createDatabaseRollupMetrics(List<IResource> databases) {
        List<IMetric> rolledUpMetrics = new ArrayList<>();

        // Sum roll ups.
        for (String metricType : MicrosoftAzureSqlDatabaseConstants.DATABASE_ROLLUP_SUM_METRICS) {
            IMetric rolledUpSumMetric = createSumRollupIntMetrics(databases, metricType);
            if (rolledUpSumMetric != null){
                rolledUpMetrics.add(rolledUpSumMetric);
            }
        }

        // Max roll ups.
        for (String metricType : MicrosoftAzureSqlDatabaseConstants.DATABASE_ROLLUP_MAX_METRICS) {
            IMetric rolledUpMaxMetric = createMaxRollupIntMetrics(databases, metricType);
            if (rolledUpMaxMetric != null){
                rolledUpMetrics.add(rolledUpMaxMetric);
            }
        }

        return rolledUpMetrics;
    }

    // For the given collection of database resources, find the metrics of 'metricType' and sum the integer values together.
    private static IMetric createSumRollupIntMetrics(List<IResource> resources, String metricType) {
        // The first matching database's metric is copied as the template, keeping its name, units
        // and category, and later values are added to it. Metrics that are missing or not integers
        // are skipped. Example: values 5, 7 and 2 give 14.
        ExUnoMetric rolledUpMetric = null;
        for (IResource resource : resources) {
            if (resource.getMetric(metricType) != null && resource.getMetric(metricType).isInteger()) {
                if (rolledUpMetric == null) {
                    rolledUpMetric = new ExUnoMetric(resource.getMetric(metricType));
                    rolledUpMetric.withCategory(new ExUnoCategory(resource.getMetric(metricType).getCategory()));
                }
                else {
                    rolledUpMetric.setValue(rolledUpMetric.getIntValue() + resource.getMetric(metricType).getIntValue());
                    // Mark the rolled up metric as a counter when the source metric is one.
                    if (resource.getMetric(metricType).getDataType().equals(ExUnoDataType.COUNTER)) {
                        rolledUpMetric.asCounter();
                    }
                }
            }
        }
        return rolledUpMetric;
    }

    // For the given collection of database resources, find the maximum value of metrics of 'metricType'.
    private static IMetric createMaxRollupIntMetrics(List<IResource> resources, String metricType) {
        // Keeps a copy of the metric with the largest value, and on a tie the earlier one stays.
        // Example: values 5, 7 and 2 give a copy of the metric holding 7.
        ExUnoMetric rolledUpMetric = null;
        for (IResource resource : resources) {
            if (resource.getMetric(metricType) != null && resource.getMetric(metricType).isInteger()) {
                if (rolledUpMetric == null) {
                    rolledUpMetric = new ExUnoMetric(resource.getMetric(metricType));
                    rolledUpMetric.withCategory(new ExUnoCategory(resource.getMetric(metricType).getCategory()));
                }
                else {
                    if (resource.getMetric(metricType).getIntValue() > rolledUpMetric.getIntValue()) {
                        rolledUpMetric = new ExUnoMetric(resource.getMetric(metricType));
                        rolledUpMetric.withCategory(new ExUnoCategory(resource.getMetric(metricType).getCategory()));
                    }
                }
            }
        }
        return rolledUpMetric;
    }

    // Removes events with the same type, message and recommendation from each resource in the collection result.
    private static void filterDuplicateEvents(ICollectionResult collectionResult) {
        ExUnoTimer.captureTime("Event Duplication Check");
        for (IResource resource : collectionResult.getResources()) {
            if (resource.getEvents().isEmpty()) {
                continue;
            }
            ExUnoLogger.debug("Searching for duplicate events on resource " + resource.getName());
            Set<String> eventKeys = new HashSet<>();
            Iterator<IResourceEvent> iter = resource.getEvents().iterator();
            while (iter.hasNext()) {
                IResourceEvent event = iter.next();
                // Events match only when type, message and recommendation are all equal. The first
                // occurrence is kept and later ones are removed.
                String eventKey = event.getType() + "|" + event.getMessage() + "|" + event.getRecommendation();
                if (eventKeys.contains(eventKey)) {
                    ExUnoLogger.debug("Found duplicate event with key <" + eventKey + ">, removing");
                    iter.remove();
                }
                else {
                    eventKeys.add(eventKey);
                }
            }
        }
        ExUnoTimer.logSecondsSince("Event Duplication Check");
    }

    /**
     * Combines multiple collection results into one.
     * @param collectionResults - List of Collection Results
     * @return The combined collection result
     */
    private static ICollectionResult combineCollectionResults(List<ICollectionResult> collectionResults) {
        ExUnoTimer.captureTime("Combine Collection Results");
        ExUnoCollectionResult combinedCollectionResult = new ExUnoCollectionResult();
        for (ICollectionResult collectionResult : collectionResults) {
            for (IResource resource : collectionResult.getResources()) {
                // Results are merged in list order. A resource seen first is added as-is. Later
                // resources with the same unique ID add their metrics and events into it, and
                // replace its name only when theirs is non-empty.
                if (combinedCollectionResult.hasResource(resource.getUniqueId())) {
                    // This resource already exists in the collection result
                    ExUnoResource existingResource = (ExUnoResource) combinedCollectionResult.getResourceById(resource.getUniqueId());
                    // Add the metrics and events from the newly collected resource and change the name, if necessary.
                    existingResource.addMetrics(resource);
                    existingResource.addEvents(resource);
                    // Overwrite existing name, if not empty.
                    if (resource.getName() == null || resource.getName().isEmpty()) {
                        continue;
                    }
                    existingResource.setName(resource.getName());
                }
                else {
                    // This resource does not exist in our collection yet at all, so let's add it.
                    combinedCollectionResult.addResource(resource);
                }
            }
        }
        ExUnoTimer.logSecondsSince("Combine Collection Results");
        return combinedCollectionResult;
    }

    /**
     * Initialize the collection flags that will be used by the JDBC collector.
     * @param connectionInfo - ConnectionInfo object
     * @return Map<String, String> collection flags
     */
    private static Map<String, String> initializeCollectionFlags(ConnectionInfo connectionInfo){
        ExUnoTimer.captureTime("Initialize Collection Flags");
        Map<String, String> collectionFlags = new HashMap<>();

        // The master collection runs with specified_db false; userDatabasesCollection switches it
        // to true.
        collectionFlags.put("specified_db", "false");
        collectionFlags.put("query_count", "" + connectionInfo.getInteger("query_count_per_database", 500));

        if (connectionInfo.getBoolean("exclude_events", false)) {
            // Only the key is set here, with an empty value.
            collectionFlags.put("exclude_event_queries", "");
        }

        // Check if general JDBC collection is set to exclude textless queries.
        if (Boolean.parseBoolean(connectionInfo.get("exclude_textless_queries"))) {
            // exclude queries without text
            collectionFlags.put("exclude_textless_queries", "cross");
        }
        else {
            // include queries without text
            collectionFlags.put("exclude_textless_queries", "outer");
        }

        // Check if general JDBC collection is set to collect objects
        if (connectionInfo.getBoolean("collect_objects", true)) {
            collectionFlags.put("collect_objects", "true");
        }
        else {
            collectionFlags.put("collect_objects", "false");
        }
        ExUnoTimer.logSecondsSince("Initialize Collection Flags");
        return collectionFlags;
    }
}
