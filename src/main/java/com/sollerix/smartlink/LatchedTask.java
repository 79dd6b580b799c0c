/*
 * Runs the linker's main task, then counts down the shared latch so the waiter sees it end.
 */
package com.sollerix.smartlink;

import java.util.concurrent.CountDownLatch;

class LatchedTask implements Runnable
{
  final SmartLinkerCore linker;
  private final CountDownLatch latch;

  LatchedTask(SmartLinkerCore linker, CountDownLatch latch)
  {
    this.linker = linker;
    this.latch = latch;
  }

  public void run()
  {
    linker.getMainTask().run();
    this.latch.countDown();
  }
}
