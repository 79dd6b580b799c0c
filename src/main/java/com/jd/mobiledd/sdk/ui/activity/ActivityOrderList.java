/*
 * Shows a paged list of the current user's orders and returns the one the user taps to the calling
 * activity. Each page is fetched by re-executing one shared TBoOrderList request with the
 * session's identity and the current page index. Its success, result, exception, timeout and
 * redirect callbacks only post a Message to mHandler, whose handleMessage then updates mData, the
 * adapter and the visibility of the list, reload and empty views. Scrolling to the end adds a null
 * footer row and advances mPageIndex before the next request, and the footer is removed as soon as
 * a response arrives. An empty or missing first page opens the chat screen instead of showing an
 * empty list.
 */
package com.jd.mobiledd.sdk.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.listener.EndlessScrollListener;
import com.jd.mobiledd.sdk.core.Notifier;
import com.jd.mobiledd.sdk.UserSession;
import com.jd.mobiledd.sdk.http.base.HttpTaskExecutor;
import com.jd.mobiledd.sdk.http.base.HttpTaskRunner;
import com.jd.mobiledd.sdk.http.protocol.TBoOrderList;
import com.jd.mobiledd.sdk.message.iep.receive.IepOrderList;
import com.jd.mobiledd.sdk.ui.ChatActivityLauncher;
import com.jd.mobiledd.sdk.ui.MessageSettings;
import com.jd.mobiledd.sdk.ui.adapter.OrderAdapter;
import com.jd.mobiledd.sdk.ui.widget.DividerItemDecoration;
import com.jd.mobiledd.sdk.utils.DateUtils2;
import com.jd.mobiledd.sdk.utils.Logger2;

import java.util.ArrayList;
import java.util.Date;

/**
 * Registered as the request's event listener and as the click listener for the back and reload
 * buttons, so one instance receives both network and UI events.
 */
public class ActivityOrderList extends BaseActivity implements DialogInterface.OnCancelListener, View.OnClickListener,
        HttpTaskRunner.OnEventListener<IepOrderList> {

    String TAG = ActivityOrderList.class.getSimpleName();

    /**
     * Message what codes 2 to 6 (these three plus the two timeout and redirect codes below) are
     * all distinct, so handleMessage can pick exactly one branch for each posted message.
     */
    private static final int RESPONSE_ON_SUCCESS = 2;
    private static final int RESPONSE_ON_RESULT = 3;
    private static final int RESPONSE_ON_EXCEPTION = 4;

    private TextView mCenterText;
    private Button mReloadButton;

    private boolean mIsShowDialog = false;
    private ImageView mLeftTitlebarButton;
    private LinearLayoutManager mLayoutManager;
    RecyclerView mListView;
    RelativeLayout mReloadLayout;
    /**
     * Backing list shared with OrderAdapter; a null entry at the end stands for the load-more
     * footer row while a page is loading.
     */
    ArrayList<IepOrderList.Body> mData;
    OrderAdapter mAdapter;

    private TextView noDataTextViewTips;

    boolean mIsSuccess = false;

    /** 获取历史订单列表 */
    private TBoOrderList mTBoOrderList = new TBoOrderList(IepOrderList.class);

    /**
     * True only while the null footer row sits at the end of mData, so removeLoadMoreProgressBar
     * removes a row only when one was added.
     */
    private boolean isLoadMore = false;

    /**
     * One-based page number sent with each request; it starts at 1 and is only ever increased, by
     * onLoadMore.
     */
    int mPageIndex = 1;
    private int mPageSize = 10;

    public static final int RESPONSE_TIMEOUT = 5;

    public static final int RESPONSE_REDIRECTION = 6;

    /**
     * Created during field initialisation, so this Handler is bound to the looper of the thread
     * that builds the activity, and view updates from network callbacks run there.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == RESPONSE_ON_SUCCESS) {
                Logger2.debug(TAG, "------ msg.what == RESPONSE_ON_SUCCESS ------");
                // The footer must go before new rows are appended, otherwise the null placeholder
                // would end up between the old and new orders.
                removeLoadMoreProgressBar();

                dismissLoading();
                if (msg.obj instanceof IepOrderList) {

                    Logger2.debug(TAG, "------ msg.obj instanceof IepOrderList ------");

                    IepOrderList responseContent = (IepOrderList) msg.obj;

                    if (null != responseContent) {

                        // A response code other than 1 is handled like a failed load: the list is
                        // hidden and the reload button is shown.
                        if (responseContent.code != 1) {
                            Logger2.debug(TAG, "------ responseContent.code != 1 ------");
                            showReloadView();
                        } else {

                            if (null != responseContent.result) {

                                Logger2.debug(TAG, "------ null != result && null != result.result ------");

                                mIsSuccess = true;

                                // Branches, traced: an empty page 1 opens chat; a non-empty page
                                // is shown; an empty later page shows the no-data view only when
                                // nothing is loaded yet. For example, page 3 returning 0 rows
                                // after 20 loaded rows changes nothing on screen.
                                if (responseContent.result.size() == 0 && mPageIndex == 1) {
                                    ChatActivityLauncher.showChatting(ActivityOrderList.this, null);
                                } else if (responseContent.result.size() > 0) {

                                    Logger2.debug(TAG, "------ result.result.size() > 0 ------");
                                    Logger2.debug(TAG, "------ before: data.size():" + responseContent.result.size() + " ------");
                                    showOrderView();

                                    // Page 1 fills the shared list directly, while later pages go
                                    // through the adapter's addItem; the notifyDataSetChanged
                                    // below refreshes the view for both cases.
                                    if (mPageIndex == 1) {
                                        mData.addAll(responseContent.result);
                                    } else {
                                        for (IepOrderList.Body temp : responseContent.result) {
                                            mAdapter.addItem(temp);
                                        }

                                    }
                                    Logger2.debug(TAG, "------ after data.size():" + responseContent.result.size() + " ------");
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    Logger2.debug(TAG, "------ get result .size()==0 ------");
                                    if ((null == mData || 0 == mData.size())) {
                                        Logger2.debug(TAG, "------ origin data .size()==0 ------");
                                        showNoDataView();
                                    } else {
                                        Logger2.debug(TAG, "------ origin data .size()!=0 ------");
                                    }
                                }
                            } else {
                                // A success whose result list is null is treated like an empty
                                // first page; on later pages it is ignored.
                                if (mPageIndex == 1) {
                                    ChatActivityLauncher.showChatting(ActivityOrderList.this, null);
                                }
                            }
                        }
                    }
                }
            } else if (msg.what == RESPONSE_ON_RESULT) {

                Logger2.debug(TAG, "------ msg.what == RESPONSE_ON_RESULT ------");

                dismissLoading();
                // Unlike the timeout and redirect branches, these two branches leave any load-more
                // footer row in place.
                mReloadLayout.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            } else if (msg.what == RESPONSE_ON_EXCEPTION) {
                Logger2.debug(TAG, "------ msg.what == RESPONSE_ON_EXCEPTION ------");
                dismissLoading();
                mReloadLayout.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);

            } else if (msg.what == RESPONSE_TIMEOUT) {
                Logger2.debug(TAG, "------ RESPONSE_TIMEOUT ------");
                removeLoadMoreProgressBar();
                dismissLoading();
                showReloadView();
            } else if (msg.what == RESPONSE_REDIRECTION) {
                Logger2.debug(TAG, "------ RESPONSE_REDIRECTION ------");
                removeLoadMoreProgressBar();
                dismissLoading();
                showReloadView();
            }
        }
    };

    /**
     * Timeout and redirect are turned into RESPONSE_TIMEOUT and RESPONSE_REDIRECTION messages so
     * that the handler, not the network callback, touches the views.
     */
    private HttpTaskRunner.OnTimeOutOrRedirectListener mOnTimeOutOrRedirectListener = new HttpTaskRunner.OnTimeOutOrRedirectListener() {

        @Override
        public void onRedirect(int responseCode, String responseContent, String responseMessage) {
            Logger2.debug(TAG, "------ onRedirect() ------>");
            // The combined text is only used for the debug log; the posted message carries no
            // payload.
            StringBuffer result = new StringBuffer();
            result.append("Response Code: ").append(responseCode).append(" Response Content: ").append(responseContent)
                    .append(" description: ").append(responseMessage);
            Message msg = mHandler.obtainMessage();
            msg.what = RESPONSE_REDIRECTION;
            mHandler.sendMessage(msg);
            Logger2.debug(TAG, "------ onRedirect() : " + result + "------");
            Logger2.debug(TAG, "<------ onRedirect() ------");
        }

        @Override
        public void onTimeout(int responseCode, String responseContent, String responseMessage) {
            Logger2.debug(TAG, "------ onTimeout() ------>");
            StringBuffer result = new StringBuffer();
            result.append("Response Code: ").append(responseCode).append(" Response Content: ").append(responseContent)
                    .append(" description: ").append(responseMessage);

            Message msg = mHandler.obtainMessage();
            msg.what = RESPONSE_TIMEOUT;
            mHandler.sendMessage(msg);
            Logger2.debug(TAG, "<------ onTimeout() ------");
        }

    };

    /**
     * The footer is added only when more than 10 rows are loaded. For example, with 12 rows a null
     * goes in at index 12 and notifyItemInserted(12) is called.
     */
    final void addLoadMoreProgressBar() {
        Logger2.debug(TAG, "------ addLoadMoreProgressBar() ------>");
        if (mData != null && mData.size() > 10) {
            isLoadMore = true;
            mData.add(null);
            mAdapter.notifyItemInserted(mData.size() - 1);
        }
        Logger2.debug(TAG, "<------ addLoadMoreProgressBar() ------");
    }

    /**
     * The request reads mPageIndex, which onLoadMore has already advanced before calling this
     * method.
     */
    final void onLoadMoreData(int currentPage) {
        Logger2.debug(TAG, "------ onLoadMoreData() ------>");

        reload();

        Logger2.debug(TAG, "<------ onLoadMoreData() ------");
    }

    /**
     * Used by the reload button. It shows the loading indicator after queueing the request, and
     * any exception from session lookup or execution is caught and printed.
     */
    private void reLoad() {
        Logger2.debug(TAG, "------ reLoad() ------>");
        mReloadLayout.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        try {
            this.mTBoOrderList.appId = "jd.wl";
            this.mTBoOrderList._token_ = UserSession.getInstance().aid;
            this.mTBoOrderList._pin_ = UserSession.getInstance().pin;
            this.mTBoOrderList.pin = UserSession.getInstance().pin;
            this.mTBoOrderList.pageSize = mPageSize;
            this.mTBoOrderList.page = mPageIndex;
            HttpTaskExecutor.getInstance().execute(this.mTBoOrderList);
            showLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger2.debug(TAG, "<------ reLoad() ------");
    }

    /**
     * Used for the first load and for load-more. It does not show the loading indicator, and only
     * the execute call is guarded against exceptions.
     */
    private void reload() {
        Logger2.debug(TAG, "------ reload() ------>");
        mListView.setVisibility(View.VISIBLE);
        mReloadLayout.setVisibility(View.GONE);

        this.mTBoOrderList.appId = "jd.wl";
        this.mTBoOrderList._token_ = UserSession.getInstance().aid;
        this.mTBoOrderList._pin_ = UserSession.getInstance().pin;
        this.mTBoOrderList.pin = UserSession.getInstance().pin;
        this.mTBoOrderList.page = mPageIndex;
        this.mTBoOrderList.pageSize = mPageSize;

        try {
            HttpTaskExecutor.getInstance().execute(this.mTBoOrderList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger2.debug(TAG, "<------ reload() ------");
    }

    /**
     * Reverses addLoadMoreProgressBar. With 13 entries the null at index 12 is removed, leaving 12
     * entries, so notifyItemRemoved(mData.size()) reports position 12.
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

    final void showNoDataView() {
        Logger2.debug(TAG, "------ showNoDataView() ------>");

        mReloadLayout.setVisibility(View.GONE);

        mListView.setVisibility(View.GONE);
        noDataTextViewTips.setVisibility(View.VISIBLE);
        Logger2.debug(TAG, "<------ showNoDataView() ------");
    }

    final void showOrderView() {
        Logger2.debug(TAG, "------ showOrderView() ------>");

        mReloadLayout.setVisibility(View.GONE);

        mListView.setVisibility(View.VISIBLE);
        noDataTextViewTips.setVisibility(View.GONE);
        Logger2.debug(TAG, "<------ showOrderView() ------");
    }

    final void showReloadView() {
        Logger2.debug(TAG, "------ showReloadView() ------>");

        mReloadLayout.setVisibility(View.VISIBLE);

        mListView.setVisibility(View.GONE);
        noDataTextViewTips.setVisibility(View.GONE);
        Logger2.debug(TAG, "<------ showReloadView() ------");
    }

    /**
     * Drops every queued executor task and all pending messages on both handlers, so a late
     * response cannot change the views after the dialog is cancelled.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        Logger2.debug(TAG, "------ onCancel() ------>");
        HttpTaskExecutor.getInstance().clearInstance();

        removeLoadMoreProgressBar();

        // myHandler is inherited from the base class and is cleared here alongside this activity's
        // own handler.
        myHandler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);
        Logger2.debug(TAG, "<------ onCancel() ------");
    }

    @Override
    public void onClick(View v) {
        Logger2.debug(TAG, "------ onClick() ------>");
        if (v.getId() == R.id.leftImage) {
            this.finish();
        }
        // The back and reload checks are independent ifs, so each click is tested against both
        // ids.
        if (v.getId() == R.id.reload_button) {
            showLoading();
            reLoad();
        }
        Logger2.debug(TAG, "<------ onClick() ------");
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Logger2.debug(TAG, "------ onCreate() ------>");

        setContainer(R.layout.jd_dongdong_sdk_order_layout);

        // 标题
        mLeftTitlebarButton = (ImageView) findViewById(R.id.leftImage);
        mLeftTitlebarButton.setVisibility(View.VISIBLE);
        mLeftTitlebarButton.setImageResource(R.drawable.jd_dongdong_sdk_titlebar_btn_back_seletor);
        mLeftTitlebarButton.setOnClickListener(this);

        mCenterText = (TextView) findViewById(R.id.centerText);
        mCenterText.setVisibility(View.VISIBLE);
        mCenterText.setText("选择订单");

        mReloadLayout = (RelativeLayout) findViewById(R.id.reload_rel);
        mReloadButton = (Button) findViewById(R.id.reload_button);
        mReloadButton.setOnClickListener(this);

        // Both listeners are attached before the first reload() below, so the initial response
        // already reaches this activity.
        this.mTBoOrderList.setOnEventListener(this);
        this.mTBoOrderList.setOnTimeOutOrRedirectListener(mOnTimeOutOrRedirectListener);

        noDataTextViewTips = (TextView) findViewById(R.id.jd_dongdong_sdk_empty);

        // The adapter holds this same list object, so the direct addAll in the success branch is
        // visible to it.
        mData = new ArrayList<IepOrderList.Body>();
        mAdapter = new OrderAdapter(this, mData);
        mListView = (RecyclerView) findViewById(R.id.jd_dongdong_sdk_lv_orders);
        mListView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(mLayoutManager);
        mListView.addItemDecoration(new DividerItemDecoration(this, R.drawable.jd_dongdong_sdk_divider));
        mListView.setItemAnimator(new DefaultItemAnimator());

        mAdapter.init();
        // 设置adapter
        mListView.setAdapter(mAdapter);

        // When the scroll listener reports the end of the list, the footer row is added first,
        // then the page index is increased, then the next page is requested.
        mListView.addOnScrollListener(new EndlessScrollListener(mLayoutManager) {

            @Override
            public void onLoadMore(int page) {
                Logger2.debug(TAG, "------ onLoadMore() ------>");
                addLoadMoreProgressBar();
                mPageIndex = mPageIndex + 1;
                onLoadMoreData(mPageIndex);

                Logger2.debug(TAG, "<------ onLoadMore() ------");
            }

        });

        // Initial load of page 1, made after the RecyclerView and adapter are ready to receive
        // rows.
        reload();

        mAdapter.setOnItemClickListener(new OrderAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // The tapped Body is changed in place: its formatted order time and the first
                // non-null product image are filled in before it is passed back.
                IepOrderList.Body info = mAdapter.getItem(position);

                info.mOrderTime = DateUtils2.formatDate(new Date(info.time));

                // use the image of the first non-null product
                if (null != info.products) {

                    for (IepOrderList.Products temp : info.products) {
                        if (null != temp) {
                            info.mImg = temp.imageUrl;
                            break;
                        }
                    }

                }

                // The order travels to the caller as the "mAskOrderInfo" extra, and its orderId is
                // also stored on the shared MessageSettings entry.
                Intent notificationIntent = new Intent();
                notificationIntent.putExtra("mAskOrderInfo", info);
                MessageSettings.getInstance().transferObject.unifiedEntry.orderId = info.orderId;
                // -1 is Activity.RESULT_OK, which tells the caller that an order was chosen.
                setResult(-1, notificationIntent);

                ActivityOrderList.this.finish();

            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });

        Logger2.debug(TAG, "<------ onCreate() ------");
    }

    /**
     * Hides the loading indicator, drops queued requests and clears both handlers before the base
     * teardown, so no queued message touches views after destruction.
     */
    @Override
    public void onDestroy() {
        Logger2.debug(TAG, "------ onDestroy() ------>");
        dismissLoading();
        HttpTaskExecutor.getInstance().clearInstance();

        myHandler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        Logger2.debug(TAG, "<------ onDestroy() ------");
    }

    /**
     * Logs the failure and posts RESPONSE_ON_EXCEPTION; the handler then hides the list and shows
     * the reload layout.
     */
    @Override
    public void onException(Exception exception) {
        Logger2.debug(TAG, "------ onException() ------>");

        Logger2.error(TAG, "------ onException() ------", exception);

        Message msg = mHandler.obtainMessage();
        msg.what = RESPONSE_ON_EXCEPTION;
        mHandler.sendMessage(msg);
        Logger2.debug(TAG, "<------ onException() ------");
    }

    @Override
    public void onPause() {
        Logger2.debug(TAG, "------ onPause() ------>");
        super.onPause();
        Logger2.debug(TAG, "<------ onPause() ------");
    }

    /**
     * Posts RESPONSE_ON_RESULT without any payload, so the handler shows the reload layout
     * whatever the code and content were.
     */
    @Override
    public void onResult(int responseCode, String responseContent, String httpUrl) {
        Logger2.debug(TAG, "------ onResult() ------>");
        Message msg = mHandler.obtainMessage();
        msg.what = RESPONSE_ON_RESULT;
        mHandler.sendMessage(msg);
        Logger2.debug(TAG, "<------ onResult() ------");
    }

    @Override
    public void onResume() {
        Logger2.debug(TAG, "------ onResume() ------>");
        // Clears any pending notification each time the order list comes back to the foreground.
        new Notifier(this).cancelNotification();

        super.onResume();

        Logger2.debug(TAG, "<------ onResume() ------");
    }

    @Override
    public void onSuccess(IepOrderList result) {
        Logger2.debug(TAG, "------ onSuccess() ------>");
        Message msg = mHandler.obtainMessage();
        msg.what = RESPONSE_ON_SUCCESS;
        // The parsed response goes to the handler as msg.obj, and the handler processes it only
        // when it is an IepOrderList.
        msg.obj = result;
        mHandler.sendMessage(msg);
        Logger2.debug(TAG, "<------ onSuccess() ------");
    }

    public void setIsShowDialog(boolean isShow) {
        Logger2.debug(TAG, "------ setIsShowDialog(), isShow: " + isShow + "------>");
        this.mIsShowDialog = isShow;
        Logger2.debug(TAG, "<------ setIsShowDialog() ------");
    }

}
