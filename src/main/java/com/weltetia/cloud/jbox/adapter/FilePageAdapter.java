/*
 * Pages a server-side list into a ListView and/or GridView by posting the same JSON params to one
 * URL, advancing startNum each time. The scroll callbacks decide when another page is needed and
 * call tryToLoadNextPageData, which fills the paging fields from getRealCount, optionally shows a
 * loading footer and posts the request. The response is handled on the UI handler: totalCount
 * takes the server's "totalNums", the subclass appends rows in onLoadNextDataSuccess, the footer
 * is kept only while totalCount exceeds getRealCount, and the adapter is re-bound with the prior
 * first visible row restored. isLoadingNextPageData blocks overlapping requests and is cleared on
 * success, error and token error.
 */
package com.weltetia.cloud.jbox.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.weltetia.cloud.jbox.http.CommonHttpUtils;
import com.weltetia.cloud.jbox.http.HttpCallBackListenerImpl;
import com.weltetia.cloud.jbox.json.JSONObjectProxy;
import com.weltetia.cloud.jbox.log.JLog;

import java.util.ArrayList;

import org.json.JSONException;

@SuppressLint("NewApi")
public abstract class FilePageAdapter<T> extends BaseAdapter implements
        AbsListView.OnScrollListener {

    /**
     * Callbacks run through the UI handler after a page request ends: onSuccess after the views
     * are re-bound, onError after the subclass's onLoadNextDataError.
     */
    public interface AdapterStateListener {
        public void onSuccess();

        public void onError();
    }

    /**
     * Built from the runtime class, so log lines name the concrete subclass.
     */
    protected final String TAG = getClass().getName();

    /**
     * Also used as a threshold: onScroll auto-loads while fewer items than this are loaded, and
     * setPageSize rejects values not above it.
     */
    public static final int DEFAULT_PAGE_SIZE = 18;
    protected int pageSize = DEFAULT_PAGE_SIZE;
    /**
     * Server-reported total; compared with getRealCount to decide whether more pages exist. An
     * Integer because the response value may be absent and is then replaced by 0.
     */
    protected Integer totalCount = 0;
    /**
     * 0 means list mode; any other value is treated as grid mode by isListMode.
     */
    protected int currentShowMode;

    /**
     * Index of the last visible row from the latest onScroll; checked against getCount when
     * scrolling stops.
     */
    private int lastVisibleIndex;
    /**
     * -1 until the first onScroll; otherwise the row reselected after each reload re-binds the
     * adapter.
     */
    int firstVisiableIndex = -1;

    JDBaseActivity activity;

    ListView listView;
    GridView gridView;
    /**
     * List mode adds and removes this as a real footer, while grid mode only toggles the
     * visibility of the caller-supplied loadingViewForGrid.
     */
    private LinearLayout loadingView;
    private View loadingViewForGrid;
    AdapterStateListener adapterStateListener;

    private String url;
    /**
     * Mutated in place before each request by initPageParams and setTotalPageCount.
     */
    private JSONObjectProxy params;
    boolean isLoadingNextPageData = false;// 布尔值，是否正在加载下一页数据

    public FilePageAdapter(JDBaseActivity activity, ListView listView,
            String url, JSONObjectProxy params) {
        this.listView = listView;
        pageSize = DEFAULT_PAGE_SIZE;
        this.url = url;
        this.params = params;
        this.activity = activity;
        initListView();
    }

    public FilePageAdapter(JDBaseActivity activity, ListView listView,
            int page_size, String url, JSONObjectProxy params) {
        this.listView = listView;
        pageSize = page_size;
        this.url = url;
        this.params = params;
        this.activity = activity;
        initListView();
    }

    public FilePageAdapter(JDBaseActivity activity, ListView listView,
            GridView gridView, int page_size, String url, JSONObjectProxy params) {
        super();
        this.listView = listView;
        this.gridView = gridView;
        pageSize = page_size;
        this.url = url;
        this.params = params;
        this.activity = activity;
        initListView();
    }

    public FilePageAdapter(JDBaseActivity activity, ListView listView,
            GridView gridView, String url, JSONObjectProxy params) {
        super();
        this.listView = listView;
        this.gridView = gridView;
        pageSize = DEFAULT_PAGE_SIZE;
        this.url = url;
        this.params = params;
        this.activity = activity;
        initListView();
    }

    /**
     * Either view may be null; the adapter registers itself on whichever ones exist.
     */
    private void initListView() {
        if (listView != null) {
            listView.setOnScrollListener(this);
        }
        if (gridView != null) {
            gridView.setOnScrollListener(this);
        }
    }

    /**
     * Does nothing when params is null, so the request then carries no paging fields.
     */
    private void initPageParams() {
        if (params != null) {
            try {
                params.put("pageSize", pageSize);
                // startNum is 1-based: 0 loaded gives 1, 18 loaded gives 19, and -1 is treated
                // like nothing loaded and also gives 1.
                int startNum = getRealCount()==-1?1: getRealCount()+1;
                params.put("startNum",startNum);
                params.put("flag", true);
            } catch (JSONException e) {
                if (JLog.E) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * In list mode a footer is added only if the ListView has none, so repeated calls do not stack
     * footers; each addition inflates a fresh loading view.
     */
    protected void addFooterView() {
        if (isListMode()) {
            if (listView.getFooterViewsCount() == 0) {
                loadingView = getLoadingView();
                listView.addFooterView(loadingView);
            }
        } else {
            if (loadingViewForGrid != null) {
                loadingViewForGrid.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 清除所有数据，并将最后一个可见视图的下标置零
     */
    public void clearData() {
        // Clearing the listener means callers that want to keep it must save and restore it, as
        // firstLoadData does.
        lastVisibleIndex = 0;
        totalCount = 0;
        firstVisiableIndex = -1;
        isLoadingNextPageData = false;
        adapterStateListener = null;
        removeFootView();
        if (getAllData() != null) {
            getAllData().clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Adjusts only the total, so hasNextPage and footer decisions account for deleted items
     * without touching loaded data.
     */
    public void deleteFiles(int num) {
        totalCount -= num;
    }

    /**
     * 仅供第一次加载时候使用。 首先清空当前数据，然后加载数据，并弹出加载的菊花
     */
    public void firstLoadData() {
        if (listView != null || gridView != null) {
            // Saved because clearData nulls the listener.
            AdapterStateListener listener = adapterStateListener;
            clearData();
            adapterStateListener = listener;
            firstLoadDataNotNeedLoadingDialog();
            // Issued after the request is started; hideLoading is called from the success handler.
            JDBaseActivity.showLoading(activity);
        }
    }

    /**
     * 第一次加载不需要弹窗
     */
    public void firstLoadDataNotNeedLoadingDialog() {
        // Passing false loads the first page without adding a footer.
        removeFootView();
        tryToLoadNextPageData(false);
    }

    /**
     * 返回存储全部数据的ArrayList
     * @return 全部数据的ArrayList
     */
    public abstract ArrayList<T> getAllData();

    /**
     * Count of items already loaded, driving startNum and hasNextPage; -1 suppresses both
     * scroll-triggered loads.
     */
    abstract public int getRealCount();

    public int getLastVisibleIndex() {
        return lastVisibleIndex;
    }

    /**
     * 获取加载更多数据项的View
     * @return 加载更多数据项的View
     */
    protected LinearLayout getLoadingView() {
        LinearLayout view = (LinearLayout) LayoutInflater.from(activity)
                .inflate(R.layout.loading, null);
        return view;
    }

    /**
     * 获取当前是否有FootView
     */
    public boolean hasFootView() {
        if (isListMode()) {
            if (loadingView != null) {
                try {
                    if (listView.getFooterViewsCount() != 0) {
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (loadingViewForGrid != null && loadingViewForGrid.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否有下一页
     * @return 有无下一页
     */
    public boolean hasNextPage() {
        // For example, totalCount 40 and getRealCount 36 gives true; 36 and 36 gives false.
        return totalCount > getRealCount();
    }

    public boolean isListMode() {
        return currentShowMode == 0 ? true : false;
    }

    public boolean isLoadingNextPageData() {
        return isLoadingNextPageData;
    }

    public abstract void onLoadNextDataError(int errorCode, String errorInfo);

    public abstract void onLoadNextDataSuccess(JSONObjectProxy result);

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // For example, firstVisibleItem 10 with 8 visible gives 17.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
        firstVisiableIndex = firstVisibleItem;
        // Fills an under-populated view without waiting for a scroll to stop: with 10 loaded and a
        // total of 30, the next page is requested at once. The flag check matters because onScroll
        // fires repeatedly.
        if (getRealCount() != -1 && getRealCount() < DEFAULT_PAGE_SIZE && totalCount > getRealCount()
        && !isLoadingNextPageData) {
            tryToLoadNextPageData(true);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Triggers when the last visible row is the last adapter row: with getCount 36 and
            // lastVisibleIndex 35, 36 >= 36 loads the next page.
            if (getRealCount() != -1 && lastVisibleIndex + 1 >= getCount()
                    && !isLoadingNextPageData && getRealCount() < totalCount) {
                tryToLoadNextPageData(true);
            }
            JLog.v(TAG, "lastVisibleIndex = " + lastVisibleIndex + " firstVisiableIndex = "
                    + firstVisiableIndex + " getCount() = " + getCount() + " getRealCount() = "
                    + getRealCount() + " totalCount = " + totalCount);
        }
    }

    /**
     * 删除FootView
     */
    public void removeFootView() {
        // Removal is attempted only when the ListView's adapter is a HeaderViewListAdapter, which
        // is the wrapper ListView uses once footers exist; any exception is printed and ignored.
        if (isListMode()) {
            if (loadingView != null) {
                try {
                    if (listView.getFooterViewsCount() != 0) {
                        if (listView.getAdapter() != null) {
                            if (listView.getAdapter() instanceof HeaderViewListAdapter) {
                                listView.removeFooterView(loadingView);
                                JLog.v(TAG, "removeFootView success");
                            } else {
                                JLog.v(TAG, "removeFootView fail");
                            }
                        } else {
                            JLog.v(TAG, "removeFootView listView.getAdapter() == null");
                        }
                    } else {
                        JLog.v(TAG, "removeFootView listView.getFooterViewsCount() == 0");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (loadingViewForGrid != null) {
                loadingViewForGrid.setVisibility(View.GONE);
            }
        }
    }

    public void setAdapterListener(AdapterStateListener listener) {
        this.adapterStateListener = listener;
    }

    public void setDisplayMode(int mode) {
        currentShowMode = mode;
    }

    public void setHttpUrl(String url) {
        this.url = url;
    }

    /**
     * Without this view, grid-mode footer calls do nothing.
     */
    public void setLoadingViewForGrid(View loadingview) {
        this.loadingViewForGrid = loadingview;
    }

    /**
     * 设置一次请求的 页数量
     * @param pageSize
     */
    public void setPageSize(int pageSize) {
        // Only values above the default are accepted: 10 is ignored, 30 is stored.
        if (pageSize > DEFAULT_PAGE_SIZE) {
            this.pageSize = pageSize;
        }
    }

    public void setParams(JSONObjectProxy params) {
        this.params = params;
    }

    /**
     * 设置数据总数。由于分页数据是由服务层返回的，所以得到数据的总数也应由服务层直接
     * 返回。所以在成功加载完数据后，应调用此方法来设置总数，从而对是否还存在下一页进
     * 行判断。当不存在下一页时，将清除相应的底部UI
     *
     * @param total
     *            数据总数
     * @param parentId
     *            父目录id
     */
    public void setTotalPageCount(Integer total, Long parentId) {
        // Unlike initPageParams, this writes to params without a null check.
        totalCount = total;
        try {
            params.put("parentId",parentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A footer is kept only in list mode while more items remain; otherwise it is removed.
        if (getRealCount() < total && isListMode()) {
            addFooterView();
        } else {
            removeFootView();
        }
    }

    /**
     * 尝试加载下一页数据
     * @param isLoadingUIDuetoScrollList 用于判断是否因为滚动页面导致的加载，要显示底部Loading条
     */
    public void tryToLoadNextPageData(boolean isLoadingUIDuetoScrollList) {
        // Params are built before the flag is set, so startNum reflects the count at call time.
        initPageParams();
        isLoadingNextPageData = true;
        if (isLoadingUIDuetoScrollList) {
            addFooterView();
        }
        activity.refreshViewToken();
        CommonHttpUtils.post(url, params, new HttpCallBackListenerImpl() {
            @Override
            public void onEnd(final JSONObjectProxy result) {
                JLog.d("SimplePageAdapter", "=========== result = " + result);
                // All view and state changes are posted to the UI handler; nothing is applied when
                // activity is null.
                if (activity != null) {
                    JDBaseActivity.postToUiHandler(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the UI thread, so scroll callbacks see the flag and total
                            // change together with the appended page.
                            totalCount = result.getIntOrNull("totalNums");
                            // A missing "totalNums" becomes 0, so hasNextPage is then false.
                            if (totalCount == null) {
                                totalCount = 0;
                            }
                            isLoadingNextPageData = false;
                            onLoadNextDataSuccess(result);
                            JLog.v(TAG,"totalCount:"+String.valueOf(totalCount) + " getRealCount():"+getRealCount());
                            // Evaluated after the subclass appended the page, so getRealCount
                            // includes the new rows.
                            if (totalCount > getRealCount() && isListMode()) {
                                addFooterView();
                            } else {
                                removeFootView();
                            }
                            // Setting the adapter again resets the scroll position, which is why
                            // the first visible row recorded by onScroll is reselected below.
                            if (listView != null) {
                                listView.setAdapter(FilePageAdapter.this);
                            }
                            if (gridView != null) {
                                gridView.setAdapter(FilePageAdapter.this);
                            }
                            if (firstVisiableIndex != -1) {
                                if (isListMode()) {
                                    if (listView != null) {
                                        listView.setSelection(firstVisiableIndex);
                                    }
                                } else {
                                    if (gridView != null) {
                                        gridView.setSelection(firstVisiableIndex);
                                    }
                                }
                            }
                            if (adapterStateListener != null) {
                                adapterStateListener.onSuccess();
                            }
                            JDBaseActivity.hideLoading(activity);
                        }
                    });
                }
            }

            @Override
            public void onError(final int errorCode, final String errorInfo) {
                JLog.d("SimplePageAdapter", "=========== onError errorInfo = " + errorInfo);
                // Cleared at once on the callback's thread, not inside the posted runnable, so a
                // later scroll can retry.
                isLoadingNextPageData = false;
                if (activity != null) {
                    JDBaseActivity.postToUiHandler(new Runnable() {
                        @Override
                        public void run() {
                            onLoadNextDataError(errorCode, errorInfo);
                            if (adapterStateListener != null) {
                                adapterStateListener.onError();
                            }
                        }
                    });
                }
                super.onError(errorCode, errorInfo);
            }

            @Override
            public void onStart(String msg) {
                super.onStart(msg);
            }

            @Override
            public void onTokenError() {
                // Clears the flag so loading can be retried; no adapter callbacks fire for this
                // case.
                isLoadingNextPageData = false;
                super.onTokenError();
            }
        }, JDBaseActivity.refreshViewToken);
    }
}
