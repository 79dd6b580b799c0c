/*
 * Runs the file-transfer screen, which switches between a list of transfers still in progress and
 * a list of completed files, with an edit mode for batch selection and deletion, a search panel
 * with keyword history, and a settings popup menu. The transfer service's static instance reports
 * each transfer event to this activity, which forwards it to the in-progress adapter, while
 * TransTaskManager supplies the task lists and the counts shown in the title. mCurrentView selects
 * which list, adapter and menu each handler acts on, and the text of editBtn serves as the
 * edit-mode state. The activity registers itself as the service listener in onCreate and again in
 * every onResume, and holds a screen wake lock from onResume until onPause.
 */
package com.weltetia.cloud.jbox.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.activity.PromptDialog;
import com.jd.smart.utils.ScreenUtils;
import com.weltetia.cloud.jbox.adapter.SearchHistoryAdapter;
import com.weltetia.cloud.jbox.adapter.SearchHistoryAdapter.SearchHistoryClickListener;
import com.weltetia.cloud.jbox.adapter.TransmissionCompleteAdapter;
import com.weltetia.cloud.jbox.adapter.TransmissionCompleteAdapter.FileSelectionListener;
import com.weltetia.cloud.jbox.adapter.TransmissioningAdapter;
import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.http.HttpTransmissionListener;
import com.weltetia.cloud.jbox.http.HttpTransmissionService;
import com.weltetia.cloud.jbox.http.taskmanager.TransTaskManager;
import com.weltetia.cloud.jbox.log.JLog;
import com.weltetia.cloud.jbox.utils.DPIUtil;
import com.weltetia.cloud.jbox.utils.DialogUtils;
import com.weltetia.cloud.jbox.utils.InputMethodUtils;
import com.weltetia.cloud.jbox.utils.NetUtils;
import com.weltetia.cloud.jbox.view.FileBottomRelativeLayout;
import com.weltetia.cloud.jbox.view.FileBottomRelativeLayout.OnDispatchTouchListener;
import com.weltetia.cloud.jbox.view.JboxPopupMenu;

import java.util.List;

/**
 * The activity is its own listener for most widgets: the search box text watcher, clicks on all
 * title buttons, scrolling of the in-progress list, item and long clicks on both lists,
 * search-history picks, transfer callbacks from the service, and touch dispatch from the layout
 * under the title.
 */
public class TransmissionManagerActivity extends JDBaseActivity implements TextWatcher,
        OnClickListener, OnScrollListener, OnItemClickListener, OnItemLongClickListener, SearchHistoryClickListener, HttpTransmissionListener, OnDispatchTouchListener {

    /**
     * Used as the log tag and also as the wake lock tag.
     */
    private static final String TAG = "TransmissionManagerActivity";

    private LinearLayout btnBack;

    private LinearLayout btnUpload;

    private LinearLayout btnSearch;

    private LinearLayout btnSettings;

    private FileBottomRelativeLayout underTitleLayout;

    private ListView listView;

    /**
     * Wraps the in-progress list; it is shown only while the transmission view is active and has
     * rows.
     */
    private LinearLayout transLayout;

    /**
     * Empty placeholder shared by both views: checkTransLayoutShow, deleteAllTransmissions and
     * updateCompleteData all toggle it.
     */
    private LinearLayout noContentsLayout;

    private LinearLayout serMemoryLayout;

    /**
     * Empty marker for the completed list, set after an item click or after leaving a directory
     * and hidden again by checkTransLayoutShow.
     */
    private View noFileView;

    private ListView serList;

    SearchHistoryAdapter serAdapter;

    private ListView mTansListView;

    TransmissionCompleteAdapter mAdapter;

    /** 正在传输 */
    TransmissioningAdapter mTransAdapter;

    /** 所有 已上传 传输 任务 */
    TransTaskManager mTransManager = null;

    /**
     * Labels from upload_stat_array; the title-type popup offers index 1 while in the transmission
     * view and index 0 while in the completed view, so index 1 leads to the completed list.
     */
    private String[] mTextStrs = null;

    /**
     * Icon ids paired by position with mTraningSettings; both are set together by initSetMenuInfo.
     */
    private int[] mIcons;

    /**
     * Completed files; assigned on a background thread by initCompleteData and on the main thread
     * by updateCompleteData, which is the one that hands it to mAdapter.
     */
    private List<JDFile> sorteFiles = null;

    /**
     * Its label doubles as the edit-mode state: updateEditBtnStatu branches by comparing this text
     * with the edit, select_all and all_no_choose strings.
     */
    Button editBtn;

    private EditText mSearchEditText;

    private RelativeLayout searchLayout,titleType;

    private ImageView mSearchIcon;

    private LinearLayout editcontent;

    TextView txtFilterTilte;

    /**
     * Toggles between the all_check and all_no_choose labels and always acts on the in-progress
     * adapter.
     */
    private TextView selectAll;
    
    private Button deleteBtn;

    private RelativeLayout topLayout;

    /**
     * Created when the activity is constructed, so it is bound to the main thread's looper and
     * posted work runs on the UI thread.
     */
    Handler handler = new Handler();

    JboxPopupMenu mSettinsMenu;

    /**
     * Static instance taken from the service; it may be null, and every use here checks it first.
     */
    public HttpTransmissionService mService;

    /**
     * Keeps the screen bright; created in onCreate, acquired in onResume and released in onPause.
     */
    private PowerManager.WakeLock wakeLock = null;

    private ImageView spinner;

    /**
     * Set by onScroll; false when the row currently transferring is outside the visible range, and
     * onProgress then skips adapter updates.
     */
    private boolean isVisItem = true;

    /**
     * Labels of the settings menu; a length of two marks the completed-view menu for
     * mSetMenuListenr, and any other length is treated as the seven-item transmission menu.
     */
    String[] mTraningSettings;

    /**传输状态*/
    enum ActionView {
        TRANSMISSION, COMPLETE;
    }

    /**
     * Starts on the in-progress list and is switched only from the title-type popup.
     */
    ActionView mCurrentView = ActionView.TRANSMISSION;

    /**
     * Leaves edit mode through onBack only when the adapter of the current view is editing; the
     * delete handler calls it so the screen returns to normal mode after a delete.
     */
    private void cancleEditView() {
        if (mCurrentView == ActionView.TRANSMISSION) {
            if (mTransAdapter.isEditView()) {
                onBack();
            }
        } else {

            if (mAdapter.isEditView()) {
                onBack();
            }
        }
    }

    /**
     * Clears every in-progress row and shows the empty placeholder, then unregisters this activity
     * from the service; after that, only onResume sets the activity as listener again.
     */
    final void deleteAllTransmissions() {
        JLog.d(TAG, "deleteAllTransmissions()");
        if (mTransAdapter != null && mTransAdapter.getCount() > 0) {
            mTransAdapter.deleteAllData();
            transLayout.setVisibility(View.GONE);
            noContentsLayout.setVisibility(View.VISIBLE);
        }
        if (mService != null) {
            JLog.d(TAG, "onResume() set listener");
            mService.setHttpTransmissionListener(null);
        }
    }

    /**
     * When the completed adapter reports it is inside a directory, passing null data and
     * refreshing keeps the activity open and updates the empty marker; otherwise the activity
     * finishes. Returns true only when finish() was called.
     */
    private boolean finishIfCan() {
        boolean isFinish = false;
        if (mAdapter != null && mAdapter.isEnterDir()) {
            mAdapter.setData(null);
            mAdapter.notifyDataSetChanged();
            if (mAdapter.getCount() > 0) {
                noFileView.setVisibility(View.GONE);
            } else {
                noFileView.setVisibility(View.VISIBLE);
            }
        } else {
            finish();
            isFinish = true;
        }

        return isFinish;
    }

    /**
     * Runs on the worker thread started in onResume and only assigns sorteFiles; the adapter is
     * not touched here.
     */
    final void initCompleteData() {
        sorteFiles = mTransManager.getCompleteTaskFromDB();
        JLog.d(TAG, "initCompleteData size = " + sorteFiles.size());
    }

    /**
     * Looks up every view, wires the click, item and scroll listeners, and builds the three
     * adapters; mTransManager and sorteFiles must already be set, since the completed adapter
     * receives both.
     */
    private void initUI() {

        topLayout = (RelativeLayout) findViewById(R.id.transmission_title);
        btnBack = (LinearLayout) topLayout.findViewById(R.id.back_left);
        btnBack.setOnClickListener(this);

        txtFilterTilte = (TextView) topLayout.findViewById(R.id.title_text);

        // The title text is set through a handler post, so it appears only after onCreate returns
        // and needs txtFilterTilte assigned just above.
        refreshTitle();

        titleType = (RelativeLayout) findViewById(R.id.title_type_label_layout);
        titleType.setOnClickListener(this);
        spinner  = (ImageView) findViewById(R.id.spinner);
        spinner.setVisibility(View.VISIBLE);

        editBtn = (Button) findViewById(R.id.trans_edit);
        editBtn.setOnClickListener(this);
        editBtn.setVisibility(View.VISIBLE);


        // The upload and search entries of the title bar start hidden; settings is the only
        // visible right-hand button.
        btnUpload = (LinearLayout) topLayout.findViewById(R.id.right_upload);
        btnUpload.setOnClickListener(this);
        btnUpload.setVisibility(View.GONE);

        btnSearch = (LinearLayout) topLayout.findViewById(R.id.l_right_trans);
        btnSearch.setOnClickListener(this);
        btnSearch.setVisibility(View.GONE);

        btnSettings = (LinearLayout) topLayout.findViewById(R.id.right_setting);
        btnSettings.setOnClickListener(this);

        transLayout = (LinearLayout) findViewById(R.id.transing_layout);

        selectAll = (TextView) findViewById(R.id.title_btn);
        selectAll.setOnClickListener(this);

        deleteBtn = (Button) findViewById(R.id.file_delete_for_edit);
        deleteBtn.setOnClickListener(this);


        editcontent = (LinearLayout) findViewById(R.id.file_store_menu_content);

        listView = (ListView) findViewById(R.id.transed_layout);
        noContentsLayout = (LinearLayout) findViewById(R.id.no_transmission_contents);
        noFileView = findViewById(R.id.no_file);

        // The completed adapter gets the selection listener here, while the in-progress adapter
        // gets it in showEditView.
        mAdapter = new TransmissionCompleteAdapter(this, mTransManager, txtFilterTilte);
        mAdapter.setSelectionListener(onFileSelect);
        mAdapter.setEditView(false);
        mAdapter.setData(sorteFiles);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        underTitleLayout = (FileBottomRelativeLayout) findViewById(R.id.underTitleLayout);
        underTitleLayout.setListener(this);


        mSearchEditText = (EditText) findViewById(R.id.jbox_serach_edit);

        searchLayout = (RelativeLayout) findViewById(R.id.jbox_serach_layout);

        mSearchIcon = (ImageView) findViewById(R.id.serach_icon);
        mSearchIcon.setOnClickListener(this);
        mSearchEditText.addTextChangedListener(this);

        serMemoryLayout = (LinearLayout) findViewById(R.id.serMemoryLayout);
        serList = (ListView) findViewById(R.id.serMemoryList);
        // The footer is added before setAdapter, because older Android versions accept footer
        // views only before an adapter is set.
        serList.addFooterView(getFootView());
        serAdapter = new SearchHistoryAdapter(this, this);
        serList.setAdapter(serAdapter);

        mTansListView = (ListView) findViewById(R.id.transmission_contents_list);
        mTransAdapter = new TransmissioningAdapter(this);
        mTansListView.setAdapter(mTransAdapter);
        mTansListView.setOnItemLongClickListener(this);
        mTansListView.setOnItemClickListener(this);
        // Scroll events feed isVisItem, which decides whether progress callbacks redraw rows.
        mTansListView.setOnScrollListener(this);


    }

    /**
     * 0 selects the in-progress view and any other value the completed view. In-progress hides
     * only the completed list and leaves transLayout to checkTransLayoutShow; completed hides
     * transLayout, and checkTransLayoutShow then reloads the completed data.
     */
    final void onFilterChange(int currentFilterState) {
        if (currentFilterState == 0) {//传输
            listView.setVisibility(View.GONE);
        } else {//已完成
            transLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        checkTransLayoutShow();
    }

    /**
     * Does nothing when the in-progress list is empty or not yet created.
     */
    final void pauseAllTransmissions() {
        if (mTransAdapter != null && mTransAdapter.getCount() > 0) {
            JLog.d(TAG, "mTansAdapter.getCount() = " + mTransAdapter.getCount());
            mTransAdapter.pauseAllTransmissions();
        }
    }

    /**
     * When only-Wi-Fi mode is on and the phone is not on Wi-Fi, this shows a non-Wi-Fi toast
     * instead of retrying.
     */
    final void retryAllTransmissions() {
        JLog.d(TAG, "retryAllTransmissions()");

        // The only-Wi-Fi check runs before the empty-list check, so the toast appears even when
        // there are no rows.
        if (NetUtils.getOnlyWifi()) {
            toAlertDialog();
        } else {
            if (mTransAdapter != null && mTransAdapter.getCount() > 0) {

                mTransAdapter.retryAllTransmissions();

            }
        }

    }

    /**
     * Recomputes the delete and edit button labels from the selection in the current view.
     * Example: 3 rows with 3 selected gives all_no_choose and Delete(3); 3 rows with 1 selected
     * gives select_all and Delete(1); 0 selected disables delete in grey and shows edit or
     * select_all depending on edit mode.
     */
    final void setBtnState() {

        boolean isAll = false;

        int selectCount = 0;

        if (mCurrentView == ActionView.TRANSMISSION) {
            selectCount = mTransAdapter.getSelectList().size();
            if (selectCount == mTransAdapter.getCount()) {
                isAll = true;
            } else {
                isAll = false;
            }
        } else {
            selectCount = mAdapter.getSelectList().size();
            if (selectCount == mAdapter.getCount()) {
                isAll = true;
            } else {
                isAll = false;
            }
        }

        // With 0 rows and 0 selected isAll is true, but this branch takes precedence, so the edit
        // label depends only on edit mode.
        if (selectCount <= 0) {
            deleteBtn.setEnabled(false);
            deleteBtn.setTextColor(Color.GRAY);
            if (mCurrentView == ActionView.TRANSMISSION) {
                if (!mTransAdapter.isEditView()) {
                    editBtn.setText(getString(R.string.edit));
                } else {
                    editBtn.setText(getString(R.string.select_all));
                }
            } else {
                if (!mAdapter.isEditView()) {
                    editBtn.setText(getString(R.string.edit));
                } else {
                    editBtn.setText(getString(R.string.select_all));
                }
            }
        } else {
            deleteBtn.setEnabled(true);
            deleteBtn.setTextColor(getResources().getColor(R.color.titlebar_text_white));
            if (isAll) {
                editBtn.setText(getString(R.string.all_no_choose));
            } else {
                editBtn.setText(getString(R.string.select_all));
            }
        }
        deleteBtn.setText(getString(R.string.delete) + "(" + selectCount + ")");
    }

    /**
     * In the transmission branch the delete button is reset to disabled, select-all is enabled
     * only when there are rows, and onFileSelect is attached so every checkbox change runs
     * setBtnState. The completed branch only switches the adapter mode.
     */
    private void showEditView(ActionView actionView) {
        JLog.d(TAG, "showEditView");
        editcontent.setVisibility(View.VISIBLE);
        if (ActionView.TRANSMISSION == actionView) {
            mTransAdapter.setEditView(true);
            deleteBtn.setEnabled(false);
            deleteBtn.setTextColor(Color.GRAY);
            if(mTransAdapter.getCount()>0)
            selectAll.setEnabled(true);
            else
            selectAll.setEnabled(false);
            mTransAdapter.setSelectionListener(onFileSelect);
            mTransAdapter.notifyDataSetChanged();
        } else if (ActionView.COMPLETE == actionView) {
            mAdapter.setEditView(true);
            mAdapter.notifyDataSetChanged();
        }

    }


    /**
     * Steps through the label cycle edit → select_all → all_no_choose → select_all. From edit it
     * enters edit mode, unless the current list is empty, in which case it shows a toast and
     * returns before setBtnState. The final setBtnState may overwrite the label chosen here based
     * on the actual selection count.
     */
    private void updateEditBtnStatu() {
        boolean isTransing = mCurrentView == ActionView.TRANSMISSION ? true : false;
        if (getString(R.string.select_all).equals(editBtn.getText())) {
            JLog.d(TAG, "select all");
            editBtn.setText(getString(R.string.all_no_choose));
            if (isTransing) {
                mTransAdapter.selectAll();
                mTransAdapter.notifyDataSetChanged();
            } else {
                mAdapter.selectAll();
                mAdapter.notifyDataSetChanged();
            }
        } else if (getString(R.string.all_no_choose).equals(editBtn.getText())) {

            // The settings button stays hidden throughout edit mode; onBack shows it again.
            btnSettings.setVisibility(View.GONE);
            editBtn.setText(getString(R.string.select_all));
            if (isTransing) {
                mTransAdapter.cancleSelect();
                mTransAdapter.notifyDataSetChanged();
            } else {
                mAdapter.cancleSelect();
                mAdapter.notifyDataSetChanged();
            }
        } else if (getString(R.string.edit).equals(editBtn.getText())) {
            if (isTransing) {
                // 当前传输列表中数据为空时，不可编辑 ，并给予toast 提示
                if (mTransAdapter != null && mTransAdapter.getCount() <= 0) {
                    showToast(getString(R.string.has_no_transmissions));
                    return;
                }
                showEditView(ActionView.TRANSMISSION);
            } else {
                // 已完成传输列表中数据为空时，不可编辑 ，并给予toast 提示
                if (mAdapter != null && mAdapter.getCount() <= 0) {
                    showToast(getString(R.string.has_no_transmissions));
                    return;
                }
                showEditView(ActionView.COMPLETE);
            }
            // Reached only from the edit label, after showEditView has switched the adapter into
            // edit mode.
            btnSettings.setVisibility(View.GONE);
            editBtn.setText(getString(R.string.select_all));

        }
        setBtnState();
    }

    /**
     * Builds a new popup from the current labels and icons, so initSetMenuInfo must run first or
     * the two arrays can disagree.
     */
    public void addSettingSMenuListener() {

        // Converts 180 dp to pixels using the display density; at density 2.0 this is 360 px.
        int width = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180,
                getResources().getDisplayMetrics()));

        mSettinsMenu = new JboxPopupMenu(this, mTraningSettings, mIcons, width);
        mSettinsMenu.setOnItemClickListener(mSetMenuListenr);


    }

    @Override
    public void afterTextChanged(Editable s) {
        // A non-empty box filters the history by its trimmed text; clearing the box hides the
        // history panel.
        if (!TextUtils.isEmpty(s)) {
            serAdapter.showSearchMemory(mSearchEditText.getText().toString().trim());
        } else {
            showView(false);
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * In the transmission view an empty list shows the empty layout, disables edit and leaves any
     * edit mode, and a list with rows enables edit again. The completed view reloads its data
     * first and only toggles editBtn.
     */
    public void checkTransLayoutShow() {
        if (mCurrentView == ActionView.TRANSMISSION) {
            if (mTransAdapter.getCount() > 0) {
                transLayout.setVisibility(View.VISIBLE);
                noContentsLayout.setVisibility(View.GONE);
                editBtn.setEnabled(true);
            } else {
                transLayout.setVisibility(View.GONE);
                noContentsLayout.setVisibility(View.VISIBLE);

                editBtn.setEnabled(false);
                // An empty in-progress list also ends edit mode in either adapter through onBack.
                if (mTransAdapter.isEditView() || mAdapter.isEditView()) {
                    onBack();
                }
            }
        } else {
            // The completed view is reloaded from the manager every time this runs, then editBtn
            // is enabled only when rows exist.
            updateCompleteData();
            if (mAdapter.getCount() > 0) {
                editBtn.setEnabled(true);
            } else {
                editBtn.setEnabled(false);
            }

        }
        // Both views end by hiding the completed list's empty marker if it is showing.
        if (noFileView != null && noFileView.getVisibility() == View.VISIBLE) {
            noFileView.setVisibility(View.GONE);
        }
    }

    @Override
    public void doDispatch() {
        searchLayout.setVisibility(View.INVISIBLE);
        showView(false);
        if (mSearchEditText != null) {
            InputMethodUtils.hideImm(TransmissionManagerActivity.this, mSearchEditText);
        }
    }

    /**
     * Reuses the history row layout as a centred grey footer whose tap clears all saved keywords.
     */
    public View getFootView() {
        View view = getLayoutInflater().inflate(R.layout.serhistoryitem, null);
        TextView key = (TextView) view.findViewById(R.id.keyword);
        key.setText("清除历史记录");
        key.setGravity(Gravity.CENTER_HORIZONTAL);
        view.setBackgroundColor(getResources().getColor(R.color.gray));
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                serAdapter.clearHistoryData();
            }
        });
        return view;
    }

    /**
     * Selects menu labels and icons for the current view. Both transmission variants use the same
     * seven icons and differ only in the label array chosen by isAllPause; the completed view gets
     * two icons, one for delete and one for settings.
     */
    public void initSetMenuInfo(boolean isAllPause) {

        if (mCurrentView == ActionView.TRANSMISSION) {
            if (isAllPause) {
                mTraningSettings = this.getResources().getStringArray(R.array.upload_manager_menu1);
                mIcons = new int[] {R.drawable.ico_continue, R.drawable.ico_delete_, R.drawable.ico_retry_,
                        R.drawable.ico_tasklist, R.drawable.ico_upload, R.drawable.ico_download_,
                        R.drawable.ico_setting};
            } else {
                mTraningSettings = this.getResources().getStringArray(R.array.upload_manager_menu);
                mIcons = new int[] {R.drawable.ico_continue, R.drawable.ico_delete_, R.drawable.ico_retry_,
                        R.drawable.ico_tasklist, R.drawable.ico_upload, R.drawable.ico_download_,
                        R.drawable.ico_setting};
            }
        } else {
            // 删除所有 设置
            mTraningSettings = this.getResources().getStringArray(R.array.upload_manager_complete);
            mIcons = new int[] {R.drawable.ico_delete_, R.drawable.ico_setting};
        }
    }

    @Override
    public boolean isNeedDispatch() {
        return searchLayout.isShown();
    }

    @Override
    public void itemClick(String s) {
        mSearchEditText.setText("");
        mSearchEditText.append(s);

    }

    @Override
    public boolean onBack() {
        boolean isFinish = true;
        if (mTransAdapter.isEditView() || mAdapter.isEditView()) {
            mTransAdapter.setEditView(false);
            if (mTransAdapter != null && mTransAdapter.getCount() > 0) {
                mTransAdapter.notifyDataSetChanged();
            }

            mAdapter.setEditView(false);
            if (mAdapter != null && mAdapter.getCount() > 0) {
                mAdapter.notifyDataSetChanged();
            }
            editcontent.setVisibility(View.GONE);

            btnSettings.setVisibility(View.VISIBLE);

            editBtn.setText(getString(R.string.edit));
            deleteBtn.setText(getString(R.string.delete) + "(" + 0 + ")");

        } else {
            if (finishIfCan())
                return super.onBack();
        }
        return isFinish;
    }

    @Override
    public void onClick(View v) {
        int yoffset = 0;
        int xoffset = 0;
        if (mTransAdapter != null) {
            mTransAdapter.hideMenu();
        }
        if (searchLayout.getVisibility() == View.VISIBLE) {

            if (v.getId() == R.id.serach_icon) {
                if (mSearchEditText != null)
                    InputMethodUtils.hideImm(TransmissionManagerActivity.this, mSearchEditText);
                String condition = mSearchEditText.getText().toString().trim();
                if (TextUtils.isEmpty(condition)) {
                    Toast.makeText(this, R.string.search_condition_cant_empty, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // Setting the input type to TYPE_NULL stops the keyboard while the search page
                    // opens; onResume sets it back to 1, which is TYPE_CLASS_TEXT.
                    mSearchEditText.setInputType(InputType.TYPE_NULL);
                    if (serMemoryLayout.isShown()) {
                        serMemoryLayout.setVisibility(View.GONE);
                    }
                    // The trimmed keyword goes to SearchableActivity as the search_condition
                    // extra, is saved to the history, and the box is cleared.
                    Intent intent = new Intent(this, SearchableActivity.class);
                    intent.putExtra("search_condition", condition);
                    startActivity(intent);
                    serAdapter.saveKeyWordList(condition);
                    mSearchEditText.setText("");
                    searchLayout.setVisibility(View.GONE);

                }

            } else {
                searchLayout.setVisibility(View.GONE);
                serMemoryLayout.setVisibility(View.GONE);
                if (mSearchEditText != null)
                    InputMethodUtils.hideImm(TransmissionManagerActivity.this, mSearchEditText);
            }
        } else {
            switch (v.getId()) {

                // The title select-all button acts on the in-progress adapter whichever view is
                // current.
                case R.id.title_btn:

                    if (selectAll.getText().equals(getString(R.string.all_check))) {
                        mTransAdapter.selectAll();
                        selectAll.setText(R.string.all_no_choose);
                        JLog.d(TAG, "select all");
                    } else {
                        selectAll.setText(R.string.all_check);
                        mTransAdapter.cancleSelect();
                    }
                    mTransAdapter.notifyDataSetChanged();
                    setBtnState();

                    break;
                case R.id.file_delete_for_edit:
                    // 删除已选好的文件
                    JLog.d(TAG, "delete item");
                    // After deleting, the steps run in order: update layouts (which can leave edit
                    // mode if the list is now empty), recompute the buttons, leave edit mode if
                    // still in it, and refresh the counts in the title.
                    if (mCurrentView == ActionView.TRANSMISSION) {
                        mTransAdapter.delteSelectData();
                        mTransAdapter.notifyDataSetChanged();
                    } else {
                        mAdapter.delteSelectData();
                        mAdapter.notifyDataSetChanged();
                    }

                    checkTransLayoutShow();
                    setBtnState();
                    cancleEditView();
                    refreshTitle();
                    break;
                case R.id.back_left:
                    // Goes straight to finishIfCan, so an open edit mode is not closed first as
                    // onBack would do.
                    finishIfCan();
                    break;
                case R.id.trans_edit:
                    updateEditBtnStatu();
                    break;
                case R.id.title_type_label_layout:
                    // 显示 传输列表 功能选项
                    if (mTransAdapter.isEditView() || mAdapter.isEditView()) {
                        onBack();
                    }
                    // 100 dp wide popup placed 10 dp left of and 7 dp above the label, holding the
                    // single entry for the other view.
                    final int width = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
                            getResources().getDisplayMetrics()));

                    String[] menustrs;
                    if (mCurrentView == ActionView.TRANSMISSION) {
                        menustrs = new String[] { mTextStrs[1] };
                    } else {
                        menustrs = new String[] { mTextStrs[0] };
                    }
                    final String[] Textstrs = menustrs;
                    final JboxPopupMenu menu = new JboxPopupMenu(this, Textstrs, width);
                    menu.showAsDropDown(titleType, -DPIUtil.dip2px(10F),
                            -DPIUtil.dip2px(7F));
                    menu.setOnItemClickListener(new OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                            // mCurrentView is flipped before refreshTitle and onFilterChange,
                            // because both read it to choose the view.
                            menu.closePopupMenu();
                            if (mCurrentView == ActionView.TRANSMISSION) {
                                mCurrentView = ActionView.COMPLETE;
                                refreshTitle();
                                onFilterChange(1);
                                if (mAdapter.getCount() > 0) {
                                    editBtn.setEnabled(true);
                                } else {
                                    editBtn.setEnabled(false);
                                }

                            } else {
                                mCurrentView = ActionView.TRANSMISSION;
                                refreshTitle();
                                onFilterChange(0);
                                if (mTransAdapter.getCount() > 0) {
                                    editBtn.setEnabled(true);
                                } else {
                                    editBtn.setEnabled(false);
                                }

                            }

                        }
                    });
                    break;
                case R.id.right_trans:
                    // 搜索
                    if(mTransAdapter.isEditView()||mAdapter.isEditView())
                        onBack();
                    // Opens the search panel; an empty box leaves the search icon disabled, while
                    // existing text shows the matching history.
                    searchLayout.setVisibility(View.VISIBLE);
                    mSearchEditText.requestFocus();
                    String searchStr = mSearchEditText.getText().toString().trim();
                    if ("".equals(searchStr)) {
                        mSearchIcon.setEnabled(false);
                    } else {
                        serAdapter.showSearchMemory(searchStr);
                    }
                    break;
                case R.id.right_setting:
                    if (mTransAdapter.isEditView() || mAdapter.isEditView()) {
                        onBack();
                    }
                    // The menu is rebuilt on every open, so its labels follow the manager's
                    // current pause-all state.
                    initSetMenuInfo(mTransManager.getPauseAllstate());
                    addSettingSMenuListener();
                    // Screen width picks the popup offset from the top right: at 1280 px or less
                    // the offset is (10, 118); above 1280 px it is (20, 250).
                    if (ScreenUtils.getScreenWidth()<= 1280) {
                        yoffset = 118;
                        xoffset = 10;
                    } else if(ScreenUtils.getScreenWidth() > 1280){
                        yoffset = 250;
                        xoffset = 20;
                    }
                    mSettinsMenu.showAtLocation((View) findViewById(R.id.right_setting), Gravity.RIGHT
                            | Gravity.TOP, 0 + xoffset, yoffset);

                    break;
            }
        }

    }

    @Override
    public synchronized void onCompleted(JDFile JDFile) {
        refreshTitle();
        mTransAdapter.onCompleted(JDFile);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JLog.d(TAG, "onCreate()");
        setContentView(R.layout.transmission_activity);
        // The manager and the completed list must be ready before initUI, which passes both to the
        // completed adapter.
        mTransManager = TransTaskManager.getInstance();
        sorteFiles = mTransManager.getCompleteTask();
        mTextStrs = this.getResources().getStringArray(R.array.upload_stat_array);
        mTraningSettings = this.getResources().getStringArray(R.array.upload_manager_menu);
        initUI();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Created here but not held until onResume acquires it.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
        mService = HttpTransmissionService.mInstance;

        List<JDFile> list = mTransManager.getUnCompleteTasks();
        // A null list is logged as size 0.
        JLog.d(TAG, "onCreate() upload size=" + (list == null ? 0 : list.size()));
        // With pending tasks the adapter also becomes the manager's task-change listener; with
        // none, edit stays disabled.
        if (list != null && list.size() > 0) {
            mTransManager.setTaskChangeListener(mTransAdapter);
            mTransAdapter.setData(list);
        } else {
            editBtn.setEnabled(false);
        }
        checkTransLayoutShow();
        // Registering before beginTransmissionTask means callbacks from the started tasks reach
        // this activity.
        if (mService != null) {
            mService.setHttpTransmissionListener(this);
            mService.beginTransmissionTask();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the adapter that onCreate registered with the manager.
        mTransManager.setTaskChangeListener(null);
        // The page below has set itself as the listener again when it resumed; only this page's
        // own registration is released.
        if (mService != null && mService.getHttpTransmissionListener() == this) {
            mService.setHttpTransmissionListener(null);
        }
    }

    @Override
    public synchronized void onError(JDFile JDFile, int retCode, String msg) {
        mTransAdapter.onError(JDFile, retCode, msg);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // In the completed view a normal tap opens the row, and in edit mode the tap is passed to
        // the row's checkbox so it toggles the selection; the empty marker is then updated from
        // the new row count.
        if (mCurrentView == ActionView.TRANSMISSION) {
            if (mTransAdapter != null) {
                mTransAdapter.doItemClick(view, position);
            }
        } else {
            if (!mAdapter.isEditView())
                mAdapter.onCurrentViewClick(position);
            else {
                View v = view.findViewById(R.id.file_list_item_check_box);
                v.performClick();
            }

            if (mAdapter.getCount() <= 0) {
                noFileView.setVisibility(View.VISIBLE);
            } else {
                noFileView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // 弹出编辑条目
        if (mTransAdapter.isEditView() || mAdapter.isEditView()) {
            return true;
        }

        if (mCurrentView == ActionView.TRANSMISSION) {
            showEditView(ActionView.TRANSMISSION);
        } else {
            showEditView(ActionView.COMPLETE);

        }
        updateEditBtnStatu();

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing only when held keeps the release paired with the acquire in onResume.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public synchronized void onPause(JDFile JDFile) {
        mTransAdapter.onPause(JDFile);
    }

    @Override
    public synchronized void onProgress(JDFile JDFile) {
        // In the completed view, progress reports only keep the in-progress container hidden.
        if (mCurrentView == ActionView.COMPLETE) { // 不在传输界面，不更新UI
            transLayout.setVisibility(View.GONE);
            return;
        }

        // Skipped when the transferring row is scrolled out of view.
        if (isVisItem) {
            mTransAdapter.onProgress(JDFile);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 获得服务连接写入正在传输列表数据
        if (mService != null) {
            JLog.d(TAG, "onResume() set listener");
            // Taking the listener back here restores transfer callbacks after another page held
            // them or after deleteAllTransmissions cleared them.
            mService.setHttpTransmissionListener(TransmissionManagerActivity.this);
            // Transfers that ended while another page took the reports are dropped from the rows
            // shown, so an upload or download filter chosen from the menu stays.
            mTransAdapter.getData().retainAll(mTransManager.getUnCompleteTasks());
            mTransAdapter.notifyDataSetChanged();
            checkTransLayoutShow();
            refreshTitle();
        }
        // Undoes the TYPE_NULL set when a search was started.
        if(mSearchEditText.getInputType()==InputType.TYPE_NULL)
        mSearchEditText.setInputType(1);
        // Completed tasks are read from the database off the main thread; the views are refreshed
        // through the handler only when the completed view is showing at that moment.
        new Thread() { // 更新已完成数据

            @Override
            public void run() {
                initCompleteData();
                
                if (mCurrentView == ActionView.COMPLETE) {// 当前页面在已完成页面
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateCompleteData();
                            refreshTitle();
                        }
                    });
                }
            }
        }.start();

        if (serAdapter != null) {
            serAdapter.notifyDataSetChanged();
        }
        // Wake locks are reference counted by default, so each acquire here must be matched by the
        // release in onPause.
        if (wakeLock != null) {
            wakeLock.acquire();
        }

    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        int selectInVp = mTransAdapter.getCurrentTransPosition();
        if (selectInVp >= firstVisibleItem && selectInVp <= (firstVisibleItem + visibleItemCount)) {
            isVisItem = true;
        } else {
            isVisItem = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public synchronized void onStart(JDFile JDFile) {
        mTransAdapter.onStart(JDFile);
    }

    @Override
    protected void onStop() {
        // The spinner arrow is made visible again whenever the activity stops.
        if(spinner!=null){
            spinner.setVisibility(View.VISIBLE);
        }
        super.onStop();
    }

    @Override
    public void onStop(JDFile JDFile) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!TextUtils.isEmpty(s)) {
            mSearchIcon.setEnabled(true);
        } else {
            mSearchIcon.setEnabled(false);
        }

    }

    /**刷新title*/
    public void refreshTitle() {
        // Posting to the handler moves the update to the main thread when a transfer callback
        // calls this, and mCurrentView is read when the post runs, not when it is made.
        handler.post(new Runnable() {
            @Override
            public void run() {
                int unsize = mTransManager.getUnComleteSize();
                String titletxt = getString(R.string.transfer_doing, unsize);
                if (mCurrentView == ActionView.COMPLETE) {
                    int size = mTransManager.getAllCompleteSize();
                    titletxt = getString(R.string.transfer_finished, size);
                }
                txtFilterTilte.setText(titletxt);
            }
        });
    }

    public void scrollToShowMenu(int firstVisPosition, int firstVisPosition2, final int top,
                                 boolean isTop,final int i) {
        if (firstVisPosition < 0 && isTop) {
            if (i == 0) {
                listView.setSelectionFromTop(firstVisPosition2, top);
            }else{
                mTansListView.setSelectionFromTop(firstVisPosition2, top);
            }
        }
    }

    public boolean showOptionPopMenu() {
        // Closes the search panel first so the simulated settings click goes to onClick's menu
        // branch and not the search branch.
        if (searchLayout.isShown()) {
            searchLayout.setVisibility(View.GONE);
            if (serMemoryLayout.isShown()) {
                serMemoryLayout.setVisibility(View.GONE);
            }
        }
        if (btnSettings != null) {
            btnSettings.performClick();
        }
        return true;

    }

    /**
     * Item meanings depend on the menu shown. With two labels (completed view): 0 deletes all
     * after a prompt, 1 opens settings. Otherwise: 0 pause or continue all, 1 delete all, 2 retry
     * all, 3 all pending tasks, 4 uploads only, 5 downloads only, 6 settings.
     */
    private OnItemClickListener mSetMenuListenr = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mSettinsMenu.closePopupMenu();
            switch (position) {
                case 0:
                    if (2 == mTraningSettings.length) {
                        // 删除全部
                        if (mAdapter != null && mAdapter.getCount() <= 0) {
                            JLog.d(TAG, "runningFiles is empty and return!");
                            return;
                        }
                        final PromptDialog dialog = new PromptDialog(TransmissionManagerActivity.this);
                        dialog.message = getString(R.string.is_delete_all);
                        dialog.show();
                        dialog.setConfirmListener(new OnClickListener() {
                            public void onClick(View v) {
                                mAdapter.deleteAllFileItem();
                                checkTransLayoutShow();
                                refreshTitle();
                                dialog.dismiss();
                            }
                        });

                    } else {// 全部 暂停 重试
                        if (mTransAdapter != null && mTransAdapter.getCount() <= 0) {
                            return;
                        }

                        // The first label is compared with a fixed literal: a match pauses all
                        // transfers, any other label retries them; the menu is then rebuilt with
                        // the non-pause labels.
                        if (mTraningSettings[0].equals("全部暂停")) {
                            pauseAllTransmissions();
                        } else {
                            retryAllTransmissions();
                        }
                        initSetMenuInfo(false);
                        addSettingSMenuListener();
                    }

                    break;
                case 1:
                    if (2 == mTraningSettings.length) {
                        // 传输管理设置
                        Intent intent = new Intent();
                        intent.setClass(TransmissionManagerActivity.this, SettingActivity.class);
                        startActivity(intent);
                    } else {// 删除所有
                        if (mTransAdapter != null && mTransAdapter.getCount() <= 0) {
                            JLog.d(TAG, "runningFiles is empty and return!");
                            return;
                        }
                        DialogUtils.showDialog(TransmissionManagerActivity.this,
                                getString(R.string.is_delete_all), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // deleteAllTransmissions also unregisters the activity
                                        // from the service until the next onResume.
                                        deleteAllTransmissions();
                                        checkTransLayoutShow();
                                        refreshTitle();
                                    }

                                });

                    }
                    break;
                case 2:// 全部重试
                    retryAllTransmissions();
                    break;
                case 3:// 缓冲列表
                    // Cases 3 to 5 replace the adapter data with a filtered task list; onResume
                    // keeps that filter by only removing finished tasks.
                    mTransAdapter.setData(mTransManager.getUnCompleteTasks());
                    mTransAdapter.notifyDataSetChanged();
                    checkTransLayoutShow();
                    break;
                case 4:// 上传列表
                    mTransAdapter.setData(mTransManager.getUploadLoadTasks());
                    mTransAdapter.notifyDataSetChanged();
                    checkTransLayoutShow();
                    break;
                case 5:// 下载列表
                    mTransAdapter.setData(mTransManager.getDownLoadTasks());
                    mTransAdapter.notifyDataSetChanged();
                    checkTransLayoutShow();
                    break;
                case 6:
                    Intent intent = new Intent();
                    intent.setClass(TransmissionManagerActivity.this, SettingActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void showView(boolean isShowMemory) {
        if (isShowMemory) {
            serMemoryLayout.setVisibility(View.VISIBLE);
        } else {
            serMemoryLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reports the non-Wi-Fi state with a toast, not a dialog.
     */
    public void toAlertDialog() {
        showToast("当前使用非WiFi网络传输");
    }

    /**刷新已完成数据*/
    public void updateCompleteData() {
        // Touches views, so it must run on the main thread; the completed list and the shared
        // empty placeholder are toggled from the reloaded size.
        sorteFiles = mTransManager.getCompleteTask();
        mAdapter.setData(sorteFiles);
        mAdapter.notifyDataSetChanged();
        if ( sorteFiles.size() > 0) {
            noContentsLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
            noContentsLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Shared by both adapters, so every checkbox change in either list recomputes the delete and
     * edit buttons.
     */
    private FileSelectionListener onFileSelect = new FileSelectionListener() {

        @Override
        public void onSelected() {
            setBtnState();
        }
    };
}
