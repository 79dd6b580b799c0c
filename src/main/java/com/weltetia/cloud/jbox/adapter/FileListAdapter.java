/*
 * Drives the cloud file browser. Pages from onLoadNextDataSuccess are merged into list, skipping
 * entries already present by JDFile equality. getView passes each position to a JDPhotoView when
 * built as a photo filter, and to a JDFileListView otherwise, in list or grid form. initAdapter
 * gives both helpers the current list, selection, edit flag and shared map on every getView call,
 * so reassigning these fields reaches them at the next row. Selection methods change selectList
 * and report it through FileSelectionListener. Entries with the CLOUD_EBOOK_ID or CLOUD_EMUSIC_ID
 * ids are left out by selectAll and by getRealCount.
 */
package com.weltetia.cloud.jbox.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jd.smart.R;
import com.weltetia.cloud.jbox.domain.CacheFileData;
import com.weltetia.cloud.jbox.domain.CacheInstance;
import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.json.JSONArrayPoxy;
import com.weltetia.cloud.jbox.json.JSONObjectProxy;
import com.weltetia.cloud.jbox.log.JLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FileListAdapter extends JDFilePageAdapter<JDFile> {

    private static final String TAG = "JDFileListAdapter";
    private Context mContext;
    private Fragment fragment;
    private ListView listView;
    private GridView gridView;
    /**
     * Public, and also set by setSelectionListener. While it is null, selection changes are simply
     * not reported.
     */
    public FileSelectionListener selectionListener;
    /**
     * The same instance is handed to both view helpers. setData swaps it, and the next getView
     * passes on the new one.
     */
    private ArrayList<JDFile> list = new ArrayList<JDFile>();
    private ArrayList<JDFile> selectList = new ArrayList<JDFile>();
    private boolean isEditView = false;
    private boolean isPhotoFilter = false;
    private boolean isShowingFilter = false;
    /**
     * Passed to JDFileListView on each getView. This class only holds the map and never reads it.
     */
    private Map<Integer, ImageView> map = new HashMap<Integer, ImageView>();
    private LinearLayout lastFileMenu;
    private JDListStateListener listStateListener;

    public JDFileListView mFileListView;
    public JDPhotoView mPhotoView;

    private CompoundButton.OnCheckedChangeListener checkChangeListener = new CheckChangeListener(this);

    public FileListAdapter(Context context, Fragment fragment, ListView listView, GridView gridView,
                           String totalCountKey, JSONObjectProxy params, boolean isPhotoFilter, boolean isShowingFilter) {
        super(context, listView, gridView, totalCountKey, params);
        this.mContext = context;
        this.fragment = fragment;
        this.listView = listView;
        this.gridView = gridView;
        this.isPhotoFilter = isPhotoFilter;
        this.isShowingFilter = isShowingFilter;
    }

    /**
     * Passes a list id to the base class and takes no fragment, so fragment stays null when handed
     * to JDFileListView.
     */
    public FileListAdapter(Context context, ListView listView, GridView gridView, int listid, String totalCountKey,
                           JSONObjectProxy params, boolean isPhotoFilter, boolean isShowingFilter) {
        super(context, listView, gridView, listid, totalCountKey, params);
        this.mContext = context;
        this.listView = listView;
        this.gridView = gridView;
        this.isPhotoFilter = isPhotoFilter;
        this.isShowingFilter = isShowingFilter;
    }

    public FileListAdapter(Context context, ListView listView, String totalCountKey, JSONObjectProxy params,
                           boolean isPhotoFilter, boolean isShowingFilter) {
        super(context, listView, totalCountKey, params);
        this.mContext = context;
        this.listView = listView;
        this.isPhotoFilter = isPhotoFilter;
        this.isShowingFilter = isShowingFilter;
    }

    /**
     * Each helper is created once and then given fresh parameters on every call. The arguments are
     * the current field values, so a later reassignment of list or selectList only reaches the
     * helpers through this method.
     */
    private void initAdapter() {
        if (mFileListView == null) {
            mFileListView = new JDFileListView();
        }
        mFileListView.setParams(mContext, fragment, list, isEditView, selectList,
                lastFileMenu, this, map);
        if (mPhotoView == null) {
            mPhotoView = new JDPhotoView();
        }
        mPhotoView.setParams(mContext, list, selectList, isEditView);
    }

    public void addSelectFile(JDFile jdFile) {
        // Adding a file that is already selected leaves the list unchanged, but the listener is
        // still notified.
        if (!selectList.contains(jdFile)) {
            selectList.add(jdFile);
        }
        if (selectionListener != null) {
            selectionListener.onSelecteListChanged(selectList);
        }
    }

    @Override
    public void clearData() {
        super.clearData();
        selectList.clear();
        if (selectionListener != null) {
            selectionListener.onSelecteListChanged(selectList);
        }
    }

    public void clearSelectList() {
        selectList.clear();
        if (selectionListener != null) {
            selectionListener.onSelecteListChanged(selectList);
        }
    }

    public void deselectAll() {
        // Only items now in list are removed. Selected files outside it stay selected, whereas
        // clearSelectList empties everything.
        for (JDFile jdFile : list) {
            if (selectList.contains(jdFile)) {
                selectList.remove(jdFile);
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
        if (list == null) {
            return -1;
        }
        // Example: a list of 5 whose first entry has the ebook id and second the music id gives 3.
        // The clamp below keeps the result from going negative.
        int realCount = list.size();
        boolean bookExistFlag = isBookItemExist();
        boolean musicExistFlag = isMusicItemExist();
        if (bookExistFlag) {
            realCount--;
        }
        if (musicExistFlag) {
            realCount--;
        }
        if (realCount < 0) {
            realCount = 0;
        }
        return realCount;
    }

    public ArrayList<JDFile> getSelectList() {
        return selectList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Runs before each row so the helpers draw with the current edit state and selection.
        initAdapter();
        if (isPhotoFilter) {
            if (isListMode()) {
                return mPhotoView.getListItemView(position, convertView, parent);
            } else {
                if (selectList != null) {
                    // Photo grid cells pass the selection to the helper through setList before
                    // drawing. List mode does not do this.
                    mPhotoView.setList(selectList);
                }
                return mPhotoView.getGridItemView(position, convertView, parent);
            }
        } else {
            if (isListMode()) {
                return mFileListView.getListItemView(position, convertView, parent, listView);
            } else {
                if (mContext != null && gridView != null) {
                    // In file grid mode the grid background is set to the empty drawable as each
                    // cell is drawn.
                    gridView.setBackgroundResource(R.drawable.empty);
                }
                return mFileListView.getGridItemView(position, convertView, parent);
            }
        }
    }

    public boolean isBookItemExist() {
        if (list != null && !list.isEmpty()) {
            boolean isFirstBook = false;
            // Only the first two positions are checked, so an ebook entry further down is not
            // detected. The same holds for music below.
            if (list.size() > 0) {
                isFirstBook = list.get(0).getFileId() == JDFile.CLOUD_EBOOK_ID;
            }
            boolean isSecondBook = false;
            if (list.size() > 1) {
                isSecondBook = list.get(1).getFileId() == JDFile.CLOUD_EBOOK_ID;
            }
            if (isFirstBook || isSecondBook) {
                return true;
            }
        }
        return false;
    }

    public boolean isEditView() {
        return isEditView;
    }

    public boolean isMusicItemExist() {
        if (list != null && !list.isEmpty()) {
            boolean isFirstMusic = false;
            if (list.size() > 0) {
                isFirstMusic = list.get(0).getFileId() == JDFile.CLOUD_EMUSIC_ID;
            }
            boolean isSecondMusic = false;
            if (list.size() > 1) {
                isSecondMusic = list.get(1).getFileId() == JDFile.CLOUD_EMUSIC_ID;
            }
            if (isFirstMusic || isSecondMusic) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onLoadNextDataError(int errorCode, String errorDes) {

    }

    @Override
    public void onLoadNextDataSuccess(JSONObjectProxy response) {
        JSONArrayPoxy fileArray = response.getJSONArrayOrNull("list");
        if (fileArray != null) {
            JLog.d(TAG, "onLoadNextDataSuccess()");
            for (int i = 0; i < fileArray.length(); i++) {
                JDFile jdFile = new JDFile(fileArray.getJSONObjectOrNull(i));
                // Order of arrival is kept and no sort is done, so overlapping pages add only the
                // new entries at the end.
                if (!list.contains(jdFile)) {
                    list.add(jdFile);
                }
            }
        }
        // The state listener receives the live list before the view refresh, even when the
        // response had no "list" array.
        if (listStateListener != null) {
            listStateListener.onState(list);
        }
        notifyDataSetChanged();
        // Only an unfiltered photo view caches. A shallow clone is stored so later page merges do
        // not change the cached list, but the JDFile objects inside are shared. totalCount comes
        // from the base class.
        if (isPhotoFilter && !isShowingFilter) {
            CacheFileData data = new CacheFileData();
            data.setFiles((ArrayList<JDFile>) list.clone());
            data.setNeedRefresh(false);
            data.setTotalCount(totalCount);
            CacheInstance.putCacheFileData(JDFile.getRootJDFile().getFileId(), data);
        }
    }

    public void selectAll() {
        for (JDFile jdFile : list) {
            // Already selected files are not added twice, and entries with the ebook or music id
            // are never selected here.
            if (!selectList.contains(jdFile) && jdFile.getFileId() != JDFile.CLOUD_EBOOK_ID
                    && jdFile.getFileId() != JDFile.CLOUD_EMUSIC_ID) {
                selectList.add(jdFile);
            }
        }
        if (selectionListener != null) {
            selectionListener.onSelecteListChanged(selectList);
        }
    }

    public void setData(ArrayList<JDFile> list) {
        // A null argument is ignored, and the view is not notified.
        if (list != null) {
            this.list = list;
        }
    }

    public void setEditView(boolean isEditView) {
        // Takes effect at the next getView, through initAdapter.
        this.isEditView = isEditView;
    }

    public void setListStateListener(JDListStateListener listStateListener) {
        this.listStateListener = listStateListener;
    }

    public void setSelectList(ArrayList<JDFile> selectList) {
        // Replaces the shared selection instance without notifying selectionListener.
        this.selectList = selectList;
    }

    public void setSelectionListener(FileSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Receives the adapter's own selectList instance after each selection change, so later edits
     * to it show through any reference kept by the receiver.
     */
    public static interface FileSelectionListener {
        public void onSelecteListChanged(ArrayList<JDFile> selectList);
    }

    /**
     * Called from onLoadNextDataSuccess with the adapter's live list after every page.
     */
    public static interface JDListStateListener {
        public void onState(ArrayList<JDFile> list);
    }

}
