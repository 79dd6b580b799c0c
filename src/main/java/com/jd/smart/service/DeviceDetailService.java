/*
 * An unbound service that dispatches start intents by action to five kinds of work: single-device
 * LAN polling driven by handler message 200, batch resolution of feed ids through a bounded queue
 * drained by FeedIdQueueWorker, LAN control, cloud control and one-off LAN scans. Results leave
 * the service as local broadcasts built by sendResult. currentFeedId is shared state that several
 * actions overwrite and that tasks and callbacks read later, so the latest intent decides which
 * device a pending result is reported for. The handler's messages 100, 200, 300 and 10 drive the
 * looping tasks.
 */
package com.jd.smart.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.jd.smart.http.HttpUtils;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.AsyncTaskCompat;
import com.jd.smart.utils.LanDeviceCache;
import com.jd.smart.utils.LanDeviceUtil;

import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceDetailService extends Service {

    private final Object stateLock = new Object();
    private final Object queueLock = new Object();
    DiscoveryLoopTask loopTask;
    LanFindOneTask findOneTask;
    String currentFeedId;
    /**
     * Holds at most 15 feed ids waiting to be resolved; offer drops an id when the queue is full
     * instead of blocking the caller.
     */
    ArrayBlockingQueue<String> feedIdQueue = new ArrayBlockingQueue<>(15);
    LanDeviceUtil deviceUtil;
    /**
     * Set when the first home_snapshot starts the queue worker, so later snapshots only add ids;
     * the worker keeps looping while it is true.
     */
    boolean resolving = false;
    FeedIdQueueWorker queueWorker;
    /**
     * True from LanScanTask's onPreExecute until its onPostExecute, so find_all skips starting
     * another scan while one is running.
     */
    boolean scanning = false;
    Handler handler = new ServiceMessageHandler(this);
    LanDeviceUtil.ControlCallback lanListener = new LanCommandListener(this);

    public DeviceDetailService() {
    }

    /**
     * Wraps the feed id, the raw result string and the two flags in one JSON object and broadcasts
     * it locally as the result extra of an intent with the given action. A JSONException only
     * leaves fields out; the broadcast is still sent.
     */
    final void sendResult(String feedId, String result, boolean isControl, boolean isLan, String action) {
        JSONObject json = new JSONObject();
        try {
            json.put("feedId", feedId);
            json.put("result", result);
            json.put("isControl", isControl);
            json.put("isLan", isLan);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(action);
        intent.putExtra("result", json.toString());
        JdLog.logAndPersist("DeviceDetailService", "send --- "+ json.toString());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Each call creates a new worker; onStartCommand calls this only while resolving was false, so
     * a single worker drains feedIdQueue.
     */
    public void startQueueWorker() {
        queueWorker = new FeedIdQueueWorker(this);
        queueWorker.executeOnExecutor(AsyncTaskCompat.threadPool);
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        findOneTask = new LanFindOneTask();
        loopTask = new DiscoveryLoopTask();
        // Both Runnables and deviceUtil are created here, before any intent arrives, because
        // handler messages 100 and 200 run loopTask and findOneTask.
        deviceUtil = new LanDeviceUtil(this);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if ("com.jd.smart.action.find_all_loop".equals(intent.getAction())) {
            }
            if ("com.jd.smart.action.find_one_loop".equals(intent.getAction())) {
                // Pending polls are dropped so only one find-one loop stays scheduled, and a
                // single immediate 200 restarts it for the new id; an empty feed_id leaves polling
                // stopped.
                handler.removeMessages(200);
                currentFeedId = intent.getStringExtra("feed_id");
                if(!TextUtils.isEmpty(currentFeedId)) {
                    handler.removeMessages(200);
                    handler.sendEmptyMessage(200);
                }
            } else if ("com.jd.smart.action.home_snapshot".equals(intent.getAction())) {
                if (intent.hasExtra("feed_ids")) {
                    ArrayList<String> feedIds = (ArrayList<String>) intent.getSerializableExtra("feed_ids");
                    if (feedIds != null) {
                        if (!resolving) {
                            resolving = true;
                            startQueueWorker();
                        }
                        for (String feedId : feedIds) {
                            // contains skips ids that are already waiting, so a repeated snapshot
                            // adds no duplicates; an id the worker has already taken can be queued
                            // again.
                            if (!feedIdQueue.contains(feedId)) {
                                feedIdQueue.offer(feedId);
                            }
                        }
                    }
                }
            } else if ("com.jd.smart.action.home_control".equals(intent.getAction())) {
                currentFeedId = intent.getStringExtra("feed_id");
                String resultJson = intent.getStringExtra("command");
                // The command JSON is passed unchanged; ControlCommandTask adds feedId and isLan
                // after the send.
                ControlCommandTask controlTask = new ControlCommandTask(this, resultJson);
                controlTask.executeOnExecutor(AsyncTaskCompat.threadPool, currentFeedId);
            } else if ("com.jd.smart.action.control".equals(intent.getAction())) {
                currentFeedId = intent.getStringExtra("feed_id");
                if (!TextUtils.isEmpty(currentFeedId)) {
                    try {
                        JSONObject params = new JSONObject();
                        JSONArray command = new JSONArray(intent.getStringExtra("command"));
                        // The request body is {feed_id: number, command: array parsed from the
                        // command extra}; a command extra that is not a JSON array throws
                        // JSONException and no request is sent.
                        params.put("feed_id", Long.parseLong(currentFeedId));
                        params.put("command", command);
                        StringEntity entity = null;
                        try {
                            entity = new StringEntity(params.toString(), "utf-8");
                        } catch (UnsupportedCharsetException e) {
                            JdLog.logThrowable(e);
                        }

                        HttpUtils.post("https://gw.device-cloud.example/f/service/controlDevice", entity, new ControlResponseHandler(this));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if ("com.jd.smart.action.stop_find_one".equals(intent.getAction())) {
                // Clearing the id and the pending 200 messages ends the find-one loop, but a
                // LanFindOneTask that is already running still posts one more 200 from its finally
                // block.
                currentFeedId = null;
                handler.removeMessages(200);
            } else if ("com.jd.smart.action.find_all".equals(intent.getAction())) {
                if(!scanning) {
                    new LanScanTask(this).execute();
                }
            }
        }
        // START_NOT_STICKY means the system does not recreate the service with a null intent after
        // killing it.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Clearing resolving and interrupting the worker end its loop, also while take() waits.
        resolving = false;
        if (queueWorker != null) {
            queueWorker.cancel(true);
        }
        // Removing every pending message stops both the 3-minute discovery loop and the 5-second
        // find-one loop from rescheduling.
        handler.removeCallbacksAndMessages(null);
        currentFeedId = null;
        feedIdQueue.clear();
        findOneTask = null;
        loopTask = null;
        super.onDestroy();
    }

    /**
     * One find-one poll: it sends to currentFeedId, evicts the device from LanDeviceCache on any
     * non-zero code, and reports the code as message 300. It always schedules the next 200 five
     * seconds later, even after an exception.
     */
    class LanFindOneTask implements Runnable {
        private LanFindOneTask() {
        }

        @Override
        public void run() {
            Message m = handler.obtainMessage(300);
            try {
                m.arg1 = deviceUtil.sendDeviceCmd(currentFeedId);
                if(m.arg1 != 0) {
                    LanDeviceCache.removeDevice(currentFeedId);
                }
                handler.sendMessage(m);
            } catch (Throwable e) {
                JdLog.logAndPersist("DeviceDetailService", "设备发现出错!!!!!!!");
            } finally {
                handler.sendEmptyMessageDelayed(200, 5 * 1000);
            }
        }
    }

    /**
     * Runs LAN discovery once and, whatever the outcome, schedules message 100 three minutes
     * (180000 ms) later, which runs this task again. The loop continues until the handler's
     * messages are removed.
     */
    class DiscoveryLoopTask implements Runnable {
        private DiscoveryLoopTask() {
        }

        @Override
        public void run() {
            try {
                JdLog.logAndPersist("LanDeviceUtil", "loop 设备发现开始");
                deviceUtil.discoverDevices();
            } catch (Throwable e) {
                JdLog.logThrowable(e);
            } finally {
                JdLog.logAndPersist("LanDeviceUtil", "loop 设备发现结束");
                handler.sendEmptyMessageDelayed(100, 3 * 60 * 1000);
            }
        }
    }
}
