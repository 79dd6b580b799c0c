/*
 * Static facade over the chat SDK, with shared state in appContext, currentPin and one broadcast
 * observer. init must run first: it stores the context, loads the SQLCipher native libraries and
 * starts Fresco, and launcher throws if no context was stored. launcher(pin) registers the
 * observer, records the pin in memory, the session, preferences and the user table, then starts
 * the background service with it. The query and clear methods act on currentPin, or on the stored
 * "pin" preference when it is null. quit and quitForKickOut cancel the notification, stop the
 * service and close the database, and quit does more cleanup than the kick-out path.
 */
package com.jd.mobiledd.sdk;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Environment;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.jd.mobiledd.sdk.core.Notifier;
import com.jd.mobiledd.sdk.core.ServiceManager;
import com.jd.mobiledd.sdk.db.DBHelper;
import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.db.bean.LastMessage;
import com.jd.mobiledd.sdk.db.dao.ChatMessageDao;
import com.jd.mobiledd.sdk.db.dao.LastMessageDao;
import com.jd.mobiledd.sdk.db.dao.UserDao;
import com.jd.mobiledd.sdk.ui.MessageSettings;
import com.jd.mobiledd.sdk.ui.entity.IpcTransferMessageEntity;
import com.jd.mobiledd.sdk.utils.FileUtils2;
import com.jd.mobiledd.sdk.utils.Logger2;
import com.jd.mobiledd.sdk.utils.PreferenceStore;

import net.sqlcipher.database.SQLiteDatabase;

public class JdImSdkWrapper {

    private final static String TAG = JdImSdkWrapper.class.getSimpleName();

    /**
     * Set only by the first init call with a non-null context; later calls keep the first context.
     */
    private static Context appContext;

    /**
     * One shared instance, so that unregisterReceiver is given the same object that
     * registerReceiver was given.
     */
    private static MessageObserver messageObserver = new MessageObserver();

    /**
     * Set by launcher and cleared at the end of quit. quit does not clear the "pin" preference, so
     * after quit the queries below fall back to the last stored pin.
     */
    private static String currentPin;

    /**
     * Deletes cached files first, then the cache directories.
     */
    public static void clearCache() {
        Logger2.debug(TAG, "clearCache() >>>");
        FileUtils2.clearCacheFiles();
        FileUtils2.clearCacheDirs();
    }

    /**
     * Passes through the DAO's result for the resolved pin; MainActivity treats any value of 0 or
     * more as success.
     */
    public static int clearChatMsg() {
        Logger2.debug(TAG, "clearChatMsg() >>>");
        return ChatMessageDao.getInst().deleteChatMsgCurrentUser(currentPin == null ? PreferenceStore.getInstance().getString("pin") : currentPin);
    }

    public static int clearRecentChat() {
        Logger2.debug(TAG, "clearRecentChat() >>>");
        return LastMessageDao.getInst().deleteChatList(currentPin == null ? PreferenceStore.getInstance().getString("pin") : currentPin);
    }

    /**
     * Returns a plain Object. getLastMsg checks it with instanceof, while MessageObserver casts it
     * straight to LastMessage.
     */
    public static Object findChatListItem(String vid) {
        Logger2.debug(TAG, "findChatListItem() >>>");
        return LastMessageDao.getInst().findChatListItem(currentPin == null ? PreferenceStore.getInstance().getString("pin") : currentPin, vid);
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * Builds the entity from the newest downward chat message for the resolved pin. It then looks
     * up that vendor's chat-list entry only for its avatar, using an empty URL when the entry is
     * not a LastMessage. Returns null when there is no such message, and logs exceptions instead
     * of throwing them.
     */
    public static IpcTransferMessageEntity getLastMsg() {
        Logger2.debug(TAG, " getLastMsg() >>>");
        IpcTransferMessageEntity entity = null;
        try {
            ChatMessage chatMessage = (ChatMessage) ChatMessageDao.getInst().getLastChatDownMsg(currentPin == null ? PreferenceStore.getInstance().getString("pin") : currentPin);
            if (chatMessage != null) {
                entity = new IpcTransferMessageEntity();
                entity.setContent(chatMessage.body.content);
                entity.setDate(chatMessage.datetime);
                entity.setCustomertype(chatMessage.type);
                entity.setCustomerName(chatMessage.body.chatinfo.venderId);
                Object object = LastMessageDao.getInst().findChatListItem(currentPin == null ? PreferenceStore.getInstance().getString("pin") : currentPin, chatMessage.body.chatinfo.venderId);
                if (object instanceof LastMessage) {
                    LastMessage lastMessage = (LastMessage) object;
                    entity.setCustomerHeadIconUrl(lastMessage.avatar);
                } else {
                    entity.setCustomerHeadIconUrl("");
                }
                Logger2.debug(TAG, " getLastMsg(): " + entity.toString());
            }
        } catch (Exception e) {
            Logger2.error(TAG, "获取最新一条消息异常:" + e);
        }
        return entity;
    }

    public static int getUnreadMsgNumb() {
        Logger2.debug(TAG, "getUnreadMsgNumb() >>>");
        return ChatMessageDao.getInst().getUnreadChatMsgNumber(currentPin == null ? PreferenceStore.getInstance().getString("pin") : currentPin);
    }

    public static void init(Context context) {
        // Debug logging is on only for debuggable builds. It is set before the null check, so a
        // null context turns logging off before the exception is thrown.
        Logger2.debugEnabled = context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if (context != null) {
            Logger2.setLogPath(context.getFilesDir().getAbsolutePath());
        }
        // BaseApplication catches this NullPointerException and calls init once more.
        if (context == null) {
            Logger2.debug(TAG, "init() >>> application context is null");
            throw new NullPointerException("init() >>> context is null.");
        }
        if (appContext == null) {
            appContext = context;
        }
        // Failures in loading the native library or starting Fresco are only printed, so init
        // still returns normally.
        try {
            Logger2.debug(TAG, "init() >>><<< start init");
            Logger2.debug(TAG, "init() >>><<< start init SQLcipher");
            SQLiteDatabase.loadLibs(context.getApplicationContext());
            Logger2.debug(TAG, "init() >>><<< start init Fresco");
            Fresco.initialize(context.getApplicationContext());
            Logger2.debug(TAG, "init() >>><<< end init");
            // The returned instance is discarded; the call is made only for what getInstance
            // itself does.
            MessageSettings.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the pin from the shared UserSession and throws a NullPointerException when no pin has
     * been set there.
     */
    public static void launcher() throws Exception {
        if (UserSession.getInstance().pin == null) {
            Logger2.debug(TAG, "launcher() >>> UserInfo.mPin is null");
            throw new NullPointerException("pin is null");
        }
        launcher(UserSession.getInstance().pin);
    }

    /**
     * Needs a non-null pin and a prior init. The observer is registered before the pin is stored,
     * and the pin is committed to preferences so the query methods can fall back to it later. The
     * service starts last, with the pin already recorded everywhere.
     */
    public static void launcher(String pin) throws Exception {
        if (pin == null) {
            Logger2.debug(TAG, "launcher(String pin) >>> pin is null");
            throw new NullPointerException("pin is null.");
        }
        if (appContext == null) {
            Logger2.debug(TAG, "launcher(String pin) >>> context is null");
            throw new NullPointerException("context is null.");
        }
        Logger2.debug(TAG, "launcher(String pin) >>> pin is : " + pin);
        registerReceive();
        currentPin = pin;
        UserSession.getInstance().pin = pin;
        PreferenceStore.getInstance().putStringAndCommit("pin", pin);
        UserDao.getInst().updateUserPin(pin);
        // getInstance's result is ignored and the static methods are called afterwards; the same
        // pattern appears in quit and quitForKickOut.
        ServiceManager.getInstance();
        ServiceManager.startServiceWithPin(currentPin);
    }


    /**
     * Each stage has its own try block, so a failure while cancelling the notification or tearing
     * down the service does not skip unregistering the observer. When aura is true, order 2 is
     * sent before the service is stopped.
     */
    public static void quit(boolean aura) {
        Logger2.debug(TAG, "quit() >>>");
        try {
            new Notifier(appContext).cancelNotification();
        } catch (Exception e) {
            Logger2.error(TAG, e.toString());
        }

        try {
            UserDao.getInst().deleteUser();
            if (aura) {
                ServiceManager.getInstance();
                ServiceManager.sendOrder(2);
            }
            ServiceManager.getInstance();
            ServiceManager.stopService(); //关闭后台服务
            MessageSettings.getInstance().release(); //关闭用户配置信息
            // Session pin and aid are cleared before the database is closed; currentPin is cleared
            // only at the very end.
            UserSession.getInstance().pin = null;
            UserSession.getInstance().aid = null;
            DBHelper.getInst().closedb(); //关闭数据库连接
        } catch (Exception e) {
            Logger2.error(TAG, e.toString());
        }

        // unregisterReceiver throws IllegalArgumentException when the observer is not registered,
        // for example after a kick-out; here that is only logged.
        try {
            unregisterReceive();
        } catch (IllegalArgumentException e) {
            Logger2.logException(TAG, "------ 注销广播异常 ------ ", e);
        } catch (Exception e) {
            Logger2.logException(TAG, "------ 注销广播异常 ------ ", e);
        }
        currentPin = null;
    }

    /**
     * Unlike quit, this neither deletes the user, releases the settings nor clears the pins.
     * Unregistering comes first and is not caught, so it throws if the observer is not registered.
     */
    public static void quitForKickOut() {
        Logger2.debug(TAG, "quitForKickOut() >>>");
        unregisterReceive();

        try {
            new Notifier(appContext).cancelNotification();
        } catch (Exception e) {
            Logger2.error(TAG, e.toString());
        }

        try {
            ServiceManager.getInstance();
            ServiceManager.stopService();
            DBHelper.getInst().closedb();
        } catch (Exception e) {
            Logger2.error(TAG, e.toString());
        }

    }

    /**
     * Does nothing when init has not stored a context.
     */
    public static void registerReceive() {
        if (appContext != null) {
            // each opening of the chat launches again: the observer of an earlier one goes first
            try {
                appContext.unregisterReceiver(messageObserver);
            } catch (IllegalArgumentException e) {
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("jd.im.sdk.packet.send_aura");
            intentFilter.addAction("jd.im.sdk.packet.receive_aura");
            // From API 33, RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within
            // this app.
            if (Build.VERSION.SDK_INT >= 33) {
                appContext.registerReceiver(messageObserver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                appContext.registerReceiver(messageObserver, intentFilter);
            }
        }
    }

    /**
     * Android throws IllegalArgumentException here when the observer is not currently registered.
     */
    public static void unregisterReceive() {
        if (appContext != null) {
            appContext.unregisterReceiver(messageObserver);
        }
    }
}
