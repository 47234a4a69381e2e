package com.garterel.microsoft.sqlserver.ThreadUtils;

import com.garterel.exuno.logging.ExUnoLogger;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.Future;

/**
 * This class is a custom class that is wrapper for JDK ExecutorService and the submit method. The original reason this is set up is to
 * allow us to intercept the submit method and trace out how long the ExecutorService was busy waiting for threads and how long
 * the thread itself was waiting to be assigned a thread for
 */
public class ExecutorCompletionServiceWrapper<V> extends ExecutorCompletionService<V> {

  public ExecutorCompletionServiceWrapper(Executor executor) {
    super(executor);
  }

  /**
   * Delegates the execution of the task with call method
   * Also keeps track of the time it took the thread to return after submit, that is the wait time for the ExecutorService to get
   * a thread to execute the task
   */
  @Override
  public Future<V> submit(Callable<V> task) {
    //Since we hit this method before we start wait on the threads to be assigned we can create a start point here
    long startTime = System.currentTimeMillis();
    // startTime is taken at submit time and read when the task starts, so the logged figure is
    // queue wait only, not run time.
    return super.submit(() -> {
      // we have a thread, so lets see how long it has been since the thread started to wait
      long waitDuration =  System.currentTimeMillis() - startTime;
      // The task's toString names it in the log; JdbcCallable returns its database name.
      ExUnoLogger.debug(task + " spent {" + waitDuration + "} ms waiting for a thread from the pool");
      // The task's result or exception reaches the Future unchanged.
      return task.call();
    });
  }
}
