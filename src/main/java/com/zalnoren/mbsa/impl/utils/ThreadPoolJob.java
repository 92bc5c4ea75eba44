package com.zalnoren.mbsa.impl.utils;

/**
 * The job wrapper to execute in the pool.
 */
public class ThreadPoolJob {

  protected Runnable runnable;
  protected String name;
  /**
   * Set by the manager when an executor takes the job; the timeout check measures from it.
   */
  protected long startTime;
  
  public ThreadPoolJob(Runnable runnable, String name) {
    this.runnable = runnable;
    this.name = name;
  }
  
}
