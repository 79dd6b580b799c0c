/*
 * Shows the stored chat history for the current pin ten messages at a time, adding each further
 * page above the rows already shown. A pull-to-refresh advances mPageIndex and restarts the
 * loader. onCreateLoader reads that index to query the database helper, and onLoadFinished inserts
 * the rows at the head of mData, which the ChatAdapter shares, then keeps pulling enabled or
 * disables it. While resumed, the screen listens for packet broadcasts and plays the configured
 * sound and alert for incoming chat messages. A banner follows network state.
 */
package com.jd.mobiledd.sdk.foreground.activity;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jd.mobiledd.sdk.AlertSettingsHelper;
import com.jd.mobiledd.sdk.JdImSdkWrapper;
import com.jd.mobiledd.sdk.core.Notifier;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.foreground.ForegroundPacketListenerBroadcast;
import com.jd.mobiledd.sdk.foreground.PacketListener;
import com.jd.mobiledd.sdk.foreground.adapter.ChatAdapter;
import com.jd.mobiledd.sdk.loader.TaskLoader;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.utils.AlertPlayer;
import com.jd.smart.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public class JDHistoryMsgActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<ArrayList<Object>>, View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>, PacketListener {

    /**
     * Page size: each query asks for this many rows, and the row offset is mPageIndex times this
     * value, so page 2 starts at row 20.
     */
    private static final int MAX_PAGE_COUNT = 10;

    /**
     * Registered in onResume and unregistered in onPause and onDestroy; while registered it holds
     * this activity as its listener.
     */
    private ForegroundPacketListenerBroadcast mForegroundPacketRecevieBroadcast = new ForegroundPacketListenerBroadcast();

    // Starts at -1 so the first refresh loads page 0
    int mPageIndex = -1;

    PullToRefreshListView mListView;

    private BaseAdapter mAdapter;

    /**
     * Backing list shared with mAdapter; onLoadFinished changes it in place and then notifies the
     * adapter, so it must not be replaced once the adapter is built.
     */
    private List<Object> mData;

    private View mConnectionError;

    private LinearLayout mSpeekModeLl;

    private TextView mSpeekModeTv;

    private ImageView mSpeekModeCloseIv;

    ForegroundAppSetting setting;

    private TextView mTitle;

    /**
     * Cleared in onPause and set in onResume, so sound and alert cues fire only while the screen
     * is in the foreground.
     */
    private boolean shouldPlayingSound = true;

    @Override
    public void onClick(View view) {
        // The close icon hides the speaking-mode bar; the title's left button closes the screen.
        switch (view.getId()) {
            case R.id.jd_dongdong_sdk_chat_speek_close:
                mSpeekModeLl.setVisibility(View.GONE);
                break;
            case R.id.jd_dongdong_sdk_title_left_btn:
                finish();
                break;
        }

    }

    @Override
    public void onContentChanged() {
        // Runs after setContentView in onCreate, so every view lookup below finds the inflated
        // layout.
        super.onContentChanged();
        JdImSdkWrapper.getInst().addActivity(this);
        mData = new ArrayList<Object>();
        setting = ForegroundAppSetting.getInstance();
        findViewById(R.id.jd_dongdong_sdk_title_left_btn).setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.jd_dongdong_sdk_title_text);
        mTitle.setText("历史消息");
        mConnectionError = findViewById(R.id.jd_dongdong_sdk_net_view);
        // Sets only the initial banner state; onNetOn and onNetoff keep it current afterwards.
        mConnectionError.setVisibility(isNetworkAvailable(this) ? View.GONE : View.VISIBLE);
        mListView = (PullToRefreshListView) findViewById(android.R.id.list);
        mListView.setOnRefreshListener(this);
        mSpeekModeLl = (LinearLayout) findViewById(R.id.jd_dongdong_sdk_chat_speek_mode_ll);
        mSpeekModeLl.setVisibility(View.GONE);
        mSpeekModeTv = (TextView) findViewById(R.id.jd_dongdong_sdk_chat_speek_tv);
        mSpeekModeCloseIv = (ImageView) findViewById(R.id.jd_dongdong_sdk_chat_speek_close);
        mSpeekModeCloseIv.setOnClickListener(this);
        // The adapter gets the same mData instance and the speaking-mode views, which start
        // hidden.
        mAdapter = new ChatAdapter(this, (ListView) mListView.i(), mData, mSpeekModeLl, mSpeekModeTv);
        // Posted on the list view, so it runs on the UI thread about 500 ms after the content is
        // set.
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mListView.q();
            }
        }, 500);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jd_dongdong_sdk_jd_history_msg);
    }

    @Override
    public Loader<ArrayList<Object>> onCreateLoader(int id, Bundle args) {
        return new TaskLoader<ArrayList<Object>>(this, new Callable<ArrayList<Object>>() {
            @Override
            public ArrayList<Object> call() throws Exception {
                // mPageIndex is read when the task runs, not when the loader is created; with the
                // index at 1 the query skips 10 rows and returns at most 10.
                ArrayList<Object> list = setting.getDbHelper()
                        .getHistoryMessages(setting.pin, "jdserver.com", mPageIndex * MAX_PAGE_COUNT,
                                MAX_PAGE_COUNT, true);
                // Reverses the page as the database returned it, so the rows appear in the
                // opposite order in the list.
                Collections.reverse(list);
                return list;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Repeats the unregistration done in onPause; the second unregisterReceiver throws, and
        // the helper swallows it.
        unregistPacketListener(this);
        JdImSdkWrapper.getInst().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onHandlePacketMsg(BaseMessage baseMessage) {
        // Only these four message types trigger cues; null and other packet types are ignored.
        if (baseMessage != null
                && (baseMessage.type.equals("m_answer")
                || baseMessage.type.equals("m_answer_seller")
                || baseMessage.type.equals("message_chat") || baseMessage.type
                .equals("message_file"))) {
            // Sound and alert are independent: each plays when its per-pin setting equals 1 and
            // the screen has not been paused.
            if (AlertSettingsHelper.getSoundSetting(this, setting.pin) == 1 && shouldPlayingSound) {
                setting.playSound();
            }
            if (AlertSettingsHelper.getAlertSetting(this, setting.pin) == 1 && shouldPlayingSound) {
                AlertPlayer.play(this);
            }
        }
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<Object>> loader, ArrayList<Object> data) {
        mListView.o();
        boolean hasData = data.size() != 0;
        // An empty batch means no rows remained at this offset, so the user is told there is
        // nothing more to load.
        if (!hasData && mListView.g() == PullToRefreshBase.Mode.PULL_FROM_START) {
            showMsg(getString(R.string.jd_history_no_more));
        }
        // The adapter and the empty view are attached only on the first result, so the empty view
        // cannot show before the first query finishes; mData is cleared once, at that point.
        if (((ListView) mListView.i()).getAdapter() == null) {
            ((ListView) mListView.i()).setEmptyView(findViewById(R.id.jd_dongdong_sdk_empty));
            mListView.setAdapter(mAdapter);
            mData.clear();
        }
        // Prepends the batch: after two loads of 10 rows, the second batch fills positions 0 to 9
        // and the first moves to 10 to 19.
        mData.addAll(0, data);
        mAdapter.notifyDataSetChanged();
        // Selecting the last new row (index 9 for a full page) keeps the earlier top row just
        // below it, instead of jumping to position 0.
        if (hasData) {
            ((ListView) mListView.i()).setSelection(data.size() - 1);
        }
        // Pulling stays enabled while pages keep returning rows; the first empty page disables it,
        // so mPageIndex stops advancing.
        mListView
                .setMode(hasData ? PullToRefreshBase.Mode.PULL_FROM_START
                        : PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<Object>> loader) {
    }

    @Override
    public void onNetOn() {
        mConnectionError.setVisibility(View.GONE);
    }

    @Override
    public void onNetoff() {
        mConnectionError.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        unregistPacketListener(this);
        try {
            shouldPlayingSound = false;
            // The try block keeps any exception from this page-state report from stopping onPause;
            // the value differs from the one sent in onResume.
            ForegroundAppSetting.getInstance()
                    .getServiceManager().notifyPageState(23);
        } catch (Exception e) {
        }
        super.onPause();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Each pull advances one page before reloading, so each query moves 10 rows further into
        // the history.
        mPageIndex++;
        reload();
    }

    @Override
    protected void onResume() {
        // The receiver is registered on resume and unregistered on pause.
        registPacketListener(this);
        shouldPlayingSound = true;
        ForegroundAppSetting.getInstance()
                .getServiceManager().notifyPageState(22);
        // Cancels the SDK's pending notification each time this screen comes to the foreground.
        new Notifier(this).cancelNotification();
        super.onResume();
    }

    public void registPacketListener(PacketListener listener) {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("jd.im.sdk.packet.send");
            filter.addAction("jd.im.sdk.packet.receive");
            // Failures are only printed and do not stop the listener from being attached below.
            registerReceiver(mForegroundPacketRecevieBroadcast, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mForegroundPacketRecevieBroadcast.registerListener(listener);
    }

    public void reload() {
        // restartLoader drops any loader with id 0 and starts a new query, so each call yields a
        // fresh onLoadFinished for the current mPageIndex.
        getSupportLoaderManager().restartLoader(0, null, this);
    }

    public void unregistPacketListener(PacketListener listener) {
        try {
            // Android throws when the receiver is not registered, as after an earlier onPause; the
            // exception is ignored so the listener is still detached.
            unregisterReceiver(mForegroundPacketRecevieBroadcast);
        } catch (Exception e) {
        }
        mForegroundPacketRecevieBroadcast.unregisterListener(listener);
    }
}
