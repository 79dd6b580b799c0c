/*
 * Singleton that runs one broker lookup, and initialize must come before connect. initialize
 * creates a BrokerClient with this class as its listener. connect opens the TCP link and starts a
 * WifiRouterInfoThread. Once connected, it sends the login, starts a BrokerReceiveThread and arms
 * a 60-second timeout. The result reaches the BrokerReceiveListener as a server bean or as a
 * status: 0 on onError, 1 on timeout, 2 on an unusable reply, 3 on onConnectionLost. After either
 * one, release clears the listener.
 */
package com.zalnolio.smartsdk.broker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

import com.zalnolio.smartsdk.SessionBase;
import com.zalnolio.smartsdk.bean.BrokerReceiveServerBean;
import com.zalnolio.smartsdk.network.WifiRouterInfoThread;
import com.zalnolio.smartsdk.utils.SdkLog;

public class BrokerManager extends SessionBase implements BrokerClient.BrokerListener {
    private static BrokerManager instance;
    private BrokerReceiveListener listener;
    private WifiRouterInfoThread routerInfoThread;

    /**
     * Handler message 0 is the timeout, which BrokerManagerHandler turns into status 1.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new BrokerManagerHandler(this);

    /**
     * Every status ends the session. The listener is notified first, then release clears it.
     */
    private void dispatchStatus(int status) {
        if (this.listener != null) {
            this.listener.onStatus(status);
        }
        release();
    }

    void dispatchStatusFromHandler(int status) {
        this.dispatchStatus(status);
    }

    private void dispatchServerBean(BrokerReceiveServerBean serverBean) {
        if (this.listener != null) {
            this.listener.onServerReceived(serverBean);
        }
    }

    @Override
    public void release() {
        cancelTimeout();
        this.listener = null;
        super.release();
    }

    private BrokerManager() {

    }

    private void startWifiRouterInfo(Context context) {
        logger.i("startgetWifiRouterInfoThread");
        routerInfoThread = new WifiRouterInfoThread(context);
        routerInfoThread.start();
    }

    /**
     * Locks on the class so that concurrent first calls create only one instance.
     */
    public static BrokerManager getInstance() {
        synchronized (BrokerManager.class) {
            if (null == instance) {
                instance = new BrokerManager();
            }

            return instance;
        }

    }

    private void scheduleTimeout() {
        // Any pending timeout is removed first, so calling this again restarts the 60-second
        // window instead of queuing a second one.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 60 * 1000);
    }

    private void cancelTimeout() {
        if (handler.hasMessages(0)) {
            handler.removeMessages(0);
        }
    }

    @Override
    public void onConnectionLost() {
        dispatchStatus(3);
    }

    public void initialize(Context context) {
        this.context = context;
        this.connection = new BrokerClient();
        ((BrokerClient) connection).setListener(this);
    }

    public void setListener(BrokerReceiveListener l) {
        if (this.listener != l) {
            this.listener = l;
        }
    }

    @Override
    public void onDataReceived(String jsonData) {
        cancelTimeout();
        BrokerReceiveServerBean serverBean;
        try {
            serverBean = BrokerReceiveServerBean
                    .createFromJson(jsonData);
            // A null bean or a result of 0 counts as an unusable reply and gives status 2.
            if (serverBean != null && serverBean.getResult() != 0) {
                // Wait until the router info thread has finished
                while (routerInfoThread != null && routerInfoThread.isAlive()) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
                logger.d("onReceiveServerData");
                this.dispatchServerBean(serverBean);
                release();
            } else {
                dispatchStatus(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
            dispatchStatus(2);
        }
    }

    public void connect(String brokerIp, int brokerPort) {
        SdkLog.debug("Broker Manager startConnect brokerIp=" + brokerIp
                + " brokerPort=" + brokerPort);
        // If initialize has not been called, connection is null and no connection is attempted,
        // but the router info thread still starts.
        if (this.connection != null) {
            ((BrokerClient) connection).connectBroker(brokerIp, brokerPort);
        }
        startWifiRouterInfo(context);
    }

    @Override
    public void onConnected() {
        // The login is sent only while a context is set, that is after initialize and before
        // releaseAll.
        if (this.connection != null && context != null) {
            ((BrokerClient) connection).sendLoginMessage(context);
            this.startReceiveThread();
            scheduleTimeout();
        }
    }

    protected void startReceiveThread() {
        this.stopReceiveThread();
        if (this.connection != null) {
            this.receiveThread = new BrokerReceiveThread(this.connection);
            this.receiveThread.start();
        }
    }

    @Override
    public void onError() {
        this.dispatchStatus(0);
    }

    /**
     * The listener is detached from the client first, so later client messages find no listener.
     * After this, initialize must be called again before connect.
     */
    public void releaseAll() {
        if (this.connection != null) {
            ((BrokerClient) connection)
                    .setListener((BrokerClient.BrokerListener) null);
        }
        release();
        this.context = null;
        this.connection = null;
        this.routerInfoThread = null;
    }
}
