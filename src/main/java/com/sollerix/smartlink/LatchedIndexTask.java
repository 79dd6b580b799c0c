/*
 * Runs the runnable at one index of a shared array, then counts down the shared latch. If that
 * runnable throws, countDown is skipped and the waiter falls back on its timeout.
 */
package com.sollerix.smartlink;

import java.util.concurrent.CountDownLatch;

class LatchedIndexTask implements Runnable
{
  final SmartLinkerCore linker;
  private final Runnable[] runnables;
  private final int index;
  private final CountDownLatch latch;

  LatchedIndexTask(SmartLinkerCore linker, Runnable[] runnables, int index, CountDownLatch latch)
  {
    this.linker = linker;
    this.runnables = runnables;
    this.index = index;
    this.latch = latch;
  }

  public void run()
  {
    this.runnables[this.index].run();
    this.latch.countDown();
  }
}
