/*
 * Base adapter for paged JBOX file lists. It registers itself as the scroll listener of the list
 * and/or grid view and asks the subclass for data and counts. Each page request posts params with
 * pageSize, startNum = getRealCount() + 1 and flag to url. The response's totalNums becomes
 * totalCount. On the UI thread the subclass's onLoadNextDataSuccess runs, the footer spinner is
 * shown or removed, the adapter is set on the views again, and the scroll position is restored.
 * isLoadingNextPageData keeps scroll callbacks from starting a second request while one is
 * running.
 */
package com.weltetia.cloud.jbox.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jd.smart.JDApplication;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.weltetia.cloud.jbox.http.CommonHttpUtils;
import com.weltetia.cloud.jbox.http.HttpCallBackListenerImpl;
import com.weltetia.cloud.jbox.json.JSONObjectProxy;
import com.weltetia.cloud.jbox.log.JLog;

import java.util.ArrayList;

import org.json.JSONException;

/***
 * JBOX文件的分页适配器
 * 
 * @param <T>
 */
@SuppressLint("NewApi")
public abstract class JDFilePageAdapter<T> extends BaseAdapter implements AbsListView.OnScrollListener {

	/**
	 * setPageSize only accepts values above this. onScroll compares against the literal 18
	 * separately.
	 */
	public static final int DEFAULT_PAGE_SIZE = 18;

	/**
	 * Uses the runtime class, so subclasses log under their own name.
	 */
	protected final String TAG = this.getClass().getName();

	/**
	 * Server total, compared with getRealCount to decide whether more pages exist. It is
	 * overwritten by each response, set by setTotalPageCount, reset to 0 by clearData and lowered
	 * by deleteFiles.
	 */
	protected Integer totalCount = 0;

	ListView listView;
	GridView gridView;

	Context mContext;

	private String url;
	private int lastVisibleIndex; // 最后的可视项索引
	/**
	 * -1 means no scroll has been reported since the last clear; after a load, the position is
	 * restored only when this is not -1.
	 */
	int firstVisiableIndex = -1; // 最前面的可视项索引
	private JSONObjectProxy params;/**http请求参数*/
	private LinearLayout loadingView;
	private View loadingViewForGrid;

	/**
	 * Set true when a request starts. It is set false after the success handler runs on the UI
	 * thread, on error, on token error, or at once when mContext is null.
	 */
	boolean isLoadingNextPageData = false; // 标记当前是否为在加载中
	protected int pageSize = DEFAULT_PAGE_SIZE;
	/**
	 * 0 means list mode; any other value is grid (album) mode. Defaults to 0.
	 */
	protected int currentShowMode;/***是列表还是相册模式*/
	AdapterStateListener adapterStateListener;/***适配器状态监听器*/

	public JDFilePageAdapter(Context context, ListView listView, int pageSize, String fullHostUrl, JSONObjectProxy params) {
		this.listView = listView;
		this.pageSize = pageSize;
		this.url = fullHostUrl;
		this.params = params;
		this.mContext = context;
		initListView();
	}

	public JDFilePageAdapter(Context context, ListView listView, GridView gridView, int pageSize, String fullHostUrl,
			JSONObjectProxy params) {
		this.listView = listView;
		this.gridView = gridView;
		this.pageSize = pageSize;
		this.url = fullHostUrl;
		this.params = params;
		this.mContext = context;
		initListView();
	}

	public JDFilePageAdapter(Context context, ListView listView, GridView gridView, String fullHost, JSONObjectProxy params) {
		this.listView = listView;
		this.gridView = gridView;
		this.pageSize = DEFAULT_PAGE_SIZE;
		this.url = fullHost;
		this.params = params;
		this.mContext = context;
		initListView();
	}

	public JDFilePageAdapter(Context context, ListView listView, String fullHost, JSONObjectProxy params) {
		this.listView = listView;
		this.pageSize = DEFAULT_PAGE_SIZE;
		this.url = fullHost;
		this.params = params;
		this.mContext = context;
		initListView();
	}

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
		// Changes the shared params object in place. Example: realCount 18 and pageSize 18 give
		// startNum 19, fetching items 19 to 36; realCount -1 gives startNum 1. With null params
		// nothing is set. A JSONException is only printed when JLog.E is on.
		if (params != null) {
			try {
				params.put("pageSize", pageSize);
				int realCount = getRealCount();
				if (realCount == -1) {
					params.put("startNum", 1);
				} else {
					params.put("startNum", realCount + 1);
				}
				params.put("flag", true);
			} catch (JSONException e) {
				if (JLog.E) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * In list mode a spinner footer is added only when the list has no footers at all. In grid
	 * mode it only shows the view given to setLoadingViewForGrid, if any.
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
	 * Also drops adapterStateListener, so it must be set again after each clearData or
	 * firstLoadData. The subclass's data list is cleared in place.
	 */
	public void clearData() {
		lastVisibleIndex = 0; // 最后的可视项索引
		totalCount = 0;
		firstVisiableIndex = -1; // 最前面的可视项索引
		isLoadingNextPageData = false; // 标记当前是否为在加载中
		adapterStateListener = null;

		removeFootView();
		if (getAllData() != null) {
			getAllData().clear();
		}
		notifyDataSetChanged();
	}

	/**
	 * Keeps hasNextPage right after local deletion. Example: total 40, deleting 3 gives 37.
	 */
	public void deleteFiles(int selectCount) {
		totalCount = totalCount - selectCount;
	}

	/**
	 * Does nothing when neither view exists. Otherwise it resets, sends the first request without
	 * a footer spinner, then shows the loading dialog, which the success handler hides.
	 */
	public void firstLoadData() {
		if (listView == null && gridView == null) {
			return;
		}

		clearData();
		firstLoadDataNotNeedLoadingDialog();
		JDBaseActivity.showLoading(mContext);
	}

	public void firstLoadDataNotNeedLoadingDialog() {
		removeFootView();
		tryToLoadNextPageData(false);
	}

	/**
	 * 获取适配器中所有数据
	 */
	public abstract ArrayList<T> getAllData();

	@Override
	public abstract Object getItem(int position);

	@Override
	public abstract long getItemId(int position);

	public int getLastVisibleIndex() {
		return lastVisibleIndex;
	}

	protected LinearLayout getLoadingView() {
		return (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.loading, null);
	}

	/**
	 * 获取适配器填充数据的真实数据总数
	 * 
	 * @return
	 */
	public abstract int getRealCount();

	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);

	/**
	 * 是否显示着ListView/GridView的FootView
	 * 
	 * @return
	 */
	public boolean hasFootView() {
		boolean hasFootView = false;
		if (isListMode()) {
			if (loadingView != null) {
				try {
					hasFootView = listView.getFooterViewsCount() != 0;
				} catch (Exception e) {
					hasFootView = false;
					e.printStackTrace();
				}
			}
		} else {
			if (loadingViewForGrid != null) {
				hasFootView = loadingViewForGrid.getVisibility() == View.VISIBLE;
			}
		}

		return hasFootView;
	}

	/**
	 * Example: total 40 with 36 real items gives true.
	 */
	public boolean hasNextPage() {
		return totalCount > getRealCount();
	}

	/**
	 * 获取当前是否为列表模式
	 * 
	 * @return
	 */
	public boolean isListMode() {
		return currentShowMode == 0;
	}

	public boolean isLoadingNextPageData() {
		return isLoadingNextPageData;
	}

	public abstract void onLoadNextDataError(int errorCode, String errorInfo);

	public abstract void onLoadNextDataSuccess(JSONObjectProxy result);

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: firstVisibleItem 5 and 10 visible items give lastVisibleIndex 14.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
		firstVisiableIndex = firstVisibleItem;

		// While fewer than 18 real items are loaded and more exist, each scroll callback asks for
		// the next page, so a short list fills without the user scrolling.
		if (getRealCount() != -1 && getRealCount() < 18) {
			if (totalCount > getRealCount() && isLoadingNextPageData == false) {
				tryToLoadNextPageData(true); // 加载下一页数据
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		// Once scrolling stops with the last visible index at the end of getCount, the next page
		// loads. Example: getCount 36 and lastVisibleIndex 35 give 36 >= 36, so it loads.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// 滚动到末尾、未在加载且总数大于已加载的数量时加载下一页
			if (getRealCount() != -1 && lastVisibleIndex + 1 >= getCount() && isLoadingNextPageData == false
					&& getRealCount() < totalCount) {

				// 开始加载下一页数据
				tryToLoadNextPageData(true);
			}
			JLog.v(TAG, "lastVisibleIndex = " + lastVisibleIndex + " firstVisiableIndex = " + firstVisiableIndex + " getCount() = "
					+ getCount() + " getRealCount() = " + getRealCount() + " totalCount = " + totalCount);
		}
	}

	/***
	 * 删除底部的加载圈圈
	 */
	public void removeFootView() {
		// In list mode the footer is removed only when the list's adapter is a
		// HeaderViewListAdapter; other cases are just logged, and exceptions are printed. In grid
		// mode the loading view is hidden.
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

	public void setAdapterListener(AdapterStateListener adapterStateListener) {
		this.adapterStateListener = adapterStateListener;
	}

	/***
	 * 设置显示模式
	 * @param currentShowMode
	 */
	public void setDisplayMode(int currentShowMode) {
		this.currentShowMode = currentShowMode;
	}

	public void setHttpUrl(String httpUrl) {
		this.url = httpUrl;
	}

	public void setLoadingViewForGrid(View loadingViewForGrid) {
		this.loadingViewForGrid = loadingViewForGrid;
	}

	/**
	 * 设置分页大小
	 * 
	 * @param pageSize
	 */
	public void setPageSize(int pageSize) {
		// Example: 10 leaves the size at 18, while 30 is applied.
		if (pageSize > DEFAULT_PAGE_SIZE) {
			this.pageSize = pageSize;
		}
	}

	/**
	 * 设置请求WEBSERVICE的参数
	 * 
	 * @param params
	 */
	public void setParams(JSONObjectProxy params) {
		this.params = params;
	}

	/**
	 * params must be non-null. A null params throws NullPointerException, which the JSONException
	 * catch does not handle. The footer is shown only in list mode while items remain.
	 */
	public void setTotalPageCount(Integer totalCount, Long parentID) {
		this.totalCount = totalCount;
		try {
			params.put("parentId", parentID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (getRealCount() < totalCount && isListMode()) {
			addFooterView();
		} else {
			removeFootView();
		}
	}

	/**
	 * 尝试开始加载下一页数据
	 * 
	 * @param isTryLoadFile
	 */
	public void tryToLoadNextPageData(boolean isTryLoadFile) {
		// Paging params are built from the current count before the flag is raised, so startNum
		// points past the data already loaded.
		initPageParams();
		isLoadingNextPageData = true;
		if (isTryLoadFile) {
			addFooterView();
		}

		// A request is only sent while the application instance exists; the view token is
		// refreshed just before each post.
		if (JDApplication.getInstance() != null) {
			JDBaseActivity.refreshViewToken();
			CommonHttpUtils.post(url, params, new HttpCallBackListenerImpl() {

				@Override
				public void onEnd(final JSONObjectProxy result) {
					// 总的数量记录
					JLog.d("SimplePageAdapter", "=========== result = " + result);
					// A missing totalNums becomes 0, so hasNextPage turns false once any real item
					// is loaded.
					Integer total = result.getIntOrNull("totalNums");

					if (total == null) {
						total = 0;
					}
					totalCount = total;

					if (mContext != null) {
						JDBaseActivity.postToUiHandler(new Runnable() {

							@Override
							public void run() {
								// The subclass appends first, so the footer decision below uses
								// the new getRealCount.
								onLoadNextDataSuccess(result);
								isLoadingNextPageData = false;

								JLog.v(TAG, "totalCount:" + String.valueOf(totalCount) + " getRealCount():" + getRealCount());
								if (totalCount > getRealCount() && isListMode()) {
									addFooterView();
								} else {
									removeFootView();
								}

								// setAdapter repositions the views, so the first visible index
								// recorded by onScroll is restored afterwards.
								if (listView != null) {
									listView.setAdapter(JDFilePageAdapter.this);
								}

								if (gridView != null) {
									gridView.setAdapter(JDFilePageAdapter.this);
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
								
								if(adapterStateListener != null) {
									adapterStateListener.onSuccess();
								}
								
								// Hides the dialog that firstLoadData showed.
								JDBaseActivity.hideLoading(mContext);
							}
						});

					} else {
						// Without a context no UI work is queued; only the flag is cleared.
						isLoadingNextPageData = false;
					}
				}

				@Override
				public void onError(final int errorCode, final String errorInfo) {
					JLog.d("SimplePageAdapter", "=========== onError errorInfo = " + errorInfo);
					// Cleared on the callback thread, before the UI-thread error handling runs.
					isLoadingNextPageData = false;
					if (mContext != null) {
						JDBaseActivity.postToUiHandler(new Runnable() {

							@Override
							public void run() {
								onLoadNextDataError(errorCode, errorInfo);
								
								if(adapterStateListener != null) {
									adapterStateListener.onError();
								}
							}
						});

					}
					super.onError(errorCode, errorInfo);
				}

				@Override
				public void onStart(String result) {
					super.onStart(result);
				}

				@Override
				public void onTokenError() {
					// Clears the flag so a later scroll can retry.
					isLoadingNextPageData = false;
					super.onTokenError();
				}

			}, JDBaseActivity.refreshViewToken);
		}
	}

	/***
	 * 适配器状态监听器
	 */
	public interface AdapterStateListener {
		/**
		 * onError follows onLoadNextDataError, and onSuccess follows each successful page's UI
		 * update, both on the UI thread.
		 */
		public void onError();

		public void onSuccess();
	}

}
