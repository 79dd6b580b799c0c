/*
 * Keeps one device's LAN TCP link alive and turns what arrives on it into callbacks. updateChannel
 * stores the new address and queues a HeartBeatRequest on requestClient; that request reuses or
 * opens a ChannelTcp and sends heartbeats until a connect or send fails. The ChannelTcp calls back
 * into onReceive, onConnected and onDisconnected, and each wraps its data in a ReceiveRequest on
 * eventClient, so the outer receiver and channelListener are reached through that client rather
 * than directly. The device address, the request table, lastMessage and the status message id are
 * shared state that releaseLanChannel and a disconnect reset together.
 */
package com.branoro.msmartsdk.common.net.socket;

import android.content.Context;
import android.os.Bundle;

import com.branoro.msmartsdk.common.configure.InternalAsyncHandle;
import com.branoro.msmartsdk.common.configure.InternalClient;
import com.branoro.msmartsdk.common.configure.InternalHandleInterface;
import com.branoro.msmartsdk.common.configure.InternalRequest;
import com.branoro.msmartsdk.common.datas.DataBodyNetAppliances;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.datas.DataMessageAppliances;
import com.branoro.msmartsdk.common.datas.IDataHeaderAppliances;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.utils.BodyManager;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.SecurityUtils;
import com.branoro.msmartsdk.common.utils.Util;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class DeviceChannel implements IDataHeaderAppliances, IReceiver, OnChannelTcpListener {
    private DataDevice device;
    /**
     * Pending requests keyed by a long; onReceive marks the first record whose messageId equals an
     * incoming message id as responded. Cleared on release and on disconnect.
     */
    ConcurrentHashMap<Long, RequestRecord> requests;
    AtomicReference<DataMessageAppliances> lastMessage = new AtomicReference<DataMessageAppliances>();
    /**
     * Highest status message id reported so far, used to drop older status messages of types 64
     * and 68. Reset to 0 on release and on disconnect, so the next status is accepted again.
     */
    int deviceStatusMessageId = 0;
    OnChannelTcpListener channelListener;
    IReceiver receiver;
    /**
     * Set true by the first onConnected and false again on disconnect, so the listener gets at
     * most one connect per disconnect cycle.
     */
    AtomicBoolean connected;
    /**
     * Guarded by this object's monitor: every method here that reads or writes it directly is
     * synchronized.
     */
    private ChannelTcp lanChannel;
    private InternalClient eventClient;
    /**
     * cancelAllRequests is called on it before each new heartbeat and on every release or
     * disconnect.
     */
    InternalClient requestClient;
    private Context context;

    /**
     * Clears the device's stored IP and port, so the device has no address until updateChannel
     * sets one.
     */
    public DeviceChannel(Context context, DataDevice device, OnChannelTcpListener channelListener, IReceiver receiver) {
        this.device = device;
        this.device.setIP("");
        this.device.setPort(0);
        this.channelListener = channelListener;
        this.context = context;
        this.receiver = receiver;
        this.connected = new AtomicBoolean();
        this.requests = new ConcurrentHashMap<Long, RequestRecord>();
        this.requestClient = new InternalClient(true);
        this.eventClient = new InternalClient(false);
    }

    /**
     * Clears the channel's receiver before dropping the reference, so that channel no longer calls
     * onReceive here.
     */
    final synchronized void detachLanChannel() {
        if (this.lanChannel != null) {
            this.lanChannel.setReceiver(null);
            this.lanChannel = null;
        }
    }

    /**
     * Passes the raw bytes through eventClient, so receiver.onReceive is called from that client's
     * request instead of inside the synchronized onReceive.
     */
    private void dispatchReceive(byte[] bytes) {
        LogUtils.d("DeviceChannel  ------------callOnReceive!!!!");
        Bundle bundle = new Bundle();
        bundle.putByteArray(Code.BUNDLE_KEY_DATA, bytes);
        eventClient.execute(context, new ReceiveRequest(new InternalAsyncHandle() {

            @Override
            public final void onSuccess(Bundle bundle) {
                // With no receiver the bytes are dropped.
                if (receiver != null) {
                    LogUtils.d("DeviceChannel  ------------callOnReceive!!!!-----------onSuccess");
                    receiver.onReceive(bundle.getByteArray(Code.BUNDLE_KEY_DATA));
                }
            }

            @Override
            public final void onFailure(Bundle bundle) {

            }
        }, bundle));
    }


    /**
     * One pending request: the message id it waits for and whether a reply with that id has
     * arrived.
     */
    final class RequestRecord {
        int messageId;
        AtomicBoolean responded;
    }

    /**
     * Ready means a channel exists, matches this exact address and reports isOk.
     */
    private synchronized boolean isLanChannelReady(final String ip, final int port) {
        return this.lanChannel != null && this.lanChannel.match(ip, port) && this.lanChannel.isOk();
    }

    /**
     * Returns true at once if a ready channel already serves this address; otherwise reuses or
     * builds the ChannelTcp and calls init, where 0 means success.
     */
    private synchronized boolean createLanChannel(final String ip, final int port) {
        boolean result = isLanChannelReady(ip, port);
        if (!result) {
            if (this.lanChannel == null) {
                this.lanChannel = new ChannelTcp(getDevice().getSN(), this);
            }

            if (this.lanChannel.init(ip, port) != 0) {
                result = false;
                LogUtils.e("DeviceChannel", String.format("create lan channel failed: IP = %s | Port = %s | sn = %s",
                        ip, port, this.getDevice().getSN()));
                // Resets all LAN state, which also sets lanChannel to null, so the receiver step
                // below is skipped.
                releaseLanChannel();
            } else {
                result = true;
                LogUtils.d("DeviceChannel", String.format("create lan channel success: IP = %s | Port = %s | sn = %s",
                        ip, port, this.getDevice().getSN()));
            }

            // Only a channel that came up successfully gets this object as its receiver.
            if (this.lanChannel != null) {
                this.lanChannel.setReceiver(result ? this : null);
            }
        }

        return result;
    }

    /**
     * A send returning 0 counts as success; no channel counts as failure.
     */
    private synchronized boolean sendLanData(final byte[] data) {
        boolean result = false;
        if (this.lanChannel == null) {
            result = false;
            LogUtils.d("DeviceChannel", "send lan data failed: channel is null");
        } else {
            result = this.lanChannel.send(data) == 0;
        }

        return result;
    }

    public synchronized DataDevice getDevice() {
        return this.device;
    }

    /**
     * Does no work of its own: it hands its bundle straight to the success callback, which lets
     * events be routed through eventClient.
     */
    final class ReceiveRequest extends InternalRequest {
        private Bundle bundle;

        public ReceiveRequest(InternalHandleInterface handler, Bundle bundle) {
            super(handler);
            this.bundle = bundle;
        }

        protected final void runRequest() throws Throwable {
            callOnSuccess(this.bundle);
        }
    }

    @Override
    public void onConnected(final String sn, final String ip, final int port) {
        // Only the first connect after a disconnect is forwarded; repeats while connected are
        // ignored.
        if (!this.connected.get()) {
            this.connected.set(true);
            Bundle bundle = new Bundle();
            bundle.putString("sn", sn);
            bundle.putString("ip", ip);
            bundle.putInt("port", port);
            eventClient.execute(context, new ReceiveRequest(new InternalAsyncHandle() {

                @Override
                public final void onFailure(Bundle bundle) {
                }

                @Override
                public final void onSuccess(Bundle bundle) {
                    if (channelListener != null) {
                        channelListener.onConnected(bundle.getString("sn"), bundle.getString("ip"), bundle.getInt("port"));
                    }
                }
            }, bundle));
        }
    }

    @Override
    public void onDisconnected(final String sn, final String ip, final int port) {
        // The reset happens in the success callback, so it runs when eventClient executes the
        // request, not in this call.
        Bundle bundle = new Bundle();
        bundle.putString("sn", sn);
        bundle.putString("ip", ip);
        bundle.putInt("port", port);
        this.eventClient.execute(this.context, new ReceiveRequest(new InternalAsyncHandle() {

            @Override
            public final void onFailure(Bundle bundle) {

            }

            @Override
            public final void onSuccess(Bundle bundle) {
                requestClient.cancelAllRequests();
                detachLanChannel();
                lastMessage.set(null);
                deviceStatusMessageId = 0;
                requests.clear();
                getDevice().setIP("");
                getDevice().setPort(0);
                // The listener hears of a disconnect only if a connect was reported to it before.
                if (connected.get()) {
                    connected.set(false);
                    if (channelListener != null) {
                        channelListener.onDisconnected(bundle.getString("sn"), bundle.getString("ip"), bundle.getInt("port"));
                    }
                }
            }
        }, bundle));
    }

    @Override
    public synchronized int onReceive(byte[] bytes) {
        int result = 1;
        if (bytes != null) {
            DataMessageAppliances message = null;

            message = new SecurityUtils().getLanDecrypt(bytes);

            if (message != null) {
                // messages of this type are accepted but neither logged nor dispatched
                if (message.mMessageType != -32645) {
                    LogUtils.d("Receive : " + Util.bytesToSpaceHexString(new BodyManager().parcel(message)) + "\nMessageId : " + message.mMessageId);
                    if (message.mMessageType == 64 ||
                            message.mMessageType == 68) {
                        // Example: with deviceStatusMessageId at 5, a status with id 5 or 7 is
                        // dispatched and its id stored, while id 4 is logged and dropped; equal
                        // ids pass because of >=.
                        if (message.mMessageId >= this.deviceStatusMessageId) {
                            LogUtils.d("DeviceChannel", "report device status : messageId = " + message.mMessageId);
                            this.deviceStatusMessageId = message.mMessageId;
                            dispatchReceive(bytes);
                        } else {
                            LogUtils.e("DeviceChannel", "do not report device status : messageId = " + this.deviceStatusMessageId);
                        }
                    } else if (message.mMessageType == -32736) {

                        // Marks the first pending request with the same id as answered; the
                        // message is dispatched whether or not one matches.
                        for (RequestRecord r : this.requests.values()) {
                            if (r.messageId == message.mMessageId) {
                                r.responded.set(true);
                                break;
                            }
                        }
                        dispatchReceive(bytes);
                    } else {
                        // Every other message type gets the same matching and dispatch as the
                        // branch above.
                        for (RequestRecord r : this.requests.values()) {
                            if (r.messageId == message.mMessageId) {
                                r.responded.set(true);
                                break;
                            }
                        }
                        dispatchReceive(bytes);
                    }
                }
                result = 0;
            } else {
                result = 1;
                LogUtils.e("DeviceChannel", "onReceive parse bytes failed :" + Util.bytesToSpaceHexString(bytes));
            }
        } else {
            LogUtils.e("DeviceChannel", "receive bytes invalid ");
        }

        return result;
    }

    /**
     * Bound to the IP, port and serial number read from the device when the request is built, so
     * an address change needs a new request.
     */
    final class HeartBeatRequest extends InternalRequest {
        private boolean running;
        private String ip;
        private int port;
        private String sn;
        private AtomicBoolean wakeSignal;

        public HeartBeatRequest(InternalHandleInterface callback) {
            super(callback);
            this.running = true;
            this.ip = getDevice().getIP();
            this.port = getDevice().getPort();
            this.sn = getDevice().getSN();
            this.wakeSignal = new AtomicBoolean();
        }

        protected final void runRequest() throws Throwable {

            // Each pass checks the channel, reconnecting if needed, sends one heartbeat, then
            // calls waitForNextMove with wakeSignal and 10 000 ms; any failure clears running,
            // resets LAN state and ends the loop.
            for (; this.running; ) {
                boolean result = false;

                result = isLanChannelReady(this.ip, this.port) ? true : createLanChannel(this.ip, this.port);

                if (result) {
                    // heart beat message (type 123) with a network body
                    byte[] data = Util.parcel(new DataMessageAppliances(getDevice().getType(), getDevice().getHexDeviceId(), (short) 123).setDataBody(new DataBodyNetAppliances()), true);
                    result = sendLanData(data);

                    LogUtils.d(TAG, String.format("send heart beat : sn = %s | ip=%s | port = %s | result= %s", this.sn, this.ip, this.port, result));
                    if (result) {
                        waitForNextMove(this.wakeSignal, 10 * 1000);
                    } else {
                        this.running = false;
                        // releaseLanChannel also cancels requests on requestClient, the client
                        // this heartbeat was queued on.
                        releaseLanChannel();
                        LogUtils.e(TAG, "send heart beat failed: send failed");
                    }
                } else {
                    this.running = false;
                    releaseLanChannel();
                    LogUtils.e(TAG, "send heart beat failed : check tcp failed");
                }
            }
        }
    }

    /**
     * The WAN side only resets the status message id; only the LAN side holds a channel.
     */
    public void release() {
        releaseLanChannel();
        releaseWanChannel();
    }

    /**
     * Not synchronized itself, though detachLanChannel is; resets all per-connection state so the
     * next connection starts with status id 0 and no address.
     */
    public void releaseLanChannel() {
        this.requestClient.cancelAllRequests();
        detachLanChannel();
        this.requests.clear();
        this.lastMessage.set(null);
        this.deviceStatusMessageId = 0;
        getDevice().setIP("");
        getDevice().setPort(0);

        LogUtils.d("DeviceChannel", String.format("release lan channel : sn = %s | device: %s", this.getDevice().getSN(), this.getDevice().toString()));
    }

    public void releaseWanChannel() {
        this.deviceStatusMessageId = 0;

        LogUtils.d("DeviceChannel", String.format("release wan channel : sn = %s | device: %s", this.getDevice().getSN(), this.getDevice().toString()));
    }

    /**
     * Does nothing if a ready channel already serves this address. Otherwise the address is stored
     * first, because HeartBeatRequest reads it in its constructor, and earlier requests are
     * cancelled before the new heartbeat is queued.
     */
    public void updateChannel(final String ip, final int port) {
        boolean result = isLanChannelReady(ip, port);
        if (!result) {
            getDevice().setIP(ip);
            getDevice().setPort(port);

            this.requestClient.cancelAllRequests();
            this.requestClient.execute(this.context, new HeartBeatRequest(new InternalAsyncHandle() {

                @Override
                public final void onCancel() {
                    super.onCancel();

                    LogUtils.i("DeviceChannel", String.format("heart beat task has been cancelled : sn = %s | ip = %s",
                            getDevice().getSN(), getDevice().getIP()));
                }

                @Override
                public final void onSuccess(Bundle bundle) {

                }

                @Override
                public final void onFailure(Bundle bundle) {

                }
            }));
        }
    }
}
