/*
 * Shows the files of one cloud photo album in a grid or a list, and lets the user switch albums,
 * select files, delete them, upload and open the settings. onCreate binds the views and calls
 * initFileList, which builds or reuses a CloudPhotoAdapter that fills both views from a paged
 * file-list request. selectList holds the current selection: the item clicks, the select-all
 * button and delete all change it, and it is passed to the adapter so rows can show it. Edit mode
 * is stored in the adapter and switched by showEditView and showCommonView. Back, the menus and
 * the item handlers read that mode before they act.
 */
package com.weltetia.cloud.jbox.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.smart.JDApplication;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.activity.PromptDialog;
import com.jd.smart.utils.ScreenUtils;
import com.weltetia.cloud.jbox.adapter.CloudPhotoAdapter;
import com.weltetia.cloud.jbox.adapter.FilePageAdapter;
import com.weltetia.cloud.jbox.constant.CommonConstant;
import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.http.CommonHttpUtils;
import com.weltetia.cloud.jbox.http.HttpCallBackListenerImpl;
import com.weltetia.cloud.jbox.http.HttpTransmissionService;
import com.weltetia.cloud.jbox.json.JSONObjectProxy;
import com.weltetia.cloud.jbox.log.JLog;
import com.weltetia.cloud.jbox.utils.DPIUtil;
import com.weltetia.cloud.jbox.view.ChooseUploadTypeDialog;
import com.weltetia.cloud.jbox.view.JboxPopupMenu;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartPhotoActivity extends JDBaseActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    /**
     * Sent as the "type" extra when a photo is opened in DisplayPhotoActivity.
     */
    private static final int PHOTO_TYPE = 3;
    private GridView mGridView;
    private ListView mListView;

    /**
     * LIST and GRID are the two values of currentMode, and they are passed as they are to
     * adapter.setDisplayMode and saveDisplayMode.
     */
    private final int LIST = 0;
    private final int GRID = 1;
    /**
     * Starts as GRID on every launch, and only switchDisplayMode changes it.
     */
    private int currentMode = GRID;

    /**
     * Set to the adapter's full data on each select-all tap, so the next tap removes exactly those
     * files from selectList.
     */
    private ArrayList<JDFile> allListFile = new ArrayList<JDFile>();
    /**
     * The same list object is handed to the adapter through setSelectList, so clearing or changing
     * it here also changes what the adapter shows as selected after notifyDataSetChanged.
     */
    ArrayList<JDFile> selectList = new ArrayList<JDFile>();
    RelativeLayout emptyView;

    private LinearLayout mSetting;
    private LinearLayout mBack;
    private LinearLayout mUpload;
    private LinearLayout mTrans;
    private LinearLayout editcontent;

    TextView mFileDelete;
    Button mSelectAll;
    TextView titleText;
    long currentAlbumId;
    /**
     * albumId and albumName are parallel arrays built by showTitle, and index i in both describes
     * the same album. The album dropdown shows albumName and picks albumId by the same position.
     * Both stay null if showTitle finds no album data.
     */
    long[] albumId = null;
    String[] albumName = null;

    public CloudPhotoAdapter adapter;

    private ImageView mSpinnerIcon;

    private RelativeLayout mTitleTextLayout;

    /**
     * Icons for the settings popup in list mode. Index 3 is the icon for switching to thumbnails,
     * and the entries line up with the five labels built in onClick.
     */
    private int[] mListIcons = new int[] { R.drawable.ico_edit,
            R.drawable.ico_search, R.drawable.ico_fresh,
            R.drawable.ico_preview, R.drawable.ico_setting };

    /**
     * Icons for the settings popup in grid mode. It differs from mListIcons only at index 3, the
     * icon for switching to the list.
     */
    private int[] mGridIcons = new int[] { R.drawable.ico_edit,
            R.drawable.ico_search, R.drawable.ico_fresh,
            R.drawable.ico_list, R.drawable.ico_setting };

    /**
     * The current album's title, restored by showCommonView when edit mode ends.
     */
    private String nameOfAblum = null;

    /**
     * Maps the five settings-menu positions to actions: 0 edit, 1 search, 2 refresh, 3 list/grid
     * switch, 4 settings. onOptionsItemSelected also calls it with null views, so it must not
     * touch its view arguments.
     */
    private class SettingsMenuOnClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view,
                                int position, long id) {

            // settingMenu is null when the call comes from the options menu, because no popup was
            // opened then.
            if (settingMenu != null) {
                settingMenu.closePopupMenu();
            }

            switch (position) {
                case 0:
                    // 编辑
                    if (adapter.getCount() > 0) {
                        showEditView();
                    }
                    break;

                case 1:
                    // 搜索
                    Intent inte = new Intent(StartPhotoActivity.this,
                            SearchableActivity.class);
                    startActivity(inte);
                    break;

                case 2:
                    // 刷新
                    initFileList(currentAlbumId);
                    break;

                case 3:
                    // 切换列表/缩略图
                    switchDisplayMode();
                    break;

                case 4:
                    Intent intent = new Intent(getApplicationContext(),
                            SettingActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    }




    /**
     * 删除文件
     */
    private void delete() {
        // Does nothing without an adapter, and with an empty selection it only shows a toast.
        if (adapter != null) {
            if (selectList != null && selectList.size() > 0) {
                // Each selected file becomes one entry {fileId, parentId, fileName, type} in
                // "deleteList". For example, two selected photos give a request body with a
                // two-element array.
                JSONObject params = new JSONObject();
                try {
                    JSONArray deleteArray = new JSONArray();

                    for (JDFile file : selectList) {
                        JSONObject jo = new JSONObject();
                        jo.put("fileId", file.getFileId());
                        jo.put("parentId", file.getParentId());
                        jo.put("fileName", file.getFileName());
                        jo.put("type", file.getType());
                        deleteArray.put(jo);
                    }

                    params.put("deleteList", deleteArray);

                } catch (Exception e) {
                    if (JLog.E) {
                        e.printStackTrace();
                    }
                }

                // Snapshot of the selection, taken before the dialog opens. showCommonView clears
                // selectList as soon as the user confirms, so the reply handler must rely on this
                // copy to know which files to remove.
                final ArrayList<JDFile> deletedFiles = new ArrayList<JDFile>(selectList);
                final PromptDialog dialog = new PromptDialog(this);
                dialog.title = getString(R.string.confirm_delete);
                dialog.show();
                dialog.setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The request is sent only after the user confirms in the prompt dialog.
                        String url = "https://api.example" + CommonConstant.URI_FILE_DELETE;
                        CommonHttpUtils.post(url,
                                params,
                                new HttpCallBackListenerImpl() {
                                    @Override
                                    public void onEnd(JSONObjectProxy jsonObjectProxy) {
                                        // 删除成功之后重新刷新视图
                                        postToUiHandler(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Removes the deleted files from the adapter data at
                                                // once, and initFileList below then reloads the
                                                // album from the server.
                                                adapter.getAllData().removeAll(deletedFiles);
                                                selectList.clear();
                                                adapter.notifyDataSetChanged();
                                                if (adapter != null) {
                                                    // 编辑视图状态
                                                    if (adapter.isEditView()) {
                                                        showEditView();
                                                        mFileDelete.setText("删除(0)");
                                                    } else {
                                                        showCommonView();
                                                    }
                                                    if (JLog.D) {
                                                        JLog.d(TAG, "delete.."
                                                                + adapter + ":"
                                                                + adapter.isEditView());
                                                    }
                                                }
                                                hideLoading(StartPhotoActivity.this);
                                                mSelectAll.setText(R.string.upload_all_check);
                                                initFileList(currentAlbumId);
                                            }
                                        });
                                    }
                                }, refreshViewToken);

                        // Leaves edit mode and shows the loading indicator straight after the
                        // request is queued. hideLoading in the reply handler ends the loading
                        // state.
                        showCommonView();

                        showLoading(StartPhotoActivity.this);
                        dialog.dismiss();
                    }
                });
            } else {
                JDBaseActivity.showToast("请选择需要删除的文件");
            }
        }
    }

    /**
     * Loads the children of the folder or album with the given id into the adapter. The first call
     * creates the adapter with both views, the request URL and the params. Later calls clear the
     * adapter's data and swap in the new params, so the same adapter, and the selection passed to
     * it, stays in use.
     */
    final void initFileList(long fileId) {

        // 网络请求初始化
        JSONObjectProxy jo = new JSONObjectProxy();
        try {
            jo.put("parentId", fileId);
        } catch (JSONException e) {
            if (JLog.E) {
                e.printStackTrace();
            }
        }

        String url = "https://api.example" + CommonConstant.URI_FILE_LIST;

        if (adapter == null) {
            adapter = new CloudPhotoAdapter(StartPhotoActivity.this,
                    mListView, mGridView, url, jo);
        } else {
            adapter.clearData();
            adapter.setParams(jo);
        }

        // The display mode is set before firstLoadData so the first page fills the view that is
        // currently visible.
        adapter.setDisplayMode(currentMode);
        adapter.firstLoadData();
        // The listener is attached again on every reload and replaces the earlier one. onSuccess
        // shows the empty view only when no files came back. onError hides the empty view whatever
        // the count. Both paths then make sure the list or grid matching currentMode is visible.
        adapter.setAdapterListener(new FilePageAdapter.AdapterStateListener() {
            @Override
            public void onSuccess() {
                if (adapter.getCount() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
                showListGridView();
            }

            @Override
            public void onError() {
                if (adapter.getCount() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                showListGridView();
            }
        });
    }


    /**
     * 设置普通显示模式
     */
    final void showCommonView() {
        // Hides the edit controls and shows the normal title-bar actions again. It also
        // re-attaches the title click, which opens the album dropdown.
        mSelectAll.setVisibility(View.GONE);
        mFileDelete.setVisibility(View.GONE);
        editcontent.setVisibility(View.GONE);

        mSetting.setVisibility(View.VISIBLE);
        mSpinnerIcon.setVisibility(View.VISIBLE);
        mUpload.setVisibility(View.VISIBLE);
        mTrans.setVisibility(View.VISIBLE);
        titleText.setText(nameOfAblum);
        mTitleTextLayout.setOnClickListener(this);
        // Clears the selection and takes the adapter out of edit mode, so every way of leaving
        // edit mode (back, the back button, delete) starts the next edit with nothing selected. It
        // assumes the adapter already exists.
        selectList.clear();
        adapter.setEditView(false);
        adapter.notifyDataSetChanged();
    }


    /**
     * 设置编辑模式
     */
    final void showEditView() {
        // Swaps the title bar into selection mode. The title click is removed so the album
        // dropdown can't open while files are being picked.
        mSetting.setVisibility(View.GONE);
        mSpinnerIcon.setVisibility(View.GONE);
        mUpload.setVisibility(View.GONE);
        mTrans.setVisibility(View.GONE);

        mSelectAll.setVisibility(View.VISIBLE);
        mFileDelete.setVisibility(View.VISIBLE);
        editcontent.setVisibility(View.VISIBLE);

        mTitleTextLayout.setOnClickListener(null);
        // The counters are reset to zero even though selectList itself is not cleared here.
        // onItemLongClick adds the pressed file straight after this call and updates the counters.
        titleText.setText("已选择0个");
        mFileDelete.setText("删除(0)");
        adapter.setEditView(true);
        adapter.notifyDataSetChanged();
        mSelectAll.setText(R.string.upload_all_check);

    }

    /**
     * 显示文件列表
     */
    final void showListGridView() {
        // Exactly one of the two views is visible at a time. Both stay bound to the same adapter.
        if (GRID == currentMode) {
            mListView.setVisibility(View.GONE);
            mGridView.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.GONE);
        }
    }


    /**
     * 菜单和标题
     */
    private void showTitle() {
        // Reads the album list from the static HttpTransmissionService.cloudAlbums. If it is null,
        // albumId and albumName stay null and the title is not set.
        if (HttpTransmissionService.cloudAlbums != null) {
            albumId = new long[HttpTransmissionService.cloudAlbums.size()];
            albumName = new String[HttpTransmissionService.cloudAlbums.size()];

            for (int i = 0; i < HttpTransmissionService.cloudAlbums.size(); i++) {
                JSONObjectProxy object = HttpTransmissionService.cloudAlbums
                        .get(i);
                albumId[i] = object.getLongOrNull("fileId");
                albumName[i] = object.getStringOrNull("fileName");
                // The title is set to the album whose fileId matches currentAlbumId. If none
                // matches, nameOfAblum stays null.
                if (currentAlbumId == albumId[i]) {
                    nameOfAblum = albumName[i];
                    titleText.setText(nameOfAblum);
                }
            }
        }
    }

    private JboxPopupMenu settingMenu = null;

    /**
     * Toggles currentMode and starts the transition_in animation on the view that is about to
     * become visible (the grid when going to GRID, the list when going to LIST). It then saves the
     * mode, shows the matching view and tells the adapter.
     */
    private void switchDisplayMode() {
        if (currentMode == LIST) {
            currentMode = GRID;
            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.transition_in);
            mGridView.startAnimation(animation);
        } else {
            currentMode = LIST;
            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.transition_in);
            mListView.startAnimation(animation);
        }

        JDApplication.getInstance();
        // 保存用户列表和缩略图显示
        JDBaseActivity.saveDisplayMode(currentMode);
        showListGridView();
        adapter.setDisplayMode(currentMode);
    }

    @Override
    public boolean onBack() {
        // While files are being selected, back only leaves edit mode and returns true, so the
        // activity stays open.
        if (adapter != null && adapter.isEditView()) {
            if (JLog.D) {
                JLog.d(TAG, "onback.." + adapter.isEditView());
            }
            showCommonView();
            return true;
        }
        return super.onBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_type_label_layout:
                // width1 (200dp converted to pixels) is the dropdown width passed to
                // JboxPopupMenu.
                int width1 = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 200, getResources()
                                .getDisplayMetrics());
                int width = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 220, getResources()
                                .getDisplayMetrics());
                if (JLog.D) {
                    JLog.d(TAG, "onClick R.id.title_text width1 =." + width1);
                }


                // The dropdown lists albumName in the order showTitle built it, so a tapped
                // position indexes albumId and albumName directly.
                final JboxPopupMenu menu = new JboxPopupMenu(this, albumName,
                        width1);
                menu.showAsDropDown(
                        findViewById(R.id.title_type_label_layout),
                        -DPIUtil.dip2px(20), -DPIUtil.dip2px(7));

                menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        menu.closePopupMenu();
                        // currentAlbumId is updated before the reload so later refreshes, deletes
                        // and the onStart reload use the newly chosen album.
                        currentAlbumId = albumId[position];
                        initFileList(albumId[position]);
                        nameOfAblum = albumName[position];
                        titleText.setText(nameOfAblum);
                    }
                });

                break;
            case R.id.back_left:
                // Same rule as onBack: in edit mode the button leaves edit mode, otherwise it
                // closes the activity.
                if (adapter != null && adapter.isEditView()) {
                    if (JLog.D) {
                        JLog.d(TAG, "onback.." + adapter.isEditView());
                    }
                    showCommonView();
                } else {
                    finish();
                }

                break;
            case R.id.right_upload:
                ChooseUploadTypeDialog dialog = new ChooseUploadTypeDialog(
                        StartPhotoActivity.this, R.style.selectorDialog);
                dialog.show();
                break;
            case R.id.l_right_trans:
                toTransManagerActivity(false);
                break;
            case R.id.right_setting:
                int modeWidth = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 180, getResources()
                                .getDisplayMetrics());
                int marginTop = 0;
                int marginLeft = 0;
                // The label and icon at position 3 offer the mode the adapter is not in. In list
                // mode the entry offers thumbnails, in grid mode it offers the list.
                if (adapter.isListMode()) {
                    String[] m = new String[]{"编辑", "搜索", "刷新", "缩略图", "设置"};
                    settingMenu = new JboxPopupMenu(this, m, mListIcons, modeWidth);
                } else {
                    String[] m = new String[]{"编辑", "搜索", "刷新", "列表", "设置"};
                    settingMenu = new JboxPopupMenu(this, m, mGridIcons, modeWidth);
                }

                // Position 2 (refresh) is always passed to setUnclickablePosition, and position 0
                // (edit) is also passed when the album is empty.
                settingMenu.setUnclickablePosition(2);
                if (adapter.getCount() <= 0) {
                    settingMenu.setUnclickablePosition(0);
                }

                // Offsets depend on screen height. A height of 1280 or less gives 10/118, a taller
                // screen gives 20/250. The else branch covers every remaining height.
                if (ScreenUtils.getScreenHeight() <= 1280) {
                    marginTop = 118;
                    marginLeft = 10;
                } else if (ScreenUtils.getScreenHeight() > 1280) {
                    marginTop = 250;
                    marginLeft = 20;
                }

                // A new popup is built on each tap. Its item listener is attached after it is
                // shown, and SettingsMenuOnClickListener closes it through the settingMenu field.
                settingMenu.showAtLocation((View) findViewById(R.id.right_setting),
                        Gravity.RIGHT | Gravity.TOP, marginLeft, marginTop);
                settingMenu
                        .setOnItemClickListener(new SettingsMenuOnClickListener());
                break;
            case R.id.file_delete_for_edit:
                delete();
                break;
            case R.id.title_btn:
                // The button's current label decides the direction. If it reads "select all",
                // every loaded file is selected and the label flips. Otherwise the loaded files
                // are removed from the selection. For example, with 5 loaded files and none
                // selected, one tap gives a selection of 5 and the counters read 5.
                String checkAll = mSelectAll.getText().toString();
                if (adapter != null) {
                    // getAllData holds only the files the adapter has loaded so far, so "select
                    // all" covers those files.
                    allListFile = adapter.getAllData();
                    if (getString(R.string.upload_all_check).equals(checkAll)) {
                        mSelectAll.setText(R.string.all_no_choose);
                        selectList.clear();
                        if (allListFile != null) {
                            selectList.addAll(allListFile);
                        }
                        adapter.setSelectList(selectList);
                    } else {
                        mSelectAll.setText(R.string.upload_all_check);
                        selectList.removeAll(allListFile);
                        adapter.setSelectList(selectList);
                    }
                    adapter.notifyDataSetChanged();

                    StringBuffer titleBuffer = new StringBuffer();
                    titleBuffer.append("已选择").append(selectList.size())
                            .append("个");
                    titleText.setText(titleBuffer);
                    StringBuffer deleteBuffer = new StringBuffer();
                    deleteBuffer.append("删除(").append(selectList.size())
                            .append(")");
                    mFileDelete.setText(deleteBuffer);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_photo);
        titleText = (TextView) findViewById(R.id.title_text);
        currentAlbumId = getIntent().getLongExtra("openAlbum", 0);
        showTitle();

        mTitleTextLayout = (RelativeLayout) this
                .findViewById(R.id.title_type_label_layout);
        // Tapping the title area opens the album dropdown in onClick. showEditView removes this
        // listener and showCommonView restores it.
        mTitleTextLayout.setOnClickListener(this);

        mBack = (LinearLayout) this.findViewById(R.id.back_left);
        mUpload = (LinearLayout) this.findViewById(R.id.right_upload);
        mTrans = (LinearLayout) this.findViewById(R.id.l_right_trans);
        mFileDelete = (TextView) this.findViewById(R.id.file_delete_for_edit);
        mSpinnerIcon = (ImageView) this.findViewById(R.id.spinner);
        mSpinnerIcon.setVisibility(View.VISIBLE);

        mSetting = (LinearLayout) this.findViewById(R.id.right_setting);
        editcontent = (LinearLayout) this
                .findViewById(R.id.file_store_menu_content);

        emptyView = (RelativeLayout) this.findViewById(R.id.empty_view);

        mBack.setOnClickListener(this);
        mUpload.setOnClickListener(this);
        mTrans.setOnClickListener(this);
        mSetting.setOnClickListener(this);
        mFileDelete.setOnClickListener(this);

        mSelectAll = (Button) this.findViewById(R.id.title_btn);
        mSelectAll.setOnClickListener(this);

        // 显示图片的配置
        mGridView = (GridView) this.findViewById(R.id.my_store_file_grid);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnItemLongClickListener(this);
        mListView = (ListView) this.findViewById(R.id.my_store_file_list);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        // The correct view is made visible before the first load. initFileList then creates the
        // adapter that most of the other handlers dereference.
        showListGridView();
        // 初始化列表
        initFileList(currentAlbumId);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (adapter != null) {
            // The adapter resolves the position to a file, and a null result ignores the tap.
            JDFile file = adapter.getClickFile(position);
            JLog.d(TAG, "onItemClick file=" + file);
            if (file != null) {
                // In edit mode a tap toggles the file in or out of the selection and refreshes
                // both counters. Outside edit mode it opens the photo viewer.
                if (adapter.isEditView()) {
                    if (selectList.contains(file)) {
                        selectList.remove(file);
                    } else {
                        selectList.add(file);
                    }
                    StringBuffer titleBuffer = new StringBuffer();
                    titleBuffer.append("已选择").append(selectList.size())
                            .append("个");
                    titleText.setText(titleBuffer);
                    StringBuffer deleteBuffer = new StringBuffer();
                    deleteBuffer.append("删除(").append(selectList.size())
                            .append(")");
                    mFileDelete.setText(deleteBuffer);
                } else {
                    // 跳转到图片页面
                    ArrayList<JDFile> fileList = adapter.getAllData();
                    Intent intent = new Intent();
                    intent.putExtra("type", PHOTO_TYPE);
                    intent.putExtra("photoPosition", position);
                    intent.putExtra("photolist", fileList);
                    intent.setClass(StartPhotoActivity.this,
                            DisplayPhotoActivity.class);
                    startActivity(intent);

                }
                // The select-all label flips to "none" only when every loaded file is selected.
                // For example, 3 files with 3 selected flips it, while 3 files with 2 selected
                // keeps "select all".
                if (adapter.getCount() == selectList.size()) {
                    mSelectAll.setText(R.string.all_no_choose);
                } else {
                    mSelectAll.setText(R.string.upload_all_check);
                }
                adapter.setSelectList(selectList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        if (adapter != null) {
            JDFile file = adapter.getClickFile(position);
            JLog.d(TAG, "onItemClick file=" + file);
            // A long press only acts on a file that is not yet selected, and returning true
            // consumes the event. Long-pressing a file that is already selected returns false and
            // changes nothing.
            if (file != null && !selectList.contains(file)) {
                // Outside edit mode, a long press enters edit mode and selects the pressed file in
                // one step.
                if (!adapter.isEditView()) {
                    // 进入编辑模式
                    showEditView();
                }
                selectList.add(file);
                StringBuffer titleBuffer = new StringBuffer();
                titleBuffer.append("已选择").append(selectList.size()).append("个");
                titleText.setText(titleBuffer);
                StringBuffer deleteBuffer = new StringBuffer();
                deleteBuffer.append("删除(").append(selectList.size()).append(")");
                mFileDelete.setText(deleteBuffer);
                if (adapter.getCount() == selectList.size()) {
                    mSelectAll.setText(R.string.all_no_choose);
                } else {
                    mSelectAll.setText(R.string.upload_all_check);
                }
                adapter.setSelectList(selectList);
                adapter.notifyDataSetChanged();

                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reuses the settings-menu dispatcher with null views, so both menus run the same actions.
        SettingsMenuOnClickListener mc = new SettingsMenuOnClickListener();
        // Menu item ids are mapped to positions in the settings switch: edit (2) reaches 0,
        // refresh (5), view toggle (6) and settings (7) reach 2, 3 and 4.
        int itemId = item.getItemId();
        // Item ids 1 and 4 match neither branch, so they only reach the superclass.
        if (itemId == 2) {
            mc.onItemClick(null, null, 0, 1);
        } else if (itemId >= 5) {
            mc.onItemClick(null, null, itemId - 3, 1);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // In edit mode the options menu is emptied and nothing is offered.
        if (adapter.isEditView()) {
            menu.clear();
            return true;
        } else {
            menu.clear();
            // The ids added here are the ones onOptionsItemSelected maps. Id 6 is labelled with
            // the mode the adapter is not in.
            menu.add(0, 1, 0, "上传至此").setIcon(
                    R.drawable.titlebar_right_pop_upload_here_selector);
            menu.add(0, 2, 0, "编辑").setIcon(
                    R.drawable.titlebar_right_pop_edit_selector);
            menu.add(0, 4, 0, "新建文件夹").setIcon(
                    R.drawable.titlebar_right_pop_newfile_selector);
            menu.add(0, 5, 0, "刷新").setIcon(
                    R.drawable.titlebar_right_pop_ref_selector);
            if (adapter.isListMode()) {
                menu.add(0, 6, 0, "缩略图").setIcon(
                        R.drawable.titlebar_right_pop_grid_selector);
            } else {
                menu.add(0, 6, 0, "列表").setIcon(
                        R.drawable.titlebar_right_pop_list_selector);
            }
            menu.add(0, 7, 0, "设置").setIcon(
                    R.drawable.titlebar_right_pop_setting_selector);
            // Items 0 (upload here) and 2 (new folder) are always disabled, and item 1 (edit) is
            // disabled when the album is empty.
            menu.getItem(0).setEnabled(false);
            menu.getItem(2).setEnabled(false);
            if (adapter.getCount() <= 0) {
                menu.getItem(1).setEnabled(false);
            }
            return super.onPrepareOptionsMenu(menu);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // DisplayPhotoActivity.isDelete is a static flag. When it is set on return, the selection
        // is dropped and the album reloaded, and the flag is reset so the reload runs once.
        // onCreate always runs before onStart, so the adapter exists here.
        if (DisplayPhotoActivity.isDelete) {
            selectList.clear();
            adapter.notifyDataSetChanged();
            initFileList(currentAlbumId);
            DisplayPhotoActivity.isDelete = false;
        }
    }

    /**
     * Passes a new file list straight to the adapter, which needs initFileList to have run first.
     */
    protected void refreshListData(ArrayList<JDFile> fileList) {
        adapter.refreshListData(fileList);
    }

    /**
     * Shows the given string resource as a long-duration toast.
     */
    public void toast(int id) {
        Toast.makeText(this, id, Toast.LENGTH_LONG).show();
    }
}
