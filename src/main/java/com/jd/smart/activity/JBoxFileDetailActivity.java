/*
 * Shows one folder of the remote file store as a list or a grid, both fed by a single paging
 * adapter, and lets the user open, download, delete, move, rename, upload and search files.
 * onCreate takes the starting folder from the intent, pushes it onto dirStack and calls
 * initFileList, which shows cached entries or asks loadFileList to fetch them. Index 0 of dirStack
 * is the folder on screen: onItemClick inserts opened folders there and onBack removes them. The
 * static filterType switches the screen between folder browsing (-1) and a filtered listing, and
 * the static pendingFile lets other screens ask for a reload on the next onStart. Transfer
 * callbacks are not handled in place; they become messages posted to uiHandler.
 */
package com.jd.smart.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.smart.JDApplication;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.utils.PreferenceUtil;
import com.jd.smart.utils.ScreenUtils;
import com.weltetia.cloud.jbox.activity.DisplayPhotoActivity;
import com.weltetia.cloud.jbox.activity.SearchableActivity;
import com.weltetia.cloud.jbox.activity.SettingActivity;
import com.weltetia.cloud.jbox.activity.StartPhotoActivity;
import com.weltetia.cloud.jbox.adapter.FilePageAdapter;
import com.weltetia.cloud.jbox.adapter.JDFileListAdapter;
import com.weltetia.cloud.jbox.adapter.SearchHistoryAdapter;
import com.weltetia.cloud.jbox.constant.CommonConstant;
import com.weltetia.cloud.jbox.domain.CacheFileData;
import com.weltetia.cloud.jbox.domain.CacheInstance;
import com.weltetia.cloud.jbox.domain.CacheListener;
import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.ebook.EBookAcitivity;
import com.weltetia.cloud.jbox.emusic.EMusicAcitivity;
import com.weltetia.cloud.jbox.http.CommonHttpUtils;
import com.weltetia.cloud.jbox.http.HttpTransmissionListener;
import com.weltetia.cloud.jbox.http.HttpTransmissionService;
import com.weltetia.cloud.jbox.json.JSONObjectProxy;
import com.weltetia.cloud.jbox.localfilemgr.LocalFileManagerActivity;
import com.weltetia.cloud.jbox.log.JLog;
import com.weltetia.cloud.jbox.utils.CameraUtils;
import com.weltetia.cloud.jbox.utils.DPIUtil;
import com.weltetia.cloud.jbox.utils.DialogUtils;
import com.weltetia.cloud.jbox.utils.FileType;
import com.weltetia.cloud.jbox.utils.FileUtils;
import com.weltetia.cloud.jbox.utils.InputMethodUtils;
import com.weltetia.cloud.jbox.utils.NetUtils;
import com.weltetia.cloud.jbox.utils.SizeUtils;
import com.weltetia.cloud.jbox.view.MenuViewLinearLayout;
import com.weltetia.cloud.jbox.view.ChooseDirDialog;
import com.weltetia.cloud.jbox.view.ChooseUploadTypeDialog;
import com.weltetia.cloud.jbox.view.FileBottomRelativeLayout;
import com.weltetia.cloud.jbox.view.FolderPathView;
import com.weltetia.cloud.jbox.view.JboxPopupMenu;
import com.weltetia.cloud.jbox.view.UploadChooseDirDialog;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for dialog dismissal, search-field edits, clicks, item clicks
 * and long clicks, search-history picks, transfer events, touch dispatch from the header,
 * path-view clicks and the upload folder dialog. Several of these callbacks have empty bodies:
 * onDismiss, onChoose, onPause, onStart(JDFile) and onStop.
 */
public class JBoxFileDetailActivity extends JDBaseActivity
        implements DialogInterface.OnDismissListener, TextWatcher,
        View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        SearchHistoryAdapter.SearchHistoryClickListener,
        HttpTransmissionListener,
        FileBottomRelativeLayout.OnDispatchTouchListener,
		FolderPathView.OnClickStateChangeListener,
		UploadChooseDirDialog.OnChooseItemListener {
    /**
     * Holds the title of the folder on screen. enterEditMode stores its text in the view's tag,
     * and exitEditMode reads that tag back, so exitEditMode is only valid after enterEditMode has
     * run.
     */
    TextView titleText;
    private TextView downloadTitleText;

    private LinearLayout backLayout;
    private LinearLayout rightSettingLayout;
    private LinearLayout rightUploadLayout;

    private RelativeLayout titleTypeLayout;
    /**
     * Header area whose touch dispatch calls isNeedDispatch and doDispatch, so a touch here can
     * close the search bar.
     */
    private FileBottomRelativeLayout underTitleLayout;

    /** 构造传输服务实例 */
    private HttpTransmissionService transmissionService;

    private ListView fileListView;
    private GridView fileGridView;
    /**
     * Progress view handed to the adapter for the grid. refreshCurrentList and onBack hide it
     * directly before they switch listings.
     */
    View loadingView;

    private LinearLayout transLayout;
    /** 实现文件右侧箭头，点击跳转到下载管理activity */
    private ImageView spinnerIcon;

    private Button continueCaptureButton;

    /** 当前目录文件 */
    public JDFile currentDir = JDFile.getRootJDFile();

    /** 全局视图模式 */
    private int displayMode = 0; // 0:列表视图;1:封面视图

    /** 当前文件列表目录路径 */
    public ArrayList<JDFile> dirStack = new ArrayList<JDFile>();

    /**
     * Created lazily by the first of initFileList, loadFileList or refreshCurrentList to run, then
     * reused with new params and URL. Many handlers here dereference it without a null check, so
     * they assume a listing has already been loaded. The same adapter backs both fileListView and
     * fileGridView.
     */
    JDFileListAdapter fileAdapter;

    /**
     * Rebuilt on every tap of the settings button, so its disabled positions always match the
     * current filter and item count.
     */
    private JboxPopupMenu settingsMenu;

    LinearLayout editMenuLayout;
    Button checkAllButton;
    TextView deleteButtonText;
    TextView downloadButtonText;

    /** 当前选中的文件项 */
    JDFile selectedFile;

    private EditText searchEdit;

    private RelativeLayout searchLayout;
    RelativeLayout noFileLayout;
    private LinearLayout searchMemoryLayout;
    private ListView searchMemoryList;
    private ImageView searchIcon;
    ImageView rightTransIcon;

    /**
     * The folder passed in through the intent. It supplies the title when leaving filter mode and
     * the fallback folder in onClickChange when dirStack is empty.
     */
    private JDFile rootFile = null;

    /** 过滤方式；-1表示默认文件列表，3表示所有图片 */
    private static int filterType = -1;

    SearchHistoryAdapter searchHistoryAdapter;

    ArrayList<Object> itemBuffer = new ArrayList<Object>();
    ArrayList<Object> extraBuffer = new ArrayList<Object>();

    /**
     * 判断当前是否是某种特定类型的文件过滤模式
     */
    public static boolean isFilterMode() {
        // Any filterType other than -1 counts as filter mode. The field is static, so every
        // instance of this activity sees the same value, and initFileList is the only method shown
        // that sets it, always back to -1.
        return filterType != -1;
    }

    /**
     * Discription:判断当前是否是照片过滤模式 <br>
     * true表示是照片过滤模式,false标示不是照片过滤模式
     */
    public static boolean isTypeFilterMode() {
        return filterType == 3;
    }

    /**
     * Icons parallel to the filestore_settings_list strings, by position. PopupMenuItemListener
     * maps position 0 to edit, 1 to search, 2 to new folder, 3 to refresh, 4 to the view toggle
     * and 5 to settings. The grid array below differs only at index 4, where it shows the list
     * icon instead of the preview icon.
     */
    private int[] listMenuIcons = { R.drawable.ico_edit,
            R.drawable.ico_search, R.drawable.ico_foldercreate,
            R.drawable.ico_fresh, R.drawable.ico_preview,
            R.drawable.ico_setting };

    private int[] gridMenuIcons = { R.drawable.ico_edit,
            R.drawable.ico_search, R.drawable.ico_foldercreate,
            R.drawable.ico_fresh, R.drawable.ico_list,
            R.drawable.ico_setting };

    /**
     * 跳转到相机按钮响应
     */
	@Override
    public void onLeftBtnClick(View v) {
        CameraUtils.fromCamera(this);
    }

    /**
     * 右侧按钮响应
     */
	@Override
    public void onRightBtnClick(View v) {
    }

    /**
     * 加载指定目录的文件列表，缓存有效时直接使用缓存
     * 
     * @param fileId
     */
    final void initFileList(Long fileId) {
        // Shows the children of fileId. With a fresh cache entry it fills the adapter straight
        // from memory; with a stale entry, or none, it hands off to loadFileList. Both paths end
        // with refreshCloudEntries.
        JLog.d(TAG, "initFileList parentId = " + fileId);
        // Resetting the filter before updateListVisibility makes the folder list or grid visible
        // rather than a filter result. refreshCloudEntries also needs -1 to do anything.
        filterType = -1;
        updateListVisibility();

        if (CacheInstance.containsKey(fileId)) {
            CacheFileData cacheFileData = CacheInstance
                    .getCacheFileData(fileId);
            // reloadCurrentDir sets this flag through CacheInstance.setNeedRefresh. When it is
            // true the cached files read below are ignored and the folder is fetched again.
            boolean needRefresh = cacheFileData.isNeedRefresh();
            // ArrayList.clone copies only the list, so setLocalParentPath in the loop changes the
            // same JDFile objects the cache holds.
            @SuppressWarnings("unchecked")
            ArrayList<JDFile> files = (ArrayList<JDFile>) cacheFileData
                    .getFiles().clone();
            ArrayList<JDFile> jdFiles = new ArrayList<JDFile>();
            for (JDFile file : files) {
                // Each child inherits a local path from the folder on screen. If currentDir has an
                // empty local parent path, the folder's own name is used; otherwise its stored
                // path is used. For example, folder "Docs" with an empty path gives every child
                // "Docs", and a folder whose path is "Docs/Work" gives "Docs/Work".
                file.setLocalParentPath(TextUtils.isEmpty(currentDir.getLocalParentPath())
                        ? currentDir.getFileName() : currentDir.getLocalParentPath());
                jdFiles.add(file);
            }
            // The cached total is passed with the folder id to setTotalPageCount, so the adapter
            // knows how many items remain to be paged in after the cached ones.
            int totalCount = cacheFileData.getTotalCount();
            JLog.d(TAG, "initFileList containsKey files size = "
                    + jdFiles.size());
            if (needRefresh) {
                loadFileList(fileId);
            } else {
                JLog.d(TAG, "initFileList read cache");
                // only a folder listing still under way is dropped; other answers (a delete, a rename) still land
                if (fileAdapter != null && fileAdapter.isLoadingNextPageData()) {
                    refreshViewToken();
                }
                // The params carry parentId so that any later page the adapter requests is drawn
                // from this same folder.
                JSONObjectProxy params = new JSONObjectProxy();
                try {
                    params.put("parentId", fileId);
                } catch (JSONException e) {
                    if (JLog.E) {
                        e.printStackTrace();
                    }
                }

                if (fileAdapter == null) {
                    fileAdapter = new JDFileListAdapter(this, fileListView,
                            fileGridView, "https://gw.smart.example"
                                    + CommonConstant.URI_FILE_LIST, params);
                    fileAdapter.setLoadingViewForGrid(loadingView);
                } else {
                    // A reused adapter is cleared before new params and URL are set, so rows from
                    // the previous folder never mix with the cached list set below.
                    fileAdapter.clearData();
                    fileAdapter.setParams(params);
                    fileAdapter.setHttpUrl("https://gw.smart.example"
                            + CommonConstant.URI_FILE_LIST);
                }
                // The order here is data, total, notify, display mode, and then the adapter is
                // attached to both views. updateListVisibility has already chosen which of the two
                // views is visible.
                fileAdapter.setData(jdFiles);
                fileAdapter.setTotalPageCount(totalCount, fileId);
                fileAdapter.notifyDataSetChanged();
                fileAdapter.setDisplayMode(displayMode);
                fileListView.setAdapter(fileAdapter);
                fileGridView.setAdapter(fileAdapter);

                // Page events go to the shared adapterStateListener. The next step posts the
                // scroll-restore message, so restoring the position runs on a later pass of the
                // main loop rather than inside this call.
                fileAdapter.setAdapterListener(adapterStateListener);
                // resume scroll position
                uiHandler.sendEmptyMessage(UI_HANDLER_RESUME_SCROLL_STATE);
            }

        } else {
            // No cache entry at all: fetch from the server.
            loadFileList(fileId);
        }
        // This runs on the cached path and on the fetched path, but refreshCloudEntries returns at
        // once unless dirStack is empty and no filter is active.
        refreshCloudEntries();
    }

    /***
     * 进行文件列表的加载
     * 
     * @param fileId
     */
    private void loadFileList(Long fileId) {
        // Points the adapter at the folder-list endpoint for fileId and starts the first request.
        // Any rows already held are cleared first when the adapter is reused.
        JSONObjectProxy params = new JSONObjectProxy();
        try {
            params.put("parentId", fileId);
        } catch (JSONException e) {
            if (JLog.E) {
                e.printStackTrace();
            }
        }
        if (fileAdapter == null) {
            fileAdapter = new JDFileListAdapter(this, fileListView, fileGridView,
                    "https://gw.smart.example" + CommonConstant.URI_FILE_LIST,
                    params);
            fileAdapter.setLoadingViewForGrid(loadingView);
        } else {
            fileAdapter.clearData();
            fileAdapter.setParams(params);
            fileAdapter.setHttpUrl("https://gw.smart.example"
                    + CommonConstant.URI_FILE_LIST);
        }
        fileAdapter.setDisplayMode(displayMode);
        // The first request is issued with the page size that getRealCount reports at that moment,
        // and the size is then set back to 18 for later pages. Setting 18 before firstLoadData
        // would change the size of that first request.
        fileAdapter.setPageSize(fileAdapter.getRealCount());
        fileAdapter.firstLoadData();
        fileAdapter.setPageSize(18);
        // The listener is attached after firstLoadData has been called.
        fileAdapter.setAdapterListener(adapterStateListener);
    }

    /**
     * 界面消息处理
     */
    Handler uiHandler = new UiMessageHandler(this);

    /**
     * Discription:点击搜索历史项时，将关键字填入搜索框,在SearchHistoryAdapter中进行调用
     * 
     * @param keyword
     */
	@Override
    public void itemClick(String keyword) {
        // The field is emptied and the keyword appended, so it holds exactly the picked keyword.
        // Both edits fire the TextWatcher, which refreshes the history suggestions through
        // afterTextChanged.
        searchEdit.setText("");
        searchEdit.append(keyword);
    }

    /**
     * 退出编辑模式
     */
    final void exitEditMode() {
        // At the unfiltered root, refreshCloudEntries gets a chance to put back the ebook and
        // music entries that enterEditMode removed.
        if (filterType == -1 && currentDir.isRootFile()) {
            refreshCloudEntries();
        }
        // Edit flag off, selection cleared, then a redraw, so rows lose their check marks in the
        // same pass.
        fileAdapter.setEditView(false);
        fileAdapter.clearSelectList();
        fileAdapter.notifyDataSetChanged();
        // Restores the title click that enterEditMode removed.
        titleTypeLayout.setOnClickListener(this);
        transLayout.setVisibility(View.VISIBLE);
        rightSettingLayout.setVisibility(View.VISIBLE);
        rightUploadLayout.setVisibility(View.VISIBLE);
        editMenuLayout.setVisibility(View.GONE);
        checkAllButton.setVisibility(View.GONE);
        // Detaches the listener so that later selection changes made outside edit mode are not
        // reported.
        fileAdapter.setSelectionListener(null);
        titleText.setText(titleText.getTag().toString());
        backLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 进入编辑模式，显示删除，下载，全选菜单
     */
    final void enterEditMode() {

        // At the unfiltered root, the ebook and music shortcut entries are taken out of the
        // adapter's own list so they cannot be selected. Each is removed with a probe JDFile that
        // only has its id set.
        if (filterType == -1 && currentDir.isRootFile()) {
            boolean isBookExist = fileAdapter.isBookItemExist();
            boolean isMusicExist = fileAdapter.isMusicItemExist();
            ArrayList<JDFile> jDFiles = fileAdapter.getAllData();
            // With no data list the method returns early, before any edit-mode UI is shown.
            if (jDFiles == null) {
                return;
            }
            if (isBookExist) {
                JDFile bookItem = new JDFile();
                bookItem.setFileId(JDFile.CLOUD_EBOOK_ID);
                jDFiles.remove(bookItem);
            }
            if (isMusicExist) {
                JDFile musicItem = new JDFile();
                musicItem.setFileId(JDFile.CLOUD_EMUSIC_ID);
                jDFiles.remove(musicItem);
            }
        }
        // The title is not clickable during editing. Transfer, settings and upload are made
        // INVISIBLE rather than GONE, so the header keeps its layout.
        titleTypeLayout.setOnClickListener(null);
        transLayout.setVisibility(View.INVISIBLE);
        rightSettingLayout.setVisibility(View.INVISIBLE);
        rightUploadLayout.setVisibility(View.INVISIBLE);

        editMenuLayout.setVisibility(View.VISIBLE);
        checkAllButton.setVisibility(View.VISIBLE);
        // The current title is saved in the tag before it is replaced by the selection counter;
        // exitEditMode restores it from there.
        titleText.setTag(titleText.getText());
        titleText.setText("已选定0个");
        backLayout.setVisibility(View.VISIBLE);
        deleteButtonText.setText(R.string.delete_with_count);
        fileAdapter.setEditView(true);
        fileAdapter.clearSelectList();
        // Select-all is only offered when the adapter has at least one row.
        if (fileAdapter.getCount() > 0) {
            checkAllButton.setEnabled(true);
        } else {
            checkAllButton.setEnabled(false);
        }
        // Download and delete start disabled because the selection is empty; later selection
        // changes are reported to the SelectionChangeListener attached below.
        downloadButtonText.setEnabled(false);
        deleteButtonText.setEnabled(false);
        fileAdapter.setSelectionListener(new SelectionChangeListener(this));
        fileAdapter.notifyDataSetChanged();
        checkAllButton.setText(getString(R.string.all_check));

    }

    /** 根据过滤方式和显示模式切换列表或网格的显示 */
    private void updateListVisibility() {
        // All three views are hidden first so that at most one is shown afterwards.
        fileListView.setVisibility(View.GONE);
        fileGridView.setVisibility(View.GONE);
        noFileLayout.setVisibility(View.GONE);
        // -1 shows the list when displayMode is 0 and the grid otherwise. Filter values 0, 1, 2, 3
        // and 5 do the same but also clear dirStack. Any other value leaves all three hidden; for
        // example, filterType 4 shows neither the list, the grid, nor the empty-folder layout.
        switch (filterType) {
        case -1:
            if (displayMode == 0) {
                fileListView.setVisibility(View.VISIBLE);
            } else {
                fileGridView.setVisibility(View.VISIBLE);
            }
            break;
        case 0:
        case 1:
        case 2:
        case 3:
        case 5:
            dirStack.clear();
            if (displayMode == 0) {
                fileListView.setVisibility(View.VISIBLE);
            } else {
                fileGridView.setVisibility(View.VISIBLE);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Posts the given setting type with status false. UserSettingCallback receives the same type
     * and false, and refreshViewToken goes along with the request.
     */
    public final void setUserSettingStatus(Long type) {

        JSONObject obj = new JSONObject();
        try {
            obj.put("type", type);
            obj.put("status", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommonHttpUtils.post("https://gw.smart.example"
                + CommonConstant.URI_SET_USER_SETTING_STATUS, obj,
                new UserSettingCallback(this, type, false), refreshViewToken);
    }

    /**
     * 在当前目录下新建文件夹
     * 
     * @param dirName
     */
    final void createNewDir(String dirName) {
        // A blank name returns without any message. No network shows a toast and stops.
        if (TextUtils.isEmpty(dirName)) {
            return;
        }
        if (!NetUtils.checkNetWork()) {
            showToast("创建失败,请查看网络");
            return;
        }
        JSONObjectProxy params = new JSONObjectProxy();
        try {
            // The new folder is created under currentDir. showLoading runs before the post, and
            // CreateDirCallback receives the answer.
            params.put("parentId", currentDir.getFileId());
            params.put("fileName", dirName);
        } catch (JSONException e) {
            if (JLog.E) {
                e.printStackTrace();
            }
        }
        showLoading(this);
        CommonHttpUtils.post("https://gw.smart.example"
                + CommonConstant.URI_FILE_CREATE_NEW_DIR, params,
                new CreateDirCallback(this), refreshViewToken);
    }

    /**
     * 文件名查重
     */
    public final boolean hasFileNamed(String name) {
        // A blank name counts as taken, so callers treat it as unusable. The check is an exact,
        // case-sensitive match against the loaded rows only: "a.txt" does not match "A.txt", and
        // names on pages not yet loaded are not checked.
        if (TextUtils.isEmpty(name)) {
            return true;
        }
        // Without an adapter or any rows, no name can collide.
        if (fileAdapter == null) {
            return false;
        }
        ArrayList<JDFile> jdFiles = fileAdapter.getAllData();
        if (jdFiles == null || jdFiles.size() <= 0) {
            return false;
        }
        for (JDFile temp : jdFiles) {
            if (name.equals(temp.getFileName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Discription:刷新当前文件列表(重载当前文件所在目录) <br>
     */
    public final void reloadCurrentDir() {
        // In folder mode, currentDir is reset to the top of dirStack (or to the root when the
        // stack is empty) and its cache entry is marked stale, so initFileList refetches it. In
        // filter mode this reduces to refreshCurrentList.
        if (filterType == -1) {
            if (dirStack.size() == 0) {
                currentDir = JDFile.getRootJDFile();
            } else {
                currentDir = dirStack.get(0);
            }
            CacheInstance.setNeedRefresh(currentDir.getFileId());
        }
        refreshCurrentList();
    }

    /**
     * Discription:刷新文件列表（当前文件所在根目录，或者大文件，照片等过滤文件列表） <br>
     */
    public final void refreshCurrentList() {
        // In folder mode this reloads dirStack.get(0) through initFileList, and does nothing when
        // the stack is empty. In filter mode it points the adapter at the filter endpoint, with
        // filterKey set to filterType, an empty keyword and the root file id.
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (filterType == -1) {
            if (dirStack.size() == 0) {
                return;
            }
            currentDir = dirStack.get(0);
            initFileList(currentDir.getFileId());
        } else {
            // The edit state is read before the adapter is cleared and reconfigured, and set back
            // on it afterwards, so a refresh during editing stays in edit mode.
            boolean isEditView = fileAdapter.isEditView();

            updateListVisibility();

            JSONObjectProxy params = new JSONObjectProxy();
            try {
                params.put("filterKey", filterType);
                params.put("keyword", "");
                params.put("fileId", JDFile.getRootJDFile().getFileId());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (fileAdapter == null) {
                fileAdapter = new JDFileListAdapter(this, fileListView, fileGridView,
                        "https://gw.smart.example"
                                + CommonConstant.URI_FILE_FILTER, params);
                fileAdapter.setLoadingViewForGrid(loadingView);
            } else {
                fileAdapter.clearData();
                fileAdapter.setParams(params);
                fileAdapter.setHttpUrl("https://gw.smart.example"
                        + CommonConstant.URI_FILE_FILTER);
            }

            fileAdapter.setEditView(isEditView);
            fileAdapter.setDisplayMode(displayMode);
            fileAdapter.firstLoadData();
            // Filter listings use PageLoadListener instead of the adapterStateListener used for
            // folders.
            fileAdapter.setAdapterListener(new PageLoadListener(this));

        }
    }

    /**
     * Builds the request body first: clientName "android" plus a deleteList array with one object
     * per selected file, holding fileId, parentId, fileName and type. Two selected files give a
     * deleteList of two objects. Nothing is sent here; the body goes to the confirm dialog's
     * callback.
     */
    private void deleteSelectedFiles() {
        if (fileAdapter == null) {
            return;
        }
        if (!NetUtils.checkNetWork()) {
            showToast("删除失败,请查看网络");
            return;
        }
        final ArrayList<JDFile> selectList = fileAdapter.getSelectList();
        if (selectList == null || selectList.size() <= 0) {
            showToast("请选择需要删除的文件");
            return;
        }

        JSONObject jObject = new JSONObject();
        try {
            JSONArray jArray = new JSONArray();
            for (JDFile temp : selectList) {
                JSONObject json = new JSONObject();
                json.put("fileId", temp.getFileId());
                json.put("parentId", temp.getParentId());
                json.put("fileName", temp.getFileName());
                json.put("type", temp.getType());
                jArray.put(json);
            }
            jObject.put("clientName", "android");
            jObject.put("deleteList", jArray);
        } catch (Exception e) {
            if (JLog.E) {
                e.printStackTrace();
            }
        }
        // The dialog is shown and then its confirm listener is set. DeleteFilesConfirmCallback
        // receives the body, the dialog and the selection.
        final PromptDialog promptDialog = new PromptDialog(
                JBoxFileDetailActivity.this);
        promptDialog.message = getString(R.string.confirm_delete);
        promptDialog.show();
        promptDialog.setConfirmListener(new DeleteFilesConfirmCallback(
                this, jObject, promptDialog, selectList));
    }

    /**
     * 弹出下载文件对话框
     */
    final void downloadAndOpenFile() {
        // Does nothing when selectedFile is null. Otherwise it opens a progress dialog for
        // selectedFile and asks the transfer service to fetch it as an urgent task.
        if (selectedFile != null) {
            downloadDialog = new Dialog(JBoxFileDetailActivity.this,
                    R.style.dialog_progress);

            View downloadContent = getLayoutInflater().inflate(
                    R.layout.download_open_file, null);
            downloadDialog.setContentView(downloadContent);
            downloadDialog.setCancelable(true);
            Button btnCancel = (Button) downloadContent
                    .findViewById(R.id.btnCancel);
            ImageView ivLogo = (ImageView) downloadContent
                    .findViewById(R.id.tvIcon);

            // File types 1 to 4 use the cloud-album icon when the id is a cloud album, and the
            // folder icon otherwise. All other types use the ebook or music artwork for those ids,
            // or the per-file icon chosen by the adapter's list view.
            switch (selectedFile.getType()) {
            case 1:
            case 2:
            case 3:
            case 4:
                if (HttpTransmissionService.checkIsCloudAlbum(selectedFile
                        .getFileId())) {
                    ivLogo.setImageResource(R.drawable.cloud_photo);
                } else {
                    ivLogo.setImageResource(selectedFile.getDirIcon());
                }
                break;
            default:
                if (selectedFile.getFileId() == JDFile.CLOUD_EBOOK_ID) {
                    ivLogo.setImageResource(R.drawable.cloud_ebook);
                } else if (selectedFile.getFileId() == JDFile.CLOUD_EMUSIC_ID) {
                    ivLogo.setImageResource(R.drawable.cloud_music);
                } else {
                    fileAdapter.mFileListView.setFileIcon(ivLogo, selectedFile, 0);
                }
                break;
            }

            btnCancel.setOnClickListener(new DownloadCancelListener(this));

            // These views are stored in fields rather than locals, so code outside this method can
            // still reach them after it returns.
            progressBar = (ProgressBar) downloadContent
                    .findViewById(R.id.progress_bar);
            downloadTitleText = (TextView) downloadContent
                    .findViewById(R.id.tvTitle);
            remainText = (TextView) downloadContent.findViewById(R.id.tvRemain);
            percentText = (TextView) downloadContent
                    .findViewById(R.id.tvPercent);
            // The percentage stays hidden until something outside this method shows it.
            percentText.setVisibility(View.GONE);
            downloadDialog.show();

            downloadTitleText.setText(selectedFile.getFileName());
            // The size text comes from SizeUtils applied to the remote length in bytes.
            remainText.setText("正在加载 ("
                    + SizeUtils.changByteSizeToString(selectedFile
                            .getFileLength()) + ")");

            // Results come back through onProgress, onCompleted and onError only if onStart has
            // registered this activity with the service instance.
            Intent intent = new Intent(this, HttpTransmissionService.class);
            intent.setAction("_add_emergency_task");
            intent.putExtra("transmission_file",
                    selectedFile);
            startService(intent);

            // setCancelable(true) with setCanceledOnTouchOutside(false) means the back key can
            // close the dialog but a tap outside it cannot.
            downloadDialog.setOnDismissListener(new DownloadDismissListener(this));
            downloadDialog.setCanceledOnTouchOutside(false);

        }
    }

    ProgressBar progressBar;

    TextView remainText;
    private TextView percentText;

    /** 标识所点击的文件夹是否已下载到本地 */
    boolean directoryExists;

    /** 文件下载对话框 */
    Dialog downloadDialog;

    /***
     * 文件列表项点击响应
     * 转到下一级目录 或 下载文件到本地，调用其他activity打开
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Photo filter mode: a tap either toggles selection (while editing) or opens the photo
        // viewer at that position.
        if (isTypeFilterMode()) {
            if (fileAdapter == null) {
                return;
            }
            // In list mode, positions at or beyond getCount (for example a footer row) are
            // ignored. In grid mode any position is passed to getItem.
            if (!fileAdapter.isListMode() || position < fileAdapter.getCount()) {
                JDFile file = fileAdapter.getItem(position);
                JLog.d(TAG, "onItemClick file=" + file);
                if (file == null) {
                    return;
                }
                if (fileAdapter.isEditView()) {
                    ImageView fileSelectImage = (ImageView) view
                            .findViewById(R.id.file_select_item_image);
                    view.findViewById(R.id.file_cover_item_image);
                    ArrayList<JDFile> selectList = fileAdapter.getSelectList();
                    // Toggles membership. In list mode the check mark on the tapped row is flipped
                    // directly; in grid mode the list is set back on the adapter and the grid is
                    // redrawn.
                    if (selectList.contains(file)) {
                        if (fileAdapter.isListMode()) {
                            fileSelectImage.setVisibility(View.INVISIBLE);
                        }
                        selectList.remove(file);

                    } else {
                        if (fileAdapter.isListMode()) {
                            fileSelectImage.setVisibility(View.VISIBLE);
                        }
                        selectList.add(file);
                    }
                    // When every real row is selected, the button offers "select none". For
                    // example, 5 rows with 5 selected shows all_no_choose, and 4 of 5 shows
                    // all_check.
                    if (fileAdapter.getRealCount() == selectList.size()) {
                        checkAllButton
                                .setText(R.string.all_no_choose);
                    } else {
                        checkAllButton.setText(getString(R.string.all_check));
                    }

                    if (fileAdapter.selectionListener != null) {
                        fileAdapter.selectionListener.onSelecteListChanged(selectList);
                    }
                    if (!fileAdapter.isListMode()) {
                        fileAdapter.setSelectList(selectList);
                        fileAdapter.notifyDataSetChanged();
                    }

                } else {
                    // Type 3 tells DisplayPhotoActivity to use photoPosition in the full
                    // photolist.
                    ArrayList<JDFile> filelist = fileAdapter.getAllData();
                    Intent i = new Intent();
                    i.putExtra("type", 3);
                    i.putExtra("photoPosition", position);
                    i.putExtra("photolist", filelist);
                    i.setClass(this, DisplayPhotoActivity.class);
                    startActivity(i);
                }
            }
        } else {
            if (fileAdapter == null) {
                return;
            }

            // An open per-row menu swallows the tap: the first tap only closes it and resets its
            // background.
            LinearLayout lastMenu = fileAdapter.getLastFileMenu();
            if (lastMenu != null && lastMenu.getVisibility() == View.VISIBLE) {
                lastMenu.setVisibility(View.GONE);
                lastMenu.setBackgroundResource(R.drawable.wifi_control_menu_icon_normal);
                return;
            }
            if (fileAdapter.isEditView()) {
                JLog.d(TAG, "onItemClick adapter.isEditView() adapter.getCount() "
                        + fileAdapter.getCount());
                if (position >= fileAdapter.getCount()) {
                    return;
                }
                JDFile file = fileAdapter.getItem(position);
                if (file == null) {
                    return;
                }
                Long id_local = file.getFileId();
                // The ebook and music shortcut rows cannot be selected.
                if (id_local == JDFile.CLOUD_EBOOK_ID
                        || id_local == JDFile.CLOUD_EMUSIC_ID) {
                    return;
                }
                ArrayList<JDFile> selectList = fileAdapter.getSelectList();
                if (selectList.contains(file)) {
                    selectList.remove(file);
                } else {
                    selectList.add(file);
                }
                if (fileAdapter.getRealCount() == selectList.size()) {
                    checkAllButton
                            .setText(R.string.all_no_choose);
                } else {
                    checkAllButton.setText(getString(R.string.all_check));
                }

                if (fileAdapter.selectionListener != null) {
                    fileAdapter.selectionListener.onSelecteListChanged(selectList);
                }
                // Unlike the photo branch, this branch always redraws, so both list and grid
                // update their check marks.
                fileAdapter.notifyDataSetChanged();
                return;
            }
            if (position >= fileAdapter.getCount()) {
                return;
            }
            JDFile file = fileAdapter.getItem(position);
            if (file == null) {
                return;
            }
            // Checks are made in this order: ebook shortcut, music shortcut, cloud album, folder,
            // then plain file.
            if (file.getFileId() == JDFile.CLOUD_EBOOK_ID) {
                Intent intent = new Intent(this, EBookAcitivity.class);
                startActivity(intent);
            } else if (file.getFileId() == JDFile.CLOUD_EMUSIC_ID) {
                Intent intent = new Intent(this, EMusicAcitivity.class);
                startActivity(intent);
            } else if (HttpTransmissionService.checkIsCloudAlbum(file.getFileId())) {
                Intent intent = new Intent(this, StartPhotoActivity.class);
                intent.putExtra("albumName", file.getFileName());
                intent.putExtra("openAlbum", file.getFileId().longValue());
                startActivity(intent);
            } else if (file.isDir()) {
                // The previous folder and title are kept so they can be restored if the tap leads
                // to the local file manager instead.
                JDFile previousDir = currentDir;
                CharSequence previousTitle = titleText.getText();
                currentDir = file;
                titleText.setText(currentDir.getFileName());
                backLayout.setVisibility(View.VISIBLE);
                JLog.d(TAG,
                        "onItemClick LocalParentPath()="
                                + currentDir.getLocalParentPath());
                File localFile = currentDir.getSaveFile();
                directoryExists = localFile.exists()
                        && localFile.isDirectory();
                JLog.d(TAG, "onItemClick isDirectoryExsist=" + directoryExists);
                // Offline with a local copy of the folder, the local manager is opened instead.
                // currentDir and the title are rolled back and dirStack is left as it was.
                if (directoryExists && !NetUtils.checkNetWork()) {
                    directoryExists = false;
                    Intent i = new Intent();
                    i.putExtra("LocalFile",
                            currentDir);
                    i.setClass(JBoxFileDetailActivity.this,
                            LocalFileManagerActivity.class);
                    startActivity(i);
                    currentDir = previousDir;
                    titleText.setText(previousTitle);
                    return;
                } else if (directoryExists) {
                    String currentPath = "";
                    if (TextUtils.isEmpty(currentDir.getLocalParentPath())) {
                        currentPath = currentDir.getFileName();
                    } else {
                        currentPath = currentDir.getLocalParentPath() + "/"
                                + currentDir.getFileName();
                    }
                    JLog.d(TAG, "onItemClick currentPath=" + currentPath);
                    currentDir.setLocalParentPath(currentPath);
                } else {
                    // Without a local copy the path is cleared, so initFileList gives children
                    // this folder's name as their local path.
                    currentDir.setLocalParentPath("");
                }
                // Pushes the folder as the new top of dirStack and loads it.
                dirStack.add(0, currentDir);
                initFileList(file.getFileId());
            } else {
                selectedFile = file;
                // Images open in the viewer with type -1, the tapped file and every loaded row.
                if (fileAdapter.mFileListView.isImage(file)) {
                    ArrayList<JDFile> filelist = fileAdapter.getAllData();
                    Intent i = new Intent();
                    i.putExtra("type", -1);
                    i.putExtra("openfile", file);
                    i.putExtra("filelist", filelist);
                    i.setClass(this, DisplayPhotoActivity.class);
                    startActivity(i);
                } else {
                    File saveFile = file.getSaveFile();
                    // A local copy counts as complete only when its byte length equals the remote
                    // length; only then is it opened through a chooser, with the MIME type taken
                    // from the file name.
                    if (saveFile.exists()
                            && saveFile.length() == file.getFileLength()) {
                        // 打开文件
                        Intent intent = new Intent();
                        intent.setDataAndType(Uri.fromFile(saveFile),
                                FileType.getMimeType(file.getFileName()));
                        intent.setAction("android.intent.action.VIEW");
                        startActivity(Intent.createChooser(intent, null));
                    } else {
                        // Offline, or no SD card, stops with a toast. A wifi-only preference only
                        // shows a notice and does not block the download.
                        if (!NetUtils.checkNetWork()) {
                            showToast(getString(R.string.warn_no_net_work));
                            return;
                        } else if (!FileUtils.hasSDCard()) {
                            showToast(getString(R.string.no_sdcard));
                            return;
                        } else {
                            if (NetUtils.getOnlyWifi()) {
                                showToast("当前使用非WiFi网络传输");
                            }
                        }

                        // The limit is 2 * 1024 * 1024 = 2,097,152 bytes. A 3 MB file off wifi
                        // asks for confirmation, handled by BigFileConfirmListener; a 1 MB file
                        // downloads at once.
                        if (!NetUtils.isWifi()
                                && selectedFile.getFileLength() > 2 * 1024 * 1024) {
                            PromptDialog promptDialog = new PromptDialog(
                                    JBoxFileDetailActivity.this);
                            promptDialog.message = getString(R.string.warn_no_wifi_big_file);
                            promptDialog.show();
                            promptDialog
                                    .setConfirmListener(new BigFileConfirmListener(
                                            this, promptDialog));
                        } else {
                            downloadAndOpenFile();
                        }
                    }
                }
            }
        }
    }

    /**
     * Always returns true, so the long press is consumed. Outside edit mode it enters edit mode
     * with the pressed row as the only selection, because enterEditMode clears the selection
     * before addSelectFile runs.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        if (!fileAdapter.isEditView()) {
            // 进入编辑模式
            JDFile file = fileAdapter.getItem(position);
            if (file == null) {
                return true;
            }
            // Shortcut rows do not start edit mode.
            long file_id = file.getFileId();
            if (file_id == JDFile.CLOUD_EMUSIC_ID) {
                return true;
            }
            if (file_id == JDFile.CLOUD_EBOOK_ID) {
                return true;
            }
            enterEditMode();
            fileAdapter.addSelectFile(file);
            if (fileAdapter.getRealCount() == fileAdapter
                    .getSelectList().size()) {
                checkAllButton
                        .setText(R.string.all_no_choose);
            } else {
                checkAllButton.setText(getString(R.string.all_check));
            }
            if (fileAdapter.getLastFileMenu() != null) {
                fileAdapter.getLastFileMenu().setVisibility(View.GONE);
            }
        }
        return true;
    }

    /** 恢复列表的滚动位置 */
    public final void restoreScrollPosition(int type, int focusIndex,
            int focusPosition, boolean isMixFiltered) {
        // Acts only for a negative type with isMixFiltered set. In filter mode 45 dp is added to
        // the offset; if dip2px turns 45 dp into 90 px, an offset of 10 becomes 100.
        if (type < 0 && isMixFiltered) {
            if (isFilterMode()) {
                fileListView.setSelectionFromTop(focusIndex,
                        DPIUtil.dip2px(45.0F) + focusPosition);
            } else {
                fileListView.setSelectionFromTop(focusIndex,
                        focusPosition);
            }
        }
    }

    /**
     * The back key finishes the activity here instead of going through onBack, so it does not walk
     * up dirStack.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
        // 返回键
        case KeyEvent.KEYCODE_BACK:
            finish();
            break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_store);
        // The cache listener is registered before any list is loaded.
        CacheInstance.setCacheListener(cacheListener);
        titleText = (TextView) findViewById(R.id.title_text);
        titleTypeLayout = (RelativeLayout) findViewById(R.id.title_type_label_layout);
        titleTypeLayout.setOnClickListener(this);
        underTitleLayout = (FileBottomRelativeLayout) findViewById(R.id.underTitleLayout);
        underTitleLayout.setListener(this);
        searchEdit = (EditText) findViewById(R.id.jbox_serach_edit);
        rightSettingLayout = (LinearLayout) findViewById(R.id.right_setting);
        backLayout = (LinearLayout) findViewById(R.id.back_left);
        backLayout.setVisibility(View.VISIBLE);
        rightTransIcon = (ImageView) findViewById(R.id.right_trans);
        transLayout = (LinearLayout) findViewById(R.id.l_right_trans);
        rightUploadLayout = (LinearLayout) findViewById(R.id.right_upload);
        fileListView = (ListView) findViewById(R.id.my_store_file_list);
        searchLayout = (RelativeLayout) findViewById(R.id.jbox_serach_layout);
        searchIcon = (ImageView) findViewById(R.id.serach_icon);// 搜索
        searchIcon.setOnClickListener(this);
        checkAllButton = (Button) findViewById(R.id.title_btn);
        deleteButtonText = (TextView) findViewById(R.id.file_delete_for_edit);
        downloadButtonText = (TextView) findViewById(R.id.file_download_for_edit);
        spinnerIcon = (ImageView) findViewById(R.id.spinner);
        noFileLayout = (RelativeLayout) findViewById(R.id.my_store_no_file);

        backLayout.setOnClickListener(this);
        rightSettingLayout.setOnClickListener(this);
        transLayout.setOnClickListener(this);
        rightUploadLayout.setOnClickListener(this);

        deleteButtonText.setOnClickListener(this);
        downloadButtonText.setOnClickListener(this);
        checkAllButton.setOnClickListener(this);
        fileGridView = (GridView) findViewById(R.id.my_store_file_grid);
        loadingView = findViewById(R.id.my_store_file_progress);
        editMenuLayout = (LinearLayout) findViewById(R.id.file_store_menu_content);
        // Move and rename items of the edit menu take their text id as view id (see onClick).
        for (int text : new int[] {R.string.move, R.string.re_name}) {
            MenuViewLinearLayout item = new MenuViewLinearLayout(this, text, R.drawable.ico_edit,
                    R.drawable.ico_edit, R.drawable.ico_edit);
            item.setOnClickListener(this);
            editMenuLayout.addView(item);
        }

        fileListView.setOnItemClickListener(this);
        fileListView.setOnItemLongClickListener(this);
        fileGridView.setOnItemClickListener(this);
        fileGridView.setOnItemLongClickListener(this);

        searchEdit.addTextChangedListener(this);

        searchMemoryLayout = (LinearLayout) findViewById(R.id.serMemoryLayout);
        searchMemoryList = (ListView) findViewById(R.id.serMemoryList);
        // The "clear history" footer is added before setAdapter; older Android versions require
        // footers to be in place before the adapter is set.
        ListView historyListView = searchMemoryList;
        View view = this.getLayoutInflater().inflate(R.layout.serhistoryitem,
                null);
        TextView deleteAll = (TextView) view.findViewById(R.id.keyword);
        deleteAll.setText("清除历史记录");
        deleteAll.setGravity(Gravity.CENTER_HORIZONTAL);
        view.setBackgroundColor(getResources().getColor(R.color.gray));
        view.setOnClickListener(new ClearHistoryClickListener(this));
        historyListView.addFooterView(view);
        searchHistoryAdapter = new SearchHistoryAdapter(this, this);// 搜索历史记录
        searchMemoryList.setAdapter(searchHistoryAdapter);

        // The extras must hold a JDFile under "currentFile" and a numeric string under
        // "currentMode". The root file becomes the only stack entry and is loaded at once. Without
        // extras nothing is loaded here.
        if (getIntent().getExtras() != null) {
            rootFile = (JDFile) getIntent().getExtras().get("currentFile");
            currentDir = rootFile;
            displayMode = Integer.parseInt(getIntent().getExtras().getString(
                    "currentMode"));
            dirStack.add(0, rootFile);
            titleText.setText(rootFile.getFileName());
            initFileList(rootFile.getFileId());
        }

        // The service instance is read from a static field and can be null; onStart checks it
        // before use.
        transmissionService = HttpTransmissionService.mInstance;
        HttpTransmissionService.registUploadSuccessListener(
                new UploadSuccessListener(this));


    }

    /**
     * 构造菜单项对应的事件监听器
     */
    final class PopupMenuItemListener implements AdapterView.OnItemClickListener {

        /**
         * Handles a pick from the settings popup by position. onOptionsItemSelected also calls it
         * with a null parent and view, so the body must not use those arguments.
         */
        @Override
        public final void onItemClick (AdapterView<?> parent, View view, int position, long id) {
            if (settingsMenu != null) {
                settingsMenu.closePopupMenu();
            }
            switch (position) {
                // 进入编辑模式
                case 0:
                    // Edit mode is only entered when there is at least one row.
                    if (fileAdapter.getCount() > 0) {
                        enterEditMode();
                    }
                    break;
                // 搜索
                case 1:
                    Intent intent = new Intent(JBoxFileDetailActivity.this, SearchableActivity.class);
                    startActivity(intent);
                    break;
                // 创建文件夹
                case 2:
                    // A new folder can only be made in folder mode. The confirm listener receives
                    // the text field and the dialog; the cancel listener receives the dialog.
                    if (!JBoxFileDetailActivity.isFilterMode()) {
                        final Dialog myDialog = new Dialog(JBoxFileDetailActivity.this, R.style.commonDialog);
                        View view2 = LayoutInflater.from(JBoxFileDetailActivity.this).inflate(R.layout.newfile_dialog, null);
                        Button cancelBtn = (Button) view2.findViewById(R.id.newfile_cancel);
                        Button confirmBtn = (Button) view2.findViewById(R.id.newfile_confirm);
                        EditText editText = (EditText) view2.findViewById(R.id.newfile_et);
                        NewFolderConfirmListener confirmListener = new NewFolderConfirmListener(JBoxFileDetailActivity.this, editText, myDialog);
                        NewFolderCancelListener cancelListener = new NewFolderCancelListener(JBoxFileDetailActivity.this, myDialog);
                        confirmBtn.setOnClickListener(confirmListener);
                        cancelBtn.setOnClickListener(cancelListener);
                        myDialog.addContentView(view2, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        myDialog.show();
                    }
                    break;
                // 刷新
                case 3:
                    // A full reload that bypasses the cache.
                    reloadCurrentDir();
                    break;
                // 缩略图/列表
                case 4:
                    // Flips between 0 and 1 and saves the choice. The adapter's footer is removed
                    // before the mode changes, and the scroll position is restored after the
                    // visible view is switched.
                    if (displayMode == 0) {
                        displayMode = 1;
                    } else {
                        displayMode = 0;
                    }
                    JDBaseActivity.saveDisplayMode(displayMode);
                    fileAdapter.removeFootView();
                    fileAdapter.setDisplayMode(displayMode);
                    updateListVisibility();
                    uiHandler.sendEmptyMessage(UI_HANDLER_RESUME_SCROLL_STATE);
                    break;
                // 设置
                case 5:
                    // Opened with the application context.
                    Intent intentSetting = new Intent(getApplicationContext(), SettingActivity.class);
                    startActivity(intentSetting);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // In edit mode the continue-capture button is shown after request code 2 and hidden after
        // any other code.
        if (fileAdapter != null && fileAdapter.isEditView() && continueCaptureButton != null) {
            if (requestCode == 2) {
                continueCaptureButton
                        .setText(R.string.continue_capture);
                continueCaptureButton.setVisibility(View.VISIBLE);
            } else {
                continueCaptureButton.setVisibility(View.INVISIBLE);
            }
        }
        // For request code 2 the photo path comes from FileUtils.getLastCameraUri, not from the
        // result intent. An existing file is queued for upload to the folder id stored under
        // "image_dir_id" (the root by default), and the transfer screen is opened.
        if (resultCode == RESULT_OK) {
            String path = "";
            switch (requestCode) {
            case 2:
                Uri imageUri = FileUtils.getLastCameraUri();
                if (imageUri != null) {
                    path = imageUri.getPath();
                }
                break;

            default:
                break;
            }
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists()) {
                    Long imageDirID = getLongPreference("image_dir_id",
                            JDFile.ROOT_FILE_ID);
                    if (imageDirID != null) {
                        JDFile temp = JDFile.getUploadJdFile(file.getPath(),
                                imageDirID);
                        ArrayList<JDFile> files = new ArrayList<JDFile>();
                        files.add(temp);
                        HttpTransmissionService.setTransmissionList(files);
                        toTransManagerActivity(true);
                    }
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * 显示菜单
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Three states. While the search bar is up, the bar and history are hidden and the menu is
        // left empty. In edit mode the menu is left empty. Otherwise items with ids 1, 2, 4, 5, 6
        // and 7 are built.
        boolean result = true;
        if (searchLayout.isShown()) {
            // 在搜索界面返回,隐藏搜索栏
            searchLayout.setVisibility(View.GONE);
            if (searchMemoryLayout.isShown()) {
                searchMemoryLayout.setVisibility(View.GONE);
            }

            menu.clear();
        } else if (fileAdapter.isEditView()) {
            menu.clear();
        } else {
            menu.clear();
            MenuItem item_updata = menu
                    .add(0, 1, 0, "上传至此")
                    .setIcon(
                            R.drawable.titlebar_right_pop_upload_here_selector);
            MenuItem item_edit = menu
                    .add(0, 2, 0, "编辑")
                    .setIcon(
                            R.drawable.titlebar_right_pop_edit_selector);
            if (fileAdapter.getCount() > 0) {
                item_edit.setEnabled(true);
            } else {
                item_edit.setEnabled(false);
            }
            MenuItem item_new = menu.add(0, 4, 0, "新建文件夹").setIcon(
                    R.drawable.titlebar_right_pop_newfile_selector);
            menu.add(0, 5, 0, "刷新").setIcon(
                    R.drawable.titlebar_right_pop_ref_selector);
            // The label names the mode a tap would switch to: list mode offers thumbnails.
            if (fileAdapter.isListMode()) {
                menu.add(0, 6, 0, "缩略图").setIcon(
                        R.drawable.titlebar_right_pop_grid_selector);
            } else {
                menu.add(0, 6, 0, "列表").setIcon(
                        R.drawable.titlebar_right_pop_list_selector);
            }
            menu.add(0, 7, 0, "设置").setIcon(
                    R.drawable.titlebar_right_pop_setting_selector);
            // Upload and new folder are disabled in filter mode.
            if (isFilterMode()) {
                item_updata.setEnabled(false);
                item_new.setEnabled(false);
            }
            result = super.onPrepareOptionsMenu(menu);
        }
        return result;
    }

    /** 右键菜单点击监听 */
    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        // Menu item ids are mapped to popup positions, so menu handling reuses the popup switch.
        // Upload goes through the upload button's handler.
        int itemId = item.getItemId();
        // For example, id 2 opens edit at position 0; ids 4, 5, 6 and 7 become positions 2, 3, 4
        // and 5 (new folder, refresh, view toggle, settings).
        if (itemId == 1) {
            onClick(rightUploadLayout);
        } else if (itemId == 2) {
            new PopupMenuItemListener().onItemClick (null, null, 0, 1);
        } else if (itemId >= 4) {
            new PopupMenuItemListener().onItemClick (null, null, itemId - 2, 1);
        }
        switch (item.getItemId()) {
            case 6:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void doDispatch() {
        // Uses INVISIBLE, not GONE, for the search bar. Also hides the history list and the
        // keyboard.
        searchLayout.setVisibility(View.INVISIBLE);
        showView(false);
        if (searchEdit != null) {
            InputMethodUtils.hideImm(this, searchEdit);
        }

    }

    @Override
    public boolean isNeedDispatch() {
        // Touches under the header are diverted only while the search bar is showing.
        return searchLayout.isShown();
    }

	@Override
    public void onClick(View v) {
        // While the search bar is visible, only the search icon acts and any other tap closes
        // search. Otherwise the view id chooses the action; the move and rename views built in
        // onCreate have string ids.
        if (searchLayout.getVisibility() != View.VISIBLE) {
            switch (v.getId()) {
            // 返回按钮
            case R.id.back_left:
                JLog.d(TAG, "onClick R.id.back_left");
                onBack();
                break;
            // 设置
            case R.id.right_setting:
                // 170 dp is converted to pixels with the screen density; at density 2.0 that is
                // 340 px.
                int popViewWidth = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 170, getResources()
                                .getDisplayMetrics());

                if (fileAdapter.isListMode()) {
                    String[] listItems = getResources().getStringArray(
                            R.array.filestore_settings_list);
                    settingsMenu = new JboxPopupMenu(JBoxFileDetailActivity.this,
                            listItems, listMenuIcons, popViewWidth);
                } else {
                    String[] gridItems = getResources().getStringArray(
                            R.array.filestore_settings_grid);
                    settingsMenu = new JboxPopupMenu(JBoxFileDetailActivity.this,
                            gridItems, gridMenuIcons, popViewWidth);
                }
                // Filter mode disables popup positions 0 and 3, and an empty listing disables
                // position 1; PopupMenuItemListener defines what each position does.
                if (isFilterMode()) {
                    settingsMenu.setUnclickablePosition(0);
                    settingsMenu.setUnclickablePosition(3);
                }
                if (fileAdapter.getCount() <= 0) {
                    settingsMenu.setUnclickablePosition(1);
                }
                int xoff = 0;
                int yoff = 0;

                // A screen height of 1280 px or less uses offsets (10, 118); anything taller uses
                // (20, 250).
                if (ScreenUtils.getScreenHeight() <= 1280) {
                    xoff = 10;
                    yoff = 118;
                } else if (ScreenUtils.getScreenHeight() > 1280) {
                    xoff = 20;
                    yoff = 250;
                }

                settingsMenu.showAtLocation(
                        (View) findViewById(R.id.right_setting), Gravity.TOP | Gravity.RIGHT, xoff, yoff);
                settingsMenu.setOnItemClickListener(new PopupMenuItemListener());
                break;
            // 上传
            case R.id.right_upload:
                ChooseUploadTypeDialog uploadTypeDialog = new ChooseUploadTypeDialog(
                        this, R.style.selectorDialog);
                // In filter mode no parent folder is given. Otherwise the dialog receives dirStack
                // and the loaded rows.
                if (isFilterMode()) {
                    uploadTypeDialog.setParentFile(null);
                } else {

                    uploadTypeDialog.setParentFile(dirStack);
                    uploadTypeDialog.setDirList(fileAdapter.getAllData());
                }

                uploadTypeDialog.show();
                break;
            case R.id.l_right_trans:
                toTransManagerActivity(false);
                break;
            case R.id.title_text:
                toTransManagerActivity(false);

                break;
            // 编辑
            case R.string.move:
                // The selected files are passed as the dialog's filter list, and a successful
                // choice is handled by MoveDirChooseListener.
                ChooseDirDialog dlg = new ChooseDirDialog(this);
                dlg.setFileterList(fileAdapter.getSelectList());
                dlg.setOnChooseSuccessListener(new MoveDirChooseListener(
                        this));
                dlg.setOnDismissListener(this);
                dlg.show();
                break;
            case R.string.download:
                downloadSelectedFiles();
                break;
            case R.string.delete:
                deleteSelectedFiles();
                break;
            // Rename runs only with exactly one file selected. The dialog is prefilled with the
            // name part from getJustFileName, or the full name when that is null, and
            // RenameCallback receives the extension part to join back on.
            case R.string.re_name:
                if (fileAdapter != null) {
                    ArrayList<JDFile> files = fileAdapter.getSelectList();
                    if (files.size() == 1) {
                        final JDFile fileData = files.get(0);
                        final String exname = FileUtils
                                .getExpandedName(fileData.getFileName());
                        String fileName = FileUtils.getJustFileName(fileData
                                .getFileName());
                        if (fileName == null) {
                            fileName = fileData.getFileName();
                        }
                        DialogUtils.showEditDialog(JBoxFileDetailActivity.this,
                                getString(R.string.re_name), getString(R.string.re_name_hint),
                                fileName, new RenameCallback(
                                        this, exname, fileData));
                    }
                }
                break;
            case R.id.title_btn:
                // The button's own label holds the state: when it reads all_check the tap selects
                // everything, otherwise it clears the selection.
                String title = checkAllButton.getText().toString();

                if (getString(R.string.all_check).equals(title)) {
                    JLog.d(TAG, "select_all");
                    checkAllButton.setText(R.string.all_no_choose);
                    fileAdapter.selectAll();
                } else {
                    JLog.d(TAG, "deselect_all");
                    checkAllButton.setText(getString(R.string.all_check));
                    fileAdapter.deselectAll();
                }
                fileAdapter.notifyDataSetChanged();
                break;
            // Outside edit mode this enters edit mode; inside it, the same button opens the
            // camera.
            case R.id.title_right_btn:
                if (fileAdapter == null || !fileAdapter.isEditView()) {
                    enterEditMode();
                } else {
                    CameraUtils.fromCamera(this);
                }
                break;
            case R.id.file_delete_for_edit:
                deleteSelectedFiles();
                break;
            case R.id.file_download_for_edit:
                downloadSelectedFiles();
                break;
            case R.id.spinner:
                toTransManagerActivity(false);
                break;
            }
        } else if (v.getId() == R.id.serach_icon) {
            // 搜索键
            if (this.searchEdit != null) {
                // A blank trimmed keyword shows a toast and stops. Otherwise the input type is set
                // to TYPE_NULL (0), which onResume turns back into text. The keyword is saved to
                // history after the search screen is started.
                InputMethodUtils.hideImm(this, this.searchEdit);
            }
            String keyword = this.searchEdit.getText().toString().trim();
            if (TextUtils.isEmpty(keyword)) {
                Toast.makeText(this, R.string.search_condition_cant_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            this.searchEdit.setInputType(EditorInfo.TYPE_NULL);
            if (searchMemoryLayout.isShown()) {
                searchMemoryLayout.setVisibility(View.GONE);
            }
            Intent intent = new Intent(this, SearchableActivity.class);
            intent.putExtra("search_condition", keyword);
            this.startActivity(intent);
            this.searchHistoryAdapter.saveKeyWordList(keyword);
            this.searchEdit.setText("");
            searchLayout.setVisibility(View.GONE);
        } else {
            // Any other tap while searching closes the bar, the history and the keyboard.
            searchLayout.setVisibility(View.GONE);
            searchMemoryLayout.setVisibility(View.GONE);
            if (this.searchEdit != null) {
                InputMethodUtils.hideImm(this, this.searchEdit);
            }
        }
    }

    /**
     * 下载选择的文件
     */
    private void downloadSelectedFiles() {
        // Files whose local copy has a non-zero length equal to the remote length are skipped,
        // with a toast each; the rest are queued. For example, with 3 selected and 1 complete on
        // disk, one toast shows and 2 files are queued.
        if (fileAdapter == null) {
            return;
        }
        if (!NetUtils.checkNetWork()) {
            showToast("下载失败，请查看网络");
            return;
        }
        ArrayList<JDFile> selectList = fileAdapter.getSelectList();

        final ArrayList<JDFile> preList = new ArrayList<JDFile>();
        if (selectList != null && selectList.size() > 0) {
            if (FileUtils.hasSDCard()) {
                if (NetUtils.getOnlyWifi()) {
                    showToast("当前使用非WiFi网络传输");
                }
                for (int i = 0; i < selectList.size(); i++) {
                    JDFile temp = selectList.get(i);

                    if (temp == null) {
                        continue;
                    }
                    File localFile = temp.getSaveFile();
                    if (localFile != null && localFile.length() > 0
                            && localFile.length() - temp.getFileLength() == 0) {
                        showToast(temp.getFileName()
                                + getString(R.string.file_already_download));
                    } else {
                        preList.add(temp);
                    }
                }

                if (!preList.isEmpty()) {
                    HttpTransmissionService.setTransmissionList(preList);
                    toTransManagerActivity(true);
                }
                // With an SD card present, the selection is cleared and edit mode is left even
                // when nothing was queued.
                fileAdapter.clearSelectList();
                fileAdapter.notifyDataSetChanged();
                exitEditMode();
            } else {
                showToast(getString(R.string.no_sdcard));
            }
        } else {
            showToast("请选择需要下载的文件");
        }
    }

    @Override
    protected void onResume() {
        JLog.i(TAG, "onresume");
        // Undoes the TYPE_NULL that a search sets, so the field accepts text again when the user
        // returns.
        if (searchEdit.getInputType() == 0) {
            searchEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        JLog.i(TAG, "onstart");
        super.onStart();

        // This activity is registered with the service on every start, so transfer events reach
        // uiHandler.
        if (this.transmissionService != null) {
            this.transmissionService.setHttpTransmissionListener(this);
        }

        // 重载文件列表
        if (pendingFile != null) {
            // The static pendingFile is consumed once and cleared. Its parent list replaces
            // dirStack when it is not empty. Without a pending folder the current listing is
            // refreshed, which in folder mode reads the cache when the entry is fresh.
            currentDir = pendingFile;
            pendingFile = null;
            ArrayList<JDFile> files = currentDir.getParentFiles();
            if (files != null && !files.isEmpty()) {
                dirStack = files;
            }
            titleText.setText(currentDir.getFileName());
            initFileList(currentDir.getFileId());
        } else {
            refreshCurrentList();
        }

    }

    /**
     * 待重新加载的文件目录
     */
    public static JDFile pendingFile;

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // The search icon is enabled only while the field has text.
        if (!TextUtils.isEmpty(s)) {
            searchIcon.setEnabled(true);
        } else {
            searchIcon.setEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Non-empty text refreshes the suggestions for the trimmed text; empty text hides the
        // history list.
        if (!TextUtils.isEmpty(s)) {// 如果不为空的话产生记忆提示
            this.searchHistoryAdapter.showSearchMemory(this.searchEdit.getText()
                    .toString().trim());
        } else {
            this.showView(false);
        }
    }

    @Override
    public void showView(boolean isVisible) {
        if (isVisible) {
            this.searchMemoryLayout.setVisibility(View.VISIBLE);
        } else {
            this.searchMemoryLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    /**
     * The transfer callbacks only post the file to uiHandler under fixed codes (102 done, 101
     * progress, 100 error) and do no view work themselves.
     */
    @Override
    public void onCompleted(JDFile file) {
        // 下载完成渲染页面
        Message msg = new Message();
        msg.what = 102;
        msg.obj = file;
        uiHandler.sendMessage(msg);
    }

    @Override
    public void onError(JDFile file, int status, String statusMessage) {
        // 下载失败渲染页面
        Message msg = new Message();
        // Only the file is forwarded; status and statusMessage are dropped.
        msg.what = 100;
        msg.obj = file;
        uiHandler.sendMessage(msg);
    }

    @Override
    public void onPause(JDFile file) {

    }

    @Override
    public void onProgress(JDFile file) {
        // 下载中渲染页面
        Message msg = new Message();
        msg.what = 101;
        msg.obj = file;
        uiHandler.sendMessage(msg);

    }

    @Override
    public void onStart(JDFile temp) {
    }

    @Override
    public void onStop(JDFile file) {

    }

	@Override
	public void onChoose(JDFile file) {
		
	}

	/**
	 * The key is only logged. The top of dirStack is reloaded, or rootFile when the stack is
	 * empty.
	 */
	@Override
	public void onClickChange(String key) {
		JLog.d(TAG, "onClickChange(" + key + ") ");
		if (dirStack.size() == 0) {
			currentDir = rootFile;
			initFileList(rootFile.getFileId());
		} else {
			currentDir = dirStack.get(0);
			JLog.d(TAG, "onClickChange() currentDir=" + currentDir);
			if (currentDir != null) {
				initFileList(currentDir.getFileId());
			}
		}
	}

    /**
     * Steps, each of which ends the call: hide the loading view; close the search bar; leave edit
     * mode; in filter mode return to the root listing (refused while a page is still loading);
     * close an open row menu; otherwise pop dirStack. Always returns true.
     */
    @Override
    public boolean onBack() {
        JLog.d(TAG, "onback.. ");
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (searchLayout.getVisibility() == View.VISIBLE) {
            searchLayout.setVisibility(View.GONE);
            return true;
        }
        // 处理编辑模式
        if (fileAdapter != null && fileAdapter.isEditView()) {
            if (JLog.D) {
                JLog.d(TAG, "onback.." + fileAdapter + ":"
                        + fileAdapter.isEditView());
            }
            exitEditMode();
            return true;
        } else {
            // 后退至初始路径
            if (isFilterMode()) {
                // 加载更多中不允许切换分类
                if (fileAdapter.isLoadingNextPageData()) {
                    showToast(getString(R.string.is_loading_data));
                    return true;
                }
                // initFileList resets filterType to -1; updateListVisibility had already cleared
                // dirStack when the filter was applied.
                titleText.setText(rootFile.getFileName());
                backLayout.setVisibility(View.GONE);
                if (currentDir != null) {
                    currentDir.setLocalParentPath("");
                }
                initFileList(JDFile.getRootJDFile().getFileId());
                return true;
            }
        }
        JLog.d(TAG, "print the value of currentDir is root file"
                + currentDir.isRootFile());

        JLog.d(TAG, "print the value of currentdir file " + currentDir);
        LinearLayout lastMenu = fileAdapter.getLastFileMenu();
        if (lastMenu != null && lastMenu.getVisibility() == View.VISIBLE) {
            lastMenu.setVisibility(View.GONE);
            lastMenu.setBackgroundResource(R.drawable.wifi_control_menu_icon_normal);
        } else {
            // With an empty stack the task is moved to the back. After a pop, reaching the root id
            // finishes the activity. For example, a stack of [Work, Docs] pops to Docs and loads
            // it, while [Docs] pops to empty, becomes the root and finishes.
            if (dirStack.size() == 0) {
                boolean result = moveTaskToBack(true);
                JLog.v(TAG, "isTaskRoot() = " + isTaskRoot() + " result = "
                        + result);
            } else {
                dirStack.remove(0);
                if (dirStack.isEmpty()) {
                    currentDir = JDFile.getRootJDFile();
                } else {
                    currentDir = dirStack.get(0);
                }
                JLog.d(TAG, "backParentItem() currentDir=" + currentDir);
                titleText.setText(currentDir.getFileName());
                backLayout.setVisibility(View.VISIBLE);
                if (currentDir.getFileId().equals(
                        JDFile.getRootJDFile().getFileId())) {
                    JBoxFileDetailActivity.this.finish();
                } else {
                    initFileList(currentDir.getFileId());
                }
            }
        }
        return true;
    }

    /** 页面初始化时的事件处理监听 */
    FilePageAdapter.AdapterStateListener adapterStateListener = new PageStateListener(
            this);

    /**
     * Registered with CacheInstance in onCreate.
     */
    CacheListener cacheListener = new CacheEventListener(this);

    /**
     * Only at the unfiltered top level (empty dirStack) are the ebook and music shortcuts synced
     * with the per-user preferences. The keys are the stored user name plus "_ebook" or "_music".
     */
    private void refreshCloudEntries() {
        JLog.v(TAG, "checkCloudProductIsShowing");
        if (dirStack.size() != 0 || filterType != -1) {
            JLog.v(TAG, "return");
            return;
        }
        boolean isBookSync = getBooleanPreference(
                PreferenceUtil.getValue(this, "pref_user",
                        "user_name", "") + "_ebook", false);

        boolean isMusicSync = getBooleanPreference(
                PreferenceUtil.getValue(this, "pref_user",
                        "user_name", "") + "_music", false);

        ArrayList<JDFile> jDFiles = fileAdapter.getAllData();
        if (jDFiles != null) {
            // An empty list gets music and then book inserted at index 0, so book ends up first. A
            // non-empty list adds a missing shortcut that is enabled and removes a present one
            // that is disabled. For example, with both enabled, [A] becomes [book, music, A].
            if (jDFiles.isEmpty()) {
                if (isMusicSync) {
                    JDFile musicItem = new JDFile();
                    musicItem.setFileId(JDFile.CLOUD_EMUSIC_ID);
                    musicItem.setFileName(getString(R.string.my_emusic));
                    jDFiles.add(0, musicItem);
                }
                if (isBookSync) {
                    JDFile bookItem = new JDFile();
                    bookItem.setFileId(JDFile.CLOUD_EBOOK_ID);
                    bookItem.setFileName(getString(R.string.my_ebook));
                    jDFiles.add(0, bookItem);
                }
            } else {
                boolean isBookExist = fileAdapter.isBookItemExist();

                boolean isMusicExist = fileAdapter.isMusicItemExist();

                JLog.v(TAG, "isBookSync,isMusicSync,isBookExist,isMusicExist = "
                        + isBookSync
                        + isMusicSync
                        + isBookExist
                        + isMusicExist);
                if (!isMusicExist && isMusicSync) {
                    JDFile musicItem = new JDFile();
                    musicItem.setFileId(JDFile.CLOUD_EMUSIC_ID);
                    musicItem.setFileName(getString(R.string.my_emusic));
                    jDFiles.add(0, musicItem);
                } else if (isMusicExist && !isMusicSync) {
                    JDFile musicItem = new JDFile();
                    musicItem.setFileId(JDFile.CLOUD_EMUSIC_ID);
                    musicItem.setFileName(getString(R.string.my_emusic));
                    jDFiles.remove(musicItem);
                }

                if (!isBookExist && isBookSync) {
                    JDFile bookItem = new JDFile();
                    bookItem.setFileId(JDFile.CLOUD_EBOOK_ID);
                    bookItem.setFileName(getString(R.string.my_ebook));
                    jDFiles.add(0, bookItem);
                } else if (isBookExist && !isBookSync) {
                    JDFile bookItem = new JDFile();
                    bookItem.setFileId(JDFile.CLOUD_EBOOK_ID);
                    bookItem.setFileName(getString(R.string.my_ebook));
                    jDFiles.remove(bookItem);
                }
            }
            fileAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Message code for restoring the scroll position on uiHandler; it is distinct from the
     * transfer codes 100 to 102.
     */
    private static final int UI_HANDLER_RESUME_SCROLL_STATE = 4;

}
