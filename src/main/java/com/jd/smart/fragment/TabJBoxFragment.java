package com.jd.smart.fragment;

import android.app.Activity;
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
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.jd.smart.JDBaseFragment;
import com.jd.smart.R;
import com.jd.smart.activity.JBoxFileDetailActivity;
import com.jd.smart.activity.PromptDialog;
import com.jd.smart.utils.PreferenceUtil;
import com.jd.smart.utils.ScreenUtils;
import com.weltetia.cloud.jbox.activity.DisplayPhotoActivity;
import com.weltetia.cloud.jbox.activity.SearchableActivity;
import com.weltetia.cloud.jbox.activity.SettingActivity;
import com.weltetia.cloud.jbox.activity.StartPhotoActivity;
import com.weltetia.cloud.jbox.adapter.FileListAdapter;
import com.weltetia.cloud.jbox.adapter.JDFilePageAdapter;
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
import com.weltetia.cloud.jbox.view.ChooseDirDialog;
import com.weltetia.cloud.jbox.view.ChooseUploadTypeDialog;
import com.weltetia.cloud.jbox.view.FileBottomRelativeLayout;
import com.weltetia.cloud.jbox.view.FolderPathView;
import com.weltetia.cloud.jbox.view.JboxPopupMenu;
import com.weltetia.cloud.jbox.view.MenuViewLinearLayout;
import com.weltetia.cloud.jbox.view.UploadChooseDirDialog;
import com.ja.analytics.AnalyticsAgent;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is itself the click, item-click, text-watcher, search-history and transfer
 * listener. onCreateView registers it on most views, so onClick and onItemClick tell their sources
 * apart by view id or by the adapter's mode.
 */
public class TabJBoxFragment extends JDBaseFragment implements
        DialogInterface.OnDismissListener, TextWatcher, View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        SearchHistoryAdapter.SearchHistoryClickListener, HttpTransmissionListener,
        FileBottomRelativeLayout.OnDispatchTouchListener, FolderPathView.OnClickStateChangeListener,
        UploadChooseDirDialog.OnChooseItemListener {

    /**
     * Static, so it is shared by every instance. While it is false, onCreateView schedules handler
     * message 1 one second after the view is built.
     */
    public static boolean initialized = false;
    private View rootView;
    /*
     * this current path jd file
     */
    public JDFile currentDir = JDFile.getRootJDFile();
    private ImageView rightIcon;
    Button selectAllButton;
    /**
     * 云空间文件列表部分
     */
    private ListView fileListView;
    /**
     * 主空间没有文件的时候
     */
    RelativeLayout noFileView;
    private GridView fileGridView;
    private View progressView;
    /*
     * list model gridmodel
     */
    private int displayMode = 0;
    /**
     * Null from onCreateView until the first loadFileList. Many handlers dereference it without a
     * check, so they rely on a load having run first.
     */
    FileListAdapter fileListAdapter;
    private ImageView backButton;

    /**
     * 搜索部分
     */
    private EditText searchInput;
    private LinearLayout searchMemoryLayout;
    private ListView searchMemoryList;
    private ImageView searchClearView;
    SearchHistoryAdapter searchHistoryAdapter;
    private HttpTransmissionService transmissionService;
    /**
     * 下边操作栏部分
     */
    LinearLayout menuContent;
    TextView deleteButton;
    TextView downloadButton;

    ImageView transIcon;
    private LinearLayout transLayout, uploadButtonLayout, settingLayout;
    private Button continueCaptureButton;
    //下载进度对话框界面
    private TextView downloadTitleView;
    TextView downloadRemainView;
    private TextView downloadPercentView;
    ProgressBar downloadProgressBar;
    /*
     * the direction saved last repeatedly back
     */
    public ArrayList<JDFile> dirStack = new ArrayList<JDFile>();

    /**
     * Static and shared by every instance. -1 means the root page, 3 means album mode
     * (isAlbumMode), and any other value counts as a sub folder (isInSubFolder).
     * updateListVisibility handles 0 to 3 and 5.
     */
    private static int viewState = -1;
    Dialog downloadDialog;
    TextView titleView;
    /**
     * The last non-folder file the user tapped. showDownloadDialog reads it, so it must be set
     * first.
     */
    JDFile selectedFile;

    /**
     * 选择对话框列表数据
     */
    private int[] listMenuIcons = {R.drawable.ico_edit,
            R.drawable.ico_search, R.drawable.ico_foldercreate,
            R.drawable.ico_fresh, R.drawable.ico_preview, R.drawable.ico_setting};

    private int[] gridMenuIcons = {R.drawable.ico_edit,
            R.drawable.ico_search, R.drawable.ico_foldercreate,
            R.drawable.ico_fresh, R.drawable.ico_list, R.drawable.ico_setting};

    private JboxPopupMenu settingsPopupMenu;

    /**
     * Set on each folder click. It is true only when the folder's local save directory exists, and
     * it is forced back to false when the folder is opened offline in the local file manager.
     */
    boolean isDirExists;

    /**
     * 转存到jbox中临时文件夹引用
     */
    public static JDFile pendingDir;

    /**
     * Only valid after onCreateView has assigned rootView.
     */
    private View findRootViewById(int resId) {
        return rootView.findViewById(resId);
    }

    /**
     * Requests the listing of fileId. It resets the page to the root state, sends {"parentId":
     * fileId} through a new or reused adapter, and then refreshes the e-book and music entries.
     */
    private void loadFileList(Long fileId) {

        JLog.d(tag, "initFileList parentId = " + fileId);
        // Set before updateListVisibility so that the -1 branch runs, which shows list or grid
        // and, unlike the sub-page branches, keeps dirStack.
        viewState = -1;
        updateListVisibility();

        if (CacheInstance.containsKey(fileId)) {
            CacheFileData cacheData = CacheInstance.getCacheFileData(fileId);
            cacheData.isNeedRefresh();
            ArrayList files = (ArrayList) cacheData.getFiles().clone();
            cacheData.getTotalCount();
            JLog.d(tag, "initFileList containsKey files size = " + files.size());
        }
        // A JSONException is only logged, so the request would then go out without a parentId.
        JSONObjectProxy reqJsonProxy = new JSONObjectProxy();
        try {
            reqJsonProxy.put("parentId", fileId);
        } catch (JSONException e) {
            if (JLog.E)
                e.printStackTrace();
        }
        // The adapter is built once per view with the album and subfolder flags as they are now; later
        // loads only clear its data and change params and URL, so those flags keep their first
        // values.
        if (fileListAdapter == null) {
            fileListAdapter = new FileListAdapter(activity, this, fileListView,
                    fileGridView, "https://gateway.cloudbox.example"
                    + CommonConstant.URI_FILE_LIST, reqJsonProxy,
                    isAlbumMode(), isInSubFolder());
            fileListAdapter.setLoadingViewForGrid(progressView);
        } else {
            fileListAdapter.clearData();
            fileListAdapter.setParams(reqJsonProxy);
            fileListAdapter.setHttpUrl("https://gateway.cloudbox.example"
                    + CommonConstant.URI_FILE_LIST);
        }
        // The display mode is pushed on every load, because the adapter may have been built under
        // an earlier mode.
        fileListAdapter.setDisplayMode(this.displayMode);
        // The first request asks for getRealCount() items, the count the adapter reports at this
        // point. Later pages fall back to 18 items each.
        fileListAdapter.setPageSize(fileListAdapter.getRealCount());
        fileListAdapter.firstLoadData();
        fileListAdapter.setPageSize(18);
        // The listener is attached after firstLoadData has been called and is set again on every
        // load.
        fileListAdapter.setAdapterListener(adapterStateListener);
        // Runs right after the first request starts, against whatever data the adapter holds at
        // that moment.
        updateCloudEntries();
    }

    /**
     * 在根目录下新建文件夹
     */
    void createDir(String dirName) {
        // An empty or null name does nothing. Without a network only a toast is shown.
        if (!TextUtils.isEmpty(dirName)) {
            if (!NetUtils.checkNetWork()) {
                JDBaseActivity.showToast("创建失败,请查看网络");
            } else {
                JSONObjectProxy reqJsonProxy = new JSONObjectProxy();
                try {
                    // The parent is always the root folder, whatever currentDir is.
                    // CreateDirResponse handles the reply.
                    reqJsonProxy.put("parentId", JDFile.getRootJDFile().getFileId());
                    reqJsonProxy.put("fileName", dirName);
                } catch (JSONException e) {
                    if (JLog.E)
                        e.printStackTrace();
                }
                beforeRequest(activity);
                CommonHttpUtils.post("https://gateway.cloudbox.example" + CommonConstant.URI_FILE_CREATE_NEW_DIR,
                        reqJsonProxy, new CreateDirResponse(this), JDBaseActivity.refreshViewToken);
            }
        }
    }

    /**
     * Static and based on the shared viewState, so every instance gets the same answer. Shown code
     * only assigns -1, the root state.
     */
    public static boolean isInSubFolder() {
        return TabJBoxFragment.viewState != -1;
    }

    /**
     * True only when viewState is 3. onItemClick then handles taps as photo selection or photo
     * viewing.
     */
    private static boolean isAlbumMode() {
        return TabJBoxFragment.viewState == 3;
    }

    /**
     * Sends nothing until the user confirms. Each selected file becomes one entry of "deleteList"
     * with fileId, parentId, fileName and type, next to "clientName": "android". For example, two
     * selected files give a list of two objects. DeleteConfirmListener receives the JSON, the
     * dialog and the selection.
     */
    private void deleteSelectedFiles() {
        if (null != fileListAdapter) {
            if (!NetUtils.checkNetWork()) {
                JDBaseActivity.showToast("删除失败,请查看网络");
            } else {
                final ArrayList<JDFile> filelist = fileListAdapter
                        .getSelectList();
                // An empty or null selection only shows a toast, and edit mode stays on.
                if (filelist != null && filelist.size() > 0) {
                    final JSONObject deleteJson = new JSONObject();
                    try {
                        JSONArray deleteList = new JSONArray();
                        for (JDFile file : filelist) {
                            JSONObject fileJson = new JSONObject();
                            fileJson.put("fileId", file.getFileId());
                            fileJson.put("parentId", file.getParentId());
                            fileJson.put("fileName", file.getFileName());
                            fileJson.put("type", file.getType());
                            deleteList.put(fileJson);
                        }
                        deleteJson.put("clientName", "android");
                        deleteJson.put("deleteList", deleteList);
                    } catch (Exception e) {
                        if (JLog.E)
                            e.printStackTrace();
                    }
                    final PromptDialog confirmDialog = new PromptDialog(activity);
                    confirmDialog.title = getString(R.string.confirm_delete);
                    confirmDialog.show();
                    confirmDialog.setConfirmListener(new DeleteConfirmListener(this, deleteJson, confirmDialog, filelist));
                } else {
                    JDBaseActivity.showToast("请选择需要删除的文件");
                }
            }
        }
    }

    /**
     * Queues the selected files for download, except those already fully saved on the device, then
     * opens the transfer manager. Whenever an SD card is present, the selection is cleared and
     * edit mode is left, even if every file was skipped.
     */
    private void downloadSelectedFiles() {
        if (null != fileListAdapter) {
            if (!NetUtils.checkNetWork()) {
                JDBaseActivity.showToast("下载失败，请查看网络");
            } else {
                final ArrayList<JDFile> filelist = fileListAdapter
                        .getSelectList();
                final ArrayList<JDFile> files = new ArrayList<JDFile>();
                if (filelist != null && filelist.size() > 0) {

                    if (FileUtils.hasSDCard()) {
                        // When NetUtils.getOnlyWifi() is true, a toast about transferring over a
                        // non-WiFi network appears, but the download still goes ahead.
                        if (NetUtils.getOnlyWifi()) {
                            Toast.makeText(getActivity(), "当前使用非WiFi网络传输", Toast.LENGTH_SHORT).show();
                        }
                        for (int i = 0; i < filelist.size(); i ++) {
                            JDFile file = filelist.get(i);
                            if (file != null) {
                                File localfile = file.getSaveFile();
                                // A file counts as already downloaded only when its local copy is
                                // non-empty and exactly as long as the remote file. A remote size
                                // of 1024 bytes with a 1024-byte copy shows a toast, while a
                                // 512-byte copy queues the file again.
                                if (localfile != null && localfile.length() > 0
                                        && localfile.length() - file.getFileLength() == 0) {
                                    JDBaseActivity.showToast(file.getFileName() + getString(R.string.file_already_download));
                                } else {
                                    files.add(file);
                                }
                            }
                        }

                        // The transfer screen opens only if at least one file was queued.
                        if (!files.isEmpty()) {
                            HttpTransmissionService.setTransmissionList(files);
                            JDBaseActivity.toTransManagerActivity(true);
                        }
                        fileListAdapter.clearSelectList();
                        fileListAdapter.notifyDataSetChanged();
                        exitEditMode();
                    } else {
                        JDBaseActivity.showToast(getString(R.string.no_sdcard));
                    }
                } else {
                    JDBaseActivity.showToast("请选择需要下载的文件");
                }
            }
        }
    }

    /**
     * 编辑状态转为非编辑状态
     */
    final void exitEditMode() {
        // enterEditMode took the e-book and music entries out of the root listing, so they are
        // added back here on the root page.
        if (viewState == -1 && currentDir.isRootFile()) {
            updateCloudEntries();
        }
        backButton.setVisibility(View.GONE);
        findRootViewById(R.id.iv_left).setVisibility(
                View.VISIBLE);
        // Needs fileListAdapter to be non-null. onResume satisfies this by calling refreshOnBack
        // before this method.
        fileListAdapter.setEditView(false);
        fileListAdapter.clearSelectList();
        fileListAdapter.notifyDataSetChanged();
        transLayout.setVisibility(View.VISIBLE);
        settingLayout.setVisibility(View.VISIBLE);
        uploadButtonLayout.setVisibility(View.VISIBLE);
        menuContent.setVisibility(View.GONE);
        selectAllButton.setVisibility(View.GONE);
        fileListAdapter.setSelectionListener(null);
        // enterEditMode saved the previous title in the tag. Without a tag the default title "云空间"
        // is used.
        if (titleView.getTag() == null) {
            titleView.setText("云空间");
        } else {
            titleView.setText(titleView.getTag().toString());
        }
    }

    /**
     * First hides the list, the grid and the empty-folder view, then shows either the list or the
     * grid according to displayMode. Here noFileView only gets hidden.
     */
    private void updateListVisibility() {
        fileListView.setVisibility(View.GONE);
        fileGridView.setVisibility(View.GONE);
        noFileView.setVisibility(View.GONE);

        switch (viewState) {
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
                // The sub-page states drop the folder chain. The root state -1 keeps it.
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

    /*
     * show a foreground dialog to show the downloading percent
     */
    final void showDownloadDialog() {
        if (null != selectedFile) {
            downloadDialog = new Dialog(activity,
                    R.style.dialog_progress);

            View view = activity.getLayoutInflater().inflate(
                    R.layout.download_open_file, null);

            downloadDialog.setContentView(view);
            downloadDialog.setCancelable(true);

            Button cancel = (Button) view.findViewById(R.id.btnCancel);
            ImageView icon = (ImageView) view.findViewById(R.id.tvIcon);
            // Types 1 to 4 get the cloud-album icon when the id is a cloud album, otherwise the
            // file's folder icon. Any other type gets the e-book or music icon for those two ids,
            // and the adapter's file icon otherwise.
            switch (selectedFile.getType()) {
                case 1:
                case 2:
                case 3:
                case 4:
                    if (HttpTransmissionService.checkIsCloudAlbum(selectedFile
                            .getFileId())) {
                        icon.setImageResource(R.drawable.cloud_photo);
                    } else {
                        icon.setImageResource(selectedFile.getDirIcon());
                    }
                    break;
                default:
                    if (selectedFile.getFileId() == JDFile.CLOUD_EBOOK_ID) {
                        icon.setImageResource(R.drawable.cloud_ebook);
                    } else if (selectedFile.getFileId() == JDFile.CLOUD_EMUSIC_ID) {
                        icon.setImageResource(R.drawable.cloud_music);
                    } else {
                        fileListAdapter.mFileListView.setFileIcon(icon,
                                selectedFile, 0);
                    }
                    break;
            }
            cancel.setOnClickListener(new DownloadCancelListener(this));
            downloadProgressBar = (ProgressBar) view
                    .findViewById(R.id.progress_bar);
            downloadTitleView = (TextView) view.findViewById(R.id.tvTitle);
            downloadRemainView = (TextView) view.findViewById(R.id.tvRemain);
            downloadPercentView = (TextView) view.findViewById(R.id.tvPercent);
            // The percent text starts hidden. The dialog only shows the file name and "正在加载
            // (size)", with the size formatted by SizeUtils.
            downloadPercentView.setVisibility(View.GONE);
            downloadDialog.show();
            downloadTitleView.setText(selectedFile.getFileName());
            downloadRemainView.setText("正在加载 ("
                    + SizeUtils.changByteSizeToString(selectedFile
                    .getFileLength()) + ")");
            Intent intent = new Intent(activity, HttpTransmissionService.class);
            // The service receives the file as the "transmission_file" extra under the
            // "_add_emergency_task" action.
            intent.setAction("_add_emergency_task");
            intent.putExtra("transmission_file",
                    selectedFile);
            activity.startService(intent);

            downloadDialog.setOnDismissListener(new DownloadDismissListener(this));
            // The back key can still cancel the dialog (setCancelable(true)), but a touch outside
            // it cannot. Dismissal is handled by DownloadDismissListener.
            downloadDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * 根据同步设置，在首页添加或移除电子书、音乐入口
     */
    private void updateCloudEntries() {
        JLog.v(tag, "checkCloudProductIsShowing");
        // Works only on the root page, that is with an empty dirStack and viewState -1. Elsewhere
        // it only logs.
        if (dirStack.size() == 0 && viewState == -1) {
            // Both sync flags are read from keys built from the stored user name plus "_ebook" or
            // "_music", with false as the default.
            boolean isBookSync
                    = JDBaseActivity.getBooleanPreference(
                            PreferenceUtil.getValue(getActivity(), "pref_user", "user_name", "")
                                    + "_ebook", false);
            boolean isMusicSync
                    = JDBaseActivity.getBooleanPreference(
                            PreferenceUtil.getValue(getActivity(), "pref_user", "user_name", "")
                                    + "_music", false);
            ArrayList<JDFile> allFiles = fileListAdapter.getAllData();
            if (allFiles != null) {
                // With an empty listing, music is inserted at index 0 first and the e-book after
                // it, so if both are synced the list becomes [e-book, music].
                if (allFiles.isEmpty()) {
                    JDFile emusicFile;
                    if (isMusicSync) {
                        emusicFile = new JDFile();
                        emusicFile.setFileId(JDFile.CLOUD_EMUSIC_ID);
                        emusicFile.setFileName(getString(R.string.my_emusic));
                        allFiles.add(0, emusicFile);
                    }
                    if (isBookSync) {
                        emusicFile = new JDFile();
                        emusicFile.setFileId(JDFile.CLOUD_EBOOK_ID);
                        emusicFile.setFileName(getString(R.string.my_ebook));
                        allFiles.add(0, emusicFile);
                    }
                } else {
                    // With a non-empty listing, an entry is added only if it is synced and
                    // missing, and removed only if it is present and no longer synced.
                    boolean isBookExist = fileListAdapter.isBookItemExist();
                    boolean isMusicExist = fileListAdapter.isMusicItemExist();
                    JLog.v(tag, "isBookSync,isMusicSync,isBookExist,isMusicExist = " + isBookSync
                            + isMusicSync + isBookExist + isMusicExist);
                    JDFile emusicFile;
                    if (!isMusicExist && isMusicSync) {
                        emusicFile = new JDFile();
                        emusicFile.setFileId(JDFile.CLOUD_EMUSIC_ID);
                        emusicFile.setFileName(getString(R.string.my_emusic));
                        allFiles.add(0, emusicFile);
                    } else if (isMusicExist && !isMusicSync) {
                        emusicFile = new JDFile();
                        emusicFile.setFileId(JDFile.CLOUD_EMUSIC_ID);
                        emusicFile.setFileName(getString(R.string.my_emusic));
                        // Removal passes a new JDFile that carries only the id and name, so
                        // finding the existing entry depends on JDFile's equals.
                        allFiles.remove(emusicFile);
                    }
                    if (!isBookExist && isBookSync) {
                        emusicFile = new JDFile();
                        emusicFile.setFileId(JDFile.CLOUD_EBOOK_ID);
                        emusicFile.setFileName(getString(R.string.my_ebook));
                        allFiles.add(0, emusicFile);
                    } else if (isBookExist && !isBookSync) {
                        emusicFile = new JDFile();
                        emusicFile.setFileId(JDFile.CLOUD_EBOOK_ID);
                        emusicFile.setFileName(getString(R.string.my_ebook));
                        allFiles.remove(emusicFile);
                    }
                }
                fileListAdapter.notifyDataSetChanged();
            }
        } else {
            JLog.v(tag, "return");
        }
    }

    /**
     * 切换列表/宫格显示模式
     */
    private void toggleDisplayMode() {
        if (displayMode == 0) {
            displayMode = 1;
        } else {
            displayMode = 0;
        }
        JDApplication.getInstance();
        JDBaseActivity.saveDisplayMode(displayMode);
        fileListAdapter.removeFootView();
        fileListAdapter.setDisplayMode(displayMode);
        updateListVisibility();
        handler.sendEmptyMessage(4);
    }

    /**
     * Handles the settings popup and, through onOptionsItemSelected, option menu items. The popup
     * is closed before the chosen action runs.
     */
    final class PopupMenuItemClickListener implements AdapterView.OnItemClickListener {
        private PopupMenuItemClickListener() {
        }

        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (TabJBoxFragment.this.settingsPopupMenu != null) {
                TabJBoxFragment.this.settingsPopupMenu.closePopupMenu();
            }
            switch (position) {
                case 0:
                    // Edit mode is entered only if the adapter has at least one item.
                    if (TabJBoxFragment.this.fileListAdapter.getCount() > 0) {
                        enterEditMode();
                    }
                    break;
                case 1:
                    TabJBoxFragment.this.startActivity(new Intent(TabJBoxFragment.this.activity, SearchableActivity.class));
                    break;
                case 2:
                    // New folders can be created only outside sub folders. The dialog's buttons
                    // get NewFolderConfirmListener, which holds the name field, and
                    // NewFolderCancelListener.
                    if (!isInSubFolder()) {
                        final Dialog dialog = new Dialog(TabJBoxFragment.this.activity, R.style.commonDialog);
                        LayoutInflater mInflater = LayoutInflater.from(TabJBoxFragment.this.activity);
                        View view2 = mInflater.inflate(R.layout.newfile_dialog, null);
                        Button cancelBt = (Button) view2
                                .findViewById(R.id.newfile_cancel);
                        Button confirmBt = (Button) view2
                                .findViewById(R.id.newfile_confirm);
                        final EditText nameEt = (EditText) view2
                                .findViewById(R.id.newfile_et);

                        NewFolderConfirmListener confirmListener = new NewFolderConfirmListener(TabJBoxFragment.this, dialog, nameEt);
                        NewFolderCancelListener cancelListener = new NewFolderCancelListener(TabJBoxFragment.this, dialog);
                        confirmBt.setOnClickListener(confirmListener);
                        cancelBt.setOnClickListener(cancelListener);
                        dialog.addContentView(view2, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));

                        dialog.show();
                    }
                    break;
                case 3:
                    TabJBoxFragment.this.backToRootAndRefresh();
                    break;
                case 4:
                    TabJBoxFragment.this.toggleDisplayMode();
                    break;
                case 5:
                    Intent intent = new Intent(TabJBoxFragment.this.activity, SettingActivity.class);
                    TabJBoxFragment.this.startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The capture button is adjusted whenever the adapter is in edit mode, even for a
        // cancelled result, because the RESULT_OK check comes after it.
        if (fileListAdapter != null && fileListAdapter.isEditView()) {
            if (requestCode == 2) {
                continueCaptureButton.setText(R.string.continue_capture);
                continueCaptureButton.setVisibility(View.VISIBLE);
            } else {
                continueCaptureButton.setVisibility(View.INVISIBLE);
            }
        }

        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {

            case 2:
                String tfile = "";
                // Request code 2 takes the path of the last camera URI. If that file exists, it is
                // queued for upload into the folder stored under "image_dir_id", with the root id
                // as the default, and the transfer screen opens.
                final Uri uri = FileUtils.getLastCameraUri();
                if (uri != null) {
                    tfile = uri.getPath();
                }
                if (!TextUtils.isEmpty(tfile)) {
                    File file = new File(tfile);
                    if (file.exists()) {
                        Long fileId = JDBaseActivity.getLongPreference("image_dir_id", JDFile.ROOT_FILE_ID);
                        if (fileId != null) {
                            JDFile jdfile = JDFile.getUploadJdFile(file.getPath(), fileId);
                            ArrayList<JDFile> arraylist = new ArrayList<JDFile>();
                            arraylist.add(jdfile);
                            HttpTransmissionService.setTransmissionList(arraylist);
                            JDBaseActivity.toTransManagerActivity(true);
                        }
                    }
                }
                break;

            default:

                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onStart(JDFile file) {

    }

    /**
     * Progress, completion and error callbacks are not applied to views here. They are posted to
     * the handler as messages 101, 102 and 100, each carrying the file.
     */
    @Override
    public void onProgress(JDFile file) {
        Message msg = new Message();
        msg.what = 101;
        msg.obj = file;
        handler.sendMessage(msg);
    }

    @Override
    public void onCompleted(JDFile file) {
        Message msg = new Message();
        msg.what = 102;
        msg.obj = file;
        handler.sendMessage(msg);
    }

    @Override
    public void onError(JDFile file, int errorCode, String errorMsg) {
        Message msg = new Message();
        msg.what = 100;
        msg.obj = file;
        handler.sendMessage(msg);
    }

    @Override
    public void onPause(JDFile file) {

    }

    @Override
    public void onStop(JDFile file) {

    }

    @Override
    public void onRightBtnClick(View v) {
    }

    @Override
    public void onLeftBtnClick(View v) {
        // The left title button starts a camera capture through CameraUtils.
        CameraUtils.fromCamera(JDApplication.getInstance());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu item id n is treated as popup position n - 1. For example, item id 1 becomes
        // position 0 and enters edit mode.
        new PopupMenuItemClickListener().onItemClick(null, null, item.getItemId() - 1, 1L);
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Builds the whole UI: it finds the title-bar, list, grid and bottom-bar views and
        // registers this fragment as their listener. Every other method relies on these fields.
        rootView = inflater.inflate(R.layout.fragment_jbox_cloud, null);

        View view = rootView;
        // The cache listener is registered again with CacheInstance for each new view.
        CacheInstance.setCacheListener(cacheListener);
        rightIcon = (ImageView) findRootViewById(R.id.iv_right);
        titleView = (TextView) findRootViewById(R.id.tv_title);
        uploadButtonLayout = (LinearLayout) findRootViewById(R.id.iv_right_upload);
        uploadButtonLayout.setOnClickListener(this);

        transIcon = (ImageView) findRootViewById(R.id.iv_right_trans);
        transLayout = (LinearLayout) findRootViewById(R.id.l_right_trans);
        transLayout.setOnClickListener(this);
        settingLayout = (LinearLayout) findRootViewById(R.id.iv_right_setting_h);
        settingLayout.setOnClickListener(this);

        selectAllButton = (Button) findRootViewById(R.id.title_btn);
        backButton = (ImageView) findRootViewById(R.id.iv_back);
        backButton.setVisibility(View.GONE);
        fileListView = (ListView) view
                .findViewById(R.id.my_store_file_list);
        noFileView = (RelativeLayout) view
                .findViewById(R.id.my_store_no_file);
        fileGridView = (GridView) view
                .findViewById(R.id.my_store_file_grid);
        progressView = view
                .findViewById(R.id.my_store_file_progress);
        menuContent = (LinearLayout) view
                .findViewById(R.id.file_store_menu_content);

        deleteButton = (TextView) view
                .findViewById(R.id.file_delete_for_edit);
        downloadButton = (TextView) view
                .findViewById(R.id.file_download_for_edit);

        fileListView.setOnItemClickListener(this);
        fileListView.setOnItemLongClickListener(this);
        fileGridView.setOnItemClickListener(this);
        fileGridView.setOnItemLongClickListener(this);
        deleteButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        // The rename item of the edit menu takes its text id as view id (see onClick); moving is
        // offered in the folder screen, whose move dialog needs a JDBaseActivity.
        for (int text : new int[] {R.string.re_name}) {
            MenuViewLinearLayout item = new MenuViewLinearLayout(activity, text, R.drawable.ico_edit,
                    R.drawable.ico_edit, R.drawable.ico_edit);
            item.setOnClickListener(this);
            menuContent.addView(item);
        }
        selectAllButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        findRootViewById(R.id.iv_left).setOnClickListener(
                this);
        // 绑定搜索框布局，绑定搜索记录ListView
        searchMemoryLayout = (LinearLayout) view
                .findViewById(R.id.serMemoryLayout);
        searchMemoryList = (ListView) view.findViewById(R.id.serMemoryList);
        // 为搜索记录添加清除历史记录选项
        LayoutInflater listInflate = activity.getLayoutInflater();
        // The "清除历史记录" row is added as a list footer, so it stays below the history entries.
        // ClearHistoryClickListener handles its clicks.
        View loadMoreView = listInflate.inflate(R.layout.serhistoryitem, null);
        TextView mTv = (TextView) loadMoreView.findViewById(R.id.keyword);
        mTv.setText("清除历史记录");
        mTv.setGravity(Gravity.CENTER_HORIZONTAL);
        loadMoreView.setBackgroundColor(getResources().getColor(R.color.gray));
        loadMoreView.setOnClickListener(new ClearHistoryClickListener(this));
        searchMemoryList.addFooterView(loadMoreView);
        searchHistoryAdapter = new SearchHistoryAdapter(activity, this);
        searchMemoryList.setAdapter(searchHistoryAdapter);
        // 读取显示模式
        displayMode = JDBaseActivity.getDisplayMode();
        // Every new view starts as the root page, which also resets the shared static viewState,
        // with a list adapter of its own (an adapter shows its files in the views it was made with).
        viewState = -1;
        fileListAdapter = null;
        // While initialized is false, handler message 1 arrives one second after the view is
        // returned.
        if (!initialized) {
            handler.sendEmptyMessageDelayed(1, 1000);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Log.v("onPause", "onPause");
        AnalyticsAgent.onPause(getActivity());
        super.onPause();
    }

    /**
     * The order matters: the title-bar buttons are restored, then displayMode is read, then
     * refreshOnBack loads a listing and creates the adapter, and only then does exitEditMode use
     * that adapter.
     */
    @Override
    public void onResume() {
        JLog.i(tag, "onresume");
        rightIcon.setVisibility(View.GONE);
        uploadButtonLayout.setVisibility(View.VISIBLE);
        settingLayout.setVisibility(View.VISIBLE);
        transLayout.setVisibility(View.VISIBLE);
        // The list or grid chosen meanwhile in a folder page is shown here too.
        displayMode = JDBaseActivity.getDisplayMode();
        refreshOnBack();
        exitEditMode();
        super.onResume();
    }

    /**
     * 设置滑动listview位置
     *
     * @param onItemState    确定 位置范围
     * @param scrollPosition int
     * @param top            int
     */
    public final void scrollToSelection(int onItemState, int scrollPosition, int top, boolean ifOnItem) {
        // Scrolls only when onItemState is negative and ifOnItem is true. In a sub folder 45 dp
        // are added to the offset, so with top = 10 the row lands at dip2px(45) + 10 pixels.
        if ((onItemState < 0) && (ifOnItem)) {
            if (isInSubFolder()) {
                fileListView.setSelectionFromTop(scrollPosition, DPIUtil.dip2px(45) + top);
            } else {
                fileListView.setSelectionFromTop(scrollPosition, top);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // In album mode a tap toggles the photo's selection while editing, and otherwise opens
        // DisplayPhotoActivity at that position over the whole listing.
        if (isAlbumMode()) {
            if (null == fileListAdapter) {
                return;
            }
            // Positions at or beyond getCount() are ignored in list mode. In grid mode no such
            // check is made.
            if (fileListAdapter.isListMode()) {
                if (position >= fileListAdapter.getCount()) {
                    return;
                }
            }
            JDFile file = fileListAdapter.getItem(position);
            JLog.d(tag, "onItemClick file=" + file);
            if (file == null) {
                return;
            }
            if (fileListAdapter.isEditView()) {
                ImageView avater = (ImageView) view
                        .findViewById(R.id.file_select_item_image);
                ArrayList<JDFile> list = fileListAdapter.getSelectList();
                if (list.contains(file)) {
                    // List mode shows or hides the row's check image directly. Grid mode instead
                    // passes the list back to the adapter and redraws.
                    if (fileListAdapter.isListMode()) {
                        avater.setVisibility(View.INVISIBLE);
                    }
                    list.remove(file);
                } else {
                    if (fileListAdapter.isListMode()) {
                        avater.setVisibility(View.VISIBLE);
                    }
                    list.add(file);
                }
                // The select-all label reads "deselect all" once every real item is selected. With
                // 5 items, the fifth selection switches it to all_no_choose, and removing one
                // switches it back.
                if (fileListAdapter.getRealCount() == list.size()) {
                    selectAllButton.setText(R.string.all_no_choose);
                } else {
                    selectAllButton.setText(getString(R.string.all_check));
                }
                if (fileListAdapter.selectionListener != null) {
                    fileListAdapter.selectionListener.onSelecteListChanged(list);
                }
                if (!fileListAdapter.isListMode()) {
                    fileListAdapter.setSelectList(list);
                    fileListAdapter.notifyDataSetChanged();
                }
            } else {
                ArrayList<JDFile> fl = fileListAdapter.getAllData();
                Intent displayIntent = new Intent();
                displayIntent.putExtra("type", 3);
                displayIntent.putExtra("photoPosition", position);
                displayIntent.putExtra("photolist", fl);
                displayIntent.setClass(activity,
                        DisplayPhotoActivity.class);
                startActivity(displayIntent);
            }
        } else {
            if (null == fileListAdapter) {
                return;
            }
            // If a file's action menu is open, the tap only closes it and is consumed.
            LinearLayout menuView = fileListAdapter.getLastFileMenu();
            if (menuView != null && menuView.getVisibility() == View.VISIBLE) {
                menuView.setVisibility(View.GONE);
                return;
            }

            if (fileListAdapter.isEditView()) {

                JLog.d(tag, "onItemClick adapter.isEditView() adapter.getCount() "
                        + fileListAdapter.getCount());
                if (position >= fileListAdapter.getCount()) {
                    return;
                }
                JDFile file = fileListAdapter.getItem(position);
                if (file == null) {
                    return;
                }
                final Long fileId = file.getFileId();
                // The e-book and music entries cannot be selected.
                if (fileId == JDFile.CLOUD_EBOOK_ID || fileId == JDFile.CLOUD_EMUSIC_ID) {
                    return;
                }
                ArrayList<JDFile> selectList = fileListAdapter.getSelectList();
                if (selectList.contains(file)) {
                    selectList.remove(file);
                } else {
                    selectList.add(file);
                }
                if (fileListAdapter.getRealCount() == selectList.size()) {
                    selectAllButton.setText(R.string.all_no_choose);
                } else {
                    selectAllButton.setText(getString(R.string.all_check));
                }
                if (fileListAdapter.selectionListener != null) {
                    fileListAdapter.selectionListener.onSelecteListChanged(selectList);
                }
                fileListAdapter.notifyDataSetChanged();
            } else {
                if (position >= fileListAdapter.getCount()) {
                    return;
                }

                JDFile file = fileListAdapter.getItem(position);
                if (file == null) {
                    return;
                }
                // The order of checks decides the target screen: e-book entry, then music entry,
                // then cloud album, then folder, and otherwise a file.
                if (file.getFileId() == JDFile.CLOUD_EBOOK_ID) {

                    Intent intent = new Intent(activity,
                            EBookAcitivity.class);
                    openActivity(intent);
                } else if (file.getFileId() == JDFile.CLOUD_EMUSIC_ID) {

                    Intent intent = new Intent(activity,
                            EMusicAcitivity.class);
                    openActivity(intent);
                } else if (HttpTransmissionService.checkIsCloudAlbum(file
                        .getFileId())) {
                    Intent intent = new Intent(activity,
                            StartPhotoActivity.class);
                    intent.putExtra("albumName", currentDir.getFileName());
                    intent.putExtra("openAlbum", file.getFileId().longValue());
                    openActivity(intent);
                } else if (file.isDir()) {
                    // currentDir changes even when the folder opens in another screen; the root
                    // list loaded on return (loadRootFileList) sets it back to the root.
                    currentDir = file;
                    String currentPath;
                    JLog.d(tag, "onItemClick LocalParentPath()=" + currentDir.getLocalParentPath());
                    File directory = currentDir.getSaveFile();
                    isDirExists = directory.exists() && directory.isDirectory();
                    JLog.d(tag, "onItemClick isDirectoryExsist=" + isDirExists);
                    // A folder with a local copy opens in LocalFileManagerActivity when there is
                    // no network. In every other case it opens in JBoxFileDetailActivity.
                    if (isDirExists && !NetUtils.checkNetWork()) {
                        isDirExists = false;
                        Intent localintent = new Intent();
                        localintent.putExtra("LocalFile", currentDir);
                        localintent.setClass(activity,
                                LocalFileManagerActivity.class);
                        startActivity(localintent);
                    } else {
                        if (isDirExists) {
                            // Extends the local parent path by the folder name. A parent path of
                            // "A" and a name of "B" give "A/B", and an empty parent path gives
                            // just "B".
                            if (TextUtils.isEmpty(currentDir.getLocalParentPath())) {
                                currentPath = currentDir.getFileName();
                            } else {
                                currentPath = currentDir.getLocalParentPath() + "/" + currentDir.getFileName();
                            }
                            JLog.d(tag, "onItemClick currentPath="
                                    + currentPath);
                            currentDir.setLocalParentPath(currentPath);
                        } else {
                            currentDir.setLocalParentPath("");
                        }
                        dirStack.clear();
                        // With the flag false, onFragmentShown leaves edit mode when this tab is
                        // shown again.
                        shouldRefreshOnStart = false;
                        Intent intent = new Intent(activity,
                                JBoxFileDetailActivity.class);
                        // 传递当前目录
                        intent.putExtra("currentFile", file);
                        // 传递当前显示样式
                        intent.putExtra("currentMode", displayMode + "");
                        openActivity(intent);
                    }
                } else {
                    selectedFile = file;
                    // Images open in DisplayPhotoActivity with type -1 and the whole listing, so
                    // the viewer can page through the other files.
                    if (fileListAdapter.mFileListView.isImage(file)) {
                        ArrayList<JDFile> fl = fileListAdapter.getAllData();
                        Intent displayIntent = new Intent();
                        displayIntent.putExtra("type", -1);
                        displayIntent.putExtra("openfile", file);
                        displayIntent.putExtra("filelist", fl);
                        displayIntent.setClass(activity,
                                DisplayPhotoActivity.class);
                        startActivity(displayIntent);
                    } else {
                        File localfile = file.getSaveFile();
                        // A local copy that exists and has exactly the remote length is opened
                        // directly with an ACTION_VIEW chooser, with the MIME type derived from
                        // the file name.
                        if (localfile.exists()
                                && localfile.length() == file.getFileLength()) {
                            // 直接打开已经下载的文件
                            Intent intent = new Intent();
                            Uri mUri = Uri.fromFile(localfile);
                            String type = FileType.getMimeType(file.getFileName());
                            intent.setDataAndType(mUri, type);
                            intent.setAction("android.intent.action.VIEW");
                            startActivity(Intent.createChooser(
                                    intent, null));
                        } else {
                            if (!NetUtils.checkNetWork()) {
                                JDBaseActivity.showToast(getString(R.string.warn_no_net_work));
                            } else if (!FileUtils.hasSDCard()) {
                                JDBaseActivity.showToast(getString(R.string.no_sdcard));
                            } else {
                                if (NetUtils.getOnlyWifi()) {
                                    Toast.makeText(getActivity(), "当前使用非WiFi网络传输", Toast.LENGTH_SHORT).show();
                                }

                                // 如果文件size大于2M，并且不是wifi，弹窗提示
                                if (!NetUtils.isWifi()
                                        && selectedFile.getFileLength() > 2097152L) {
                                    PromptDialog confirmDialog = new PromptDialog(
                                            getActivity());
                                    confirmDialog.title = getString(R.string.warn_no_wifi_big_file);
                                    confirmDialog.show();
                                    confirmDialog
                                            .setConfirmListener(new BigFileConfirmListener(this, confirmDialog));
                                } else {
                                    showDownloadDialog();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 编辑键监听事件
     */
    final void enterEditMode() {
        // On the root page the e-book and music entries are removed so they cannot be selected. If
        // the adapter has no data list, the method returns with only the left button hidden.
        findRootViewById(R.id.iv_left).setVisibility(View.GONE);
        if (viewState == -1 && currentDir.isRootFile()) {
            boolean isBookExist = fileListAdapter.isBookItemExist();
            boolean isMusicExist = fileListAdapter.isMusicItemExist();
            ArrayList<JDFile> allFiles = fileListAdapter.getAllData();
            if (allFiles == null) {
                return;
            }
            if (isBookExist) {
                JDFile file = new JDFile();
                file.setFileId(JDFile.CLOUD_EBOOK_ID);
                allFiles.remove(file);
            }
            if (isMusicExist) {
                JDFile file = new JDFile();
                file.setFileId(JDFile.CLOUD_EMUSIC_ID);
                allFiles.remove(file);
            }
        }
        selectAllButton.setVisibility(View.VISIBLE);
        transLayout.setVisibility(View.INVISIBLE);
        settingLayout.setVisibility(View.INVISIBLE);
        uploadButtonLayout.setVisibility(View.INVISIBLE);
        menuContent.setVisibility(View.VISIBLE);
        // The current title is saved in the tag so that exitEditMode can restore it.
        titleView.setTag(titleView.getText());
        titleView.setText("已选定0个");
        backButton.setVisibility(View.VISIBLE);
        deleteButton.setText(R.string.delete_with_count);
        fileListAdapter.setEditView(true);
        fileListAdapter.clearSelectList();
        if (fileListAdapter.getCount() > 0) {
            selectAllButton.setEnabled(true);
        } else {
            selectAllButton.setEnabled(false);
        }
        // Download and delete start disabled. Later selection changes are reported to
        // EditSelectionListener.
        downloadButton.setEnabled(false);
        deleteButton.setEnabled(false);

        fileListAdapter.setSelectionListener(new EditSelectionListener(this));
        fileListAdapter.notifyDataSetChanged();
        selectAllButton.setText(getString(R.string.all_check));
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        // Long clicks do nothing in edit mode. The method always returns true, so no normal click
        // follows.
        if (!fileListAdapter.isEditView()) {
            // The list's own item is null on its loading footer, which the adapter does not hold.
            JDFile file = (JDFile) parent.getItemAtPosition(position);
            if (file == null) {
                return true;
            }
            long fileId = file.getFileId();
            if (fileId == JDFile.CLOUD_EMUSIC_ID.longValue() || fileId == JDFile.CLOUD_EBOOK_ID.longValue()) {
                return true;
            }
            // Enters edit mode and selects the pressed file at once. In a listing of one file that
            // single selection already makes the label read "deselect all".
            enterEditMode();
            fileListAdapter.addSelectFile(file);

            if (fileListAdapter.getRealCount() == fileListAdapter.getSelectList().size()) {
                selectAllButton.setText(R.string.all_no_choose);
            } else {
                selectAllButton.setText(getString(R.string.all_check));
            }

            if (null != fileListAdapter.getLastFileMenu()) {
                fileListAdapter.getLastFileMenu().setVisibility(View.GONE);
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {

        // The rename, move, download and delete cases match on string resource ids, because those
        // menu items take their text id as their view id.
        switch (v.getId()) {
            case R.id.iv_left:
                getActivity().finish();
                break;
            case R.string.move:
                ChooseDirDialog copyDialog = new ChooseDirDialog(
                        JDApplication.currentActivity);
                copyDialog.setFileterList(fileListAdapter.getSelectList());
                copyDialog
                        .setOnChooseSuccessListener(new MoveTargetChosenListener(this));
                copyDialog.setOnDismissListener(this);
                copyDialog.show();
                break;
            case R.string.download:
                downloadSelectedFiles();
                break;
            case R.string.delete:
                deleteSelectedFiles();
                break;
            // Rename needs exactly one selected file. The base name, or the full name when it has
            // none, is offered for editing, and RenameConfirmListener receives the extension and
            // the file.
            case R.string.re_name:
                if (fileListAdapter == null) {
                    return;
                }
                ArrayList<JDFile> sfiles = fileListAdapter.getSelectList();
                if (sfiles.size() != 1) {
                    return;
                }
                JDFile file = sfiles.get(0);
                String ext = FileUtils.getExpandedName(file.getFileName());
                String title = FileUtils.getJustFileName(file.getFileName());// 不包含后缀的文件名
                if (title == null) {
                    title = file.getFileName();
                }
                DialogUtils.showEditDialog(activity, getString(R.string.re_name),
                        getString(R.string.re_name_hint), title, new RenameConfirmListener(this, ext, file));
                break;
            case R.id.title_right_btn:
                if (fileListAdapter != null && fileListAdapter.isEditView()) {
                    CameraUtils.fromCamera(JDApplication.getInstance());
                }
                break;
            case R.id.file_delete_for_edit:
                deleteSelectedFiles();
                break;
            case R.id.file_download_for_edit:
                downloadSelectedFiles();
                break;
            case R.id.iv_back:
                JLog.d(tag, "onClick R.id.iv_left");
                JLog.d(tag, "onback.. ");
                findRootViewById(R.id.iv_left).setVisibility(
                        View.VISIBLE);
                if (null != progressView) {
                    progressView.setVisibility(View.GONE);
                }

                // Leaves edit mode first. In a sub folder the root listing is then reloaded and
                // any open file action menu is closed.
                if (fileListAdapter != null && fileListAdapter.isEditView()) {
                    if (JLog.D)
                        JLog.d(tag, "onback.." + fileListAdapter + ":" + fileListAdapter.isEditView());
                    exitEditMode();
                }

                /*
                 *
                 * 重新设置按钮信息，文件夹显示信息
                 */
                if (isInSubFolder()) {
                    if (fileListAdapter.isLoadingNextPageData()) {
                        JDBaseActivity.showToast(getString(R.string.is_loading_data));
                    }
                    titleView.setText("");
                    backButton.setVisibility(View.GONE);
                    if (currentDir != null) {
                        currentDir.setLocalParentPath("");
                    }

                    loadFileList(JDFile.getRootJDFile().getFileId());
                }
                JLog.d(tag, "print the value of currentDir is root file"
                        + currentDir.isRootFile());
                JLog.d(tag, "print the value of currentdir file "
                        + currentDir);

                LinearLayout fileOperationPanle = fileListAdapter
                        .getLastFileMenu();
                if (fileOperationPanle != null
                        && fileOperationPanle.getVisibility() == View.VISIBLE) {
                    fileOperationPanle.setVisibility(View.GONE);

                }

                backButton.setVisibility(View.GONE);

                break;
            case R.id.title_btn:
                // The button's current text decides the action: while it reads all_check,
                // everything is selected and the text flips to all_no_choose, otherwise everything
                // is deselected.
                String selectType = selectAllButton.getText().toString();
                if (getString(R.string.all_check).equals(selectType)) {// 全选
                    JLog.d(tag, "select_all");
                    selectAllButton.setText(R.string.all_no_choose);
                    fileListAdapter.selectAll();
                } else {
                    JLog.d(tag, "deselect_all");
                    selectAllButton.setText(getString(R.string.all_check));
                    fileListAdapter.deselectAll();
                }
                fileListAdapter.notifyDataSetChanged();
                break;
            case R.id.l_right_trans:
                JDBaseActivity.toTransManagerActivity(false);
                break;

            case R.id.iv_right_setting_h:
                // The popup is 180 dp wide. Its strings and icons follow the adapter's list or
                // grid mode, so position 4 offers the other mode.
                int subWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180,
                        getResources().getDisplayMetrics());
                if (fileListAdapter.isListMode()) {
                    String[] strings = getResources().getStringArray(R.array.filestore_settings_list);
                    settingsPopupMenu = new JboxPopupMenu(activity, strings, listMenuIcons, subWidth);
                } else {
                    String[] strings = getResources().getStringArray(R.array.filestore_settings_grid);
                    settingsPopupMenu = new JboxPopupMenu(activity, strings, gridMenuIcons, subWidth);
                }
                // In a sub folder, edit (0) and refresh (3) are disabled. With no files, search
                // (1) is disabled.
                if (isInSubFolder()) {
                    settingsPopupMenu.setUnclickablePosition(0);
                    settingsPopupMenu.setUnclickablePosition(3);
                }
                if (fileListAdapter.getCount() <= 0) {  //没有文件时，搜索不可点击
                    settingsPopupMenu.setUnclickablePosition(1);
                }
                int xMargin = 0;
                int yMargin = 0;
                // Screens up to 1280 px high get offsets of 10 and 118, taller ones 20 and 250.
                if (ScreenUtils.getScreenHeight() <= 1280) {
                    xMargin = 10;
                    yMargin = 118;
                } else if (ScreenUtils.getScreenHeight() > 1280) {
                    xMargin = 20;
                    yMargin = 250;
                }
                settingsPopupMenu.showAtLocation((View) activity.findViewById(R.id.iv_right_setting_h), Gravity.RIGHT | Gravity.TOP, xMargin, yMargin);
                settingsPopupMenu.setOnItemClickListener(new PopupMenuItemClickListener());
                break;
            case R.id.iv_right_upload:
                // dirStack is cleared first, so on the root page the dialog receives an empty
                // chain together with the current listing as its folder choices.
                dirStack.clear();
                ChooseUploadTypeDialog chooseUploadDialog = new ChooseUploadTypeDialog(
                        activity, R.style.selectorDialog);
                if (isInSubFolder()) {
                    chooseUploadDialog.setParentFile(null);
                } else {
                    chooseUploadDialog.setParentFile(dirStack);
                    chooseUploadDialog.setDirList(fileListAdapter.getAllData());
                }
                chooseUploadDialog.show();
                break;
            default:
                break;
        }
        // Runs after the switch for every click. The search icon starts a search with the trimmed
        // text and saves it to the history. Any other click hides the history panel and the
        // keyboard.
        if (v.getId() == R.id.serach_icon) {
            if (null != searchInput) {
                InputMethodUtils.hideImm(activity, searchInput);
            }
            final String searchString = searchInput.getText().toString()
                    .trim();
            if (TextUtils.isEmpty(searchString)) {
                Toast.makeText(activity,
                        R.string.search_condition_cant_empty, Toast.LENGTH_SHORT)
                        .show();
            } else {
                searchInput.setInputType(InputType.TYPE_NULL);
                if (searchMemoryLayout.isShown()) {
                    searchMemoryLayout.setVisibility(View.GONE);
                }
                shouldRefreshOnStart = false;
                Intent intent = new Intent(activity, SearchableActivity.class);
                intent.putExtra("search_condition", searchString);
                startActivity(intent);
                searchHistoryAdapter.saveKeyWordList(searchString);
                searchInput.setText("");
            }
        } else {
            searchMemoryLayout.setVisibility(View.GONE);
            if (null != searchInput) {
                InputMethodUtils.hideImm(activity,
                        searchInput);
            }
        }
    }

    @Override
    public void onClickChange(String parentId) {
        JLog.d(tag, "onClickChange("+parentId+") ");
        // The parentId argument is only logged. The target is the root when dirStack is empty,
        // otherwise its first element.
        if (dirStack.size() == 0) {
            currentDir = JDFile.getRootJDFile();
            loadFileList(JDFile.ROOT_FILE_ID);
        } else {
            currentDir = dirStack.get(0);
            JLog.d(tag, "onClickChange() currentDir=" + currentDir);
            if (currentDir != null) {
                loadFileList(currentDir.getFileId());
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The clear icon is enabled only while the search text is non-empty.
        if (!TextUtils.isEmpty(s)) {
            searchClearView.setEnabled(true);
        } else {
            searchClearView.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Non-empty text filters the history by its trimmed value. Empty text hides the history
        // panel.
        if (!TextUtils.isEmpty(editable)) {
            searchHistoryAdapter.showSearchMemory(searchInput.getText()
                    .toString().trim());
        } else {
            showView(false);
        }
    }

    @Override
    public void showView(boolean isVisible) {
        if (isVisible) {
            searchMemoryLayout.setVisibility(View.VISIBLE);
        } else {
            searchMemoryLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void itemClick(String keyword) {
        // Replaces the search text with the chosen history keyword.
        searchInput.setText("");
        searchInput.append(keyword);
    }

    @Override
    public void onStart() {
        // Takes the service's static instance, which may be null. refreshOnBack checks for null
        // before registering this fragment as the transfer listener.
        transmissionService = HttpTransmissionService.mInstance;
        HttpTransmissionService.registUploadSuccessListener(new MyUploadSuccessListener(this));
        // The transfer icon of a view shown again tells of a transfer still under way.
        transIcon.setVisibility(HttpTransmissionService.hasTransingTask() ? View.VISIBLE : View.GONE);
        super.onStart();
    }

    public final void setUserSetting(Long tp) {
        // Posts {"type": tp, "status": false}. UserSettingResponse receives the same type and
        // status.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", tp);
            jsonObject.put("status", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommonHttpUtils.post("https://gateway.cloudbox.example" + CommonConstant.URI_SET_USER_SETTING_STATUS,
                jsonObject, new UserSettingResponse(this, tp, false), JDBaseActivity.refreshViewToken);
    }

    @Override
    public void onChoose(JDFile file) {
    }

    /**
     * Cleared before opening a folder screen or a search, so that onFragmentShown leaves edit mode
     * when the tab is shown again.
     */
    private boolean shouldRefreshOnStart = true;

    @Override
    public final void onFragmentShown() {
        if (!shouldRefreshOnStart) {
            exitEditMode();
        }
        super.onFragmentShown();
    }

    @Override
    public final void refreshOnBack() {
        JLog.i(tag, "backClickFresh");
        // Registers this fragment as the transfer listener on every return, whenever the service
        // instance is known.
        if (transmissionService != null) {
            transmissionService.setHttpTransmissionListener(this);
        }
        // pendingDir is used once. Its parent chain replaces dirStack only when that chain is
        // non-empty.
        if (pendingDir != null) {
            currentDir = pendingDir;
            pendingDir = null;
            ArrayList<JDFile> files = currentDir.getParentFiles();
            if (files != null && !files.isEmpty()) {
                dirStack = files;
            }
            loadFileList(currentDir.getFileId());
        } else {
            loadRootFileList();
        }
        super.refreshOnBack();
    }

    /**
     * 加载云空间首页文件列表
     */
    public final void loadRootFileList() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        currentDir = JDFile.getRootJDFile();
        loadFileList(JDFile.getRootJDFile().getFileId());
        menuContent.setVisibility(View.GONE);
        fileListAdapter.setEditView(false);
    }

    /**
     * 重置当前路径为"我的存储"目录,并刷新界面
     */
    public final void backToRootAndRefresh() {
        if (viewState == -1) { // 只在首页刷新时加清除缓存的方式进行刷新
            currentDir = JDFile.getRootJDFile();
            CacheInstance.setNeedRefresh(currentDir.getFileId());
        }
        loadRootFileList();
    }

    @Override
    public boolean isNeedDispatch() {
        // Returns false.
        return false;
    }

    @Override
    public void doDispatch() {
        // Hides the search history and the keyboard.
        showView(false);
        if (null != searchInput) {
            InputMethodUtils.hideImm(activity, searchInput);
        }
    }

    /**
     * Receives the messages sent here: 1 from onCreateView, 4 from toggleDisplayMode, and 100 to
     * 102 from the transfer callbacks.
     */
    Handler handler = new MyHandler(this);

    @Override
    public void onDismiss(DialogInterface dialogInterface) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    /**
     * An empty or null name counts as taken, and without an adapter every name is free. Otherwise
     * the method looks for an exact, case-sensitive match among the items the adapter holds, so
     * "A.txt" does not match "a.txt".
     */
    public final boolean hasFileNamed(String name) {
        boolean result = false;
        if (TextUtils.isEmpty(name)) {
            result = true;
        } else if (fileListAdapter == null) {
            result = false;
        } else {
            ArrayList<JDFile> list = fileListAdapter.getAllData();
            if (list != null && list.size() > 0) {
                for (JDFile f : list) {
                    if (name.equals(f.getFileName())) {
                        result = true;
                        break;
                    }
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Created with the fragment and attached again to the adapter on every loadFileList.
     */
    JDFilePageAdapter.AdapterStateListener adapterStateListener = new FileAdapterStateListener(this);

    /**
     * Registered with CacheInstance each time onCreateView runs.
     */
    CacheListener cacheListener = new FileCacheListener(this);

}
