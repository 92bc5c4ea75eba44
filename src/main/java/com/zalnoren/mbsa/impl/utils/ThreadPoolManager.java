package com.zalnoren.mbsa.impl.utils;

import java.util.Vector;

/**
 * Implementation of simple thread pool engine.
 */
public class ThreadPoolManager {

  /**
   * Thread pool is disabled
   */
  private static final boolean DISABLE_POOL = Boolean.getBoolean("mbsa.threadpool.disable");
  
  /**
   * Use new threads
   */
  private static final boolean USE_NEW_THREADS = Boolean.getBoolean("mbsa.threadpool.usenewthreads");
  
  /** Minimal threads count */
  private static int pMin;

  /** Maximal threads count */
  private static int pMax;
  
  /** Idle time in msecs after which a surplus thread is removed */
  private static long pCleanupTime;

  /** Job timeout in msecs.
   * @see checkTimeouted()  */
  private static long pJobTimeout;
  
  static {
    // Limits are read once at class load; non-positive values fall back to defaults.
    pMin = Integer.getInteger("mbsa.threadpool.minThreads", 2).intValue();
    if (pMin <= 0) pMin = 2;
    pMax = Integer.getInteger("mbsa.threadpool.maxThreads", 5).intValue();
    // pMax must exceed pMin; otherwise it becomes half again pMin, e.g. pMin 4 gives pMax 6 and
    // pMin 2 gives 3.
    if (pMax <= pMin) pMax = pMin + pMin / 2;
    
    pCleanupTime = Long.getLong("mbsa.threadpool.cleanupTime", 15000l).longValue();
    if (pCleanupTime <= 0) pCleanupTime = 15000;
    
    pJobTimeout = Long.getLong("mbsa.threadpool.jobTimeout", 300000).longValue();
    if (pJobTimeout <= 0) pJobTimeout = 300000;

    if (Logger.DEBUG) Logger.DEBUG("[ThreadPoolManager] pMin: " + pMin + " pMax: " + pMax);
    if (Logger.DEBUG) Logger.DEBUG("[ThreadPoolManager] pCleanupTime: " + pCleanupTime);
    if (Logger.DEBUG) Logger.DEBUG("[ThreadPoolManager] pJobTimeout: " + pJobTimeout);
    
    // Created last, after the limits are read, because the constructor sizes the thread vector
    // from pMax. The tpm field below has no initializer, so this assignment stands.
    tpm = new ThreadPoolManager();    
  }
  
  /** Manager access */
  protected static ThreadPoolManager tpm;
  public static ThreadPoolManager getThreadPoolManager() {
    return tpm;
  }
  
  /** Jobs to execute */
  protected Vector/*<ThreadPoolJob>*/ jobs;
  
  /** Executing threads of the pool */
  protected Vector/*<ThreadPoolExecutor>*/ threads;  
  
  
  private Object dataLock = new Object();
  
  protected ThreadPoolManager() {
    jobs = new Vector/*<ThreadPoolJob>*/();
    threads = new Vector/*<ThreadPoolExecutor>*/(pMax);
  }
  
  /**
   * Executes the runnable in the pool, in a new thread or in the current
   * thread, depending on the pool configuration.
   * 
   * @param runnable the job to execute
   * @param name the job name
   */
  public void execute(Runnable runnable, String name) {

    if (Logger.DEBUG) Logger.DEBUG("[ThreadPoolManager][execute] runnable: " + runnable + " name: " + name);

    // With the pool disabled the job runs synchronously in the caller, and its exceptions reach
    // the caller.
    if (DISABLE_POOL) {
      if (Logger.DEBUG) Logger.DEBUG("[ThreadPoolManager][execute] Pool disabled execute in current thread.");
      runnable.run();
      return;
    }

    if (name == null) name = "[mBSA][ThreadPoolManager]";

    // Every job gets its own thread here, with no limit on their number.
    if (USE_NEW_THREADS) {
      Thread th = new Thread(runnable, name);

      if (Logger.DEBUG) Logger.DEBUG("[ThreadPoolManager][execute] Pool not used execute in new thread: " + th);

      th.start();
      return;
    }

    ThreadPoolJob job = new ThreadPoolJob(runnable, name);
    
    checkExecute(job);
  }  

  /**
   * Checks started jobs whether their execution exceeded the defined timeout.
   */
  public void checkTimeouted() {
    checkExecute(null);  //trigger the check process
  }
  
  /**
   * Queues the job, if given, drops executors with timeouted jobs and
   * starts a new executor when no free one is available.
   * @param job the job to queue, or null to only run the check
   */
  protected void checkExecute(ThreadPoolJob job) {
    ThreadPoolExecutor tpe;
    synchronized (dataLock) {
      if (job != null) {
        if (Logger.DEBUG) Logger.DEBUG("[ThreadPoolManager][checkExecute] Add new job: " + job);
        
        jobs.addElement(job);
      }
      
      boolean freeThread = false;
      
      long curTime;
      for (int i = 0; i < threads.size(); i++) {
        tpe = (ThreadPoolExecutor) threads.elementAt(i);
        if (tpe.job != null) {
          curTime = System.currentTimeMillis();
          // A start time in the future, as after the system clock is set back, is clamped to now
          // so the elapsed time never goes negative.
          if (tpe.job.startTime > curTime) {
            tpe.job.startTime = curTime;
          }
          
          // A timed-out job is not stopped: its executor is dropped from the list and told to end
          // once the job returns, so a new executor can take its place. i steps back so the next
          // element is not skipped.
          if (curTime - tpe.job.startTime >= pJobTimeout) {
            //remove timeouted
            if (Logger.DEBUG) Logger.DEBUG("[ThreadPoolManager][checkExecute] Found timeouted job: " + tpe.job);
            
            tpe.runsAllow = false;
            threads.removeElementAt(i);
            i--;
          }          
        } else {
          // Only an idle executor that is still allowed to run counts as free.
          if (tpe.runsAllow) freeThread = true;
        }
      }
      
      if (jobs.size() > 0) {
        // At most pMax executors are listed, but dropped executors still running timed-out jobs no
        // longer count, so more than pMax threads may be alive.
        if (!freeThread && threads.size() < pMax) {
          tpe = new ThreadPoolExecutor(this);
          tpe.start();
          threads.addElement(tpe);          
        }
        // Wakes waiting executors so a queued job is picked up without waiting out the 1500 ms
        // poll.
        dataLock.notifyAll();
      }
    }
  }
  
  /**
   * Executes jobs/timeouts or wait for a job.
   * 
   * @param tpe the thread from the pool
   */
  protected void jobWait(ThreadPoolExecutor tpe) {
    ThreadPoolJob job;
    do {
      job = null;
      
      synchronized (dataLock) {
        if (jobs.size() == 0) {
          try {
            dataLock.wait(1500l);
          } catch (InterruptedException e) {
            // An interrupted executor leaves the pool for good; its flag is cleared so nothing
            // counts it as free.
            Logger.ERROR("[ThreadPoolManager][jobWait] Interrupted thread: " + tpe);
            threads.removeElement(tpe);
            tpe.runsAllow = false;
            return;
          }
        }
        
        if (jobs.size() > 0) {
          // Jobs are taken in queue order.
          tpe.job = (ThreadPoolJob)jobs.elementAt(0);
          jobs.removeElementAt(0);
                    
          job = tpe.job;
          job.startTime = System.currentTimeMillis();
        } else if (threads.size() > pMin) {
          long curTime = System.currentTimeMillis();
          if (tpe.waitTime > curTime) tpe.waitTime = curTime;
          if (curTime - tpe.waitTime >= pCleanupTime) {
            threads.removeElement(tpe);
            tpe.runsAllow = false;
          }
        }
      }
      
      if (job != null) {
        if (Logger.DEBUG) Logger.DEBUG("[ThreadPoolManager][jobWait] Do job: " + job);

        try {
          // The job runs outside the lock so other executors and execute calls are not blocked;
          // any Throwable is logged so the executor keeps serving.
          job.runnable.run();

          if (Logger.DEBUG) Logger.DEBUG("[ThreadPoolManager][jobWait] Finish job: " + job);
        } catch (Throwable t) {
          Logger.ERROR("[ThreadPoolManager][jobWait] Job throws exception.", t);
        }
        
        synchronized (dataLock) {
          if (tpe.job != job) {
            Logger.WARNING("[ThreadPoolManager][jobWait] Mismatch tpe.job: " + tpe.job + " job: " + job, new Throwable("<from here>"));
          }
          tpe.job = null;
          // Marks the executor idle again and restarts its wait clock.
          tpe.waitTime = System.currentTimeMillis();
        }
      } else {
        checkExecute(null);  //trigger the check process
      }

    } while (tpe.runsAllow);
  }

  
}
