/*
 * Keeps one TCP connection to a gateway, plus the queue of messages that could not be sent.
 * connect() queues a ConnectTask on a single-thread executor. The task picks a domain and tries
 * stored or default gateway hosts in order. On success it attaches the receive and send listeners
 * and tells the connection listeners. sendMessage() also writes on that executor through
 * sendMessageAndCache, which sends auth packets whenever connected and other packets only while
 * the login state is 113, and caches failures in pendingPackets for sendPendingCachePackets. The
 * user object and the static connectTime are shared with the service and the connect task.
 */
package com.jd.mobiledd.sdk.core;

import android.text.TextUtils;

import com.jd.mobiledd.sdk.config.IntentActions;
import com.jd.mobiledd.sdk.core.net.ConnectionListener;
import com.jd.mobiledd.sdk.core.net.PacketListener;
import com.jd.mobiledd.sdk.core.net.TcpConnection;
import com.jd.mobiledd.sdk.core.task.TrackerManager;
import com.jd.mobiledd.sdk.db.bean.User;
import com.jd.mobiledd.sdk.db.dao.DomainNameDao;
import com.jd.mobiledd.sdk.db.dao.ServiceHostDao;
import com.jd.mobiledd.sdk.db.dao.UserDao;
import com.jd.mobiledd.sdk.http.protocol.EntityServerInfo;
import com.jd.mobiledd.sdk.http.protocol.Web;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;
import com.jd.mobiledd.sdk.utils.JsonParser;
import com.jd.mobiledd.sdk.utils.Logger2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

/**
 * 连接管理类<br/>
 * <br/>
 * 负责连接服务器、发送消息、检查认证状态等工作
 */
public class ConnectionManager {
    /**
     * 类名
     */
    private static final String TAG = ConnectionManager.class.getSimpleName();
    /**
     * 连接任务
     */
    private ConnectTask connectTask;
    /**
     * 连接监听
     */
    private ConnectionListener connectionStateListener;
    /**
     * 用户连接对象
     */
    public User user = new User();
    /**
     * 服务对象
     */
    private NotificationService service;
    /**
     * TCP长链接管理
     */
    private TcpConnection connection;
    /**
     * 线程执行体
     */
    private ExecutorService executor;
    /**
     * 连接成功的时间
     */
    public static volatile long connectTime = -99L;
    /**
     * 接收数据包监听
     */
    private PacketListener packetListener;
    /**
     * 发送数据包监听
     */
    private PacketListener sendListener;

    /**
     * 线程工厂
     */
    final ThreadFactory threadFactory = new NamedThreadFactory("ConnectTask");
    /**
     * Unsent packets in send order; entries are unique by id and are replayed by
     * sendPendingCachePackets.
     */
    private ArrayList<BaseMessage> pendingPackets = new ArrayList();

    /**
     * The single-thread executor runs connect tasks and queued sends one at a time in submission
     * order, so a send queued after connect() runs only once that connect attempt has ended. Each
     * listener built here holds this manager.
     */
    public ConnectionManager(NotificationService notificationService) {
        this.service = notificationService;
        this.executor = Executors.newSingleThreadExecutor(this.threadFactory);
        this.connectionStateListener = new ConnectionStateListener(this);
        this.packetListener = new PacketProcessor(this);
        this.sendListener = new PacketSendListener(this);
    }

    /**
     * 缓存待发消息包
     * 
     * @param packet
     *            数据消息包
     */
    private void cachePendingPacket(BaseMessage packet) {
        // Null and auth-type packets are never queued; any other packet replaces an earlier one
        // with the same id.
        if (packet == null || "auth".equals(packet.type)) {
            Logger2.info(TAG, "cachePendingPacket(BaseMessage packet) >>> 验证消息不进行缓存");
        } else { // 不缓存相同的消息包
            Logger2.info(TAG, "cachePendingPacket(BaseMessage packet) >>> packet is " + packet.toString());
            BaseMessage samePacket = null;
            Iterator<BaseMessage> pendingPacketIt = this.pendingPackets.iterator();
            while (pendingPacketIt.hasNext()) {
                BaseMessage pendingPacket = (BaseMessage) pendingPacketIt.next();
                // A null id never matches, so packets without an id are always appended, even if
                // they look identical.
                if ((pendingPacket.id != null) && (packet.id != null)
                        && (pendingPacket.id.equals(packet.id))) {
                    samePacket = pendingPacket;
                    break;
                }
            }
            if (samePacket != null) {
                // The old copy is removed and the new one appended at the end, so a resent packet
                // moves behind the others: with the queue [a, b, c] and a new b, the result is [a,
                // c, b].
                this.pendingPackets.remove(samePacket);
            }
            this.pendingPackets.add(packet);
        }
    }

    /**
     * 发送已缓存数据包
     */
    public final void sendPendingCachePackets() {
        Logger2.info(TAG, "sendPendingCachePackets() >>>");
        // Nothing is replayed unless connected and in login state 113, the same rule
        // sendMessageAndCache applies to non-auth packets; otherwise the queue is left as it is.
        if ((isConnected())
                && (NotificationService.getLoginState() == 113)) {
            int needRemove = 0;
            for (BaseMessage pendingPacket : this.pendingPackets) {
                Logger2.info(TAG, "sendPendingCachePackets() >>> packet is " + pendingPacket.toString());

                // 缓存的数据包需要更新为最新连接的aid
                pendingPacket.aid = user.aid;
                // cache is false so the send neither removes nor re-adds entries of the list being
                // iterated, which would throw ConcurrentModificationException; the loop stops at
                // the first failure so order is kept.
                if (!sendMessageAndCache(pendingPacket, false))
                    break;
                needRemove++;
            }
            // Sent packets are always a prefix of the queue, so removing needRemove entries from
            // the head drops exactly them: with four queued and the third failing, needRemove is 2
            // and the third and fourth packets stay.
            while ((needRemove > 0) && (this.pendingPackets.size() > 0)) {
                this.pendingPackets.remove(0);
                needRemove--;
            }
        }
    }

    /**
     * 先缓存消息，再发送消息
     * 
     * @param packet
     *            要发消息包
     * @return true 发送成功 false 发送失败
     */
    public final boolean sendMessage(final BaseMessage packet) {
        // With cache set to true, an earlier copy with the same id is dropped first, and the
        // packet is re-cached if the send fails. The service calls this on the main thread, so
        // the socket is written on the connect executor, as connect() does; true means queued.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                sendMessageAndCache(packet, true);
            }
        });
        return true;
    }

    /**
     * 发送消息并视情况将其缓存
     * 
     * @param packet
     *            要发送包
     * @param cache
     *            是否需要缓存
     * @return true 发送成功 false 发送失败
     */
    public final boolean sendMessageAndCache(BaseMessage packet, boolean cache) {
        // The earlier copy is removed before the send. If the send succeeds the id leaves the
        // queue entirely; if it fails, cachePendingPacket below appends the new copy.
        if (cache) {
            if (packet != null) { // 不缓存相同的消息包
                Logger2.info(TAG, "omitCachePendingPacket(BaseMessage packet) >>> packet is " + packet.toString());

                BaseMessage samePacket = null;
                Iterator<BaseMessage> pendingPacketIt = this.pendingPackets.iterator();

                while (pendingPacketIt.hasNext()) {
                    BaseMessage pendingPacket = (BaseMessage) pendingPacketIt.next();
                    if ((pendingPacket.id != null) && (packet.id != null) && (pendingPacket.id.equals(packet.id))) {
                        samePacket = pendingPacket;
                        break; // 若存在，删了原有内容，将最新的缓存
                    }
                }
                if (samePacket != null) {
                    this.pendingPackets.remove(samePacket);
                }
            } else {
                Logger2.info(TAG, "omitCachePendingPacket(BaseMessage packet) >>> 验证消息不进行缓存");
            }
        }

        boolean sendState = false;

        // While disconnected nothing is written, sendState stays false and, when cache is true,
        // the packet is queued.
        if ((isConnected()) && (packet != null)) {
            if ("auth".equals(packet.type)) { //认证消息直接发送，其他命令发送前必须认证成功
                JsonParser.init();
                String message = JsonParser.toJson(packet);
                sendState = this.connection.send(message);
            } else if (NotificationService.getLoginState() == 113) { // 没有登录成功或者正在登录的用户，不允许发消息
                Logger2.info(TAG, "sendMessage() >>> auth success");
                JsonParser.init();
                String message = JsonParser.toJson(packet);
                sendState = this.connection.send(message);
            }
        }

        // Only TcpUpAsk packets that were actually written get a timeout; a failed one gets none,
        // since it sits in the queue instead.
        if ((sendState) && (packet instanceof TcpUpAsk)) {
            this.service.scheduleTimeout(packet);
        }

        // No auth-type check here, so cachePendingPacket applies the rule that auth packets and
        // null are never cached.
        if ((!sendState) && (cache)) {
            cachePendingPacket(packet);
        }
        return sendState;
    }

    /**
     * 判断认证状态
     * 
     * @return true 已认证 false 未认证
     */
    public final boolean isAuthenticated() {
        // Same test as the send gate for non-auth packets: a live connection plus login state 113.
        if ((isConnected())
                && (NotificationService.getLoginState() == 113)) {
            Logger2.info(TAG, "isAuth() >>> authentication succeed ");
            return true;
        }
        Logger2.info(TAG, "isAuth() >>> authentication failed");
        return false;
    }

    /**
     * 获取服务对象
     */
    public final NotificationService getService() {
        return this.service;
    }

    /**
     * 建立连接
     */
    public final void connect() {
        // connect() only queues work and returns before any socket is opened; the outcome reaches
        // callers through the connection listeners.
        if (!TextUtils.isEmpty(user.userPin)) { //并且userPin已经生成
            if (!isConnected()) {
                Logger2.info(TAG, "connectInRunOnExecutorService() >>> still not connect, make the connection, pin is " + user.userPin);
                // The task is kept in connectTask so disconnect() can flag it as cancelled while
                // it is still trying hosts.
                this.connectTask = new ConnectTask();
                ConnectTask task = this.connectTask;
                Logger2.info(TAG, "executeTask(Runnable Task) >>> isTerminated : " + executor.isTerminated()
                        + ", isShutdown : " + executor.isShutdown());
                // When the executor is shut down, for example after shutdown in onDestroy, the
                // task is dropped and only logged.
                if ((!executor.isShutdown()) && (task != null)) {
                    // 提交失败时再重试一次
                    try {
                        executor.execute(task);
                    } catch (RejectedExecutionException rejectedExecutionException) {
                        try {
                            executor.execute(task);
                        } catch (RejectedExecutionException e) {
                            // A rejection on both tries is only printed; no connection listener is
                            // told about it.
                            e.printStackTrace();
                        }
                    }
                } else {
                    Logger2.info(TAG, "executeTask(Runnable task) >>> did not run the task, task is " + task);
                }
            } else {
                Logger2.info(TAG, "connectInRunOnExecutorService() >>> current connect state is connected");
            }
        } else {
            Logger2.info(TAG, "connectInRunOnExecutorService() >>> pin is empty or null");
        }
    }

    /**
     * 断开连接
     */
    public final void disconnect() {
        Logger2.info(TAG, "disconnectRunOnExecutorService() >>>");

        // Auth status and connectTime are reset even when nothing is connected, so afterwards
        // callers always see the initial state.
        NotificationService.resetAuthStatus(); // 重设认证状态为初始化状态
        connectTime = -99L; // 连接成功的时间恢复为默认值

        if (isConnected()) { // 已经连接，断开连接
            disconnectConnection(); // 断开连接
        } else {
            // Without a connection, a task is only flagged. ConnectTask checks cancelled before
            // each host, so an attempt already under way can still succeed, and a cancelled run
            // still reports onConnectionFailed.
            if (this.connectTask != null) { // 连接任务
                Logger2.info(
                        TAG,
                        "disconnectRunOnExecutorService() >>> set mConnectTask as null and stop it");
                this.connectTask.cancelled = true;
                this.connectTask = null;
            }

            Logger2.info(
                    TAG,
                    "disconnectRunOnExecutorService() >>> the connection already been disconnect");
        }
    }

    /**
     * 关闭线程执行体
     */
    public final void shutdown() {
        Logger2.info(TAG, "shutdown() >>>");
        // shutdownNow discards tasks still waiting, including queued connects and sends, and
        // interrupts the one running.
        this.executor.shutdownNow();
    }

    /**
     * 断开连接
     */
    public final void disconnectConnection() {
        if (isConnected()) {
            Logger2.info(TAG, "disconnectConnection() >>> disconnecting the connection");

            NotificationService.resetAuthStatus(); // 重设认证状态为初始化状态

            UserDao.getInst().updateUserAid(this.user.userPin, "");

            this.connection.close();
        } else {
            Logger2.info(TAG, "disconnectConnection() >>> connection already disconnect");
        }
    }

    /**
     * 获取连接
     */
    public final TcpConnection getConnection() {
        return this.connection;
    }

    /**
     * 获取连接状态监听
     */
    public final ConnectionListener getConnectionStateListener() {
        return this.connectionStateListener;
    }

    /**
     * 判断连接状态
     * 
     * @return true 成功连接 false 无连接
     */
    public final boolean isConnected() {
        // The connection object is kept after close, so the null test only covers the time before
        // the first ConnectTask; after that TcpConnection.isConnected decides.
        return (this.connection != null) && (this.connection.isConnected());
    }

    /**
     * 连接任务
     */
    private final class ConnectTask implements Runnable {

        /**
         * 取消状态
         */
        public volatile boolean cancelled = false;

        @Override
        public final void run() {
            Logger2.debug(ConnectionManager.TAG, "ConnectTask.run() >>> current connect state is " + isConnected());
            // Checked again here because a task queued earlier on the same executor may have
            // connected in the meantime.
            if (!isConnected()) { // 若已经连接，不要再次连接和初始化
                // connectTime is 0 while an attempt runs, -99 when there is no connection, and the
                // connection's own time after success.
                ConnectionManager.connectTime = 0L;

                TcpConnection connection = new TcpConnection(ConnectionManager.this);
                // The new connection is stored before connecting and replaces any earlier one, so
                // isConnected() tracks this attempt from now on.
                ConnectionManager.this.connection = connection;

                if (ConnectionManager.this.connectionStateListener != null) {
                    connection.addConnectionListener(ConnectionManager.this.getConnectionStateListener());
                }

                /**
                 * 若未做套接域名轮询，使用默认host;若已经做了将使用已经轮询成功的主机
                 */
                ArrayList<Web> webDomains = DomainNameDao.getInst().findDomainNameAll();
                if (webDomains == null || webDomains.size() == 0) {
                    webDomains = TrackerManager.defaultWebs;
                }
                // Every non-null entry overwrites user.isHttps and user.domain, so the last valid
                // entry wins: for [A, null, B] the user ends up with B.
                for (Web webDomain : webDomains) {
                    if (webDomain != null && webDomain.mDomain != null) {
                        ConnectionManager.this.user.isHttps = webDomain.mIsHttps;
                        ConnectionManager.this.user.domain = webDomain.mDomain;
                    }
                }

                ArrayList<EntityServerInfo> serviceHost = ServiceHostDao.getInst().findServiceHostAll();
                if (serviceHost == null || serviceHost.size() == 0) { // 若未做动态网关探测，使用默认的地址;若已经做了将使用已经探测成功的网关地址
                    serviceHost = TrackerManager.defaultServers;
                }
                // Hosts are tried in list order until one connects or the task is cancelled;
                // user.host, port and protocol keep the last host tried, even when every host
                // fails.
                for (EntityServerInfo serverInfo : serviceHost) {
                    if (serverInfo == null || serverInfo.host == null) {
                        continue;
                    }
                    if (this.cancelled) { //任务已被取消，停止轮询
                        Logger2.info(ConnectionManager.TAG,
                                "ConnectTask.run() >>> 轮询被取消了");
                        break;
                    }
                    ConnectionManager.this.user.host = serverInfo.host;
                    ConnectionManager.this.user.port = serverInfo.port;
                    ConnectionManager.this.user.protocol = serverInfo.protocol;

                    Logger2.info(ConnectionManager.TAG, "ConnectTask.run() >>> 轮询, switch server to, host : "
                            + ConnectionManager.this.user.host + " ,port : " + ConnectionManager.this.user.port);
                    if (connection.connectTo(ConnectionManager.this.user.host, ConnectionManager.this.user.port)) {
                        Logger2.info(ConnectionManager.TAG, "ConnectTask.run() >>> connect service server to, host is " + ConnectionManager.this.user.host + " ,port is " + ConnectionManager.this.user.port);
                        break;
                    }
                }

                if (isConnected()) { //连接网关成功
                    Logger2.debug(ConnectionManager.TAG, "ConnectTask.run() >>> connected successfully, host : "
                            + ConnectionManager.this.user.host + " ,port : " + ConnectionManager.this.user.port);
                    // The successful host is published in IntentActions.currentHost.
                    IntentActions.currentHost = ConnectionManager.this.user.host;

                    ConnectionManager.connectTime = connection.getConnectTime();

                    ConnectionManager.this.connectTask = null; //连接成功，释放连接任务引用


                    // The packet and send listeners are attached only after success, while the
                    // connection listener was attached before connecting, so it hears both
                    // outcomes.
                    connection.addPacketListener(ConnectionManager.this.packetListener); //添加监听器
                    connection.addSendListener(ConnectionManager.this.sendListener);
                    //通知连接监听者连接成功
                    for (ConnectionListener listener : connection.getConnectionListeners()) {
                        // Each listener is called in its own try, so one that throws does not stop
                        // the others from being notified.
                        try {
                            listener.onConnectionSuccessful();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                } else {
                    Logger2.debug(ConnectionManager.TAG, "ConnectTask.run() >>> connect failed");
                    // -99 marks no connection, the same value disconnect() sets.
                    ConnectionManager.connectTime = -99L;
                    for (ConnectionListener listener : connection.getConnectionListeners()) {
                        try {
                            listener.onConnectionFailed();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                Logger2.debug(ConnectionManager.TAG, "ConnectTask.run() >>> already connected");
            }
        }
    }

    /**
     * 线程工厂
     */
    public final class NamedThreadFactory implements ThreadFactory {
        private int threadCount = 0;
        private String namePrefix = "";

        public NamedThreadFactory(String namePrefix) {
            this.namePrefix = namePrefix;
        }

        @Override
        public final Thread newThread(Runnable r) {
            // Threads are named ConnectTask-0, ConnectTask-1 and so on, counting from 0.
            return new Thread(r, this.namePrefix + "-" + this.threadCount++);
        }
    }
}
