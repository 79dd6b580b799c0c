/*
 * Shows the signed-in user's recent orders as a paged list and lets them pick one. onCreate wires
 * the views, the shared mData list, the adapter and a scroll listener, then requests page 1
 * through reload. The request's success, result and exception callbacks, and the timeout and
 * redirect listener, each post a code to mHandler. RecentBuyHandler then fills the list or
 * switches views on the thread that created the activity. mPageIndex, mAdapter and mData are
 * shared with the helper classes in this package, and reload always sends whatever page mPageIndex
 * holds.
 */
package com.jd.mobiledd.sdk.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.core.Notifier;
import com.jd.mobiledd.sdk.UserSession;
import com.jd.mobiledd.sdk.http.base.HttpTaskExecutor;
import com.jd.mobiledd.sdk.http.base.HttpTaskRunner;
import com.jd.mobiledd.sdk.http.protocol.TBoOrderList;
import com.jd.mobiledd.sdk.message.iep.receive.IepOrderList;
import com.jd.mobiledd.sdk.ui.adapter.OrderListAdapter;
import com.jd.mobiledd.sdk.ui.widget.DividerItemDecoration;
import com.jd.mobiledd.sdk.utils.Logger2;

import java.util.ArrayList;

public class ActivityRecentBuy extends BaseActivity implements HttpTaskRunner.OnEventListener<IepOrderList>, View.OnClickListener,
        DialogInterface.OnCancelListener {

    String TAG = ActivityRecentBuy.class.getSimpleName();

    /**
     * RecentBuyHandler matches these three codes on the literals 2, 3 and 4, so any change to
     * these values must be made there too.
     */
    private static final int RESPONSE_ON_SUCCESS = 2;

    private static final int RESPONSE_ON_RESULT = 3;

    private static final int RESPONSE_ON_EXCEPTION = 4;

    /**
     * Redirection.
     */
    public static final int RESPONSE_REDIRECTION = 6;

    /**
     * Timeout.
     */
    public static final int RESPONSE_TIMEOUT = 5;

    OrderListAdapter mAdapter;

    RecyclerView mRecentBuyListView;

    RelativeLayout mReloadLayout;

    private Button mReloadButton;

    private ImageView mLeftTitlebarButton;

    private TextView mCenterText;

    private LinearLayoutManager mLayoutManager;

    /**
     * A single request object is reused for every page; reload overwrites its fields before each
     * execute.
     */
    private TBoOrderList mTBoOrderList = new TBoOrderList(IepOrderList.class);

    /**
     * True only while a null placeholder row sits at the end of mData, so
     * removeLoadMoreProgressBar knows there is one to take off.
     */
    private boolean isLoadMore = false;

    /**
     * Pages start at 1. The handler replaces the list on page 1 and appends on later pages.
     * RecentBuyScrollListener increments this before asking for the next page.
     */
    int mPageIndex = 1;

    private int mPageSize = 10;

    /**
     * Built while the activity is constructed, so it is bound to that thread's looper. Every
     * network outcome reaches the UI through it.
     */
    Handler mHandler = new RecentBuyHandler(this);

    /**
     * The same list instance is handed to OrderListAdapter in onCreate. A null entry stands for
     * the loading row.
     */
    private ArrayList<IepOrderList.Body> mData;

    private HttpTaskRunner.OnTimeOutOrRedirectListener mOnTimeOutOrRedirectListener = new RecentBuyRedirectListener(this);

    private TextView noDataTextViewTips;

    /**
     * The row is added only when more than 10 entries are present. For example, with 11 orders a
     * null goes in at index 11 and that index is announced to the adapter.
     */
    final void addLoadMoreProgressBar() {
        Logger2.debug(TAG, "------ addLoadMoreProgressBar() ------>");

        if (mData != null && mData.size() > 10) {
            isLoadMore = true;

            mData.add(null);
            // The position given here is the new null row's index.
            mAdapter.notifyItemInserted(mData.size() - 1);
        }

        Logger2.debug(TAG, "<------ addLoadMoreProgressBar() ------");
    }

    private void initData() {
        Logger2.debug(TAG, "------ initData() ------>");
        reload();

        Logger2.debug(TAG, "<------ initData() ------");
    }

    private void initFirst() {
        Logger2.debug(TAG, "------ initFirst() ------>");
        initData();
        Logger2.debug(TAG, "<------ initFirst() ------");
    }

    /**
     * The request is built from mPageIndex, so callers must advance mPageIndex before calling.
     */
    final void onLoadMoreData(int page) {
        Logger2.debug(TAG, "------ onLoadMoreData() ------>");

        reload();

        Logger2.debug(TAG, "<------ onLoadMoreData() ------");
    }

    /**
     * It does nothing unless a placeholder was added, so repeated calls are harmless. After the
     * removal, mData.size() equals the removed row's former index, which is why that value is
     * passed to notifyItemRemoved.
     */
    final void removeLoadMoreProgressBar() {
        Logger2.debug(TAG, "------ removeLoadMoreProgressBar() ------>");

        if (isLoadMore) {
            mData.remove(mData.size() - 1);
            mAdapter.notifyItemRemoved(mData.size());

            isLoadMore = false;
        }

        Logger2.debug(TAG, "<------ removeLoadMoreProgressBar() ------");
    }

    /**
     * This method and the next two each make exactly one of the reload layout, the order list and
     * the empty-data tip visible.
     */
    private void showNoDataView() {
        Logger2.debug(TAG, "------ showNoDataView() ------>");
        mReloadLayout.setVisibility(View.GONE);
        mRecentBuyListView.setVisibility(View.GONE);
        noDataTextViewTips.setVisibility(View.VISIBLE);
        Logger2.debug(TAG, "<------ showNoDataView() ------");
    }

    private void showOrderView() {
        Logger2.debug(TAG, "------ showOrderView() ------>");
        mReloadLayout.setVisibility(View.GONE);
        mRecentBuyListView.setVisibility(View.VISIBLE);
        noDataTextViewTips.setVisibility(View.GONE);
        Logger2.debug(TAG, "<------ showOrderView() ------");
    }

    final void showReloadView() {
        Logger2.debug(TAG, "------ showReloadView() ------>");
        mReloadLayout.setVisibility(View.VISIBLE);
        mRecentBuyListView.setVisibility(View.GONE);
        noDataTextViewTips.setVisibility(View.GONE);
        Logger2.debug(TAG, "<------ showReloadView() ------");
    }

    @Override
    public void onCancel(DialogInterface dialog) {

        Logger2.debug(TAG, "------ onCancel() ------>");

        HttpTaskExecutor.getInstance().clearInstance();

        removeLoadMoreProgressBar();

        // Responses here are posted to mHandler, so its queued messages are dropped.
        mHandler.removeCallbacksAndMessages(null);

        Logger2.debug(TAG, "------ onCancel() ------>");
    }

    @Override
    public void onClick(View view) {

        Logger2.debug(TAG, "------ onClick() ------>");

        // Both ids are checked independently; a view carries only one id, so at most one branch
        // runs.
        if (view.getId() == R.id.leftImage) {
            finish();
        }

        if (view.getId() == R.id.reload_button) {
            reload();
        }
        Logger2.debug(TAG, "<------ onClick() ------");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger2.debug(TAG, "------ onCreate() ------>");
        super.onCreate(savedInstanceState);

        setContainer(R.layout.jd_dongdong_sdk_recent_buy_layout);

        mLeftTitlebarButton = (ImageView) findViewById(R.id.leftImage);
        mLeftTitlebarButton.setVisibility(View.VISIBLE);
        mLeftTitlebarButton.setImageResource(R.drawable.jd_dongdong_sdk_titlebar_btn_back_seletor);
        mLeftTitlebarButton.setOnClickListener(this);

        mCenterText = (TextView) findViewById(R.id.centerText);
        mCenterText.setVisibility(View.VISIBLE);
        mCenterText.setText("选择最近购买商品");

        mReloadLayout = (RelativeLayout) this.findViewById(R.id.reload_rel);
        mReloadButton = (Button) this.findViewById(R.id.reload_button);
        mReloadButton.setOnClickListener(this);

        // Listeners must be attached before initFirst at the end of onCreate issues the first
        // request.
        mTBoOrderList.setOnEventListener(this);
        mTBoOrderList.setOnTimeOutOrRedirectListener(mOnTimeOutOrRedirectListener);

        noDataTextViewTips = (TextView) this.findViewById(R.id.jd_dongdong_sdk_empty);

        mData = new ArrayList<>();

        // The adapter gets mData itself, so rows added or removed in this class show up in the
        // adapter once it is notified.
        mAdapter = new OrderListAdapter(this, mData);

        mRecentBuyListView = (RecyclerView) this.findViewById(R.id.jd_dongdong_sdk_recent_list);
        mRecentBuyListView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mRecentBuyListView.setLayoutManager(mLayoutManager);

        mRecentBuyListView.addItemDecoration(new DividerItemDecoration(this, R.drawable.jd_dongdong_sdk_divider));

        mRecentBuyListView.setItemAnimator(new DefaultItemAnimator());

        mAdapter.initAdapter();
        mRecentBuyListView.setAdapter(mAdapter);
        // The scroll listener triggers later pages through addLoadMoreProgressBar, mPageIndex and
        // onLoadMoreData.
        mRecentBuyListView.addOnScrollListener(new RecentBuyScrollListener(this, mLayoutManager));

        mAdapter.setOnItemClickListener(new RecentBuyItemClickListener(this));
        // This comes last because reload touches mReloadLayout, mRecentBuyListView and
        // mTBoOrderList, which are set up above.
        initFirst();

        Logger2.debug(TAG, "<------ onCreate() ------");
    }

    @Override
    public void onDestroy() {
        Logger2.debug(TAG, "------ onDestroy() ------>");
        HttpTaskExecutor.getInstance().clearInstance();

        dismissLoading();

        // Both handlers drop pending messages, so no queued response touches views after
        // destruction.
        myHandler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);

        super.onDestroy();
        Logger2.debug(TAG, "<------ onDestroy() ------");
    }

    @Override
    public void onException(Exception e) {
        Logger2.debug(TAG, "------ onException() ------>");
        Logger2.error(TAG, "------ onException() ------", e);

        // The message is posted rather than handled directly, so the view changes run on the
        // handler's thread.
        Message message = mHandler.obtainMessage();
        message.what = RESPONSE_ON_EXCEPTION;
        mHandler.sendMessage(message);
        Logger2.debug(TAG, "<------ onException() ------");
    }

    @Override
    public void onPause() {
        Logger2.debug(TAG, "------ onPause() ------>");
        super.onPause();
        Logger2.debug(TAG, "<------ onPause() ------");
    }

    /**
     * The code and text passed in are not forwarded; the handler reacts to this outcome by showing
     * the reload layout.
     */
    @Override
    public void onResult(int code, String result, String rtn) {
        Logger2.debug(TAG, "------ onResult() ------>");

        Message message = mHandler.obtainMessage();
        message.what = RESPONSE_ON_RESULT;
        mHandler.sendMessage(message);
        Logger2.debug(TAG, "<------ onResult() ------");
    }

    @Override
    public void onResume() {
        Logger2.debug(TAG, "------ onResume() ------>");

        new Notifier(this).cancelNotification();

        super.onResume();
        Logger2.debug(TAG, "<------ onResume() ------");
    }

    @Override
    public void onSuccess(IepOrderList response) {
        Logger2.debug(TAG, "------ onSuccess() ------>");
        Message message = mHandler.obtainMessage();
        message.what = RESPONSE_ON_SUCCESS;
        message.obj = response;
        mHandler.sendMessage(message);

        Logger2.debug(TAG, "<------ onSuccess() ------");
    }

    /**
     * The reload layout is hidden and the list shown before the request goes out. If building or
     * executing the request throws, the exception is only printed, and showLoading is skipped when
     * execute throws.
     */
    public void reload() {
        Logger2.debug(TAG, "------ reload() ------>");

        mReloadLayout.setVisibility(View.GONE);

        mRecentBuyListView.setVisibility(View.VISIBLE);
        try {
            mTBoOrderList.appId = "jd.wl";
            // Token and pin come from the current UserSession each time, so a change of session
            // applies to the next page request.
            mTBoOrderList._token_ = UserSession.getInstance().aid;
            mTBoOrderList._pin_ = UserSession.getInstance().pin;
            mTBoOrderList.pin = UserSession.getInstance().pin;
            mTBoOrderList.page = mPageIndex;
            mTBoOrderList.pageSize = mPageSize;
            HttpTaskExecutor.getInstance().execute(mTBoOrderList);
            showLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger2.debug(TAG, "<------ reload() ------");
    }
}
