/*
 * Ties a ChannelBioRunner to the channel's lifecycle. init stores the address and starts the
 * runner, and uninit stops it with over(). ChannelBroadCast and ChannelTcp call super.init first,
 * so the runner is started before their own socket setup.
 */
package com.branoro.msmartsdk.common.net.socket;

/**
 * 阻塞IO的信道。它负责处理阻塞式IP数据的传入传出进而处理数据。
 */
public abstract class ChannelBio extends Channel {
    private ChannelBioRunner runner = new ChannelBioRunner(this);

    @Override
    public int init(String host, int port) {
        super.init(host, port);
        runner.start();
        return 0;
    }

    @Override
    public int reinit() {
        return super.reinit();
    }

    @Override
    public String toString() {
        return new StringBuffer().append("ChannelBio<").append("mChannelRunner:").append(runner).append(
            super.toString()).append('>').toString();
    }

    @Override
    public int uninit() {
        super.uninit();
        runner.over();
        return 0;
    }
}
