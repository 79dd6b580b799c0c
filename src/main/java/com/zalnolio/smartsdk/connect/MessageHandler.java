/*
 * Turns numeric message codes posted by SignalingClient into calls on its Listener. The calls run
 * on the thread whose Looper this Handler is bound to. Codes 0 to 2 are connection states, and the
 * others are server events already parsed by readPacket, with any payload in obj and, for code 17,
 * a company id in arg1. It reads and writes the client's package-level fields directly: link loss
 * and connect failure clear encrypted, and the stop and leave codes close the client before
 * notifying. With no listener set, every code except 7 is dropped, and so are unknown codes.
 */
package com.zalnolio.smartsdk.connect;

import android.os.Handler;
import android.os.Message;

class MessageHandler extends Handler {
    /**
     * The client whose listener and flags every case reads, held for the handler's whole lifetime.
     */
    final SignalingClient client;

    MessageHandler(SignalingClient client) {
        this.client = client;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0: // connected
                if (client.listener != null) {
                    client.listener.onConnected();
                }
                break;
            case 1: // link lost
                // terminated makes the loss report fire once, so later code-1 messages are ignored
                // while it stays true. Clearing encrypted means a reconnect through the
                // two-argument connect logs in with the unencrypted login type.
                if (client.listener != null && !client.terminated) {
                    client.terminated = true;
                    client.encrypted = false;
                    client.listener.onConnectionLost();
                }
                break;
            case 2: // connect failed
                if (client.listener != null) {
                    client.encrypted = false;
                    client.listener.onConnectFailed();
                }
                break;
            case 3: // login result
                if (client.listener != null) {
                    client.listener.onLoginResult((String) msg.obj);
                }
                break;
            case 7: // video request
                // Needs no listener check here because handleVideoRequest checks listener itself
                // after parsing the JSON.
                client.handleVideoRequest((String) msg.obj);
                break;
            case 8:
                if (client.listener != null) {
                    client.listener.onWait();
                }
                break;
            case 9:
                if (client.listener != null) {
                    client.listener.onAudioDetectTimeout();
                }
                break;
            case 11: // input text
                if (client.listener != null) {
                    client.listener.onInputText((String) msg.obj);
                }
                break;
            case 14: // provider leave
                if (client.listener != null) {
                    // close() is called before onServerStop, so whatever the listener does in the
                    // callback happens after the close.
                    client.close();
                    client.listener.onServerStop();
                }
                break;

            case 15: // server stop
                if (client.listener != null) {
                    client.close();
                    client.listener.onServerStop();
                }
                break;
            case 16: // provider id
                if (client.listener != null) {
                    client.listener.onProviderId((String) msg.obj);
                }
                break;
            case 17: // company ip
                if (client.listener != null) {
                    // arg1 carries the company id stored by sendCompanyIp, and the cast restores
                    // the short. For example, id 7 travels as arg1 7 and reaches onCompanyIp as
                    // (short) 7.
                    client.listener.onCompanyIp((short) msg.arg1, (String) msg.obj);
                }
                break;
            case 18: // camera request result
                if (client.listener != null) {
                    // obj holds NormalResultBean.getResult() from the 0xa3a branch, and this cast
                    // requires it to be boxed as an Integer.
                    client.listener.onCameraRequest((Integer) msg.obj);
                }
                break;

            case 19: // provider exception leave
                if (client.listener != null) {
                    client.close();
                    client.listener.onException();
                }
                break;
            case 21: // udp port
                if (client.listener != null) {
                    client.listener.onUdpPort((String) msg.obj);
                }
                break;
            case 22: // audio detect started
                if (client.listener != null) {
                    client.listener.onAudioDetectStart();
                }
                break;

            case 23: // audio detect timeout
                if (client.listener != null) {
                    client.listener.onAudioTimeout();
                }
                break;

            case 24: // rsa public key
                String rsaPublicKey = (String) msg.obj;
                if (client.listener != null) {
                    client.listener.onRsaPublicKey(rsaPublicKey);
                }
                break;
            case 25: // rating request
                if (client.listener != null) {
                    client.listener.onRatingRequest();
                }
                break;
            case 29: // call signal
                if (client.listener != null) {
                    client.listener.onCallSignal((String) msg.obj);
                }
                break;
            default:
                break;
        }
    }
}
