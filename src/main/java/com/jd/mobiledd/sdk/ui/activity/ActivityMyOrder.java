/*
 * Shows the signed-in user's orders in a paged RecyclerView and fetches each page with one
 * reusable order-list request. onCreate builds the views through initView, which sends the first
 * request through reload. The request's success, result, exception, timeout and redirect callbacks
 * each post a message to mHandler, which updates the views. Depending on the reply, the handler
 * shows the list, an empty-data tip or a reload layout. Scrolling near the end adds a null loading
 * row, moves mPageIndex to the next page and fetches again. Tapping an order opens a confirm
 * dialog, and mIsShowDialog keeps a second one from opening.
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
import com.jd.mobiledd.sdk.UserSession;
import com.jd.mobiledd.sdk.listener.EndlessScrollListener;
import com.jd.mobiledd.sdk.core.Notifier;
import com.jd.mobiledd.sdk.http.base.HttpTaskExecutor;
import com.jd.mobiledd.sdk.http.base.HttpTaskRunner;
import com.jd.mobiledd.sdk.http.protocol.TBoOrderList;
import com.jd.mobiledd.sdk.message.iep.receive.IepOrderList;
import com.jd.mobiledd.sdk.ui.Fragment.SendOrderInfoConfirmDialogFragment;
import com.jd.mobiledd.sdk.ui.adapter.OrderAdapter;
import com.jd.mobiledd.sdk.ui.widget.DividerItemDecoration;
import com.jd.mobiledd.sdk.utils.Logger2;

import java.util.ArrayList;

/**
 * The activity is its own click listener, its own dialog cancel listener and the event listener of
 * mOrderList, so every callback lands in this class.
 */
public class ActivityMyOrder extends BaseActivity implements View.OnClickListener,
        DialogInterface.OnCancelListener, HttpTaskRunner.OnEventListener<IepOrderList> {

    /**
     * These are the Message.what codes that mHandler switches on; each request callback posts
     * exactly one of them.
     */
    public static final int RESPONSE_ON_EXCEPTION = 4;
    public static final int RESPONSE_ON_RESULT = 3;
    public static final int RESPONSE_ON_SUCCESS = 2;
    public static final int RESPONSE_REDIRECTION = 6;
    public static final int RESPONSE_TIMEOUT = 5;
    static String TAG = ActivityMyOrder.class.getName();
    /**
     * Backing list shared with mAdapter; while a page is loading, a trailing null entry stands for
     * the loading row.
     */
    ArrayList<IepOrderList.Body> mData;
    OrderAdapter mAdapter;
    /**
     * One-based page number sent with each request; page 1 is written straight into mData, later
     * pages go through mAdapter.addItem.
     */
    int mPageIndex = 1;
    private int mPageSize = 10;
    /**
     * A single request object is reused for every page; reload overwrites its fields before each
     * execute.
     */
    private TBoOrderList mOrderList = new TBoOrderList(IepOrderList.class);

    boolean mIsShowDialog = false;
    /**
     * Once set it stays true, so a later failure keeps the loaded list on screen instead of
     * swapping to the reload layout. Example: page 1 succeeds and page 2 times out, so only the
     * loading row and indicator are removed.
     */
    boolean mIsSuccess = false;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView mListView;
    private Button mReloadButton;
    private RelativeLayout mReloadLayout;
    private TextView noDataTextViewTips;
    /**
     * Created as a field while the activity is constructed, so it runs on the main looper; network
     * callbacks post here so all view changes happen on the UI thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Logger2.debug(TAG, "------ handleMessage() ------>");

            if (msg.what == RESPONSE_ON_SUCCESS) {
                Logger2.debug(TAG, "------ msg.what == RESPONSE_ON_SUCCESS ------");
                // The null loading row is taken out before new rows are added, so it never ends up
                // in the middle of the list.
                removeLoadMoreProgressBar();
                dismissLoading();
                if (msg.obj instanceof IepOrderList) {
                    IepOrderList result = (IepOrderList) msg.obj;
                    // A null body or null result list counts as a failure and shows the reload
                    // layout without setting mIsSuccess.
                    if (null != result && null != result.result) {
                        Logger2.debug(TAG, "------ null != result && null != result.result ------");
                        mIsSuccess = true;
                        if (result.result.size() > 0) {

                            Logger2.debug(TAG,
                                    "------ result.result.size() > 0 ------");
                            Logger2.debug(TAG,
                                    "------ before: data.size():" + result.result.size()
                                            + " ------");
                            showOrderView();
                            // The first page fills the backing list directly; later pages are
                            // appended one by one through the adapter.
                            if (mPageIndex == 1) {
                                mData.addAll(result.result);
                            } else {
                                for (IepOrderList.Body item : result.result) {
                                    mAdapter.addItem(item);
                                }
                            }
                            Logger2.debug(TAG, "------ after data.size():" + result.result.size() + " ------");
                            mAdapter.notifyDataSetChanged();
                        } else { // mOrderList.size() ==0
                            Logger2.debug(TAG, "------ get result .size()==0 ------");
                            // An empty page shows the empty tip only when nothing was loaded
                            // before; otherwise it means the end of the list and the view is left
                            // as is.
                            if (null == mData || 0 == mData.size()) {
                                Logger2.debug(TAG, "------ origin data .size()==0 ------");
                                showNoDataView();
                            } else {
                                //在有数据的前提下数据加载完
                                Logger2.debug(TAG, "------ origin data .size()!=0 ------");
                            }
                        }
                    } else {
                        Logger2.debug(TAG, "------ null == result or null == result.result ------");
                        showReloadView();
                    }
                }
            } else if (msg.what == RESPONSE_ON_RESULT) {
                // The result, exception, timeout and redirect branches behave the same: clear
                // loading state, and fall back to the reload layout only if no page has ever
                // succeeded.
                Logger2.debug(TAG, "------ msg.what == RESPONSE_ON_RESULT ------");
                removeLoadMoreProgressBar();
                dismissLoading();
                if (!mIsSuccess) {
                    showReloadView();
                }
            } else if (msg.what == RESPONSE_ON_EXCEPTION) {
                Logger2.debug(TAG, "------ msg.what == RESPONSE_ON_EXCEPTION ------");
                removeLoadMoreProgressBar();
                dismissLoading();
                if (!mIsSuccess) {
                    showReloadView();
                }
            } else if (msg.what == RESPONSE_TIMEOUT) {
                Logger2.debug(TAG, "------ RESPONSE_TIMEOUT ------");
                removeLoadMoreProgressBar();
                dismissLoading();
                if (!mIsSuccess) {
                    showReloadView();
                }
            } else if (msg.what == RESPONSE_REDIRECTION) {
                Logger2.debug(TAG, "------ RESPONSE_REDIRECTION ------");
                removeLoadMoreProgressBar();
                dismissLoading();
                if (!mIsSuccess) {
                    showReloadView();
                }
            }
            Logger2.debug(TAG, "<------ handleMessage() ------");
        }
    };
    /**
     * Handles timeout and redirect replies by posting a message with no payload; the description
     * text it builds is logged only in onRedirect.
     */
    private HttpTaskRunner.OnTimeOutOrRedirectListener mOnTimeOutOrRedirectListener = new HttpTaskRunner.OnTimeOutOrRedirectListener() {
        @Override
        public void onTimeout(int responseCode, String responseContent, String description) {
            Logger2.debug(TAG, "------ onTimeout() ------>");
            String bridge = "Response Code: ";
            StringBuffer errorDescription = new StringBuffer(bridge);
            errorDescription.append(responseCode)
                    .append(" Response Content: ")
                    .append(responseContent)
                    .append(" description: ")
                    .append(description);

            // obtainMessage takes a Message from the shared pool instead of allocating a new one.
            Message msg = mHandler.obtainMessage();
            msg.what = RESPONSE_TIMEOUT;
            mHandler.sendMessage(msg);
            Logger2.debug(TAG, "<------ onTimeout() ------");
        }

        @Override
        public void onRedirect(int responseCode, String responseContent, String description) {
            Logger2.debug(TAG, "------ onRedirect() ------>");
            String bridge = "Response Code: ";
            StringBuffer errorDescription = new StringBuffer(bridge);
            errorDescription.append(responseCode)
                    .append(" Response Content: ")
                    .append(responseContent)
                    .append(" description: ")
                    .append(description);

            Message msg = mHandler.obtainMessage();
            msg.what = RESPONSE_REDIRECTION;
            mHandler.sendMessage(msg);
            Logger2.debug(TAG, "------ onRedirect() : " + errorDescription + "------");
            Logger2.debug(TAG, "<------ onRedirect() ------");
        }
    };
    /**
     * True only while the null loading row sits at the end of mData, so add and remove stay
     * paired.
     */
    private boolean isLoadMore = false;

    final void addLoadMoreProgressBar() {
        Logger2.debug(TAG, "------ addLoadMoreProgressBar() ------>");
        // The loading row is added only when mData holds more than 10 entries. Example: with
        // exactly 10 entries nothing is added, isLoadMore stays false, and the later
        // removeLoadMoreProgressBar call does nothing.
        if (null != mData && mData.size() > 10) {
            isLoadMore = true;
            // a null entry stands for the loading row
            mData.add(null);
            mAdapter.notifyItemInserted(mData.size() - 1);
        }
        Logger2.debug(TAG, "<------ addLoadMoreProgressBar() ------");
    }

    /**
     * Relies on mPageIndex, which onLoadMore has already advanced, because reload reads the page
     * from that field.
     */
    final void onLoadMoreData(int pageNumber) {
        Logger2.debug(TAG, "------ onLoadMoreData() ------>");
        reload();
        Logger2.debug(TAG, "<------ onLoadMoreData() ------");
    }

    /**
     * Get data from server through iep protocol
     */
    private void reload() {
        Logger2.debug(TAG, "------ reload() ------>");
        // Makes the list visible and hides the reload layout before sending, so a retry goes back
        // to the list area while the reply is pending.
        mListView.setVisibility(View.VISIBLE);
        mReloadLayout.setVisibility(View.GONE);
        mOrderList.appId = "YOUR_APP_ID";
        // Token and pin are read from the UserSession singleton each time, so every page uses the
        // current session.
        mOrderList._token_ = UserSession.getInstance().aid;
        mOrderList._pin_ = UserSession.getInstance().pin;
        mOrderList.pin = UserSession.getInstance().pin;
        mOrderList.page = mPageIndex;
        mOrderList.pageSize = mPageSize;

        try {
            HttpTaskExecutor.getInstance().execute(mOrderList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger2.debug(TAG, "<------ reload() ------");
    }

    final void removeLoadMoreProgressBar() {
        Logger2.debug(TAG, "------ removeLoadMoreProgressBar() ------>");
        if (isLoadMore) {
            // Assumes the loading row is the last element; after removal, mData.size() equals its
            // former index, which is what notifyItemRemoved needs.
            mData.remove(mData.size() - 1);
            mAdapter.notifyItemRemoved(mData.size());
            isLoadMore = false;
        }
        Logger2.debug(TAG, "<------ removeLoadMoreProgressBar() ------");
    }

    /**
     * showNoDataView, showOrderView and showReloadView each set all three views, so exactly one of
     * list, empty tip and reload layout is visible.
     */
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

    public void initView() {
        Logger2.debug(TAG, "------ initView() ------>");
        // Title bar setup: the centre title and the back arrow, whose click finishes the activity.
        TextView titleText = (TextView) findViewById(R.id.centerText);
        titleText.setText(R.string.jd_my_order_title);
        titleText.setVisibility(View.VISIBLE);
        ImageView leftImage = (ImageView) findViewById(R.id.leftImage);
        leftImage.setVisibility(View.VISIBLE);
        leftImage.setImageResource(R.drawable.jd_dongdong_sdk_titlebar_btn_back_seletor);
        leftImage.setOnClickListener(this);

        // The loading indicator stays until the first message handled by mHandler calls
        // dismissLoading.
        showLoading();

        // mData and mAdapter are created before the list is wired up and before any request,
        // because the handler writes into both.
        mData = new ArrayList<IepOrderList.Body>();
        mAdapter = new OrderAdapter(this, mData);

        mListView = (RecyclerView) findViewById(R.id.jd_dongdong_sdk_order_list);

        mListView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(mLayoutManager);

        mListView.addItemDecoration(new DividerItemDecoration(this, R.drawable.jd_dongdong_sdk_divider));
        mListView.setItemAnimator(new DefaultItemAnimator());
        mAdapter.init();

        mListView.setAdapter(mAdapter);

        // The page argument is not used; the listener advances mPageIndex itself and then fetches
        // that page.
        mListView.addOnScrollListener(new EndlessScrollListener(mLayoutManager){
            /**
             * Handle infinite loading here.
             *
             * @param page : the page to load.
             */
            @Override
            public void onLoadMore(int page) {
                Logger2.debug(TAG, "------ onLoadMore() ------>");
                addLoadMoreProgressBar();
                mPageIndex++;
                onLoadMoreData(mPageIndex);
                Logger2.debug(TAG, "<------ onLoadMore() ------");
            }
        });
        // Detects a click into an order item
        mAdapter.setOnItemClickListener(new OrderAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Each click builds a new dialog for the tapped order, but it is shown only while
                // no other one is open.
                IepOrderList.Body data = mAdapter.getItem(position);
                try {
                    SendOrderInfoConfirmDialogFragment sendInfoDialog = new SendOrderInfoConfirmDialogFragment(data, ActivityMyOrder.this);
                    if (!mIsShowDialog) {
                        sendInfoDialog.show(getSupportFragmentManager(), "order");
                        mIsShowDialog = true;
                    }
                } catch (Exception e) {
                    // If building or showing the dialog throws, the flag is cleared so a later tap
                    // can try again.
                    mIsShowDialog = false;
                    e.printStackTrace();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });

        // The reload layout and empty tip are looked up before reload() runs, because reload and
        // the handler change their visibility.
        mReloadLayout = (RelativeLayout) findViewById(R.id.reload_rel);
        mReloadButton = (Button) findViewById(R.id.reload_button);
        mReloadButton.setOnClickListener(this);

        noDataTextViewTips = (TextView) findViewById(R.id.jd_dongdong_sdk_empty);
        reload();
        Logger2.debug(TAG, "<------ initView() ------");
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Clears the HTTP executor, removes the loading row and drops queued messages, so a reply
        // still in flight cannot update the views after cancelling.
        Logger2.debug(TAG, "------ onCancel() ------>");
        HttpTaskExecutor.getInstance().clearInstance();
        removeLoadMoreProgressBar();
        myHandler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);
        Logger2.debug(TAG, "<------ onCancel() ------");
    }

    @Override
    public void onClick(View v) {
        Logger2.debug(TAG, "------ onClick() ------>");
        if (v.getId() == R.id.leftImage) {
            finish();
        }

        if (v.getId() == R.id.reload_button) {
            // The retry shows the loading indicator and asks again for the current mPageIndex.
            showLoading();
            reload();
        }
        Logger2.debug(TAG, "<------ onClick() ------");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger2.debug(TAG, "------ onCreate() ------>");
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, since initView looks up every view by id.
        setContainer(R.layout.jd_dongdong_sdk_my_order);
        initView();
        // Both listeners are attached after initView has already started the first request.
        mOrderList.setOnEventListener(this);
        mOrderList.setOnTimeOutOrRedirectListener(mOnTimeOutOrRedirectListener);
        Logger2.debug(TAG, "<------ onCreate() ------");
    }

    @Override
    protected void onDestroy() {
        Logger2.debug(TAG, "------ onDestroy() ------>");
        super.onDestroy();
        // Queued messages are dropped and the event listener is detached, so late replies do not
        // reach a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        mOrderList.setOnEventListener(null);
        // clear the previous http threadpool
        HttpTaskExecutor.getInstance().clearInstance();
        Logger2.debug(TAG, "<------ onDestroy() ------");
    }

    @Override
    public void onException(Exception e) {
        Logger2.debug(TAG, "------ onException() ------>");
        // Like the other request callbacks, this only posts a message; all view work happens in
        // mHandler.
        Message msg = mHandler.obtainMessage();
        msg.what = RESPONSE_ON_EXCEPTION;
        mHandler.sendMessage(msg);
        Logger2.debug(TAG, "<------ onException() ------");
    }

    @Override
    protected void onPause() {
        Logger2.debug(TAG, "------ onPause() ------>");

        super.onPause();

        Logger2.debug(TAG, "<------ onPause() ------");
    }

    @Override
    public void onResult(int responseCode, String responseContent, String description) {
        Logger2.debug(TAG, "------ onResult() ------>");
        Message msg = mHandler.obtainMessage();
        msg.what = RESPONSE_ON_RESULT;
        mHandler.sendMessage(msg);
        Logger2.debug(TAG, "<------ onResult() ------");
    }

    @Override
    protected void onResume() {
        Logger2.debug(TAG, "------ onResume() ------>");
        // Cancels the notification shown by Notifier each time the screen comes to the front.
        new Notifier(this).cancelNotification();
        super.onResume();
        Logger2.debug(TAG, "<------ onResume() ------");
    }

    @Override
    protected void onStart() {
        Logger2.debug(TAG, "------ onStart() ------>");
        super.onStart();
        Logger2.debug(TAG, "<------ onStart() ------");
    }

    @Override
    public void onSuccess(IepOrderList result) {
        Logger2.debug(TAG, "------ onSuccess() ------>");
        Message msg = mHandler.obtainMessage();
        msg.what = RESPONSE_ON_SUCCESS;
        // The reply travels as msg.obj; a null reply fails the handler's instanceof check, so only
        // the loading state is cleared.
        msg.obj = result;
        mHandler.sendMessage(msg);
        Logger2.debug(TAG, "<------ onSuccess() ------");
    }

    /**
     * Lets outside code clear mIsShowDialog so that a later item click can open a new confirm
     * dialog.
     */
    public void setIsShowDialog(boolean isShow) {
        Logger2.debug(TAG, "------ setIsShowDialog(), isShow: " + isShow + "------>");

        this.mIsShowDialog = isShow;

        Logger2.debug(TAG, "<------ setIsShowDialog() ------");
    }
}
