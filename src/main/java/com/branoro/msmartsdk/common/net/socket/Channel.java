/*
 * Base class for channels that hold a host and port, an IReceiver for incoming data, and send and
 * receive operations that subclasses provide. Here init only stores the address. Subclasses extend
 * init and uninit, and because the calls in reinit dispatch to those overrides, reinit rebuilds
 * the real connection using the stored host and port. Integer results use 0 for success.
 */
package com.branoro.msmartsdk.common.net.socket;

/**
 * 信道抽象类。它负责处理IP和数据的传入传出进而处理数据。
 */
public abstract class Channel implements IResult {
    protected IReceiver mReceiver;

    protected String mHost;

    protected int mPort;

    public int init(String host, int port) {
        mHost = host;
        mPort = port;
        return 0;
    }

    public abstract boolean isOk();

    /**
     * Hosts match when the strings are equal or when both are null, and the ports must also be
     * equal. For example, a channel holding a null host and port 80 matches match(null, 80) but
     * not match("a", 80).
     */
    public boolean match(String host, int port) {
        boolean ret = false;
        if (mHost != null && mHost.equals(host)) {
            if (mPort == port) {
                ret = true;
            }
        } else if (mHost == host) {
            if (mPort == port) {
                ret = true;
            }
        }
        return ret;
    }

    protected abstract int receive(int timeout);

    public int reinit() {
        // The result of uninit is discarded; only the result of init is returned.
        int ret = uninit();
        ret = init(mHost, mPort);
        return ret;
    }

    public abstract int send(byte[] data);

    public int setReceiver(IReceiver receiver) {
        mReceiver = receiver;
        return 0;
    }

    @Override
    public String toString() {
        return new StringBuffer().append("Channel<").append("mHost:").append(mHost).append(',').append("mPort:")
                .append(mPort).append(super.toString()).append('>').toString();
    }

    public int uninit() {
        return 0;
    }
}
