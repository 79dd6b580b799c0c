package com.zalnolio.smartsdk.connect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.zalnolio.cloudcc.activity.DialogActivity;
import com.zalnolio.cloudcc.activity.DialogManager;
import com.zalnolio.cloudcc.activity.DialogStatusListener;
import com.zalnolio.smartsdk.SessionBase;
import com.zalnolio.smartsdk.bean.BrokerReceiveServerBean;
import com.zalnolio.smartsdk.device.DeviceInfoCollector;
import com.zalnolio.smartsdk.network.PollingConnectionThread;
import com.zalnolio.smartsdk.utils.SdkLog;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;

/**
 * The session with the service server the broker named: connects (SignalingClient), logs in,
 * reads the server's messages on its receive thread and tells them to the controller
 * (SignalCallback); shows the session's own dialogs (connecting, waiting for a provider, the
 * provider's screen-share and camera requests, the rating the server asks for at the end) and
 * sends the user's answers.
 */
public class ServerConnector extends SessionBase implements SignalingClient.Listener {

    private static ServerConnector instance;

    /** The server's RSA key (TYPE_SEND_RSA_PUBLIC_KEY_TO_CONTROLLED), once it has sent one. */
    public RSAPublicKey rsaPublicKey;
    public boolean rsaKeyReceived = false;

    private SignalCallback callback;
    private Map<String, String> extraParams;
    private String workNumber = "";
    private boolean stopRequested = false;
    private boolean micMuted = false;
    private boolean audioEnabled = true;
    private boolean dialogActive = false;
    private boolean muted = false;
    private int cameraResult = 0;
    private int shareScale;
    private int shareMaxSize;
    private int cameraId;

    private final DialogStatusListener dialogListener = new DialogStatusListener() {
        /** 继续等待; the share or the camera agreed */
        @Override
        public void onSuccess(int type) {
            if (type == DialogManager.WaitProvider && connection != null) {
                ((SignalingClient) connection).sendWait();
            } else if (type == DialogManager.ShareScreen && connection != null) {
                ((SignalingClient) connection).sendViewStatus(true);
                callback.onShareAccepted(shareScale, shareMaxSize);
            } else if (type == DialogManager.OpenCamera && connection != null) {
                callback.onCameraAccepted(cameraId);
            }
        }

        @Override
        public void onCancel(int type) {
            onFailure(type);
        }

        /** 不等了; the share or the camera refused */
        @Override
        public void onFailure(int type) {
            if (type == DialogManager.WaitProvider && connection != null) {
                ((SignalingClient) connection).sendNoWait();
            } else if (type == DialogManager.ShareScreen && connection != null) {
                ((SignalingClient) connection).sendViewStatus(false);
                callback.onShareRefused();
            } else if (type == DialogManager.OpenCamera) {
                setCameraResult(0);
            }
        }

        @Override
        public void onScores(int score, int type) {
            if (connection != null) {
                ((SignalingClient) connection).sendRating(score);
            }
        }
    };

    private ServerConnector() {
    }

    public static ServerConnector getInstance() {
        synchronized (ServerConnector.class) {
            if (instance == null) {
                instance = new ServerConnector();
            }
            return instance;
        }
    }

    public void initialize(Context context) {
        this.context = context;
    }

    public void setListener(SignalCallback callback) {
        this.callback = callback;
    }

    public String getWorkNumber() {
        return workNumber;
    }

    /**
     * Connects to the server the broker named. A switch to another provider reconnects the same
     * way; the provider asked for is the server's to choose.
     */
    public void startConnectServer(BrokerReceiveServerBean serverBean, boolean switchingProvider,
                                   String providerId, Map<String, String> extraParams) {
        release();
        this.extraParams = extraParams;
        SdkLog.debug("startConnectServer " + serverBean.getServerIp() + ":" + serverBean.getTcpPort()
                + " switching=" + switchingProvider + " provider=" + providerId);
        SignalingClient client = new SignalingClient();
        client.setListener(this);
        connection = client;
        client.connect(serverBean.getServerIp(), serverBean.getTcpPort(), false, "");
    }

    /** Shows (after closing any shown) or only closes the connecting dialog. */
    public void showProgressDialog(boolean show, int resId) {
        if (context == null) {
            return;
        }
        context.sendBroadcast(new Intent(DialogManager.ServerQueryCancel));
        if (show) {
            Bundle bundle = new Bundle();
            bundle.putInt("resId", resId);
            showDialog(DialogManager.ServerQuery, bundle);
        }
    }

    private void showDialog(int type, Bundle extras) {
        if (type != DialogManager.ServerQuery) {
            DialogManager.getInstance().addInterface(type, dialogListener);
        }
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, DialogActivity.class);
        extras.putInt("type", type);
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    /** The user ends the session: the server is told, and ends it (after the rating it asks). */
    public void stop() {
        if (connection == null || connection.isClosed()) {
            if (callback != null) {
                callback.onSessionEnd((short) 0);
            }
            return;
        }
        stopRequested = true;
        ((SignalingClient) connection).sendStop();
    }

    public void setMicMuted(boolean muted) {
        micMuted = muted;
    }

    public void setAudioEnabled(boolean enabled) {
        audioEnabled = enabled;
    }

    public void setDialogActive(boolean active) {
        dialogActive = active;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    /** Voice and video wait while the link is restored. */
    public void pauseMedia() {
        muted = true;
        dialogActive = true;
    }

    /** The camera's result to tell the provider (1 opened, 2 failed, 0 refused). */
    public void setCameraResult(int result) {
        cameraResult = result;
        if (connection != null && !connection.isClosed()) {
            ((SignalingClient) connection).sendOpenCamera(result);
        }
    }

    @Override
    public void release() {
        super.release();
        connection = null;
        stopRequested = false;
        rsaKeyReceived = false;
        rsaPublicKey = null;
    }

    // SignalingClient.Listener

    /** Connected: log in and read the server's messages. */
    @Override
    public void onConnected() {
        if (connection == null) {
            return;
        }
        stopReceiveThread();
        receiveThread = new PollingConnectionThread(connection);
        receiveThread.setName("CCHelperServerReceiveThread");
        receiveThread.start();
        ((SignalingClient) connection).sendLoginMessage(context);
    }

    @Override
    public void onLoginResult(String result) {
        SdkLog.debug("login result " + result);
        if (callback != null && result != null) {
            callback.onLoginResult(result);
        }
    }

    /** A provider took the session: it is told the phone and the user's data. */
    @Override
    public void onProviderId(String id) {
        workNumber = id;
        showProgressDialog(false, 0);
        if (connection != null) {
            DeviceInfoCollector.getInstance().collect(context, extraParams);
            ((SignalingClient) connection).sendDeviceInfo();
        }
        if (callback != null) {
            callback.onPair(id, workNumber);
            callback.onConnect();
        }
    }

    @Override
    public void onWait() {
        showDialog(DialogManager.WaitProvider, new Bundle());
    }

    @Override
    public void onRatingRequest() {
        showDialog(DialogManager.RatingStar, new Bundle());
    }

    /** The provider asks to share the screen: the user is asked first. */
    @Override
    public void onVideoRequest(int remoteIm, int graphicScale, int maxSize) {
        shareScale = graphicScale;
        shareMaxSize = maxSize;
        showDialog(DialogManager.ShareScreen, new Bundle());
    }

    /** The provider's camera request (0xa3a): the camera's id; the user is asked first. */
    @Override
    public void onCameraRequest(int camera) {
        cameraId = camera;
        showDialog(DialogManager.OpenCamera, new Bundle());
    }

    @Override
    public void onInputText(String text) {
        if (callback != null) {
            callback.onText(text);
        }
    }

    /** The server or the provider ended the session. */
    @Override
    public void onServerStop() {
        boolean asked = stopRequested;
        release();
        if (callback != null) {
            callback.onSessionEnd(asked ? (short) 0 : (short) 7);
        }
    }

    @Override
    public void onException() {
        release();
        if (callback != null) {
            callback.onSessionEnd((short) 7);
        }
    }

    /** The link was lost during the session. */
    @Override
    public void onConnectionLost() {
        release();
        if (callback != null) {
            callback.onDisconnect();
        }
    }

    /** The server could not be reached. */
    @Override
    public void onConnectFailed() {
        release();
        if (callback != null) {
            callback.onDisconnect();
        }
    }

    @Override
    public void onRsaPublicKey(String publicKey) {
        try {
            String body = publicKey.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
            rsaPublicKey = (RSAPublicKey) KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(body, Base64.DEFAULT)));
            rsaKeyReceived = true;
        } catch (Exception e) {
            SdkLog.error("rsa public key: " + e);
        }
    }

    @Override
    public void onUdpPort(String msg) {
        SdkLog.debug("udp port " + msg);
    }

    @Override
    public void onAudioDetectStart() {
        SdkLog.debug("audio detect start");
    }

    @Override
    public void onAudioDetectTimeout() {
        SdkLog.debug("audio detect timeout");
    }

    @Override
    public void onCompanyIp(short companyId, String ip) {
        SdkLog.debug("company " + companyId + " ip " + ip);
    }

    @Override
    public void onAudioTimeout() {
        SdkLog.debug("audio timeout");
    }

    @Override
    public void onCallSignal(String signal) {
        SdkLog.debug("call signal " + signal);
    }
}
