/*
 * Calling this task takes outgoing packets from the shared EventQueue one at a time and passes
 * each to handleOutgoing until pollOutgoing returns null. An exception from a handler ends the
 * call.
 */
package com.galdarix.uhome.queue.task;

import com.galdarix.uhome.core.queue.EventQueue;
import com.galdarix.uhome.core.queue.packet.OutgoingPacket;

import java.util.concurrent.Callable;

public class QueueConsumeTask implements Callable {

    private EventQueue queue;

    public QueueConsumeTask(EventQueue queue) {
        this.queue = queue;
    }

    @Override
    public Object call() {
        OutgoingPacket packet = this.queue.pollOutgoing();

        while (packet != null) {
            this.queue.handleOutgoing(packet);

            packet = this.queue.pollOutgoing();
        }

        return null;
    }
}
