package com.garterel.microsoft.sqlserver;

import com.garterel.JdbcCore.JdbcConfiguration;
import com.garterel.exuno.common.ExUnoException;
import com.garterel.exuno.request.ConnectionInfo;
import com.garterel.exuno.result.ICollectionResult;
import com.garterel.microsoft.sqlserver.ThreadUtils.ExecutorCompletionServiceWrapper;
import com.garterel.microsoft.sqlserver.ThreadUtils.JdbcCallable;
import com.garterel.microsoft.sqlserver.ThreadUtils.JdbcPoller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

/**
 * Basic Class for running concurrent collection tasks.
 */
public class ConcurrentCollector {

    private MicrosoftSqlServerConnectionManager connectionManager;
    private ConnectionInfo connectionInfo;

    // Concurrency Magic Vars
    private final int THREAD_POOL_SIZE;
    /**
     * This pool is shut down at the end of runCallablesAndGatherJdbcCollections, so an instance
     * supports a single run. A second call would submit to a pool that is already shut down.
     */
    private final ExecutorService pool;
    private final ExecutorCompletionServiceWrapper<ICollectionResult> executorCompletionService;
    private final JdbcPoller jdbcPoller;


    /**
     * Defaults apply when a key is absent: pool size 2 and thread_timeout 30.
     */
    ConcurrentCollector(MicrosoftSqlServerConnectionManager connectionManager, ConnectionInfo connectionInfo){
        this.connectionInfo = connectionInfo;
        this.connectionManager = connectionManager;

        // Executors.newFixedThreadPool throws IllegalArgumentException when this is zero or
        // negative.
        THREAD_POOL_SIZE = connectionInfo.getInteger("thread_pool_size", MicrosoftSqlServerConstants.DEFAULT_THREAD_POOL_SIZE);
        this.pool = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
        this.executorCompletionService = new ExecutorCompletionServiceWrapper<>(pool);
        // The timeout is applied per poll by JdbcPoller, not to the run as a whole.
        this.jdbcPoller = new JdbcPoller(connectionInfo.getInteger("thread_timeout", MicrosoftSqlServerConstants.DEFAULT_THREAD_TIMEOUT));

    }

    /**
     * Facilitator method that concurrently collects data through threads for every Database.
     *
     *
     * Startup and gather basic information
     * Farm out each relevant collection type to its own thread
     * Once each thread has finished poll for their collection and return it
     * Shuts down the thread pool
     *
     * @param msSqlServerConfig Configuration for creating connections
     * @return - held within Database Collect Object
     * @throws ExUnoException General Error with gathering databases collection
     */
    List<ICollectionResult> runCallablesAndGatherJdbcCollections(JdbcConfiguration msSqlServerConfig) throws ExUnoException{

        // Retrieve all needed information from connection info, process exclusions, database names
        Map<String, String> collectionFlags = getGeneralCollectionFlags();
        // This list's size decides how many results are polled below. Every name here must lead to
        // exactly one submitted task.
        Collection<String> databaseStrings = getDatabaseNames();
        Set<String> excludedQueries = getExcludedQueries();

        // Instance Level Collections
        // =================================================
        // Create and submit work to the completion service. Note: Work will start even before polling.
        executorCompletionService.submit(new JdbcCallable(msSqlServerConfig, connectionInfo,  new HashMap<>(collectionFlags), excludedQueries));

        // Database Level Collections
        // =================================================
        collectionFlags.put("specified_db", "true");
        // The instance task above got its copy before specified_db became "true", so it still sees
        // "false". The database tasks each see "true".
        for (String database: databaseStrings) {
            // note: creating new hashmap to avoid some very tricky multithreading bugs
            HashMap<String, String> databaseFlags = new HashMap<>(collectionFlags);
            // Each task owns its own map. Sharing one would let this "database" put overwrite the
            // value seen by tasks already running.
            databaseFlags.put("database", database);
            executorCompletionService.submit(new JdbcCallable(msSqlServerConfig, connectionInfo, databaseFlags, excludedQueries));
        }

        // Retrieve completion service work
        List<ICollectionResult> collectionResults = new ArrayList<>();
        // One poll for the instance task, then one per database. The poll count must equal the
        // submit count (databases + 1). For example, 3 databases means 4 submits and 4 polls.
        collectionResults.add(jdbcPoller.pollCompletionService(executorCompletionService));
        for (int i = 0; i < databaseStrings.size(); i++){
            collectionResults.add(jdbcPoller.pollCompletionService(executorCompletionService));
        }

        // Interrupts any task still running and frees the worker threads.
        pool.shutdownNow();

        return collectionResults;
    }


    /**
     * Queries system tables for the names of all the databases on the SQL server host
     *
     * @return - the names of the databases on the host
     * @throws ExUnoException
     */
    private List<String> getDatabaseNames() throws ExUnoException {
        return this.connectionManager.getDatabases();
    }

    /**
     * Processes the arguments on the configuration page about excluding certain SQL queries
     *
     * @return - A set of excluded query types
     * @throws ExUnoException
     */
    private Set<String> getExcludedQueries() throws ExUnoException {

        // adding excluded queries
        HashSet<String> excludedQueries = new HashSet<>();
        // All three steps only add to one set, so their order does not matter and duplicate names
        // collapse.
        indexEventQueries(excludedQueries);
        disableLogEventQuery(excludedQueries);
        userSuppliedExcludedQueries(excludedQueries);

        // excluded queries are now complete
        return  excludedQueries;
    }

    /**
     * Determines if the default collection mode is set to disregard events related to INDEX queries
     *
     * @param excludedQueries - A list of queries to exclude from collection - relevent query keys are added to this
     */
    private void indexEventQueries(HashSet<String> excludedQueries) {
        // always exclude potentially expensive events unless explicitly requested
        if (!this.connectionInfo.get("collection_mode").equalsIgnoreCase("include_index_queries")){
            // Any collection_mode other than include_index_queries (compared ignoring case)
            // excludes all seven index queries.
            excludedQueries.add("Highly Fragmented Indexes Events");
            excludedQueries.add("Never Accessed Indexes Events");
            excludedQueries.add("Mildly Fragmented Indexes Events");
            excludedQueries.add("Unused Maintained Indexes");
            excludedQueries.add("Potentially Inefficient Indexes Events");
            excludedQueries.add("Missing Beneficial Index Events");
            excludedQueries.add("Index Performance");
        }
    }

    /**
     * Determines if the exclude_log_based_events configuration option is set to true
     *
     * @param excludedQueries - A list of queries to exclude from collection - relevent query keys are added to this
     */
    private void disableLogEventQuery(HashSet<String> excludedQueries) throws ExUnoException{
        // to disable log based event query
        if (connectionInfo.has("exclude_log_based_events")) {
            // this option exists
            if (connectionInfo.getBoolean("exclude_log_based_events")) {
                // this option is enabled so we should
                excludedQueries.add("Log Based Event");
            }
        }
    }

    /**
     * Reads user input to create a list of SQL queries to disable
     *
     * @param excludedQueries - A list of queries to exclude from collection - relevent query keys are added to this
     */
    private void userSuppliedExcludedQueries(HashSet<String> excludedQueries) {
        // read in an excluded queries argument directly from the user
        String userExcludedQueries = this.connectionInfo.get("excluded_queries");
        // A null or empty value adds nothing. Otherwise entries are split on commas and trimmed,
        // so "Index Performance, Log Based Event" adds two names.
        if (userExcludedQueries != null && !userExcludedQueries.isEmpty()){
            // user supplied additional excluded queries
            excludedQueries.addAll(Arrays.stream(userExcludedQueries.split(",")).map(String::trim).collect(Collectors.toList()));
        }

        // excluded queries have now been read from a comma delimited string argument supplied by the user
    }

    /**
     * Adds all the kinds of metrics, which are representation of program behavior,  that the user wants to collect in a single spot
     *
     * @return - a map of the desired metrics to collect
     * @throws ExUnoException
     */
    private Map<String, String> getGeneralCollectionFlags() throws ExUnoException{

        // Collection flags indicate what types of metrics that the user wants collected
        Map<String, String> collectionFlags = new HashMap<>();
        // All flags are stored as strings. With no query_count set, this becomes "500".
        collectionFlags.put("query_count", this.connectionInfo.getInteger("query_count", 500)+"");
        // "false" here marks instance-level collection. The per-database copies override it with
        // "true".
        collectionFlags.put("specified_db", "false");
        collectionFlags.put("host", connectionManager.getHost());
        collectionFlags.put("instance", connectionManager.getInstance());
        collectionFlags.put("query_order_by", this.connectionInfo.get("query_order_by"));
        // The config key event_cutoff_time is stored under the flag name minutesAgo.
        collectionFlags.put("minutesAgo", this.connectionInfo.get("event_cutoff_time"));

        // event queries are only excluded when explicitly requested
        if (this.connectionInfo.getBoolean("exclude_events", false)){
            // Only the presence of this key matters; its value is empty. Readers must test with
            // containsKey, not by the value.
            collectionFlags.put("exclude_event_queries", "");
        }

        // metric configurations are complete
        return collectionFlags;
    }

}
