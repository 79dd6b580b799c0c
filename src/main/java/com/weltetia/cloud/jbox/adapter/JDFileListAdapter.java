/*
 * Holds the loaded JDFile list and a separate selection list for a file browser, and draws each
 * row or grid cell through FileListView or PhotoView, chosen by type-filter mode and by list or
 * grid mode. Every change to the selection (add, clear, deselect, select all) is reported to
 * selectionListener with the live selectList. When a page arrives, new files are appended without
 * duplicates and listStateListener is told. For the normal folder view of JBoxFileDetailActivity,
 * a copy of the list is then cached under the current directory's id. getRealCount leaves out the
 * ebook and music entries that may sit in the first two positions.
 */
package com.weltetia.cloud.jbox.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.activity.JBoxFileDetailActivity;
import com.weltetia.cloud.jbox.domain.CacheFileData;
import com.weltetia.cloud.jbox.domain.CacheInstance;
import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.json.JSONArrayPoxy;
import com.weltetia.cloud.jbox.json.JSONObjectProxy;
import com.weltetia.cloud.jbox.log.JLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class JDFileListAdapter extends FilePageAdapter<JDFile> {

	private static final String TAG = "JDFileListAdapter";
	/**
	 * Backing data for every position. setData swaps in the caller's list by reference, so later
	 * page loads append to that caller-owned list.
	 */
	private ArrayList<JDFile> list = new ArrayList<JDFile>();

	/** 列表管理类 */
	public FileListView mFileListView;
	/** 相册管理类 */
	public PhotoView mPhotoView;

	/** 是否是编辑模式 */
	private boolean isEditView;
	/** 选中的列表 */
	private ArrayList<JDFile> selectList = new ArrayList<JDFile>();
	/** 最底部的button菜单 */
	private LinearLayout lastFileMenu;

	/**
	 * Passed to FileListView through setParams; this class only hands it on.
	 */
	private Map<Integer, ImageView> map = new HashMap<Integer, ImageView>();

	/** 选中监听器 */
	public JDFileSelectionListener selectionListener;
	/** 状态监听器 */
	private JDListStateListener listStateListener;


	private ListView listView;
	private GridView gridView;

	private JDBaseActivity activity;
	
	private CompoundButton.OnCheckedChangeListener checkChangeListener = new CheckedChangeListener(this);

	public JDFileListAdapter(JDBaseActivity activity, ListView listView, GridView gridView,
			String fullHost, JSONObjectProxy params) {
		super(activity, listView, gridView, fullHost, params);
		this.activity = activity;
		this.listView = listView;
		this.gridView = gridView;
	}

	public JDFileListAdapter(JDBaseActivity activity, ListView listView, String fullHost,
			JSONObjectProxy params) {
		super(activity, listView, fullHost, params);
		this.activity = activity;
		this.listView = listView;
	}

	public JDFileListAdapter(JDBaseActivity activity, ListView listView, GridView gridView,
			int pageSize, String fullHostUrl, JSONObjectProxy params) {
		super(activity, listView, gridView, pageSize, fullHostUrl, params);
		this.activity = activity;
		this.listView = listView;
		this.gridView = gridView;
	}

	/**
	 * Each helper is created once, but current state is pushed to it again on every call. Because
	 * getView calls this, a new isEditView, list from setData or selectList from setSelectList
	 * reaches the helpers on the next cell drawn.
	 */
	private void initAdapter() {
		if (mFileListView == null) {
			mFileListView = new FileListView();
		}
		mFileListView.setParams(activity, list, isEditView, selectList, lastFileMenu, this, map);
		if (mPhotoView == null) {
			mPhotoView = new PhotoView();
		}
		mPhotoView.setParams(activity, list, selectList, isEditView);
	}

	/***
	 * 加入选中列表
	 * @param file
	 */
	public void addSelectFile(JDFile file) {
		// Duplicates are found with JDFile equality. The listener is notified even when the file
		// was already selected.
		if (!selectList.contains(file)) {
			selectList.add(file);
		}
		if (selectionListener != null) {
			selectionListener.onSelecteListChanged(selectList);
		}
	}

	@Override
	public void clearData() {
		super.clearData();
		// The selection is emptied after the inherited reset, and the listener is told, so the UI
		// shows an empty selection.
		selectList.clear();
		if (selectionListener != null) {
			selectionListener.onSelecteListChanged(selectList);
		}
	}

	/***
	 * 清空选中列表
	 */
	public void clearSelectList() {
		selectList.clear();
		if (selectionListener != null) {
			selectionListener.onSelecteListChanged(selectList);
		}
	}

	/***
	 * 除去所有选中
	 */
	public void deselectAll() {
		// Only removes selected files that are also in the current list; selected files outside
		// the list stay selected.
		for (JDFile file : list) {
			if (selectList.contains(file)) {
				selectList.remove(file);
			}
		}
		if (selectionListener != null) {
			selectionListener.onSelecteListChanged(selectList);
		}
	}

	@Override
	public ArrayList<JDFile> getAllData() {
		return list;
	}

	@Override
	public int getCount() {
		// list starts non-null and setData ignores null, so this class's own code never yields -1
		// here.
		return list == null ? -1 : list.size();
	}

	@Override
	public JDFile getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public LinearLayout getLastFileMenu() {
		return lastFileMenu;
	}

	@Override
	public int getRealCount() {
		// Counts only server files. Example: 20 entries with the ebook at 0 and music at 1 gives
		// 20 - 2 = 18. An empty list gives 0, and the result never drops below 0 when list exists.
		int realCount = -1;
		if (list != null) {
			realCount = list.size();
			boolean bookItemExist = isBookItemExist();
			boolean musicItemExist = isMusicItemExist();
			if(bookItemExist) {
				realCount = realCount - 1;
			}
			if(musicItemExist) {
				realCount = realCount - 1;
			}
			if(realCount < 0) {
				realCount = 0;
			}
		}
		return realCount;
	}


	public ArrayList<JDFile> getSelectList() {
		return selectList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		initAdapter();
		View v = null;
		// In type-filter mode PhotoView draws the cells; otherwise FileListView does. In grid mode
		// inside JBoxFileDetailActivity, the grid background is also swapped for each cell.
		if (JBoxFileDetailActivity.isTypeFilterMode()) {
			if (isListMode()) {
				v = mPhotoView.getListItemView(position, convertView, parent);
			} else {
				if(activity != null && gridView != null) {
					if(activity instanceof JBoxFileDetailActivity) {
						gridView.setBackgroundResource(R.drawable.cloud_photo_bg);
					}
				}
				
				if(selectList != null) {
					// Runs for every grid cell, after initAdapter has already passed selectList
					// through setParams.
					mPhotoView.setList(selectList);
				}
				
				v = mPhotoView.getGridItemView(position, convertView, parent);
			}
		} else {
			if (isListMode()) {
				v = mFileListView.getListItemView(position, convertView, parent, listView);
			} else {
				if(activity != null && gridView != null) {
					if(activity instanceof JBoxFileDetailActivity) {
						gridView.setBackgroundResource(R.drawable.empty);
					}
				}
				
				v = mFileListView.getGridItemView(position, convertView, parent);
			}
		}
		return v;
	}

	/**
	 * Only positions 0 and 1 are checked, so an ebook entry at position 2 or later is not
	 * detected. Example: ids [X, CLOUD_EBOOK_ID, ...] gives true.
	 */
	public boolean isBookItemExist() {
		boolean itemExist = false;
		if (list != null && list.isEmpty() == false) {
			boolean isFileOneBook = false;
			boolean isFileTwoBook = false;
			int size = list.size();
			if (size > 0) {
				isFileOneBook = list.get(0).getFileId() == JDFile.CLOUD_EBOOK_ID;
			}
			if (size > 1) {
				isFileTwoBook = list.get(1).getFileId() == JDFile.CLOUD_EBOOK_ID;
			}

			if (isFileOneBook || isFileTwoBook) {
				itemExist = true;
			}
		}

		return itemExist;
	}

	public boolean isEditView() {
		return isEditView;
	}

	/**
	 * Same two-position check as isBookItemExist, but against CLOUD_EMUSIC_ID.
	 */
	public boolean isMusicItemExist() {
		boolean itemExist = false;
		if (list != null && list.isEmpty() == false) {
			boolean isFileOneBook = false;
			boolean isFileTwoBook = false;
			int size = list.size();
			if (size > 0) {
				isFileOneBook = list.get(0).getFileId() == JDFile.CLOUD_EMUSIC_ID;
			}
			if (size > 1) {
				isFileTwoBook = list.get(1).getFileId() == JDFile.CLOUD_EMUSIC_ID;
			}

			if (isFileOneBook || isFileTwoBook) {
				itemExist = true;
			}
		}

		return itemExist;
	}

	@Override
	public void onLoadNextDataError(int errorCode, String errorInfo) {

	}

	@Override
	public void onLoadNextDataSuccess(JSONObjectProxy result) {
		// If "list" is missing, nothing is appended, but the listener, the redraw and the caching
		// below still run.
		JSONArrayPoxy array = result.getJSONArrayOrNull("list");
		if (array != null) {
			JLog.d(TAG, "onLoadNextDataSuccess()");
			for (int i = 0; i < array.length(); i++) {
				JDFile file = new JDFile(array.getJSONObjectOrNull(i));
				// as when read back from the cache (initFileList), a folder's files go into its copy on the phone
				if (activity instanceof JBoxFileDetailActivity && !JBoxFileDetailActivity.isFilterMode()) {
					JDFile currentDir = ((JBoxFileDetailActivity) activity).currentDir;
					// A child gets currentDir's local parent path, or currentDir's own name when
					// that path is empty. Example: currentDir "Photos" with no local parent path
					// gives each child "Photos".
					file.setLocalParentPath(TextUtils.isEmpty(currentDir.getLocalParentPath())
							? currentDir.getFileName() : currentDir.getLocalParentPath());
				}
				// Files already present, by JDFile equality, are skipped, so a page overlapping
				// earlier results adds no duplicates.
				if(!list.contains(file)) {
					list.add(file);
				}
			}
		}
		
		// 加载数据后的回调
		if (listStateListener != null) {
			listStateListener.onState(list);
		}		
		notifyDataSetChanged();
		
		// 如果是文件列表页面且不在筛选模式,需要缓存刷新后的数据
		if(activity instanceof JBoxFileDetailActivity && !JBoxFileDetailActivity.isTypeFilterMode() && !JBoxFileDetailActivity.isFilterMode()) {
			CacheFileData cacheFileData = new CacheFileData();
			// ArrayList.clone is shallow, so later appends or clears to list don't change the
			// cached list, though the JDFile objects are shared.
			cacheFileData.setFiles((ArrayList<JDFile>)list.clone());
			cacheFileData.setNeedRefresh(false);
			cacheFileData.setTotalCount(totalCount);
			CacheInstance.putCacheFileData(((JBoxFileDetailActivity) activity).currentDir.getFileId(), cacheFileData);
		}
	}

	/***
	 * 选中所有
	 */
	public void selectAll() {
		for (JDFile file : list) {
			// The ebook and music entries are never added by this method, so the selection only
			// holds real files.
			if (selectList.contains(file) == false && file.getFileId() != JDFile.CLOUD_EBOOK_ID && file.getFileId() != JDFile.CLOUD_EMUSIC_ID) {
				selectList.add(file);
			}
		}
		if (selectionListener != null) {
			selectionListener.onSelecteListChanged(selectList);
		}
	}

	/**
	 * A null argument is ignored and the previous list is kept.
	 */
	public void setData(ArrayList<JDFile> files) {
		if (files != null) {
			list = files;
		}
	}

	/***
	 * 设置是否是编辑模式
	 * @param isEdit
	 */
	public void setEditView(boolean isEdit) {
		// Only stores the flag; it takes effect when the next getView passes it on through
		// initAdapter.
		this.isEditView = isEdit;
	}

	public void setListStateListener(JDListStateListener listener) {
		this.listStateListener = listener;
	}

	public void setSelectionListener(JDFileSelectionListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	/**
	 * Replaces the reference; getSelectList and the listeners then work on this same list object.
	 */
	public void setSelectList(ArrayList<JDFile> list) {
		selectList = list;
	}

	/***
	 * 选中监听器
	 */
	public interface JDFileSelectionListener {
		/**
		 * Receives the adapter's live selectList, not a copy.
		 */
		public void onSelecteListChanged(ArrayList<JDFile> list);
	}

	/***
	 * 状态监听器
	 */
	public interface JDListStateListener {
		/**
		 * Called after each page load with the adapter's live data list.
		 */
		public void onState(ArrayList<JDFile> list);
	}
}
