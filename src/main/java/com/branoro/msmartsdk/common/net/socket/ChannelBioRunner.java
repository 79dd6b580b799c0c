package com.branoro.msmartsdk.common.net.socket;

/**
 * The receive loop of a blocking channel: waits up to a second for data each pass; a channel that
 * is not connected makes the loop rest until woken.
 */
class ChannelBioRunner extends Runner {
    private static final int RECEIVE_TIMEOUT_MS = 1000;
    private final ChannelBio channel;

    ChannelBioRunner(ChannelBio channel) {
        this.channel = channel;
    }

    @Override
    protected int process() {
        if (!channel.isOk()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return 9;
            }
            return 0;
        }
        channel.receive(RECEIVE_TIMEOUT_MS);
        return 0;
    }
}
