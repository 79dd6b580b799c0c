/*
 * Calling this task empties the incoming side of the shared EventQueue, but only if the queue
 * reports running at the start. It passes each polled packet to handleIncoming until pollIncoming
 * returns null.
 */
package com.galdarix.uhome.queue.task;

import com.galdarix.uhome.core.queue.EventQueue;
import com.galdarix.uhome.core.queue.packet.IncomingPacket;
import com.galdarix.uhome.usdk.log.Logger2;
import com.galdarix.uhome.usdk.log.SdkUtils;

import java.util.concurrent.Callable;

public class QueueDrainTask implements Callable {

    private EventQueue queue;

    public QueueDrainTask(EventQueue queue) {
        this.queue = queue;
    }

    @Override
    public Object call() {
        if (this.queue.isRunning()) {
            IncomingPacket event = this.queue.pollIncoming();

            while (event != null) {

                // Catching per packet logs a failing handler's stack trace and keeps going. The
                // running check is made once, so a stop during the loop does not end it.
                try {
                    this.queue.handleIncoming(event);
                } catch (Exception e) {
                    Logger2.error(SdkUtils.getStackTrace(e));
                }

                event = this.queue.pollIncoming();
            }
        }

        return null;
    }
}
