/*
 * Pages data from a URL into a ListView and/or GridView, registering itself as their scroll
 * listener. tryToLoadNextPageData writes page and pageSize into the shared params, posts them,
 * records totalPage and currentPage from the response, then on the UI handler re-attaches the
 * adapter, passes the result to the subclass through onLoadNextDataSuccess, restores the scroll
 * position and shows or hides a loading footer. Scroll callbacks request the next page when the
 * last visible row reaches the end of the loaded data, or when fewer than pageSize items are
 * loaded. Scroll-triggered loads are skipped while isLoadingNextPageData is set. Subclasses hold
 * the rows, exposed through getAllData.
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

/**
 * 自动分页加载的基类
 * 
 * 
 */
@SuppressLint("NewApi")
public abstract class SimplePageAdapter<T> extends BaseAdapter implements
		AbsListView.OnScrollListener {

	protected final String TAG = getClass().getName();

	/**
	 * currentShowMode starts at 0, so the adapter is in list mode until setDisplayMode picks
	 * another value.
	 */
	private final int LIST = 0;
	
	protected int currentShowMode;

	private LinearLayout loadingView;

	/**
	 * Zero until a response arrives, so hasNextPage is false before the first load.
	 */
	Integer totalPageCount = 0;

	protected int pageSize = 18;
	private String url;
	/**
	 * The last page loaded; initPageParams requests the one after it.
	 */
	protected Integer currentPageNum = 0;
	JDBaseActivity activity;

	ListView listView;

	GridView gridView;

	private JSONObjectProxy params;

	/**
	 * 最后一个可见项的索引
	 */
	private int lastVisibleIndex;

	/**
	 * -1 means no scroll has been reported yet, and then no selection is restored after a load.
	 */
	int firstVisiableIndex = -1;

	/**
	 * 记录是否正在加载下一页的数据
	 */
	boolean isLoadingNextPageData = false;

	private View loadingViewForGrid;

	AdapterStateListener adapterStateListener;

	public SimplePageAdapter(JDBaseActivity activity, ListView listView,
			int pageSize, String url, JSONObjectProxy jsonObjectProxy) {
		super();
		this.listView = listView;
		this.pageSize = pageSize;
		this.url = url;
		this.params = jsonObjectProxy;
		this.activity = activity;
		initListView();
	}

	public SimplePageAdapter(JDBaseActivity activity, ListView listView,
			String url, JSONObjectProxy jsonObjectProxy) {
		super();
		this.listView = listView;
		this.url = url;
		this.params = jsonObjectProxy;
		this.activity = activity;
		initListView();
	}

	public SimplePageAdapter(JDBaseActivity activity, ListView listView,
			GridView gridView, String url, JSONObjectProxy jsonObjectProxy) {
		super();
		this.listView = listView;
		this.gridView = gridView;
		this.url = url;
		this.params = jsonObjectProxy;
		this.activity = activity;
		initListView();
	}

	/**
	 * Both views report to this one listener, so lastVisibleIndex reflects whichever view scrolled
	 * last.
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
	 * 初始化分页参数
	 */
	private void initPageParams() {
		// Example: with currentPageNum 2 and pageSize 18 the request carries page 3 and pageSize
		// 18; with null params the request goes out without paging fields.
		if (params != null) {
			try {
				params.put("page", currentPageNum + 1);
				params.put("pageSize", pageSize);

			} catch (JSONException e) {
				if (JLog.E) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 添加尾部视图
	 */
	protected void addFooterView() {		
		// In list mode the footer is added only once; in grid mode the view set by
		// setLoadingViewForGrid is shown instead.
		if(isListMode()){
			if (listView.getFooterViewsCount() == 0) {
				loadingView = getLoadingView();
				listView.addFooterView(loadingView);
			}		
		}else{
			if(loadingViewForGrid!=null){
				loadingViewForGrid.setVisibility(View.VISIBLE);
			}
		}
	}

	
	/**
	 * Resets paging to its unloaded state, also drops the state listener, and empties the
	 * subclass's data before redrawing.
	 */
	public void clearData() {
		totalPageCount = 0;
		this.lastVisibleIndex = 0;
		this.currentPageNum = 0;
		this.firstVisiableIndex = -1;
		this.isLoadingNextPageData = false;
		this.adapterStateListener=null;
		removeFootView();
		if (this.getAllData() != null) {
			this.getAllData().clear();
		}
		this.notifyDataSetChanged();
	}

	/**
	 * 第一次加载分页数据
	 */
	public void firstLoadData() {
		// Clears state, requests the first page without a footer, then shows the loading dialog,
		// which the success and error callbacks hide.
		if ((listView != null) || (gridView != null)) {
			clearData();
			firstLoadDataNotNeedLoadingDialog();
			JDBaseActivity.showLoading(activity);
		}
	}

	public void firstLoadDataNotNeedLoadingDialog() {
		removeFootView();
		tryToLoadNextPageData(false);
	}

	public abstract ArrayList<T> getAllData();

	@Override
	public abstract int getCount();

	public Integer getCurrentPageNumber() {
		return currentPageNum;
	}

	@Override
	public abstract Object getItem(int position);

	@Override
	public abstract long getItemId(int position);

	
	public int getLastVisibleIndex() {
		return lastVisibleIndex;
	}

	protected LinearLayout getLoadingView() {
		return (LinearLayout) LayoutInflater.from(activity).inflate(
				R.layout.loading, null);
	}

	public Integer getTotalPageCount() {
		return totalPageCount;
	}

	@Override
	public abstract View getView(int position, View convertView,
			ViewGroup parent);

	/**
	 * 判断是否有下一页数据
	 */
	public boolean hasNextPage() {
		// Example: totalPageCount 3 and currentPageNum 3 gives false; 3 and 2 gives true.
		return totalPageCount > currentPageNum;
	}

	/**
	 * 更多数据加载失败
	 * 
	 * @param erroCode
	 * @param errorInfo
	 */
	public abstract void onLoadNextDataError(int erroCode, final String errorInfo);

	/**
	 * 将数据加入到适配器列表中 加载成功后的处理
	 */
	public abstract void onLoadNextDataSuccess(JSONObjectProxy result);

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: first visible 10 with 8 visible rows gives lastVisibleIndex 17.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
		this.firstVisiableIndex = firstVisibleItem;
		// When fewer rows than one page are loaded the view cannot be scrolled to its end, so the
		// next page is requested here without waiting for scrolling to stop; example: pageSize 18,
		// 5 rows, totalPageCount 2, currentPageNum 1 triggers a load.
		if ((getCount() != -1) && (getCount() < pageSize))// 未开始加载或未加载完数据片
		{
			if (totalPageCount > currentPageNum && !isLoadingNextPageData)// 加载完可分页数据没有加载下一页数据的情况
			{
				// 处理无分页且总数不满一屏数据量时的情况
				tryToLoadNextPageData(true);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停止滚动且是滚动到了当前已显示的数据尾部
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (getCount() != -1) {
				// Example: with 36 rows loaded and lastVisibleIndex 35, 36 >= 36 so the next page
				// is requested once scrolling stops.
				if (((lastVisibleIndex + 1) >= getCount())
						&& !isLoadingNextPageData
						&& (currentPageNum < totalPageCount))// 加载完可分页数据没有加载下一页数据的情况
				{
					tryToLoadNextPageData(true);
				}
			}
			JLog.v(TAG, "lastVisibleIndex = " + lastVisibleIndex
					+ " firstVisiableIndex = " + firstVisiableIndex
					+ " count = " + getCount() + " currentPageNum = "
					+ currentPageNum + " totalPageCount = " + totalPageCount);
		}
	}

	/**
	 * The footer is removed only when the list's adapter is a HeaderViewListAdapter; every other
	 * case, and any exception, is only logged.
	 */
	public void removeFootView() {
		
		if(isListMode()){
			if (loadingView != null) {
				try {
					if ((listView.getFooterViewsCount() != 0)) {
						if (listView.getAdapter() != null) {
							if (listView.getAdapter() instanceof HeaderViewListAdapter) {
								listView.removeFooterView(loadingView);
								JLog.v(TAG, "removeFootView success");
							} else {
								JLog.v(TAG, "removeFootView fail");
							}
					
						} else {
							JLog.v(TAG,
									"removeFootView listView.getAdapter() == null");
						}
					} else {
						JLog.v(TAG,
								"removeFootView listView.getFooterViewsCount() == 0");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		
		}else{
			if(loadingViewForGrid!=null){
				this.loadingViewForGrid.setVisibility(View.GONE);
			}					
		}		
	}

	public void setAdapterListener(AdapterStateListener adapterListener) {
		this.adapterStateListener = adapterListener;
	}

	
	public void setDisplayMode(int displayMode) {
		this.currentShowMode = displayMode;
	}

	public void setLoadingViewForGrid(View loadingView) {
		this.loadingViewForGrid = loadingView;
	}

	public void setParams(JSONObjectProxy params) {
		this.params = params;
	}

	/**
	 * Marks page 1 as loaded with the given total and adds parentId to params, which is used
	 * without a null check and so must already be set; the footer then shows only if more pages
	 * remain.
	 */
	public void setTotalPageCount(Integer totalPageCount,Long parentId) {
		this.totalPageCount = totalPageCount;
		this.currentPageNum = 1;
		try {
			this.params.put("parentId", parentId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (currentPageNum < totalPageCount) {
			addFooterView();
		} else {
			removeFootView();
		}
	}

	/**
	 * 请求下一页的数据
	 */
	public void tryToLoadNextPageData(boolean isAddFootView) {
		// The flag is set before the request and cleared in onEnd, onError and onTokenError.
		initPageParams();
		isLoadingNextPageData = true;
		if (isAddFootView)
			addFooterView();
		activity.refreshViewToken();
		CommonHttpUtils.post(url, params, new HttpCallBackListenerImpl() {
			@Override
			public void onEnd(final JSONObjectProxy result) {

				JLog.d("SimplePageAdapter", "=========== result = "+result);
				isLoadingNextPageData = false;
				/** 总页数 **/
				totalPageCount = result.getIntOrNull("totalPage");
				currentPageNum = result.getIntOrNull("currentPage");
				if(totalPageCount == null || totalPageCount == 0){
					totalPageCount = 1;
				}
				if(currentPageNum == null || currentPageNum ==0){
					currentPageNum = 1;
				}
				if (activity != null) {
					// UI work runs on the UI handler; setting the adapter again moves the list
					// back to its first row, which is why firstVisiableIndex is reapplied after
					// the subclass has added the new rows.
					JDBaseActivity.postToUiHandler(new Runnable() {
						@Override
						public void run() {
							if (totalPageCount > currentPageNum && isListMode()) {
								addFooterView();
							} else {
								removeFootView();
							}
							if (listView != null) {
								listView.setAdapter(SimplePageAdapter.this);
							}

							if (gridView != null) {
								gridView.setAdapter(SimplePageAdapter.this);
							}
							onLoadNextDataSuccess(result);
							if (firstVisiableIndex != -1) {

								if (isListMode()) 
								{
									if(listView != null){
										listView.setSelection(firstVisiableIndex);
									}
								}
								else
								{
									if(gridView != null){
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
				JLog.d("SimplePageAdapter", "=========== onError errorInfo = "+errorInfo);
				isLoadingNextPageData = false;
				if (activity != null) {
					JDBaseActivity.postToUiHandler(new Runnable() {
						@Override
						public void run() {
							onLoadNextDataError(errorCode, errorInfo);
							if (adapterStateListener != null) {
								adapterStateListener.onError();
							}
							JDBaseActivity.hideLoading(activity);
						}
					});
				}

				super.onError(errorCode,errorInfo);
			}

			@Override
			public void onStart(String requestUrl) {
				super.onStart(requestUrl);

			}

			// Only the flag is cleared here, so a later scroll can request the page again.
			@Override
			public void onTokenError() {
				isLoadingNextPageData = false;
				super.onTokenError();
			}
		}, JDBaseActivity.refreshViewToken);
	}
	
	/**
	 * Any mode other than 0 is treated as grid mode.
	 */
	public boolean isListMode(){
		return currentShowMode == LIST;
	}
	
	public boolean isLoadingNextPageData()
	{
		return isLoadingNextPageData;
	}

	/**
	 * Notified on the UI handler after each successful or failed load; clearData removes it.
	 */
	public interface AdapterStateListener {
		void onError();

		void onSuccess();
	}
}
