/*
 * Keeps a TLS socket open to a device push server, authenticates on it, sends subscription
 * requests, and forwards server pushes to the app as local broadcasts. Start intents arrive in
 * onStart and are routed by action to handlers that store the ids, topics and flags that are
 * wanted, then queue a task on SocketExecutor. connect() opens the socket, sends an auth message
 * and starts a SocketReader, which passes each received line to handleMessage. handleMessage keeps
 * the seq counter in step with replies, re-sends flagged subscriptions on each heartbeat reply,
 * updates the ack state and rebroadcasts payloads. HeartbeatMonitor, posted on the service
 * Handler, sends heartbeats and starts a reconnect or a shutdown when replies or acks stop
 * arriving.
 */
package com.jd.smart.utils.deviceSocket;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.jd.smart.JDApplication;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.NetworkUtils;
import com.jd.smart.utils.PackageInfoUtil;
import com.jd.smart.utils.PreferenceUtil;
import com.jd.smart.utils.DeviceUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLSocket;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceService extends Service {

    /**
     * Socket连接配置
     */
    private final String protocolVersion = "1.0";
    private String host = "device-live.example";
    private int port = 2000;
    /**
     * Each outgoing message is one JSON text followed by this CRLF, and SocketReader reads replies
     * back one line at a time, so one line holds one message.
     */
    private String lineEnd = "\r\n";

    /**
     * Replaced by each connect(); sendMessage and the shutdown tasks act on whichever socket is
     * current at the time they run.
     */
    SSLSocket socket;
    /**
     * Reader for the most recent connection; its stop() closes the socket that reader was built
     * with.
     */
    SocketReader reader;

    /**
     * Sequence number stamped into every outgoing header. handleMessage moves it forward when a
     * reply echoes it, and ReconnectTask sets it back to 100 for each new connection.
     */
    int seq = 100;
    /**
     * 25000 ms, used both as the watchdog's repost period and as the idle time since the last
     * successful write after which a heartbeat goes out.
     */
    long heartbeatInterval = 25000;
    /**
     * Set only after a successful write, so a heartbeat is skipped while the last write is less
     * than heartbeatInterval old.
     */
    long lastSendTime = 0;
    /**
     * 600000 ms, which is 10 minutes: how long waitingAck may stay set, counted from
     * subscribeTime, before HeartbeatMonitor shuts the connection down.
     */
    long snapshotTimeout = 600000;
    /**
     * Start time of the current wait for a subscription ack; it is set to 0 when an ack code
     * arrives.
     */
    long subscribeTime = 0;
    /**
     * Time of the latest write; while awaitingReply is set, a gap of 5000 ms or more since this
     * time makes HeartbeatMonitor call scheduleReconnect.
     */
    long lastWriteTime = 0;
    /**
     * Last feed_id given to handleSubscribe; it is reused each time a heartbeat reply re-sends the
     * snapshot or OTA subscription.
     */
    String feedId;
    /**
     * Topics and feed id lists keep the values of the most recent gsubscribe and batch intents
     * until the next such intent replaces them.
     */
    ArrayList<String> topics;
    ArrayList<String> feedIdList;
    /**
     * Holds the intent's "cmd" extra, which buildTopicMessage sends in the body, not the action
     * name.
     */
    String cmd;
    /**
     * Counts ota_process pushes for the log text only.
     */
    private int otaProcessCount=1;

    /**
     *   状态标记
     */
    public static boolean subscribed = false;
    /**
     * Set when a heartbeat reply starts an ack wait or when an unsubscribe reply arrives; the ack
     * and push codes clear it.
     */
    public static boolean waitingAck = false;
    /**
     * When false, the next heartbeat reply sends one extra sub_snapshot for feedId and sets this
     * back to true.
     */
    public static boolean needsResubscribe = true;
    /**
     * Cleared once the auth message has been written; LongConnectExitTask and NetworkRestartTask
     * set it again when they drop the connection.
     */
    public static boolean authRequired = true;

    /**
     * While a subscription flag is set, every heartbeat_resp re-sends that subscription. The batch
     * and topic flags are cleared by their acks, so those requests repeat only until they are
     * acknowledged. The snapshot flag stays set until an unsub_snapshot intent, and the OTA flag
     * is not cleared here.
     */
    public boolean snapshotSubscribed = false;
    public boolean batchSubscribed = false;
    public boolean gsubscribed = false;
    /**
     * True from each write until the next line is read; HeartbeatMonitor compares it with
     * lastWriteTime.
     */
    public boolean awaitingReply = false;
    public static boolean otaSubscribed = false;

    /**
     * 全局变量
     */
    Handler handler = new Handler();
    private LocalBroadcastManager broadcastManager;

    /**
     * The tasks are created once and reused, so handler.removeCallbacks(heartbeatTask) removes
     * every pending post of that same instance. reconnectTask reconnects only after NetworkUtils
     * reports a network change, while restartTask always reconnects.
     */
    private Runnable reconnectTask = new NetworkRestartTask(this);
    Runnable restartTask = new ReconnectTask(this);
    Runnable heartbeatTask = new HeartbeatMonitor(this);

    /**
     * An IOException on close is printed and swallowed, so callers always carry on to their next
     * teardown or restart step.
     */
    void closeSocket(SSLSocket socket) {
        try {
            if (socket != null) {
                if (!socket.isClosed()) {
                    socket.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Service 的bind方式实现
     *
     */
    public class LocalBinder extends Binder {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The binder exposes no operations; commands reach the service only through start intents
        // in onStart.
        return new LocalBinder();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // A null intent is ignored completely, including the super.onStart call.
        if (intent != null) {
            handleIntent(intent);
            super.onStart(intent, startId);
        }
    }

    /**
     *  分发 onStart 收到的 action
     *
     */

    public void handleIntent(Intent intent) {
        // Callers must set an action, because the chain below calls equals on it.
        String action = intent.getAction();
        JdLog.logAndPersist("DeviceService", "onStart() --> action = " + action);
        // broadcastManager is set here for every action, before any connection task runs;
        // handleMessage uses it for every broadcast.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        // restart_service and open_service both run restartTask and reconnect at once;
        // network_status goes through reconnectTask, which acts only if the network changed. An
        // action not listed here does nothing.
        if (action.equals("restart_service")) {
            //重启服务
            SocketExecutor.execute(restartTask);
        } else if (action.equals("network_status")) {
            // 网络重启任务
            scheduleReconnect();
        } else if (action.equals("open_service")) {
            // 开启服务任务
            SocketExecutor.execute(restartTask);
        } else if (action.equals("sub_snapshot")) {
            // sub_snapshot
            handleSubscribe(intent, "sub_snapshot");
        } else if (action.equals("unsub_snapshot")) {
            // unsub_snapshot
            handleSubscribe(intent, "unsub_snapshot");

        } else if (action.equals("batch_sub_snapshot")) {
            //  批量订阅
            handleBatchSubscribe(intent, "batch_sub_snapshot");
        } else if (action.equals("batch_unsub_snapshot")) {
            //  取消批量订阅
            handleBatchSubscribe(intent, "batch_unsub_snapshot");
        } else if (action.equals("gsubscribe")) {
            // 用户级订阅
            handleTopicSubscribe(intent, "gsubscribe");
        } else if (action.equals("gunsubscribe")) {
            // 取消用户级订阅
            handleTopicSubscribe(intent, "gunsubscribe");
        }else if(action.equals("ota_update")){
            handleSubscribe(intent, "ota_update");
        }else if(action.equals("sub_ota_process")){
            // 订阅OTA升级进度
            handleSubscribe(intent, "sub_ota_process");
        }
    }

    //订阅
    private void handleSubscribe(Intent intent, String code) {

        // feedId is overwritten before the emptiness check, so an empty or missing extra still
        // replaces the id that later heartbeat re-subscriptions use, although no task is queued.
        feedId = intent.getStringExtra("feed_id");
        JdLog.logAndPersist("DeviceService","feed_id="+feedId);
        if (!TextUtils.isEmpty(feedId)) {
            // The flag is set before the task is queued, so the following heartbeat replies repeat
            // the request; unsub_snapshot clears only the snapshot flag and leaves the OTA flag as
            // it is.
            if (code.equals("unsub_snapshot")){
                snapshotSubscribed = false;
            }else if(code.equals("sub_snapshot")){
                snapshotSubscribed = true;
            }else if(code.equals("ota_update")){
                otaSubscribed = true;
            }else if (code.equals("sub_ota_process")){
                otaSubscribed = true;
            }
            // 执行订阅任务
            SocketExecutor.execute(new SubscribeTask(this, code));
        }
    }

    // 批量订阅
    private void handleBatchSubscribe(Intent intent, String code) {

        // A null or empty list queues nothing, but it still replaces the stored feedIdList.
        feedIdList = intent.getStringArrayListExtra("feed_id_list");
        if (feedIdList != null && !feedIdList.isEmpty()) {
            if (code.equals("batch_sub_snapshot")) {
                batchSubscribed = true;
            } else if (code.equals("batch_unsub_snapshot")) {
                batchSubscribed = false;
            }
            // 执行批量订阅任务
            SocketExecutor.execute(new BatchSubscribeTask(this, code));
        }
    }

    private void handleTopicSubscribe(Intent intent, String cmd) {
        // this.cmd is filled from the intent's cmd extra and later sent as the body's cmd; the
        // unqualified cmd below is the action code passed in, and it chooses both the flag and the
        // task.
        this.cmd = intent.getStringExtra("cmd");
        this.topics = intent.getStringArrayListExtra("topics");
        if (topics != null && !topics.isEmpty()) {
            if (cmd.equals("gsubscribe")) {
                gsubscribed = true;
            } else if (cmd.equals("gunsubscribe")) {
                gsubscribed = false;
            }
            // 执行用户级订阅任务
            SocketExecutor.execute(new TopicSubscribeTask(this, cmd));
        }
    }

    /**
     * Runs on an executor thread. It creates the socket from SslFactoryHelper's factory, connects
     * and completes the handshake, sends auth, and only then starts the reader. Any exception
     * waits 1 s and calls scheduleReconnect, which reconnects only after a network change.
     */
    final void connect() {
        try {
            SSLSocketFactory sslSocketFactory;
            sslSocketFactory = SslFactoryHelper.createSocketFactory(this);
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("https", sslSocketFactory, 443));
            socket = (SSLSocket) sslSocketFactory.createSocket();
            InetSocketAddress address = new InetSocketAddress(host, port);
            socket.connect(address);
            socket.setKeepAlive(true);
            socket.setTcpNoDelay(true);
            // A linger time of 0 makes close() drop the connection at once instead of waiting for
            // unsent data.
            socket.setSoLinger(true, 0);
            // The handshake is forced here, so TLS failures land in the catch below and take the
            // retry path.
            socket.startHandshake();
            JdLog.logAndPersist("DeviceService", "socket===========" + socket.toString());
            //认证
            Map<String, Object> header = new HashMap<>();
            header.put("code", "auth");
            header.put("version", protocolVersion);
            header.put("device_id", DeviceUtils.getDeviceId());
            header.put("plat", "android");
            header.put("os_version", android.os.Build.VERSION.RELEASE);
            header.put("app", "WeLian");
            header.put("app_version", PackageInfoUtil.getVersionName(this));
            header.put("network", NetworkUtils.getNetworkType(this));
            header.put("seq", seq);
            JSONObject jsonHeader = new JSONObject();
            for (Map.Entry<String, Object> entry : header.entrySet()) {

                try {
                    jsonHeader.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            Map<String, Object> body = new HashMap<>();
            body.put("sys_id", 114);
            // Both preference reads fall back to an empty string when the value is missing; pin is
            // URL-encoded as UTF-8 before it is sent.
            body.put("tgt", PreferenceUtil.getValue(JDApplication.getInstance(), "pref_user", "A2", ""));
            body.put("pin", URLEncoder.encode(PreferenceUtil.getValue(JDApplication.getInstance(), "pref_user", "pin", ""), "UTF-8"));
            JSONObject jsonBody = new JSONObject();
            for (Map.Entry<String, Object> entry : body.entrySet()) {

                try {
                    jsonBody.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("header", jsonHeader);
                jsonObject.put("body", jsonBody);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendMessage(jsonObject.toString());
            // The flag is cleared whatever sendMessage returned; a failed write has already queued
            // scheduleReconnect inside sendMessage.
            authRequired = false;
            // The reader starts only after the auth request has been written, and runs as its own
            // task on SocketExecutor.
            reader = new SocketReader(socket);
            SocketExecutor.execute(reader);
        } catch (Exception e) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException exception) {
            }
            scheduleReconnect();
            e.printStackTrace();
        }
    }

    final void scheduleReconnect() {
        SocketExecutor.execute(reconnectTask);
    }

    private void handleMessage(String result) {
        try {
            // Runs on the reader's thread for each received line; the text is parsed before any
            // state changes.
            JSONObject object = new JSONObject(result);
            // A reply without a header object makes optJSONObject return null, so this call throws
            // a NullPointerException that escapes the JSONException catch and ends SocketReader's
            // loop.
            String msgCode = object.optJSONObject("header").optString("code");
            int respSeq = object.optJSONObject("header").optInt("seq");
            // Example: with seq at 100, a reply carrying seq 100 makes it 101. A reply carrying
            // any other seq, or any reply once seq has reached 1001, sets it back to 100.
            if (seq <= 1000 && respSeq == seq) {
                seq++;
            } else {
                seq = 100;
            }

            //认证成功返回值:auth_resp  ack确认:heartbeat_resp 订阅 sub_snapshot_resp 快照 snapshot
            if (msgCode.equals("auth_resp")) {
                JdLog.logAndPersist("DeviceService", "认证成功" + seq);
                // The heartbeat sent right after auth carries the seq value just advanced above.
                String body = buildFeedMessage("", "heartbeat");
                JdLog.logAndPersist("DeviceService", "认证成功中的sendMsg");
                if (!sendMessage(body)) {
                    handler.removeCallbacks(heartbeatTask);
                    reader.stop();
                    closeSocket(socket);
                    JdLog.logAndPersist("DeviceService", "发送消息失败，重新认证");
                    SocketExecutor.execute(restartTask);
                }
                // The watchdog is posted after this check whether or not the heartbeat write
                // succeeded.
                handler.postDelayed(heartbeatTask, heartbeatInterval);
            } else if (msgCode.equals("heartbeat_resp")) {
                JdLog.logAndPersist("DeviceService", "心跳成功" + seq);
                // This is a one-off extra sub_snapshot sent when needsResubscribe has been
                // cleared; it is separate from the snapshotSubscribed re-send below.
                if (!needsResubscribe) {
                    JdLog.logAndPersist("DeviceService", "发送心跳成功中的sendMsg");
                    sendMessage(buildFeedMessage(feedId, "sub_snapshot"));
                    needsResubscribe = true;
                }
                // Each flagged subscription is re-sent using the feedId, feedIdList and topics
                // stored last by the intent handlers, so each one repeats on every heartbeat reply
                // while its flag stays set.
                if (snapshotSubscribed) {
                    sendMessage(buildFeedMessage(feedId, "sub_snapshot"));
                }
                if (gsubscribed) {
                    sendMessage(buildTopicMessage(topics, "gsubscribe", this.cmd));
                }
                if (batchSubscribed) {
                    sendMessage(buildBatchMessage(feedIdList, "batch_sub_snapshot"));
                }
                if (otaSubscribed) {
                    sendMessage(buildFeedMessage(feedId, "sub_ota_process"));
                }

                // subscribeTime is set only when no wait is already running, so the 10-minute
                // timeout counts from the first heartbeat reply that is still unanswered.
                if (!waitingAck) {
                    waitingAck = true;
                    subscribeTime = System.currentTimeMillis();
                }
            } else if (msgCode.equals("sub_snapshot_resp")) {
                // 更新状态
                JdLog.logAndPersist("DeviceService" ,"快照成功"+seq);
                // The ack ends the wait and forwards the raw reply as init_msg; snapshotSubscribed
                // stays set, so sub_snapshot is still re-sent on later heartbeat replies.
                waitingAck = false;
                subscribed = true;
                subscribeTime = 0;
                Intent intent = new Intent("init_msg");
                intent.putExtra("sub_snapshot", result);
                broadcastManager.sendBroadcast(intent);
            } else if (msgCode.equals("batch_sub_snapshot_resp")) {
                // 更新状态
                JdLog.logAndPersist("DeviceService" ,"快照成功"+seq);
                waitingAck = false;
                subscribed = true;
                // Clearing the batch flag stops batch re-sends after the first acknowledgement.
                batchSubscribed = false;
                subscribeTime = 0;
                Intent intent = new Intent("batch_sub_snapshot");
                intent.putExtra("batch_sub_snapshot", result);
                broadcastManager.sendBroadcast(intent);
            } else if (msgCode.equals("gsubscribe_resp")) {
                // 更新状态
                JdLog.logAndPersist("DeviceService" ,"快照成功"+seq);
                waitingAck = false;
                subscribed = true;
                // Clearing the topic flag stops gsubscribe re-sends once the server has
                // acknowledged it.
                gsubscribed = false;
                subscribeTime = 0;
                Intent intent = new Intent("gsubscribe");
                intent.putExtra("gsubscribe", result);
                broadcastManager.sendBroadcast(intent);
            }else if(msgCode.equals("scene_status")){
                // A scene_status push is also treated as an ack before it is forwarded under its
                // own action.
                JdLog.logAndPersist("DeviceService" ,"快照成功"+seq);
                waitingAck = false;
                subscribed = true;
                subscribeTime = 0;
                Intent intent = new Intent("scene_status");
                intent.putExtra("scene_status", result);
                broadcastManager.sendBroadcast(intent);
            }else if(msgCode.equals("sub_ota_process")){
                JdLog.logAndPersist("DeviceService" ,"ota快照订阅成功"+seq);
                // This code and the other OTA codes end the ack wait but leave subscribed
                // unchanged.
                waitingAck = false;
                subscribeTime = 0;
                Intent intent = new Intent("sub_ota_process");
                intent.putExtra("sub_ota_process", result);
                broadcastManager.sendBroadcast(intent);
            } else if (msgCode.equals("sub_ota_process_resp")){
                JdLog.logAndPersist("DeviceService" ,"ota快照订阅失败"+seq);
                waitingAck = false;
                subscribeTime = 0;
                Intent intent = new Intent("sub_ota_process_resp");
                intent.putExtra("sub_ota_process_resp", result);
                broadcastManager.sendBroadcast(intent);
            }else if (msgCode.equals("unsub_snapshot_resp")) {

                // An unsubscribe reply starts a new ack wait instead of ending one: waitingAck is
                // set and the timer restarts, so unless an ack or push code clears it,
                // HeartbeatMonitor shuts the link down after snapshotTimeout.
                JdLog.logAndPersist("DeviceService" ,"解除成功"+seq);
                waitingAck = true;
                subscribed = false;
                subscribeTime = System.currentTimeMillis();
            } else if (msgCode.equals("batch_unsub_snapshot_resp")) {

                JdLog.logAndPersist("DeviceService" ,"解除成功"+seq);
                waitingAck = true;
                subscribed = false;
                subscribeTime = System.currentTimeMillis();
            } else if (msgCode.equals("gunsubscribe_resp")) {

                JdLog.logAndPersist("DeviceService" ,"解除成功"+seq);
                waitingAck = true;
                subscribed = false;
                subscribeTime = System.currentTimeMillis();

            } else if (msgCode.equals("snapshot")) {
                // 通知消息更新
                Intent intent = new Intent("message_ACTION");
                // Device snapshot pushes leave the ack state untouched and are forwarded as
                // message_ACTION with the raw JSON.
                intent.putExtra("snapshot", result);
                broadcastManager.sendBroadcast(intent);
            }else if(msgCode.equals("ota_update_resp")){
                JdLog.logAndPersist("DeviceService" ,"收到云端ota升级响应======="+result);
                waitingAck = false;
                subscribeTime = 0;
                Intent intent = new Intent("ota_update_resp");
                intent.putExtra("ota_update_resp", result);
                broadcastManager.sendBroadcast(intent);
            }else if(msgCode.equals("ota_process")){
                // Each progress push clears the ack wait and increases the log counter.
                waitingAck = false;
                JdLog.logAndPersist("DeviceService" ,"收到云端ota升级进度======="+otaProcessCount+result);
                otaProcessCount++;
                subscribeTime = 0;
                Intent intent = new Intent("ota_process");
                intent.putExtra("ota_process", result);
                broadcastManager.sendBroadcast(intent);
            }else if (msgCode.equals("sub_ota_process_resp")){
                JdLog.logAndPersist("DeviceService" ,"收到云端ota升级进度订阅======="+result);
                waitingAck = false;
                subscribeTime = 0;
                Intent intent = new Intent("sub_ota_process_resp");
                intent.putExtra("sub_ota_process_resp", result);
                broadcastManager.sendBroadcast(intent);
            }
        } catch (JSONException e) {
            // A line that is not valid JSON is logged and dropped; seq stays unchanged because
            // parsing fails before the counter update.
            JdLog.logAndPersist("DeviceService" ,"读取失败");
        }


    }

    /**
     * 创建订阅消息
     */
    public String buildFeedMessage(String feedId, String code) {
        // Builds {header, body} with the common header fields and the current seq; the body holds
        // feed_id only when the given id is non-empty, so heartbeats, which pass an empty id, send
        // an empty body.
        Map<String, Object> header = new HashMap<>();
        JSONObject jsonBody = new JSONObject();
        header.put("code", code);
        header.put("version", protocolVersion);
        header.put("device_id", DeviceUtils.getDeviceId());
        header.put("plat", "android");
        header.put("os_version", android.os.Build.VERSION.RELEASE);
        header.put("app", "WeLian");
        header.put("app_version", PackageInfoUtil.getVersionName(this));
        header.put("network", NetworkUtils.getNetworkType(this));
        header.put("seq", seq);
        JSONObject jsonHeader = new JSONObject();
        for (Map.Entry<String, Object> entry : header.entrySet()) {

            try {
                jsonHeader.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(feedId)) {
                jsonBody.put("feed_id", feedId);
            }
            jsonObject.put("header", jsonHeader);
            jsonObject.put("body", jsonBody);
        } catch (JSONException e) {
            JdLog.logDebug("DeviceService", "发送数据失败=======" + e.toString());
            e.printStackTrace();
        }
        JdLog.logDebug("DeviceService", "发送数据=======" + jsonObject.toString());
        return jsonObject.toString();
    }

    /**
     * Same header as buildFeedMessage, but the header and body are placed inside jsonBody, which
     * is what gets returned; body.feed_id_list is added only when the list is non-empty.
     */
    public String buildBatchMessage(ArrayList<String> feedIdList, String code) {
        Map<String, Object> header = new HashMap<>();
        JSONObject jsonBody = new JSONObject();
        header.put("code", code);
        header.put("version", protocolVersion);
        header.put("device_id", DeviceUtils.getDeviceId());
        header.put("plat", "android");
        header.put("os_version", android.os.Build.VERSION.RELEASE);
        header.put("app", "WeLian");
        header.put("app_version", PackageInfoUtil.getVersionName(this));
        header.put("network", NetworkUtils.getNetworkType(this));
        header.put("seq", seq);
        JSONObject jsonHeader = new JSONObject();
        for (Map.Entry<String, Object> entry : header.entrySet()) {

            try {
                jsonHeader.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            JSONObject jsonObject = new JSONObject();
            if (feedIdList != null && !feedIdList.isEmpty()) {
                jsonObject.put("feed_id_list", new JSONArray(feedIdList));
            }
            jsonBody.put("header", jsonHeader);
            jsonBody.put("body", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            JdLog.logDebug("DeviceService", "发送数据失败=======" + e.toString());
        }
        JdLog.logDebug("DeviceService", "发送数据=======" + jsonBody.toString());
        return jsonBody.toString();
    }

    /**
     * The code goes in the header; the body holds the given cmd and, only when the list is
     * non-empty, topics.
     */
    public String buildTopicMessage(ArrayList<String> topics, String code, String cmd) {
        Map<String, Object> header = new HashMap<>();
        JSONObject jsonBody = new JSONObject();
        header.put("code", code);
        header.put("version", protocolVersion);
        header.put("device_id", DeviceUtils.getDeviceId());
        header.put("plat", "android");
        header.put("os_version", android.os.Build.VERSION.RELEASE);
        header.put("app", "WeLian");
        header.put("app_version", PackageInfoUtil.getVersionName(this));
        header.put("network", NetworkUtils.getNetworkType(this));
        header.put("seq", seq);
        JSONObject jsonHeader = new JSONObject();
        for (Map.Entry<String, Object> entry : header.entrySet()) {

            try {
                jsonHeader.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd", cmd);
            if (topics != null && !topics.isEmpty()) {
                jsonObject.put("topics", new JSONArray(topics));
            }
            jsonBody.put("header", jsonHeader);
            jsonBody.put("body", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            JdLog.logDebug("DeviceService", "发送数据失败=======" + e.toString());
        }
        JdLog.logDebug("DeviceService", "发送数据=======" + jsonBody.toString());
        return jsonBody.toString();
    }

    /**
     * 发送Socket请求
     */
    public boolean sendMessage(String body) {
        // Returns true only after the write and flush succeed. A null, closed or output-shut
        // socket returns false and schedules nothing, while an IOException waits 1 s, queues
        // scheduleReconnect and returns false.
        boolean flag = false;

        if (socket != null) {
            if (!socket.isClosed() && !socket.isOutputShutdown()) {
                try {
                    OutputStream os = socket.getOutputStream();
                    // getBytes() uses the platform default charset, which is UTF-8 on Android.
                    os.write((body + lineEnd).getBytes());
                    os.flush();
                    // The stream is left open: closing a socket's stream closes the socket itself.
                    JdLog.logAndPersist("DeviceService","数据已发送");
                    // Every successful write starts the reply watch and posts the watchdog again
                    // for 5000 ms later, so if no line has arrived by then it calls
                    // scheduleReconnect.
                    awaitingReply = true;
                    lastWriteTime = System.currentTimeMillis();
                    handler.postDelayed(heartbeatTask, 5000);
                } catch (IOException e) {
                    JdLog.logAndPersist("DeviceService","数据发送失败"+e.toString());
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException exception) {
                    }
                    scheduleReconnect();
                    e.printStackTrace();
                    return flag;
                }
                // Only a successful write moves lastSendTime, so after a failure the next
                // heartbeat is due at once.
                lastSendTime = System.currentTimeMillis();
                flag = true;
            } else {
                JdLog.logAndPersist("DeviceService",socket.getInetAddress() + ":" + socket.getPort() + "socket通讯过程中发生异常");
            }

        }
        return flag;
    }

    //读取
    class SocketReader implements Runnable {

        /**
         * Each reader keeps its own socket reference, so stop() on an older reader closes that
         * older socket even after connect() has replaced the service field.
         */
        private SSLSocket socket;
        private boolean running = true;

        public SocketReader(SSLSocket socket) {
            this.socket = socket;
        }

        public void stop() {
            running = false;
            // Closing the socket makes a blocked readLine throw, which ends run() through the
            // catch below.
            closeSocket(socket);
        }

        @Override
        public void run() {

            if (socket == null) {
                return;
            }

            InputStream is;
            InputStreamReader isr;
            BufferedReader br;

            try {
                is = socket.getInputStream();
                isr = new InputStreamReader(is);
                br = new BufferedReader(isr);
                // Each line read is one JSON message, handled in the order it arrives.
                while (!socket.isClosed() && !socket.isInputShutdown() && running) {
                    String result = br.readLine();
                    // null means the stream has ended; run() returns without closing the socket or
                    // telling the service.
                    if (result == null){
                        return;
                    }
                    JdLog.logAndPersist("DeviceService","返回message"+result);
                    // Any incoming line clears the 5 s reply watch, whatever its code.
                    awaitingReply = false;
                    // 处理消息
                    handleMessage(result);

                }

            } catch (Throwable t) {
                // Any error, including one thrown from handleMessage, ends this reader after
                // printing the stack trace.
                t.printStackTrace();
            }

        }

    }

}
