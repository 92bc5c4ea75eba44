/*
 * Worker thread that hands itself to ThreadPoolManager.jobWait, which runs queued jobs on it until
 * the manager clears runsAllow.
 */
package com.zalnoren.mbsa.impl.utils;

/**
 * The executing thread wrapper in the pool.
 */
public class ThreadPoolExecutor extends Thread {

  protected ThreadPoolManager manager;
  protected ThreadPoolJob job;

  /**
   * Reset after each job; an idle surplus thread is dropped once this age reaches the cleanup
   * time.
   */
  protected long waitTime;
  protected boolean runsAllow;
  
  public ThreadPoolExecutor(ThreadPoolManager manager) {
    super("[mBSA][ThreadPoolExecutor]");
    this.manager = manager;
    waitTime = System.currentTimeMillis();
    runsAllow = true;
    
    if (Logger.DEBUG) Logger.DEBUG("[ThreadPoolExecutor] Constructed: " + this);
  }
  
  /**
   * Executes the job.
   */
  public void run() {    
    if (Logger.DEBUG) Logger.DEBUG("[ThreadPoolExecutor] Started: " + this);

    // Returns when runsAllow is false or the wait is interrupted, and the thread then ends.
    manager.jobWait(this);

    if (Logger.DEBUG) Logger.DEBUG("[ThreadPoolExecutor] Stopped: " + this);
  }
  
}
