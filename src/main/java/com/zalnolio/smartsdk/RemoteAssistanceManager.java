package com.zalnolio.smartsdk;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zalnolio.smartsdk.utils.CChelperToolUtil;
import com.zalnolio.smartsdk.utils.Logger;
import com.zalnolio.smartsdk.utils.SdkLog;

import java.util.Map;

/**
 * Public entry point. Every call except setDebug and getVersion does nothing until init has
 * succeeded and before stop.
 */
public class RemoteAssistanceManager {

    private static RemoteAssistanceManager instance;
    private boolean started = false;
    private Logger logger = Logger.getInstance();
    private boolean inCall = false;

    private RemoteAssistanceManager() {
    }

    public static RemoteAssistanceManager getInstance() {
        synchronized (RemoteAssistanceManager.class) {
            if (instance == null) {
                instance = new RemoteAssistanceManager();
            }

            return instance;
        }
    }

    /**
     * This must equal the version string passed in sendEvent.
     */
    public String getVersion() {
        return "1.5.8";
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        // A null context leaves the manager not started, so later calls have no effect.
        if (context == null) {
            logger.e("RemoteAssistanceManager initialized failed, because context is null.");
            return;
        }
        started = true;
        CChelperToolUtil.setMd5(CChelperToolUtil.getMd5FingerPrint(context,
                context.getPackageName()));
        CChelperToolUtil.setStart(started);

        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // A new call-state listener is registered on every init, so calling init more than once
        // adds duplicate listeners.
        tm.listen(new CallStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
        SmartSdkManager.getInstance().init(context);
    }

    public void addListener(AssistanceListener listener) {
        if (isStarted()) {
            SmartSdkManager.getInstance().addListener(listener);
        }
    }

    public void sendEvent(String eventId, String contact,
                          Map<String, String> datas) {
        if (isStarted()) {
            // Hard-coded version string. Keep it the same as getVersion().
            SmartSdkManager.getInstance().startConnect(eventId, contact, datas,
                    "1.5.8");
        }
    }

    public void setDebug(boolean debug) {
        logger.setDebug(debug);
        SdkLog.setEnabled(debug);
    }

    public void removeListener(AssistanceListener listener) {
        if (isStarted()) {
            SmartSdkManager.getInstance().removeListener(listener);
        }
    }

    /**
     * 是否正在通话
     */
    public boolean isInCall() {
        return inCall;
    }

    /**
     * Can be called repeatedly. Only the first call after init has any effect.
     */
    public void stop() {
        if (started) {
            started = false;
            CChelperToolUtil.setStart(started);
            SmartSdkManager.getInstance().stopRequest();
        }
    }

    public boolean isStarted() {
        return started;
    }

    public void pause() {
        if (isStarted()) {
            SmartSdkManager.getInstance().clearPendingMessages();
        }
    }

    /**
     * inCall becomes true on OFFHOOK and false on IDLE. RINGING is only logged and leaves inCall
     * unchanged.
     */
    private class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    inCall = false;
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    logger.d("[Listener]wait ringing:" + incomingNumber);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    logger.d("[Listener]incoming :" + incomingNumber);
                    inCall = true;
                    break;
                default:
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }
}
