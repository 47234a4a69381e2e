package com.garterel.microsoft.sqlserver.ThreadUtils;

import com.garterel.JdbcCore.JdbcCollector;
import com.garterel.JdbcCore.JdbcConfiguration;
import com.garterel.exuno.common.ExUnoException;
import com.garterel.exuno.request.ConnectionInfo;
import com.garterel.exuno.result.ICollectionResult;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * A JdbcCallable class that encapsulates a JdbcCollector so that it can be run as
 * a Callable within a Future inside an Executor service.
 */
public class JdbcCallable implements Callable<ICollectionResult> {

    private JdbcConfiguration msSqlServerConfig;
    private ConnectionInfo connectionInfo;
    private Map<String,String> collectionFlags;
    private Set<String> excludedQueries;
    private String threadName = "instance";

    /**
     * Constructs a JdbcCallable using the provided arguments
     *
     * @param msSqlServerConfig The MS SQL Server config to pass to the encapsulated JdbcCollector
     * @param connectionInfo The connection info to pass to the encapsulated JdbcCollector
     * @param collectionFlags The ExUno supplied collection flags to pass to the encapsulated JdbcCollector
     * @param excludedQueries The set of queries to exclude in the resulting collection result from the encapsulated JDBC Collector
     */
    public JdbcCallable(JdbcConfiguration msSqlServerConfig,
                        ConnectionInfo connectionInfo,
                        Map<String,String> collectionFlags,
                        Set<String> excludedQueries)
    {
        this.msSqlServerConfig = msSqlServerConfig;
        this.connectionInfo = connectionInfo;
        this.collectionFlags = collectionFlags;
        this.excludedQueries = excludedQueries;

        // The label defaults to "instance". A "database" collection flag replaces it, and the
        // label is used for the thread name and toString.
        if (collectionFlags != null)
        {
            String database = collectionFlags.get("database");
            if (database != null)
            {
                this.threadName = database;
            }
        }
    }

    /**
     * Runs a jdbc collector with the provided configuration and returns the collection result  
     * @return The ICollection Result containing all the info gathered by the provided JDBCcollector
     * @exception ExUnoException Thrown if any fatals or recoverables occur within the JDBC collector
     * @see JdbcCollector
     */
    @Override
    public ICollectionResult call() throws ExUnoException
    {
    	String originalName = Thread.currentThread().getName();
        // Suffixes the pooled thread's name so collector log lines show their database, e.g.
        // "pool-1-thread-3" becomes "pool-1-thread-3-master".
        Thread.currentThread().setName(originalName + "-" + threadName);
        
        try
        {
            return JdbcCollector.collect(this.msSqlServerConfig, 
                                         this.connectionInfo, 
                                         this.collectionFlags, 
                                         this.excludedQueries,
                                         null);
        }
        finally
        {
            // Restores the name for later tasks on the same pooled thread, whether collect returns
            // or throws.
            Thread.currentThread().setName(originalName);
        }
    }

    @Override
    public String toString()
    {
        // ExecutorCompletionServiceWrapper logs this value with the queue wait time.
        return this.threadName;
    }
   
}
