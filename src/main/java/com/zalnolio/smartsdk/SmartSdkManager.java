package com.zalnolio.smartsdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalnolio.cloudcc.activity.DialogActivity;
import com.zalnolio.cloudcc.activity.DialogManager;
import com.zalnolio.cloudcc.activity.DialogStatusListener;
import com.zalnolio.smartsdk.network.QueryBrokerThread;
import com.zalnolio.smartsdk.utils.Logger;
import com.zalnolio.smartsdk.utils.SdkLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's core behind RemoteAssistanceManager: asks the broker service for a broker (a
 * QueryBrokerThread answered through ServerInfoListener), shows the waiting dialogs of
 * DialogActivity, and reports to the app's listeners. close() is the SDK's name for the instance.
 */
public class SmartSdkManager {

    private static SmartSdkManager instance;

    Context context;
    Logger logger2 = Logger.getInstance();
    boolean connected = false;
    /** Runs the connection steps on the main thread: 5 = broker found. */
    Handler handler5;

    private final List<AssistanceListener> listeners = new ArrayList<AssistanceListener>();
    private QueryBrokerThread queryThread;
    private String eventId;
    private Map<String, String> datas = new HashMap<String, String>();

    private final DialogStatusListener dialogListener = new DialogStatusListener() {
        @Override
        public void onSuccess(int type) {
        }

        @Override
        public void onCancel(int type) {
            // Closing a waiting dialog ends the request.
            receive();
        }

        @Override
        public void onFailure(int type) {
            receive();
        }

        @Override
        public void onScores(int score, int type) {
        }
    };

    private SmartSdkManager() {
    }

    public static SmartSdkManager close() {
        synchronized (SmartSdkManager.class) {
            if (instance == null) {
                instance = new SmartSdkManager();
            }
            return instance;
        }
    }

    public void sendDeviceInfo(Context context) {
        this.context = context.getApplicationContext();
        if (handler5 == null) {
            handler5 = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 5 && connected) {
                        onBrokerFound(msg.getData().getString("broker_ip"),
                                msg.getData().getInt("broker_port"));
                    }
                }
            };
        }
        logger2.d("device info: " + android.os.Build.MODEL + " " + android.os.Build.VERSION.RELEASE);
    }

    public void addListener(AssistanceListener listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /** A null listener removes them all. */
    public void removeListener(AssistanceListener listener) {
        synchronized (listeners) {
            if (listener == null) {
                listeners.clear();
            } else {
                listeners.remove(listener);
            }
        }
    }

    private List<AssistanceListener> listenersCopy() {
        synchronized (listeners) {
            return new ArrayList<AssistanceListener>(listeners);
        }
    }

    /**
     * Asks for a service of the event: the user waits in the server query dialog while the broker
     * is looked up. A second request while one runs is ignored.
     */
    public void startConnect(String eventId, String contact, Map<String, String> datas, String version) {
        if (context == null || connected) {
            return;
        }
        connected = true;
        this.eventId = eventId;
        this.datas = datas == null ? new HashMap<String, String>() : datas;
        SdkLog.debug("startConnect event=" + eventId + " contact=" + contact + " version=" + version);
        for (AssistanceListener listener : listenersCopy()) {
            listener.onStart();
        }
        showDialog(DialogManager.ServerQuery);
        queryThread = new QueryBrokerThread(context, eventId, new ServerInfoListener(this));
        queryThread.start();
    }

    private void onBrokerFound(String brokerIp, int brokerPort) {
        SdkLog.debug("broker " + brokerIp + ":" + brokerPort + " for " + eventId + " " + datas);
        context.sendBroadcast(new Intent(DialogManager.ServerQueryCancel));
        for (AssistanceListener listener : listenersCopy()) {
            // 2: the session runs while the user waits (the listeners read 7 as the wait's time-out)
            listener.onStateChanged(2);
        }
        showDialog(DialogManager.WaitProvider);
    }

    private void showDialog(int type) {
        DialogManager.getInstance().addInterface(type, dialogListener);
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, DialogActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /** Ends the request with an error code; listeners hear it on the main thread. */
    void sendErrorCode(final int code) {
        connected = false;
        handler5.post(new Runnable() {
            @Override
            public void run() {
                context.sendBroadcast(new Intent(DialogManager.ServerQueryCancel));
                for (AssistanceListener listener : listenersCopy()) {
                    listener.onError(code);
                }
            }
        });
    }

    /** Stops the current request, if any. */
    public void receive() {
        if (queryThread != null) {
            queryThread.cancel();
            queryThread = null;
        }
        boolean wasConnected = connected;
        connected = false;
        if (handler5 != null) {
            handler5.removeMessages(5);
        }
        if (wasConnected) {
            for (AssistanceListener listener : listenersCopy()) {
                listener.onStop();
            }
        }
    }

    public void clearPendingMessages() {
        if (handler5 != null) {
            handler5.removeCallbacksAndMessages(null);
        }
    }
}
