/*
 * Shows a paged history of chat messages for the pin held by ForegroundAppSetting. onCreate and
 * onNewIntent run initView, initData and initTask in that order. initData starts the first page
 * request with a progress dialog, and initTask then attaches the listener to the one shared
 * GetHistoryTask. On success, envelopeData turns each history entry into a TcpDownAnswer or
 * TcpUpAsk, sorts them by time and appends them to the adapter. Pulling the list requests the next
 * page. While resumed, incoming packet broadcasts trigger sound or vibration, and a banner follows
 * connectivity.
 */
package com.jd.mobiledd.sdk.foreground.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jd.mobiledd.sdk.JdImSdkWrapper;
import com.jd.mobiledd.sdk.AlertSettingsHelper;
import com.jd.mobiledd.sdk.core.Notifier;
import com.jd.mobiledd.sdk.net.task.GetHistoryTask;
import com.jd.mobiledd.sdk.net.callback.TaskListener;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.foreground.ForegroundPacketListenerBroadcast;
import com.jd.mobiledd.sdk.foreground.adapter.ChatMsgAdapter;
import com.jd.mobiledd.sdk.foreground.PacketMsgListener;
import com.jd.mobiledd.sdk.foreground.view.ViewByWatchConnectivity;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.iep.receive.IepGetHistory;
import com.jd.mobiledd.sdk.message.receive.TcpDownAnswer;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;
import com.jd.mobiledd.sdk.utils.LogUtil;
import com.jd.mobiledd.sdk.utils.VibrateUtils;
import com.jd.mobiledd.sdk.utils.DateUtils;
import com.jd.mobiledd.sdk.utils.DialogUtils;
import com.jd.smart.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HistoryMsgActivity extends BaseActivity implements SensorEventListener, View.OnClickListener,

PacketMsgListener { private static int DELAY = 1000;

    private static final int COMMON_MAG = 14;

    private static final int OFFLINE_MAG = 15;

    // 语音消息
    private static final int AUDIO_MAG = 16;

    private static final int ANSWER_MSG = 17;

    private TextView mCenterTitlebarTextView;

    private ImageView mRightTitlebarIv;

    private View mLeftTitlebarButton;

    private View mViewTitleBar;

    /**
     * Last proximity reading, compared with the sensor's maximum range in onSensorChanged.
     */
    private float f_proximiny;

    PullToRefreshListView mChatListView;

    private LinearLayout speekModeLl;

    private TextView speekModeTv;

    private ImageView speekModeCloseIv;

    /**
     * The same list instance is handed to ChatMsgAdapter, so the adapter and this activity share
     * it.
     */
    private List<Object> mChatDataArrays;

    private ChatMsgAdapter mChatAdapter;

    private ForegroundAppSetting setting = ForegroundAppSetting.getInstance();

    private int refreshMsgNum = 0;

    private static final int INCREMENTAL = 10;

    /**
     * One task instance serves every page request. loadHistory overwrites its pin, aid, pinCache
     * and page before each execute.
     */
    GetHistoryTask mTBoGetHistory = new GetHistoryTask();

    /**
     * One-based history page; it advances only when a pulled page has loaded.
     */
    int page = 1;

    /**
     * Failure budget. mRetryTime starts at 2 and drops on each failed result: the first two
     * failures show a generic message, and from the third on the task's own errorMsg is shown if
     * it is non-empty.
     */
    private int mRetryTimeMax = 2;

    int mRetryTime = mRetryTimeMax;

    /**
     * What mHandler's reload messages carry; cancel and onDestroy remove any still pending.
     */
    public final int REQUEST_HISTORY_MSG_KEY = 11;

    /**
     * True from onResume to onPause, so alerts for incoming packets play only while the screen is
     * in front.
     */
    private boolean shouldPlayingSound = true;

    private ViewByWatchConnectivity viewByWatchConnectivity;
    
    /**
     * 第一步先获取数据，然后按时间排序插数据，记录插多少条，插完后设定listview的位置，从后还是页头，再刷新数据然后去掉刷新的图标
     */
    private void initData() {
        if (mChatDataArrays == null) {
            mChatDataArrays = new ArrayList<Object>();
        }

        // The adapter shares mChatDataArrays; onNewIntent clears it first, so a re-init starts
        // from an empty list.
        mChatAdapter = new ChatMsgAdapter(this, (ListView) mChatListView.i(), mChatDataArrays, speekModeLl,
                speekModeTv);

        mChatListView.setAdapter(mChatAdapter);

        mChatListView.setOnScrollListener(new GridViewOnScrollListener());

        // A fresh dialog is made on each initData. It is shown only for the first page, since
        // later pulls do not create one.
        dialog = DialogUtils.createDialog(this, R.layout.jd_dongdong_sdk_customprogressdialog);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {

                // The listener is cleared on cancel, so the pull-to-refresh handler calls initTask
                // again before the next request can report back.
                mTBoGetHistory.setListener((TaskListener) null);

                mTBoGetHistory.cancel();
                mHandler.removeMessages(REQUEST_HISTORY_MSG_KEY);
                showMsg("请求被取消");
            }
        });

        if (mChatDataArrays != null) {
            // Without a pin, no request is made and the dialog is not shown.
            if (setting.pin != null) {
                loadHistory(page);
                dialog.show();
            }
        }
    }

    private class GridViewOnScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // A fling pauses the adapter, and going idle resumes it and redraws the rows; touch
            // scrolling changes nothing.
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    mChatAdapter.pause();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    mChatAdapter.resume();
                    mChatAdapter.notifyDataSetChanged();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    break;

            }
        }

    }

    /**
     * Copies the session fields from the ForegroundAppSetting singleton into the shared task and
     * starts it. Any exception is ignored, so a failed start leaves an open dialog without a
     * result.
     */
    final void loadHistory(int page) {
        try {
            mTBoGetHistory.pin = ForegroundAppSetting.getInstance().pin;

            mTBoGetHistory.aid = ForegroundAppSetting.getInstance().aid;

            mTBoGetHistory.pinCache = ForegroundAppSetting.getInstance().pinCache;
            // The parameter hides the page field. The field changes only in the listener after a
            // success.
            mTBoGetHistory.page = page;
            mTBoGetHistory.execute();

        } catch (Exception e) {

        }

    }

    private void initTask() {

        mTBoGetHistory.setListener(new TaskListener() {

            @Override
            public void onFinished(Message msg) {
                // Only a what of 1 is examined further; any other value just closes the dialog.
                if (1 == msg.what) {

                    Object obj = msg.obj;

                    if (obj != null) {

                        if (obj instanceof GetHistoryTask) {

                            mChatListView.o();

                            if (mTBoGetHistory.isSuccess()) {

                                // Takes the page that loadHistory set on the task. For example, a
                                // pull from page 1 requests 2, and on success page becomes 2.
                                page = mTBoGetHistory.page;

                                if (mTBoGetHistory.result.body != null
                                        && mTBoGetHistory.result.body.size() > 0) {
                                    envelopeData(mTBoGetHistory.result);

                                } else {
                                    showMsg("没有历史消息了");
                                    // An empty page turns pulling off, so no further page is
                                    // requested on this screen.
                                    mChatListView.setMode(PullToRefreshBase.Mode.DISABLED);
                                }

                                if (dialog != null) {
                                    dialog.dismiss();
                                    dialog = null;
                                }

                            } else {
                                // Post-decrement: with mRetryTime at 2 the test passes and it
                                // becomes 1, at 1 it passes and becomes 0, and at 0 it fails and
                                // becomes -1.
                                if (mRetryTime-- > 0) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                        dialog = null;
                                    }

                                    String retryMsg = null;

                                    if (!TextUtils.isEmpty(retryMsg)) {
                                        showMsg(retryMsg);
                                    } else {
                                        showMsg("获取历史消息失败，请稍候重试");
                                    }

                                } else {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                        dialog = null;
                                    }
                                    // Reached from the third failure on; falls back to the generic
                                    // text when the task gives no message.
                                    String errorMsg = mTBoGetHistory.errorMsg;
                                    if (!TextUtils.isEmpty(errorMsg)) {
                                        showMsg(errorMsg);
                                    } else {
                                        showMsg("获取历史消息失败，请稍候重试");
                                    }

                                }

                            }

                        } else {
                            // 其他错误 关闭加载的controll
                            if (dialog != null) {
                                dialog.dismiss();
                                dialog = null;
                            }

                        }

                    } else {
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                    }

                } else {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }

                }
            }

        });

    }

    /**
     * Orders messages oldest first by turning each timestamp into a number string with
     * DateUtils.toTimeNumber and parsing it as a long. A string that does not parse makes
     * Long.valueOf throw out of the sort.
     */
    private class TimeComparator implements Comparator<Object> {

        public int compare(Object left, Object right) {

            BaseMessage leftData = (BaseMessage) left;
            BaseMessage rightData = (BaseMessage) right;

            String leftTime = DateUtils
                    .toTimeNumber(leftData.timestamp);
            String rightTime = DateUtils
                    .toTimeNumber(rightData.timestamp);

            long leftL = Long.valueOf(leftTime);
            long rightL = Long.valueOf(rightTime);

            // Compares explicitly rather than subtracting, so large values cannot overflow the int
            // result.
            return leftL > rightL ? 1 : leftL == rightL ? 0 : -1;

        }

    }

    /**
     * Converts each non-null history entry into a display message. Entries with servicesend set
     * become TcpDownAnswer, with the sender before the pin; the rest become TcpUpAsk, with the pin
     * before the sender. Both are marked with state 1, and entries on channel AUDIO_MAG get
     * chatMsgType 3.
     */
    final void envelopeData(IepGetHistory historyMsg) {

        if (historyMsg != null) {

            List<Object> list = new ArrayList<Object>();

            for (IepGetHistory.Body historyData : historyMsg.body) {
                if (historyData != null) {

                    // The channel is recomputed only when there is content; otherwise it keeps the
                    // value from the server.
                    if (historyData.content != null) {
                        historyData.channel = resolveChatType(historyData);
                    }

                    if (historyData.servicesend) {

                        TcpUpAsk.Body body = new TcpUpAsk.Body(0, historyData.duration,
                                historyData.channel, historyData.content);

                        TcpDownAnswer port = new TcpDownAnswer(null,
                                null,
                                historyData.sender,
                                setting.pin,
                                body);
                        port.timestamp = historyData.created;

                        port.verForDBorUi.msg_state = 1;
                        port.verForDBorUi.msg_send_state = 1;

                        switch (historyData.channel) {
                            case AUDIO_MAG:
                                port.verForDBorUi.chatMsgType = 3;
                                break;
                            default:
                                break;
                        }
                        list.add(port);

                    } else {

                        TcpUpAsk.Body body = new TcpUpAsk.Body(0, historyData.duration,
                                historyData.channel, historyData.content);

                        TcpUpAsk port = new TcpUpAsk(null,
                                null,
                                setting.pin,
                                historyData.sender,
                                body);
                        port.timestamp = historyData.created;

                        port.verForDBorUi.msg_state = 1;
                        port.verForDBorUi.msg_send_state = 1;

                        switch (historyData.channel) {
                            case AUDIO_MAG:
                                port.verForDBorUi.chatMsgType = 3;
                                break;
                            default:
                                break;
                        }
                        list.add(port);
                    }

                }
            }

            // Sorted only within this page before being handed to the adapter.
            Collections.sort(list, new TimeComparator());

            // The list is then positioned at an index equal to the number of messages just added.
            mChatAdapter.addMessages(list);
            mChatAdapter.refresh();
            ((ListView) mChatListView.i()).setSelection(list.size());

        }

    }

    /**
     * Returns 2 when the content contains ".spx" and no "image-file" or "message-img" is found
     * after its first character; otherwise returns 1. For example, "v.spx" gives 2, and empty or
     * plain text gives 1.
     */
    private int resolveChatType(IepGetHistory.Body historyDataChat) {
        String content = historyDataChat.content;
        int chatType = 1;
        if (!TextUtils.isEmpty(content)) {
            if (content.indexOf("image-file") > 0 || content.indexOf("message-img") > 0) {

            } else if (historyDataChat.content.contains(".spx")) {
                chatType = 2;

            } else if (historyDataChat.content.startsWith("<a href")) {
            } else {
            }
        }

        return chatType;
    }

    private void initView() {
        // The sensor and audio managers fetched here are used by onSensorChanged and onPause.
        _sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mProximiny = _sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        mViewTitleBar = findViewById(R.id.jd_dongdong_sdk_rl_title_bar);

        mLeftTitlebarButton = findViewById(R.id.jd_dongdong_sdk_title_left_btn);
        mLeftTitlebarButton.setOnClickListener(this);

        mCenterTitlebarTextView = (TextView) findViewById(R.id.jd_dongdong_sdk_title_text);

        getIntent();

        String t = "历史消息";
        mCenterTitlebarTextView.setText(t);

        mRightTitlebarIv = (ImageView) findViewById(R.id.jd_dongdong_sdk_title_right_btn);
        mRightTitlebarIv.setVisibility(View.GONE);

        mChatListView = (PullToRefreshListView) findViewById(R.id.jd_dongdong_sdk_lv_chat);
        mChatListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // Requests the next page; page advances only once that page has loaded.
                initTask();
                loadHistory(page + 1);

            }
        });

        speekModeLl = (LinearLayout) findViewById(R.id.jd_dongdong_sdk_chat_speek_mode_ll);
        speekModeLl.setVisibility(View.GONE);
        speekModeTv = (TextView) findViewById(R.id.jd_dongdong_sdk_chat_speek_tv);
        speekModeCloseIv = (ImageView) findViewById(R.id.jd_dongdong_sdk_chat_speek_close);
        speekModeCloseIv.setOnClickListener(this);
        viewByWatchConnectivity = (ViewByWatchConnectivity) findViewById(R.id.jd_dongdong_sdk_net_view);
        // Sets the connectivity banner's first state; onNetoff and onNetOn update it afterwards.
        intNetView();
        
    }

    /**
     * Re-runs the full setup; a new adapter and dialog replace the old ones, and the list and
     * page start over.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        page = 1;
        mChatDataArrays = null;
        initView();
        initData();
        initTask();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.jd_dongdong_sdk_title_left_btn) {
            finish();
        } else if (id == R.id.jd_dongdong_sdk_chat_speek_close) {
            speekModeLl.setVisibility(View.GONE);

        } else {
        }

    }

    /**
     * Set to null after each dismiss, so the repeated null checks never dismiss twice. Only
     * initData creates a new one.
     */
    Dialog dialog;

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jd_dongdong_sdk_history_msg_layout);
        // Registered with the SDK wrapper here and removed in onDestroy.
        JdImSdkWrapper.getInst().addActivity(this);
        initView();
        initData();
        initTask();

    }

    @Override
    protected void onDestroy() {
        // Tears down in this order: unregister the packet receiver, detach and cancel the task,
        // drop pending reloads, close the dialog, then leave the wrapper.
        unregistPacketListener(this);

        mTBoGetHistory.setListener((TaskListener) null);
        mTBoGetHistory.cancel();
        mHandler.removeMessages(REQUEST_HISTORY_MSG_KEY);
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        try {
            JdImSdkWrapper.getInst().removeActivity(this);
        } catch (Exception e2) {

        }
        super.onDestroy();
    }

    /**
     * Reloads the current page. Once mRetryTime has reached 0, it also removes any reload messages
     * still queued.
     */
    public Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {

            loadHistory(page);

            if (mRetryTime == 0) {
                mHandler.removeMessages(REQUEST_HISTORY_MSG_KEY);
                mChatListView.o();
            }

        }
    };

    private AudioManager audioManager;

    private SensorManager _sensorManager = null;

    private Sensor mProximiny = null;

    /**
     * One receiver instance, registered in onResume and unregistered in onPause and again in
     * onDestroy. The second unregister throws, and the exception is ignored.
     */
    private ForegroundPacketListenerBroadcast mForegroundPacketRecevieBroadcast = new ForegroundPacketListenerBroadcast();

    public void registPacketListener(PacketMsgListener listener) {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("jd.im.sdk.packet.send");
            filter.addAction("jd.im.sdk.packet.receive");
            registerReceiver(mForegroundPacketRecevieBroadcast, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The listener is attached even if registerReceiver failed above.
        mForegroundPacketRecevieBroadcast.registerListener(listener);
    }

    public void unregistPacketListener(PacketMsgListener listener) {
        try {
            unregisterReceiver(mForegroundPacketRecevieBroadcast);
        } catch (Exception e) {

        }
        mForegroundPacketRecevieBroadcast.unregisterListener(listener);
    }

    @Override
    public void onHandlePacketMsg(BaseMessage packet) {

        if (packet != null) {
            // Only these four packet types raise an alert. Sound and vibration each need their
            // per-pin mode to be 1 and the screen to be resumed.
            if (packet.type.equals("m_answer")
                    || packet.type.equals("m_answer_seller")
                    || packet.type.equals("message_chat")
                    || packet.type.equals("message_file")) {

                if (AlertSettingsHelper.getSoundMode(this,
                        setting.pin) == 1) {
                    if (shouldPlayingSound)
                        setting.playSound();
                }

                if (AlertSettingsHelper
                        .getVibrateMode(this, setting.pin) == 1) {
                    if (shouldPlayingSound)
                        VibrateUtils.vibrate(this);
                }

            }

        }

    }

    @Override
    protected void onResume() {
        registPacketListener(this);
        shouldPlayingSound = true;

        // Pairs with setAppState(21) in onPause.
        ForegroundAppSetting.getInstance().getServiceManager()
                .setAppState(20);
        // 如果消息提醒的notification是显示的，则取消
        Notifier mAlertReceiver = new Notifier(this);

        // Clears any pending message notification while this screen is visible.
        mAlertReceiver.cancelNotification();

        super.onResume();

    }

    @Override
    protected void onPause() {
        unregistPacketListener(this);
        try {
            _sensorManager.unregisterListener(this);

            shouldPlayingSound = false;

            ForegroundAppSetting.getInstance().getServiceManager()
                    .setAppState(21);
        } catch (Exception e) {

        }

        super.onPause();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Changes the audio mode only while the setting's state is idle: a reading equal to the
        // maximum range gives MODE_NORMAL, and any other reading gives MODE_IN_CALL.
        f_proximiny = event.values[0];
        LogUtil.verbose("tag", "--> " + f_proximiny + " | "
                + mProximiny.getMaximumRange());
        if (setting.state == ForegroundAppSetting.stateIdle) {
            if (f_proximiny == mProximiny.getMaximumRange()) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
            } else {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
            }
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
    /**
     * Hides the no-network banner when the network is available and shows it otherwise.
     */
    public void intNetView(){
        if( isNetworkAvailable(this)){
            viewByWatchConnectivity.setVisibility(View.GONE);
        }else{
            viewByWatchConnectivity.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNetoff() {
       
        viewByWatchConnectivity.setVisibility(View.VISIBLE);
        
    }

    @Override
    public void onNetOn() {
        viewByWatchConnectivity.setVisibility(View.GONE);
    }
    
}
