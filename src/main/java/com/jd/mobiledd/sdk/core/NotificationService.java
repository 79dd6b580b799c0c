/*
 * Runs as a started service that owns the ConnectionManager, the gateway TrackerManager and the
 * AuthManager. It turns integer orders in start intents into login, logout, status query, auth and
 * timeout-cancel actions. Login goes from processOrder, optionally through the tracker and
 * TrackListener, to startWithPin, which sets the pin, queues a connection and may start auth. A
 * packet carried in a start intent is handed to ConnectionManager.sendMessage. Each written
 * TcpUpAsk gets a delayed Message in timeoutHandler keyed by a negative sequence number;
 * TimeoutHandler and TimeoutRunnable then call processTimeout unless order 4 cancels it first.
 */
package com.jd.mobiledd.sdk.core;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.jd.mobiledd.sdk.UserSession;
import com.jd.mobiledd.sdk.config.IntentActions;
import com.jd.mobiledd.sdk.core.task.AuthManager;
import com.jd.mobiledd.sdk.core.task.TrackerManager;
import com.jd.mobiledd.sdk.db.ChatMessageConverter;
import com.jd.mobiledd.sdk.db.DBHelper;
import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.db.dao.ChatMessageDao;
import com.jd.mobiledd.sdk.db.dao.UserDao;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.BaseUpMessage;
import com.jd.mobiledd.sdk.message.EnumMessageSendStatus;
import com.jd.mobiledd.sdk.message.MessageFactory;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;
import com.jd.mobiledd.sdk.message.request.TcpUpOffLine;
import com.jd.mobiledd.sdk.utils.Logger2;
import com.jd.mobiledd.sdk.utils.PreferenceStore;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 通知服务类，负责连接服务器、认证、探测动态网关端口、发送消息（等）
 */
public class NotificationService extends Service {

    /**
     * 类名
     */
    static final String TAG = NotificationService.class.getSimpleName();
    /**
     * 超时处理器
     */
    @SuppressLint("HandlerLeak")
    public Handler timeoutHandler = new TimeoutHandler(this);
    /**
     * 心跳类
     */
    private AuthManager authManager;
    /**
     * 连接管理类
     */
    private ConnectionManager connectionManager;
    /**
     * 网络变化监听，网络连接时重新连接
     */
    private ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver(this);
    /**
     * 用户pin
     */
    String pendingPin;
    /**
     * 用户探测监听
     */
    TrackerManager.TrackerCallback trackCallback = new TrackListener(this);
    /**
     * 动态网关探测
     */
    TrackerManager tracker;

    /**
     * Sequence numbers for timeout Messages stay negative, which TimeoutRunnable relies on to
     * recognise them.
     */
    private int timeoutSeq = Integer.MIN_VALUE;
    /**
     * Maps a message id to the sequence number of its pending timeout, so order 4 can remove
     * exactly that Message from timeoutHandler.
     */
    private Map<String, Integer> pendingMessages = new HashMap();// key:value
    // =msgId:timeoutSeq

    /**
     * 获认证状态
     * 
     * @return 当前用户连接状态
     */
    public static int getLoginState() {
        // Read statically by ConnectionManager before each non-auth send and by isAuthenticated;
        // the state itself lives in AuthManager.
        return AuthManager.getAuthStatus();
    }

    /**
     * 重置认证状态为未认证状态
     */
    public static void resetAuthStatus() {
        AuthManager.resetAuthStatus();
    }

    /**
     * 断开连接
     */
    private void disconnect() {
        Logger2.info(TAG, "disconnect() >>>");
        // Auth is stopped only when connected. The connection manager's disconnect runs in both
        // cases, which also flags a pending connect task as cancelled.
        if (this.connectionManager.isConnected())
            this.authManager.stopAuth();
        this.connectionManager.disconnect();
    }

    /**
     * 重连
     */
    public final void reconnect() {
        this.authManager.startAuth();
    }

    /**
     * 为消息放置超时处理器
     * 
     * @param msg 消息
     */
    public final void scheduleTimeout(BaseMessage msg) {
        // Pre-increment, then wrap: values run MIN_VALUE+1, MIN_VALUE+2 and on up to -1; the call
        // after -1 gets 0, which is replaced by MIN_VALUE, so every what is negative.
        this.timeoutSeq = ++this.timeoutSeq >= 0 ? Integer.MIN_VALUE
                : this.timeoutSeq;
        this.pendingMessages.put(msg.id, this.timeoutSeq);
        Logger2.warn(TAG, "------ sendTimeoutHandleMessage->msgid=" + msg.id
                + " # what=" + this.timeoutSeq + " # delayed time="
                + IntentActions.sendTimeoutMillis + " ------");
        // The packet rides in msg.obj, so TimeoutRunnable gets the same object back to mark as
        // failed.
        Message timeoutMsg = this.timeoutHandler.obtainMessage(
                this.timeoutSeq, msg);
        // 将消息发送至超时处理器中，在IntentActions.sendTimeoutMillis毫秒后得到执行
        this.timeoutHandler.sendMessageDelayed(timeoutMsg,
                IntentActions.sendTimeoutMillis);
    }

    /**
     * 处理超时
     * 
     * @param receivedPacket 接收数据包
     */
    public final void processTimeout(BaseUpMessage receivedPacket) {
        // Reached on the OtherTaskExecutor thread through TimeoutRunnable; the map entry is
        // dropped first, so a later order 4 for this id finds nothing to cancel.
        this.pendingMessages.remove(receivedPacket.id);
        // The failed status is set on the packet object itself; only TcpUpAsk packets also update
        // the database and are broadcast.
        receivedPacket.messageSendStatus = EnumMessageSendStatus.MSG_FAILED;
        Logger2.debug(TAG, "------- processTimeoutMsg() ,packet: "
                + receivedPacket + "------");
        // 只处理聊天消息超时
        if (receivedPacket instanceof TcpUpAsk) {
            ChatMessage chatMessage = ChatMessageConverter.convert((TcpUpAsk) receivedPacket);
            chatMessage.messageSendStatus = EnumMessageSendStatus.MSG_FAILED;
            // 本地设置消息发送为失败
            ChatMessageDao.getInst().updateChatMsgSendState(receivedPacket.id, chatMessage.mid, chatMessage.messageSendStatus.value());

            // The broadcast is limited to this app's package and carries the packet, now marked as
            // failed.
            Intent intent = new Intent("jd.im.sdk.packet.send_aura");
            intent.setPackage(this.connectionManager.getService().getPackageName());
            intent.putExtra("jd_im_sdk_packet_key", receivedPacket);
            this.connectionManager.getService().sendBroadcast(intent);
        }
    }

    /**
     * 使用pin发起连接
     *
     * @param pin 用户pin
     */
    public final void startWithPin(String pin) {
        Logger2.debug(TAG, "startWithPin(String pin) >>> pin : " + pin);
        if (!TextUtils.isEmpty(pin)) {
            // A connected session under a different pin is torn down first; with the same pin, or
            // with no connection, the current state is kept.
            if ((!TextUtils.isEmpty(this.connectionManager.user.userPin))
                    && (this.connectionManager.isConnected())) {
                if (!this.connectionManager.user.userPin.equals(pin)) {
                    String oldUserPin = this.connectionManager.user.userPin;
                    Logger2.info(TAG, "startWithPin(String pin) >>> change login user: [" + oldUserPin + "] to [" + pin + "]");
                    disconnect();
                }
            }

            // 首先更改连接服务中的pin
            this.connectionManager.user.userPin = pin;
            Logger2.info(TAG, "start() >>>");
            // 然后配置连接、认证
            this.connectionManager.connect();
            if ((this.connectionManager.isConnected())
                    && (AuthManager.getAuthStatus() == 113)) {
                // 首次初始化需要动态获取认证信息
                if (TextUtils.isEmpty(UserSession.getInstance().aid)) {
                    this.authManager.startAuth();
                } else {
                    this.authManager.startAuthCheck();
                }
            }
        } else {
            Logger2.info(TAG,
                    "startWithPin(String pin) >>> pin is null. Can`t make a connection");
        }

    }

    public final boolean isConnected() {
        return this.connectionManager.isConnected();
    }

    /**
     * 获取连接管理类对象
     */
    public final ConnectionManager getConnectionManager() {
        return this.connectionManager;
    }

    @Override
    public IBinder onBind(Intent paramIntent) {
        Logger2.info(TAG, "onBind(Intent intent) >>>");
        // Returning null means clients cannot bind; the service is driven only by start intents.
        return null;
    }

    @Override
    public void onCreate() {
        Logger2.info(TAG, "onCreate() >>>");

        // The ConnectionManager must exist before the receiver is registered, because
        // ConnectivityReceiver.onReceive calls getConnectionManager().connect().
        this.connectionManager = new ConnectionManager(this);
        this.tracker = new TrackerManager(this);
        this.authManager = new AuthManager(this);
        registerReceiver(this.connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDestroy() {
        Logger2.info(TAG, "onDestroy() >>>");
        // The receiver goes first, so a network change during teardown cannot queue a new
        // connection.
        unregisterReceiver(this.connectivityReceiver);
        // The executor is stopped before disconnect(), so no queued connect task can reopen the
        // connection afterwards.
        this.connectionManager.shutdown();
        disconnect();
        this.tracker.cancel();
        // The database is closed last, after disconnect(), which may write the cleared aid through
        // UserDao.
        DBHelper.getInst().closedb();
    }

    @Override
    public void onRebind(Intent paramIntent) {
        Logger2.info(TAG, "onRebind(Intent intent) >>>");
    }

    @Override
    public int onStartCommand(Intent intent, int paramInt1, int paramInt2) {
        Logger2.info(TAG,
                "onStartCommand(Intent intent, int flags, int startId) >>> intent is : "
                        + intent);
        if (intent != null) {
            Bundle bundle = intent.getExtras();

            if (bundle != null) {
                // getInt returns 0 when the key is absent, so an intent without an order goes
                // straight to the packet check.
                int order = bundle.getInt("tos_order");

                if (order > 0) {
                    Logger2.info(
                            TAG,
                            "onStartCommand(Intent intent, int flags, int startId) >>> received the order is : "
                                    + order);
                    // Within one intent, the order is handled before the packet extra, so a login
                    // order is processed before the packet is queued.
                    processOrder(order, bundle);
                }

                Serializable localSerializable = bundle.getSerializable("jd_im_sdk_packet_key");
                if (localSerializable != null
                        && (localSerializable instanceof BaseMessage)) {
                    this.connectionManager
                            .sendMessage((BaseMessage) localSerializable);
                }
            }
        }
        // The system does not restart the service after killing it unless start intents are still
        // pending.
        return START_NOT_STICKY;
    }

    /**
     * 处理事件命令
     * 
     * @param order
     */
    private void processOrder(int order, Bundle bundle) {
        Logger2.debug(TAG, "processOrder() >>> order : " + order);

        // 点开APP自动登录
        if (1 == order) {
            // The pin is kept in pendingPin because, when tracking is needed, TrackListener reads
            // it later, once the tracker reports back.
            this.pendingPin = bundle.getString("tos_pin");
            // 需要探测动态网关地址
            if (TrackerManager.isNeedTrack()) {
                this.tracker.addListener(this.trackCallback);
                this.tracker.fireTracer();
            }
            // 否则使用现成网关地址和端口号连接不动态探测
            else {
                startWithPin(this.pendingPin);
            }
        }
        // 注销登录
        else if (2 == order) {
            Logger2.info(TAG, "logout() >>>");
            String userPin = this.connectionManager.user.userPin;
            String aid = this.connectionManager.user.aid;
            // Without both pin and aid, offLine stays null; sendMessage(null) then sends and
            // caches nothing.
            TcpUpOffLine offLine = null;
            if ((!TextUtils.isEmpty(userPin)) && (!TextUtils.isEmpty(aid))) {
                offLine = new TcpUpOffLine(MessageFactory.newMessageId(),
                        aid, userPin);
            }
            // The offline packet is queued on the connect executor before the user row is deleted
            // and the connection is closed below.
            this.connectionManager.sendMessage(offLine);

            // 删除aid和pin的保存
            UserDao.getInst().deleteUser(); //清除用户表缓存
            // The pin is cleared before disconnect(), so a later connect() call stays idle until
            // a new pin arrives.
            this.connectionManager.user.userPin = null;
            // 执行断开连接
            disconnect();
            // 清除单点登录保存的pin
            PreferenceStore.getInstance().putStringAndCommit("pin", "");
        }
        // 获取tos连接状态
        else if (257 == order) {

            // The result goes out on EventBus as an Intent whose bundle holds isAuthenticated()
            // under auth_status_tag.
            Intent intent = new Intent();
            Bundle statusBundle = new Bundle();
            statusBundle.putBoolean("auth_status_tag",
                    this.connectionManager.isAuthenticated());
            intent.putExtra("bundle", statusBundle);
            intent.putExtra("tag", "auth_status_tag");
            EventBus.getDefault().post(intent);

        }
        // 心跳认证
        else if (3 == order) {
            this.authManager.startAuth();
        }
        //超时，做清理工作，
        else if (4 == order) {
            String msgId = bundle.getString("msg_id");
            // Cancels the pending timeout for msg_id by removing the queued Messages with its
            // sequence number; an id with no entry is ignored, since its timeout has already run.
            if (pendingMessages != null && pendingMessages.size() > 0) {
                Integer currentTimeoutSeq = pendingMessages.get(msgId);
                // 消息可能已超时并被移除
                if (currentTimeoutSeq != null) {
                    timeoutHandler.removeMessages(currentTimeoutSeq);
                    pendingMessages.remove(msgId);
                }

            }

        }

    }

    @Override
    public boolean onUnbind(Intent paramIntent) {
        Logger2.info(TAG, "onUnbind(Intent intent) >>>");
        // Returning true asks the system to call onRebind for later binds.
        return true;
    }
}
