/*
 * Shows the contents of a local folder passed in the launching intent, as a list or a grid that
 * share one adapter, and lets the user open subfolders, open files in an outside app, search, and
 * start uploads. onCreate wires the views and loads the starting folder. An item click either
 * reloads the adapter with a subfolder or sends a view intent, and back returns to the starting
 * folder before it leaves the screen. While the search bar is visible, onClick treats every click
 * as either a search submit or a dismissal. A camera result with request code 2 becomes a one-item
 * transfer list, and the transfer screen opens.
 */
package com.weltetia.cloud.jbox.localfilemgr;

import com.weltetia.cloud.jbox.view.ChooseUploadTypeDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.smart.JDApplication;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.activity.PromptDialog;
import com.weltetia.cloud.jbox.activity.SearchableActivity;
import com.weltetia.cloud.jbox.activity.SettingActivity;
import com.weltetia.cloud.jbox.adapter.SearchHistoryAdapter;
import com.weltetia.cloud.jbox.adapter.SearchHistoryAdapter.SearchHistoryClickListener;
import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.http.HttpTransmissionService;
import com.weltetia.cloud.jbox.log.JLog;
import com.weltetia.cloud.jbox.utils.CameraUtils;
import com.weltetia.cloud.jbox.utils.DPIUtil;
import com.weltetia.cloud.jbox.utils.FileType;
import com.weltetia.cloud.jbox.utils.FileUtils;
import com.weltetia.cloud.jbox.utils.InputMethodUtils;
import com.weltetia.cloud.jbox.view.FileBottomRelativeLayout;
import com.weltetia.cloud.jbox.view.FileBottomRelativeLayout.OnDispatchTouchListener;
import com.weltetia.cloud.jbox.view.JboxPopupMenu;
import com.weltetia.cloud.jbox.view.UploadChooseDirDialog;
import com.weltetia.cloud.jbox.view.UploadChooseDirDialog.OnChooseItemListener;

import java.io.File;
import java.util.ArrayList;

// 本地文件列表
public class LocalFileManagerActivity extends JDBaseActivity implements
		TextWatcher, OnClickListener, OnItemClickListener,
		OnItemLongClickListener, SearchHistoryClickListener,
		OnDispatchTouchListener, OnChooseItemListener {
	public static final String IS_OPEN = "is_open";
	public static final String KEY_FILE = "file";

	private ImageView mSearchIcon;
	private EditText mSearchEditText;
	/**
	 * This activity is registered as the layout's dispatch listener; isNeedDispatch and doDispatch
	 * below answer it from the search bar's visibility.
	 */
	private FileBottomRelativeLayout underTitleLayout;
	private RelativeLayout searchLayout;
	/**
	 * Holds the search-history list. serAdapter shows or hides it through the showView callback.
	 */
	private LinearLayout serMemoryLayout;
	private ListView serList;
	SearchHistoryAdapter serAdapter;

	private TextView titleText;
	private LinearLayout mBack;
	private RelativeLayout mTitleTextLayout;

	private ListView listView;
	private GridView gridView;

	private ImageView mSearchButton;

	private ImageView mUpload;

	private ImageView mSettings;

	private ImageView mSpinnerIcon;

	private ImageView mArrowIcon;

	private TextView mFileDown;
	private TextView mFileDelete;

	private RelativeLayout mSelectAll;
	private TextView mSelectAllTv;
	private RelativeLayout mCancel;

	private RelativeLayout noFileView;

	/**
	 * Shown in list mode, so entry 1 names the mode to switch to. The order must match the
	 * position switch in onClick and the order of mIcons.
	 */
	private String[] mSettingsStrs1 = { "传输状态", "缩略图", "设置" };

	private String[] mSettingsStrs2 = { "传输状态", "列表", "设置" };

	/**
	 * Position 0 goes to fromSdCard and position 1 to fromCamera, in the upload menu's click
	 * handler.
	 */
	private String[] mUploadStrs = { " 本地上传", " 拍照上传" };

	/**
	 * Passed to adapter.setListMode by switchDisplayMode.
	 */
	private static final int LIST = 0;

	private static final int GRID = 1;

	private LocalFileManagerAdapter adapter;
	/**
	 * The starting folder, read from the "LocalFile" extra. It never changes, and every back step
	 * out of a subfolder reloads its save file.
	 */
	private JDFile localParentFile;
	/**
	 * Set when a subfolder is opened and cleared on return. It is a single flag, so back from any
	 * depth jumps straight to localParentFile.
	 */
	private boolean isEnterFolder;

	/**
	 * List模式下子视图内删除本地文件布局
	 */
	private LinearLayout editcontent;

	int[] menuType = { -1, 1, 2, 3, 5, 0 };

	ArrayList<MenuInfo> filtermenu = new ArrayList<MenuInfo>();

	ArrayList<MenuInfo> menulist = new ArrayList<MenuInfo>();

	/**
	 * Opens the camera with no folder prompt. onActivityResult reads a captured photo only under
	 * request code 2.
	 */
	private void UploadfromCamera() {
		CameraUtils.fromCamera(this);
	}

	/**
	 * 显示当前文件夹下文件
	 */
	private void initFileList(File localParentFile) {
		// The adapter is created only once, from the starting folder. Later calls reuse it, so the
		// list and the grid always share one adapter and its mode.
		if (adapter == null) {
			adapter = new LocalFileManagerAdapter(this, this.localParentFile);
		}
		// Both views get the same adapter. switchDisplayMode decides which one is visible.
		listView.setAdapter(adapter);
		gridView.setAdapter(adapter);
		// A reload keeps the adapter's mode, so a folder opened in the grid shows as grid cells.
		adapter.loadLocalFiles(localParentFile);
		// The placeholder shows only for a non-null empty list, and a null list hides it. Only
		// this method updates it; the back paths reload the adapter directly and leave the
		// placeholder as it was.
		if (adapter.getList() != null && adapter.getList().size() == 0) {
			noFileView.setVisibility(View.VISIBLE);
		} else {
			noFileView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_file_manager);
		// The intent must carry a JDFile under "LocalFile". If it is absent, getFileName below
		// throws a NullPointerException.
		localParentFile = (JDFile) getIntent().getSerializableExtra("LocalFile");
		noFileView = (RelativeLayout) findViewById(R.id.loacal_file_no_file);
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(localParentFile.getFileName());
		mTitleTextLayout = (RelativeLayout) findViewById(R.id.title_type_label_layout);
		mSearchEditText = (EditText) findViewById(R.id.jbox_serach_edit);
		mSettings = (ImageView) findViewById(R.id.right_setting);
		mBack = (LinearLayout) findViewById(R.id.back_left);
		mSearchButton = (ImageView) findViewById(R.id.right_trans);
		mUpload = (ImageView) findViewById(R.id.right_upload);

		listView = (ListView) findViewById(R.id.my_store_file_list);
		searchLayout = (RelativeLayout) findViewById(R.id.jbox_serach_layout);
		mSearchIcon = (ImageView) findViewById(R.id.serach_icon);
		mSearchIcon.setOnClickListener(this);
		mFileDown = (TextView) findViewById(R.id.file_download_for_edit);
		mFileDelete = (TextView) findViewById(R.id.file_delete_for_edit);

		mSelectAll = (RelativeLayout) findViewById(R.id.select_all);
		mSelectAllTv = (TextView) findViewById(R.id.select_all_tv);
		mCancel = (RelativeLayout) findViewById(R.id.select_cancel);

		underTitleLayout = (FileBottomRelativeLayout) findViewById(R.id.underTitleLayout);
		underTitleLayout.setListener(this);
		mSpinnerIcon = (ImageView) findViewById(R.id.spinner);
		// Hidden at start. showCommonView makes it visible again.
		mSpinnerIcon.setVisibility(View.GONE);
		mArrowIcon = (ImageView) findViewById(R.id.image_title_arrow);

		mBack.setOnClickListener(this);
		mSettings.setOnClickListener(this);
		mSearchButton.setOnClickListener(this);
		mUpload.setOnClickListener(this);
		mFileDown.setOnClickListener(this);
		mFileDelete.setOnClickListener(this);
		mSelectAll.setOnClickListener(this);
		mCancel.setOnClickListener(this);

		gridView = (GridView) findViewById(R.id.my_store_file_grid);

		editcontent = (LinearLayout) findViewById(R.id.file_store_menu_content);

		listView.setOnItemClickListener(this);
		gridView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		gridView.setOnItemLongClickListener(this);
		mSearchEditText.addTextChangedListener(this);
		serMemoryLayout = (LinearLayout) findViewById(R.id.serMemoryLayout);
		serList = (ListView) findViewById(R.id.serMemoryList);
		// The footer is added before setAdapter, which older ListView versions require. Clicking
		// it clears the saved history.
		serList.addFooterView(getFootView());
		// This activity is the history adapter's listener, so picks come back through itemClick
		// and visibility changes through showView.
		serAdapter = new SearchHistoryAdapter(this, this);
		serList.setAdapter(serAdapter);
		// The first load uses the starting folder's save file, which also creates the shared
		// adapter.
		initFileList(localParentFile.getSaveFile());
	}

	public View getFootView() {
		LayoutInflater mInflater = getLayoutInflater();
		// The footer reuses the history row layout with a null parent; only its label, gravity and
		// background are changed.
		View serFootView = mInflater.inflate(R.layout.serhistoryitem, null);
		TextView keyword = (TextView) serFootView.findViewById(R.id.keyword);
		keyword.setText("清除历史记录");
		keyword.setGravity(Gravity.CENTER_HORIZONTAL);
		serFootView.setBackgroundColor(getResources().getColor(R.color.gray));
		serFootView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				serAdapter.clearHistoryData();
			}
		});
		return serFootView;
	}

	@Override
	public void onLeftBtnClick(View leftBtn) {
		UploadfromCamera();
	}

	@Override
	public void onRightBtnClick(View rightBtn) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A search submit sets TYPE_NULL before it opens the search screen. This restores normal
		// text input when the user returns.
		if (mSearchEditText.getInputType() == EditorInfo.TYPE_NULL) {
			mSearchEditText.setInputType(EditorInfo.TYPE_CLASS_TEXT);
		}
	}

	private void exit() {
		final PromptDialog dialog = new PromptDialog(this);
		// The title warns when transfers are still in progress. Confirming finishes only this
		// activity.
		dialog.title = HttpTransmissionService.hasProgressTask() ? getString(R.string.hastask_exit) : getString(R.string.confirm_exit);
		dialog.show();
		dialog.setConfirmListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (JLog.D) {
					JLog.e(TAG, "menu_exit is in ");
				}
				finish();
			}
		});
	}

	private void delete() {

	}

	// 上传
	final void fromSdCard() {
		new ChooseUploadTypeDialog(this, R.style.selectorDialog).show();
	}

	// 拍照
	final void fromCamera() {
		SharedPreferences preferences = getAppPreferences();
		preferences.getLong("image_dir_id", JDFile.ROOT_FILE_ID);
		// When a camera folder was already chosen and checked, the camera opens at once. Otherwise
		// the folder dialog is shown with this activity as its listener.
		Boolean checked = preferences.getBoolean("image_dir_checked", false);
		if(checked){
			UploadfromCamera();
		}else{
			alertCameraUploadDialog(this);
		}
	}

	/** The folder-choice dialog in its camera form: its 确定 keeps the chosen folder and opens the camera. */
	final void alertCameraUploadDialog(OnChooseItemListener listener) {
		UploadChooseDirDialog dialog = new UploadChooseDirDialog(this, JDFile.getRootJDFile());
		dialog.setOnChooseItemListener(listener);
		dialog.show();
		dialog.initCamreaBtnInfo();
	}

	// 缩略图和详情视图转换
	final void switchDisplayMode() {
		// Hides the current view, flips the adapter's mode and animates the other view in. For
		// example, in list mode the adapter gets GRID (1) and the grid fades in.
		if (adapter.isListMode()) {
			listView.setVisibility(View.GONE);
			adapter.setListMode(GRID);
			gridView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.transition_in));
			gridView.setVisibility(View.VISIBLE);
		} else {
			gridView.setVisibility(View.GONE);
			adapter.setListMode(LIST);
			listView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.transition_in));
			listView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Edit mode turns off the back and title clicks and hides the title icons. It shows the
	 * per-row edit area and the select-all and cancel controls, then redraws the rows.
	 */
	private void showEditView() {
		mBack.setOnClickListener(null);
		mTitleTextLayout.setOnClickListener(null);
		mArrowIcon.setVisibility(View.INVISIBLE);
		mSpinnerIcon.setVisibility(View.INVISIBLE);
		mSearchButton.setVisibility(View.INVISIBLE);
		mSettings.setVisibility(View.INVISIBLE);
		mUpload.setVisibility(View.INVISIBLE);
		editcontent.setVisibility(View.VISIBLE);
		mSelectAll.setVisibility(View.VISIBLE);
		mCancel.setVisibility(View.VISIBLE);
		adapter.notifyDataSetChanged();
		// 修改全选的文字提示
		mSelectAllTv.setText(getString(R.string.all_check));
	}

	/**
	 * Undoes showEditView's visibility changes and reattaches the back click. The adapter is
	 * notified so rows drop their edit layout.
	 */
	private void showCommonView() {
		adapter.notifyDataSetChanged();
		mBack.setOnClickListener(this);
		mBack.setVisibility(View.VISIBLE);
		mSearchButton.setVisibility(View.VISIBLE);
		mSettings.setVisibility(View.VISIBLE);
		mUpload.setVisibility(View.VISIBLE);
		mSpinnerIcon.setVisibility(View.VISIBLE);
		mArrowIcon.setVisibility(View.VISIBLE);
		editcontent.setVisibility(View.GONE);
		mSelectAll.setVisibility(View.GONE);
		mCancel.setVisibility(View.GONE);
	}

	/**
	 * Drawables in the same order as the settings menu strings.
	 */
	private int[] mIcons = { R.drawable.titlebar_right_pop_upload_here_selector,
			R.drawable.titlebar_right_pop_grid_selector, R.drawable.titlebar_right_pop_setting_selector };

	@Override
	public void onClick(View v) {
		// When the search bar is hidden, clicks route by view id. When it is shown, only the
		// search icon submits and any other click closes the bar.
		if (searchLayout.getVisibility() != View.VISIBLE) {
			switch (v.getId()) {
			case R.id.right_setting:
				final JboxPopupMenu popMenu;
				// Converts 120 dp to pixels for the current screen; at density 2.0 this gives 240
				// px.
				int popWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getResources()
						.getDisplayMetrics());
				// In list mode the menu offers the thumbnail view, and in grid mode it offers the
				// list view.
				if (adapter.isListMode()) {
					popMenu = new JboxPopupMenu(this, mSettingsStrs1, mIcons, popWidth);
				} else {
					popMenu = new JboxPopupMenu(this, mSettingsStrs2, mIcons, popWidth);
				}
				popMenu.showAsDropDown(findViewById(R.id.right_setting), 0, 0);
				popMenu.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> l, View v, int position, long id) {
						popMenu.closePopupMenu();
						switch (position) {
						// 传输状态
						case 0:
							toTransManagerActivity(false);
							break;
						// 显示模式
						case 1:
							switchDisplayMode();
							break;
						// 设置
						case 2:
							Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
							startActivity(intent);
							break;
						}
					}
				});
				break;
			case R.id.back_left:
				// Behaves like onBack: inside a subfolder it reloads the starting folder,
				// otherwise it finishes.
				if (isEnterFolder && adapter != null) {
					adapter.loadLocalFiles(localParentFile
							.getSaveFile());
					titleText.setText(localParentFile.getFileName());
					isEnterFolder = false;
				} else {
					finish();
				}
				break;
			case R.id.right_trans:
				searchLayout.setVisibility(View.VISIBLE);
				mSearchEditText.requestFocus();
				// With empty text the submit icon is disabled. Otherwise matching history is shown
				// at once.
				String content = mSearchEditText.getText().toString().trim();
				if ("".equals(content)) {
					mSearchIcon.setEnabled(false);
				} else {
					serAdapter.showSearchMemory(content);
				}
				break;
			case R.id.right_upload:
				final JboxPopupMenu uploadMenu;
				// The upload popup is 200 dp wide, converted to pixels.
				int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources()
						.getDisplayMetrics());
				uploadMenu = new JboxPopupMenu(this, mUploadStrs, width);
				uploadMenu.setBackground(getResources().getDrawable(R.drawable.pop_upload));
				uploadMenu.showAtLocation((View) findViewById(R.id.right_upload), Gravity.CENTER_VERTICAL, 0, 0);
				uploadMenu.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> l, View v, int position, long id) {
						uploadMenu.closePopupMenu();
						switch (position) {
						// 本地文件上传界面
						case 0:
							fromSdCard();
							break;
						// 拍照上传
						case 1:
							fromCamera();
							break;
						default:
							break;
						}
					}
				});
				break;
			case R.id.title_right_multy_button_content_btn2:
				showEditView();
				break;
			// 全选
			case R.id.select_all:
				// Only the label toggles between all_check and cancel; the adapter is notified so
				// rows can redraw.
				String text = mSelectAllTv.getText().toString();
				if (getString(R.string.all_check).equals(text)) {
					mSelectAllTv.setText(R.string.cancel);
				} else {
					mSelectAllTv.setText(getString(R.string.all_check));
				}
				adapter.notifyDataSetChanged();
				break;
			// 批量删除
			case R.id.file_delete_for_edit:
				delete();
				break;
			case R.string.search:
				Intent result = new Intent(this, SearchableActivity.class);
				result.putExtra("search_parent_name", localParentFile.getFileName());
				result.putExtra("search_parent_id", localParentFile.getFileId());
				startActivity(result);
				break;
			}
		} else {
			if (v.getId() == R.id.serach_icon) {
				if (mSearchEditText != null) {
					InputMethodUtils.hideImm(this, mSearchEditText);
				}
				// The keyword is trimmed, so a whitespace-only entry counts as empty and only
				// shows a toast.
				String keyword = mSearchEditText.getText().toString().trim();
				if (TextUtils.isEmpty(keyword)) {
					Toast.makeText(this, R.string.search_condition_cant_empty, Toast.LENGTH_SHORT).show();
				} else {
					// Set to TYPE_NULL while the search screen is open; onResume restores text
					// input.
					mSearchEditText.setInputType(EditorInfo.TYPE_NULL);
					if (serMemoryLayout.isShown()) {
						serMemoryLayout.setVisibility(View.GONE);
					}
					Intent intent = new Intent(this, SearchableActivity.class);
					intent.putExtra("search_condition", keyword);
					startActivity(intent);
					// The keyword goes into history after the search screen starts. Then the field
					// is cleared and the bar hidden.
					serAdapter.saveKeyWordList(keyword);
					mSearchEditText.setText("");
					searchLayout.setVisibility(View.GONE);
				}
			} else {
				// Any other click while the bar is visible closes the bar and the history and
				// hides the keyboard.
				searchLayout.setVisibility(View.GONE);
				serMemoryLayout.setVisibility(View.GONE);
				if (mSearchEditText != null) {
					InputMethodUtils.hideImm(this, mSearchEditText);
				}
			}
		}
	}

	/**
	 * Closes any open search UI first, then shows a full-width, 65 dp tall, focusable popup at the
	 * bottom with the edit entry hidden. It always returns true.
	 */
	public boolean showOptionPopMenu() {
		if (searchLayout.isShown()) {
			searchLayout.setVisibility(View.GONE);
			if (serMemoryLayout.isShown()) {
				serMemoryLayout.setVisibility(View.GONE);
			}
		}
		View optionMenu = View.inflate(this, R.layout.option_menu, null);
		PopupWindow popMenu = new PopupWindow(optionMenu, LayoutParams.MATCH_PARENT, DPIUtil.dip2px(65), true);
		OptionMenuOnClickListener listener = new OptionMenuOnClickListener(popMenu);
		optionMenu.findViewById(R.id.imageView1).setOnClickListener(listener);
		optionMenu.findViewById(R.id.option_menu_edit_rl).setVisibility(View.GONE);
		optionMenu.findViewById(R.id.imageView3).setOnClickListener(listener);
		optionMenu.findViewById(R.id.imageView4).setOnClickListener(listener);
		popMenu.setBackgroundDrawable(getResources().getDrawable(R.color.titlebar_pop_black));
		popMenu.showAtLocation(listView, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
		return true;
	}

	/**
	 * Dismisses its popup before acting, so the popup is gone before any new screen or dialog
	 * opens.
	 */
	private class OptionMenuOnClickListener implements OnClickListener {
		private PopupWindow popMenu;
		private Intent intent = null;

		public OptionMenuOnClickListener(PopupWindow popMenu) {
			this.popMenu = popMenu;
		}

		@Override
		public void onClick(View v) {
			popMenu.dismiss();
			switch (v.getId()) {
			case R.id.imageView1:
				toTransManagerActivity(false);
				break;
			case R.id.imageView2:
				showEditView();
				break;
			case R.id.imageView3:
				intent = new Intent(LocalFileManagerActivity.this, SettingActivity.class);
				startActivity(intent);
				break;
			case R.id.imageView4:
				exit();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Positions past the adapter's count and null items are ignored.
		if (adapter == null || position >= adapter.getCount()) {
			return;
		}
		JDFile file = adapter.getItem(position);
		if (file == null) {
			return;
		}
		// Collapses any open row menu before the list changes or a file opens.
		adapter.setMenuLayoutGone();
		if (file.isDir()) {
			isEnterFolder = true;
			titleText.setText(file.getFileName());
			// A subfolder loads through initFileList, so the empty placeholder is updated too.
			initFileList(new File(file.getUrl()));
		} else {
			isEnterFolder = false;
			// 打开文件
			File f = new File(file.getUrl());
            if (f.exists()) {
            	Intent intent = new Intent();
                // The MIME type comes from the file name, and the chooser lets the user pick the
                // viewer app. A path that no longer exists does nothing.
                intent.setDataAndType(Uri.fromFile(f), FileType.getMimeType(file.getFileName()));
                intent.setAction(Intent.ACTION_VIEW);
                startActivity(Intent.createChooser(intent, null));
            }
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returns true even out of range, so the long press is always consumed and no click
		// follows. An in-range press deletes through the adapter.
		if (position >= adapter.getCount()) {
			return true;
		}
		JDFile file = adapter.getItem(position);
		adapter.delete_file(file);
		return true;
	}

	@Override
	public void itemClick(String keyword) {
		// Clearing the field and then appending leaves the cursor after the keyword. The text
		// watcher then shows matching history.
		mSearchEditText.setText("");
		mSearchEditText.append(keyword);
	}

	@Override
	public void showView(boolean isShow) {
		if (isShow) {
			serMemoryLayout.setVisibility(View.VISIBLE);
		} else {
			serMemoryLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The submit icon is enabled only while the field holds text.
		if (!TextUtils.isEmpty(s)) {
			mSearchIcon.setEnabled(true);
		} else {
			mSearchIcon.setEnabled(false);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Non-empty text refreshes history with the trimmed value; empty text hides the history
		// list.
		if (!TextUtils.isEmpty(s)) {
			serAdapter.showSearchMemory(mSearchEditText.getText().toString().trim());
		} else {
			showView(false);
		}
	}

	@Override
	public boolean isNeedDispatch() {
		return searchLayout.isShown();
	}

	@Override
	public void doDispatch() {
		// Uses INVISIBLE rather than GONE. onClick checks for anything other than VISIBLE, so both
		// count as closed.
		searchLayout.setVisibility(View.INVISIBLE);
		showView(false);
		if (mSearchEditText != null) {
			InputMethodUtils.hideImm(this, mSearchEditText);
		}
	}

	private void upload(File file, int requestCode) {
		// The target folder comes from the "image_dir_id" preference, with the root id as default.
		// The file is wrapped in a one-item transfer list and the transfer screen opens.
		Long id = getLongPreference("image_dir_id", JDFile.ROOT_FILE_ID);
		if (id == null) return;
		JDFile jdfile = JDFile.getUploadJdFile(file.getPath(), id);
		ArrayList<JDFile> fileList = new ArrayList<JDFile>();
		fileList.add(jdfile);
		HttpTransmissionService.setTransmissionList(fileList);
		toTransManagerActivity(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled. For any request code other than 2 the path stays empty, so
		// nothing uploads.
		if (resultCode == RESULT_OK) {
			String path = "";
			switch (requestCode) {
			case 2:
				Uri uri = FileUtils.getLastCameraUri();
				if (uri != null) {
					path = uri.getPath();
				}
				break;
			}
			if (!TextUtils.isEmpty(path)) {
				File file = new File(path);
				// A missing capture file skips the upload.
				if (file.exists()) {
					upload(file, requestCode);
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onBack() {
		// Inside a subfolder, back reloads the starting folder and reports the press as handled.
		// Otherwise the base class decides.
		boolean isOnBack = true;
		if (isEnterFolder && adapter != null) {
			adapter.loadLocalFiles(localParentFile.getSaveFile());
			titleText.setText(localParentFile.getFileName());
			isEnterFolder = false;
		} else {
			isOnBack = super.onBack();
		}
		return isOnBack;
	}

	@Override
	public void onChoose(JDFile root) {
	}

	/**
	 * Pairs a menu type code with its label, for filtermenu and menulist.
	 */
	class MenuInfo {
		int type;
		String text;
	}
}
