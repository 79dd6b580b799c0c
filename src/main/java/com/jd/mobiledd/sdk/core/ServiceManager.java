/*
 * Static entry points that drive NotificationService purely through intents. Each call packs a
 * command into a Bundle: an int under tos_order, plus a pin, a message id or a serialized message.
 * It then starts the service with the application context, and stopService stops it. The singleton
 * holds no fields, and every public method is static.
 */
package com.jd.mobiledd.sdk.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jd.mobiledd.sdk.JdImSdkWrapper;
import com.jd.mobiledd.sdk.UserSession;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.utils.Logger2;

public final class ServiceManager {
    private static ServiceManager instance;
    private static final String TAG = ServiceManager.class.getSimpleName();

    private ServiceManager() {
        Logger2.debug(TAG, "ServiceManager() >>>");
    }

    /**
     * Double-checked locking: the outer null check skips the lock once the instance exists. The
     * inner check stops two threads that both saw null from each creating one.
     */
    public static ServiceManager getInstance() {
        if (instance == null) {
            synchronized (ServiceManager.class) {
                if (instance == null) {
                    instance = new ServiceManager();
                }
            }
        }
        return instance;
    }

    public static void sendOrder(final int order) {
        Logger2.info(TAG, "sendOrder() >>> order is " + order);
        final Bundle bundle = new Bundle();
        bundle.putInt("tos_order", order);
        ServiceManager.startService(JdImSdkWrapper.getContext().getApplicationContext(), bundle);
    }

    /**
     * Every start command funnels through here. The explicit component intent targets
     * NotificationService, and the bundle travels as the intent's extras.
     */
    private static void startService(final Context context, final Bundle bundle) {
        Logger2.debug(TAG, "startService(final Context context, final Bundle bundle) >>> ");
        final Intent intent = new Intent(context, NotificationService.class);
        intent.putExtras(bundle);
        context.startService(intent);
    }

    /**
     * Objects that are not a BaseMessage are ignored with no error. A message's aid is overwritten
     * with the current session's aid before serialization, so callers need not set it.
     */
    public static void sendMessage(Object msg) throws NullPointerException {
        Bundle bundle = new Bundle();
        if (msg instanceof BaseMessage) {
            Logger2.debug(TAG, "sendMessage(Object msg) >>> aid is " + UserSession.getInstance().aid);
            ((BaseMessage) msg).aid = UserSession.getInstance().aid;
            bundle.putSerializable("jd_im_sdk_packet_key", (BaseMessage) msg);
            startService(JdImSdkWrapper.getContext().getApplicationContext(), bundle);
        }
    }

    public static void startServiceWithPin(String pin) {
        // A null pin fails fast with NullPointerException before any intent is built.
        if (pin == null) {
            Logger2.info(TAG, "startServiceWithPin(String pin) >>> pin is null");
            throw new NullPointerException("startServiceWithPin(String pin) >>> pin is null");
        }

        Logger2.info(TAG, "startServiceWithPin(String pin) >>> pin is " + pin);

        Bundle bundle = new Bundle();
        bundle.putInt("tos_order", 1);
        bundle.putString("tos_pin", pin);
        ServiceManager.startService(JdImSdkWrapper.getContext().getApplicationContext(), bundle);
    }

    public static void stopService() {
        Logger2.debug(TAG, "stopService() >>>");
        Context context = JdImSdkWrapper.getContext().getApplicationContext();
        Logger2.info(TAG, "stopService() >>>");
        Intent intent = new Intent(context, NotificationService.class);

        // Uses the same explicit component as startService, so it addresses the service those
        // commands start.
        context.stopService(intent);
    }

    /**
     * Works like sendOrder, but with order 4 and the message id carried under msg_id.
     */
    public static void sendOrderMsgOut(final String MsgId) {
        Logger2.info(TAG, "sendOrderMsgOut() >>> order is 4");
        Bundle bundle = new Bundle();
        bundle.putInt("tos_order", 4);
        bundle.putString("msg_id", MsgId);
        ServiceManager.startService(JdImSdkWrapper.getContext().getApplicationContext(), bundle);
    }
}
