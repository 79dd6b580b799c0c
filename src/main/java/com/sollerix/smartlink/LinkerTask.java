/*
 * Runs one linking session. It builds link tasks from the SSID and keys, then runs each of them
 * and the linker's main task on a fixed pool, with every task counting down one latch. It waits up
 * to timeoutMillis and records in timedOut whether the latch failed to reach zero. It then clears
 * running, interrupts the pool, calls onLinkFinished and sends message 2 to linker.handler. If
 * createLinkTasks throws, only the main task runs.
 */
package com.sollerix.smartlink;

import com.sollerix.util.log.Logger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

class LinkerTask implements Runnable
{
    final SmartLinkerCore linker;

    private final String ssid;

    private final String[] keys;

    LinkerTask(SmartLinkerCore linker, String ssid, String[] keys)
    {
        this.linker = linker;
        this.ssid = ssid;
        this.keys = keys;
    }

    public void run()
    {
        Runnable[] tasks = null;
        try
        {
            tasks = linker.createLinkTasks(this.ssid, this.keys);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        int taskCount;
        if (tasks != null)
            taskCount = 1 + tasks.length;
        else
            taskCount = 1;
        // One count and one thread per link task plus one for the main task: three link tasks give
        // four.
        CountDownLatch latch = new CountDownLatch(taskCount);
        ExecutorService executorService = Executors.newFixedThreadPool(taskCount);
        Runnable latchedTask = linker.createLatchedTask(latch);
        linker.timedOut = false;
        // 添加配置任务
        if (tasks != null)
        {
            Runnable[] indexedTasks = linker.createIndexedTasks(latch, tasks);
            if (indexedTasks != null)
            {
                int j = indexedTasks.length;
                for (int k = 0; k < j; k++)
                {
                    Runnable task = indexedTasks[k];
                    executorService.execute(task);
                }
            }
        }
        executorService.execute(latchedTask);
        try
        {
            // await returns false if the time runs out before the count reaches zero. An interrupt
            // leaves timedOut false.
            linker.timedOut = !latch.await(linker.timeoutMillis, TimeUnit.MILLISECONDS);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();

        }
        linker.running = false;
        executorService.shutdownNow();

        linker.onLinkFinished();
        // In SmartLinkHandler, what 2 calls onTimeout when no module was linked and onCompleted
        // otherwise.
        linker.handler.sendEmptyMessage(2);  // 发送完成 handler中回调
        Logger.debug(linker, "Smart Link finished!");
    }
}
