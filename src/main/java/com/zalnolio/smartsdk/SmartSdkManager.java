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
import com.zalnolio.smartsdk.broker.BrokerManager;
import com.zalnolio.smartsdk.connect.ServerConnector;
import com.zalnolio.smartsdk.network.QueryBrokerThread;
import com.zalnolio.smartsdk.utils.Logger;
import com.zalnolio.smartsdk.utils.SdkLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's core behind RemoteAssistanceManager: asks the broker service for a broker (a
 * QueryBrokerThread answered through ServerInfoListener), hands it to CCHelperController, which
 * runs the session, and reports the session's state to the app's listeners.
 */
public class SmartSdkManager {

    private static SmartSdkManager instance;

    Context context;
    Logger logger = Logger.getInstance();
    boolean requesting = false;
    /** Runs the connection steps on the main thread: 5 = broker found. */
    Handler handler5;

    private final List<AssistanceListener> listeners = new ArrayList<AssistanceListener>();
    private QueryBrokerThread queryThread;
    private String eventId;
    private String contact;
    private Map<String, String> datas = new HashMap<String, String>();

    private final DialogStatusListener dialogListener = new DialogStatusListener() {
        @Override
        public void onSuccess(int type) {
        }

        @Override
        public void onCancel(int type) {
            // Closing a waiting dialog ends the request.
            stopRequest();
        }

        @Override
        public void onFailure(int type) {
            stopRequest();
        }

        @Override
        public void onScores(int score, int type) {
        }
    };

    /**
     * The session's state from the controller, told to the app's listeners: its login states
     * (2: a provider serves the user), its end, the broker's and the server's errors, the screen
     * share's result.
     */
    private final AssistanceStateListener stateListener = new AssistanceStateListener() {
        @Override
        public void onReady() {
            for (AssistanceListener listener : listenersCopy()) {
                listener.onStateChanged(2);
            }
        }

        @Override
        public void onStatus(int status) {
            finish();
            for (AssistanceListener listener : listenersCopy()) {
                listener.onError(status);
            }
        }

        @Override
        public void onVideoToggled(boolean isVideo) {
            logger.d("video toggled " + isVideo);
        }

        @Override
        public void onEnd() {
            finish();
            for (AssistanceListener listener : listenersCopy()) {
                listener.onStop();
            }
        }

        @Override
        public void onCode(int code) {
            finish();
            for (AssistanceListener listener : listenersCopy()) {
                listener.onProgress(code);
            }
        }

        @Override
        public void onCancel() {
            stopRequest();
        }

        /** 0 logged in and waiting for a provider; the others but 2 end the request. */
        @Override
        public void onStateChange(int status) {
            if (status != 0 && status != 2) {
                finish();
            }
            for (AssistanceListener listener : listenersCopy()) {
                listener.onStateChanged(status);
            }
        }

        @Override
        public void onMessage(int code) {
            for (AssistanceListener listener : listenersCopy()) {
                listener.onWarning(code);
            }
        }
    };

    private SmartSdkManager() {
    }

    public static SmartSdkManager getInstance() {
        synchronized (SmartSdkManager.class) {
            if (instance == null) {
                instance = new SmartSdkManager();
            }
            return instance;
        }
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        if (handler5 == null) {
            handler5 = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 5 && requesting) {
                        onBrokerFound(msg.getData().getString("broker_ip"),
                                msg.getData().getInt("broker_port"));
                    }
                }
            };
        }
        logger.d("device info: " + android.os.Build.MODEL + " " + android.os.Build.VERSION.RELEASE);
        CCHelperController.getInstance().init(this.context);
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
        if (context == null || requesting) {
            return;
        }
        requesting = true;
        this.eventId = eventId;
        this.contact = contact;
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
        BrokerManager.getInstance().initialize(context);
        ServerConnector.getInstance().initialize(context);
        CCHelperController controller = CCHelperController.getInstance();
        controller.setListener(stateListener);
        controller.startConnect(brokerIp, brokerPort, contact, datas);
    }

    /** The session is over: its connections and dialogs close. */
    private void finish() {
        requesting = false;
        CCHelperController.getInstance().setListener(null);
        CCHelperController.getInstance().stopService();
        context.sendBroadcast(new Intent(DialogManager.ServerQueryCancel));
        context.sendBroadcast(new Intent(DialogManager.WaitProviderCancel));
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
        requesting = false;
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
    public void stopRequest() {
        if (queryThread != null) {
            queryThread.cancel();
            queryThread = null;
        }
        boolean wasRequesting = requesting;
        requesting = false;
        if (handler5 != null) {
            handler5.removeMessages(5);
        }
        if (wasRequesting) {
            finish();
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
