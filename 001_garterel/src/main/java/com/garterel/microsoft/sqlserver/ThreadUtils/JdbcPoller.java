package com.garterel.microsoft.sqlserver.ThreadUtils;

import com.garterel.exuno.logging.ExUnoLogger;
import com.garterel.exuno.result.ExUnoCollectionResult;
import com.garterel.exuno.result.ICollectionResult;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * This class is to establish a contract on what kind of data checks we are doing on completedFuture objects so 
 * we can abstract out these checks.
 */
public class JdbcPoller {

  /**
   * Holds the caller's timeout plus 2 seconds, e.g. 30 becomes 32. The timeout log subtracts the 2
   * again to report the configured value.
   */
  private final int THREAD_TIMEOUT_IN_SECONDS;

  /**
   * Constructor that sets the appropriate time with we wait for the thread to return
   * @param threadTimeoutInSeconds the time we'll wait for jdbcPoller.pollCompletionServices 
   * to return with in a given timeout window
   */
  public JdbcPoller(int threadTimeoutInSeconds)
  {
    //adding 2 seconds of buffer to the thread timeout
    THREAD_TIMEOUT_IN_SECONDS = threadTimeoutInSeconds + 2;
  }

   /**
    * Find the first completed task, take it off the queue, return it
    *
    * @param completionService Is passed in the completionService when should NOT be null
    * @return Returns a collectionResult, this collectionResult may be empty if something
    * ends up going wrong in this function or the result maybe populated
    */
   public ICollectionResult pollCompletionService(final ExecutorCompletionService<ICollectionResult> completionService) {
  
    // Takes whichever task finished first, not a particular one. Each call removes at most one
    // completed Future.
    try {
    	// Take it off the queue
      Future<ICollectionResult> f = completionService.poll(THREAD_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS);
      if (null != f) {
        // f is already complete, so get() returns at once; an exception thrown by the task
        // surfaces here as ExecutionException.
        return f.get();
      }
      // Reached when nothing completed within the window. The task keeps running, and its Future
      // is queued for a later poll.
      ExUnoLogger.error("pollCompletionService method returned null or timed out before the result was returned with timeout set to {" + (THREAD_TIMEOUT_IN_SECONDS - 2) + "} seconds");
    } catch (InterruptedException ie) {
    	// If the wait is interrupted, the interrupt stays set for the caller
      Thread.currentThread().interrupt();
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      ie.printStackTrace(pw);
      ExUnoLogger.error("pollCompletionService interrupted with following exception " + ie.getMessage() + " " + sw.toString());

    } catch (ExecutionException ee){  
    	// If future fails to execute and we get an execution exception
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      ee.printStackTrace(pw);
      ExUnoLogger.error("pollCompletionService caught Execution Exception: " + ee.getMessage() + " " + sw.toString());
    }
    catch(Throwable t)
    {
    	// Catch any other generic issues
      	StringWriter sw = new StringWriter();
      	PrintWriter pw = new PrintWriter(sw);
      	t.printStackTrace(pw);
      	ExUnoLogger.error("pollGeneralCompletionService interrupted with following throwable " + t.getMessage() + " " + sw.toString());
    }
    
    // Instead of returning null, return an empty collection result. Every failure path yields an
    // empty ExUnoCollectionResult, never null. Only the log distinguishes a failure from a
    // genuinely empty result.
    return new ExUnoCollectionResult();
  }
}
