/*
 * Lets the user browse local storage or pick files by media category, select some of them, and
 * hand the selection to the upload transmission list. onCreate wires the views, the category popup
 * and the adapter, then posts a message that loads the target cloud directory from the launching
 * intent into currentDir. The title text in mFoldersMsg also records the current category:
 * onItemClick, onStart and onBack branch on it to choose between folder browsing through the
 * adapter's initFiles and a list filled from a MediaStore query or a document scan. Confirming
 * runs startTransfer on a low-priority thread, which builds JDFile upload entries against
 * currentDir and passes them to HttpTransmissionService only while the loading indicator is still
 * showing.
 */
package com.weltetia.cloud.jbox.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.weltetia.cloud.jbox.adapter.UploadSDFileAdapter;
import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.http.HttpTransmissionService;
import com.weltetia.cloud.jbox.log.JLog;
import com.weltetia.cloud.jbox.utils.DPIUtil;
import com.weltetia.cloud.jbox.utils.FileType;
import com.weltetia.cloud.jbox.utils.FileUtils;
import com.weltetia.cloud.jbox.utils.NetUtils;
import com.weltetia.cloud.jbox.view.FolderPathView;
import com.weltetia.cloud.jbox.view.JboxPopupMenu;
import com.weltetia.cloud.jbox.view.UploadChooseDirDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadManagerActivity extends JDBaseActivity implements
		DialogInterface.OnDismissListener, View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Scrolls the breadcrumb path; it is shown while browsing folders and hidden in the media
	 * categories.
	 */
	HorizontalScrollView mScrollView;
	/**
	 * Breadcrumb whose entry ids are directory paths, or "-1" for the list of storage roots.
	 */
	public FolderPathView mFolderPath;
	private RelativeLayout mFolderTypes; // 分类按钮
	private TextView mFoldersMsg; // 分类文字描述
	protected static final int ALERT_DIALOG = 0;
	private JboxPopupMenu mPopup; // 下拉菜单
	/**
	 * Popup entries, rebuilt by initPopupMenu to hold the four categories other than the one
	 * currently shown.
	 */
	private String[] mFilters;
	ListView mListView;
	TextView mConfirm;
	private LinearLayout mBack;
	UploadSDFileAdapter mAdapter;
	private RelativeLayout mSelectAll;
	TextView mSelectAllMsg;
	private ImageView mSelectIcon;
	RelativeLayout emptyView;
	private static final int REQUEST_CODE = 200;
	/**
	 * Cloud folder whose file id is stamped on every upload entry; replaced from the intent extra
	 * in mHandler or by alertChooseDirDialog.
	 */
	JDFile currentDir = JDFile.getRootJDFile();
	private File mCurrentPath; // null while the storage roots are listed
	/**
	 * Popup width: 120dp converted to pixels for the current screen density in onCreate.
	 */
	private int popupWidth;
	private static final long VIDEO = JDFile.ROOT_FILE_ID;

	/**
	 * Reads the source as a numeric drawable resource id; a non-numeric or unknown id yields null,
	 * and any other drawable is drawn at half size, so a 48x48 icon is bounded to 24x24.
	 */
	Html.ImageGetter imgGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			JLog.d(TAG, "source = " + source);
			Drawable drawable = null;
			try {
				int resId = Integer.parseInt(source);
				drawable = getResources().getDrawable(resId);
			} catch (Exception e) {
				return drawable;
			}
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth() / 2,
					drawable.getIntrinsicHeight() / 2);
			return drawable;
		}
	};
	/**
	 * Message code that shows the nothing-selected toast on the main thread.
	 */
	private static final int UPLOAD_ERROR = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initItem looks up views, and initItem must run before
		// initPopupMenu, which uses mScrollView and mFolderPath.
		setContentView(R.layout.upload_activity);
		popupWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getResources().getDisplayMetrics());
		initItem();
		initPopupMenu(R.string.all_type);
		addItemListener();
		mListView.setAdapter(mAdapter);
		mFolderPath.setClickStateChangeListener(new FolderPathView.OnClickStateChangeListener() {
			
			@Override
			public void onClickChange(String oId) {
				// "-1" is the breadcrumb id of the list of storage roots, which the adapter loads
				// through the no-argument initFiles.
				if ("-1".equals(oId) ) {
					mCurrentPath = null;
					mAdapter.initFiles();
				} else {
					mCurrentPath = new File(oId);
					mAdapter.initFiles(mCurrentPath);
				}
			}

		});
		mAdapter.setSelectionListener(new UploadSDFileAdapter.FileSelectionListener() {
					@Override
					public void onSelecteListChanged(ArrayList<File> fileSelectedList) {
						// Keeps the confirm button's count in step with the selection, for example
						// showing 3 after three files are ticked.
						mConfirm.setText(String.format(getResources().getString(R.string.upload_number), fileSelectedList.size()));
						// Resets the toggle label once nothing is selected, so the next tap
						// selects all again.
						if (fileSelectedList.isEmpty()) {
							mSelectAllMsg.setText(getString(R.string.upload_all_check));
						}
					}
			
				});
		// The launch intent is handled through mHandler, so reading currentDir and clearing the
		// selection happen later on the main loop, not within onCreate itself.
		Message msg = mHandler.obtainMessage();
		msg.obj = getIntent();
		msg.what = 0;
		mHandler.sendMessage(msg);
		super.onCreate(savedInstanceState);
	}

	/** 初始化控件 */
	private void initItem() {
		mFoldersMsg = (TextView) findViewById(R.id.title_text);
		mFoldersMsg.setText(R.string.all_type);
		mFolderTypes = (RelativeLayout) findViewById(R.id.title_type_label_layout);
		mConfirm = (TextView) findViewById(R.id.upload_confirm);
		mBack = (LinearLayout) findViewById(R.id.back_left);
		mListView = (ListView) findViewById(R.id.filelist);
		mSelectAll = (RelativeLayout) findViewById(R.id.select_cancel);
		mSelectAllMsg = (TextView) findViewById(R.id.unselect);
		mSelectIcon = (ImageView) findViewById(R.id.imageView1);
		mSelectIcon.setImageResource(R.drawable.edit_selectall_selector);
		mFolderPath = (FolderPathView) findViewById(R.id.folder_path);
		// Starts the confirm label at a count of zero before anything is selected.
		mConfirm.setText(getResources().getString(R.string.upload_number, 0));
		mAdapter = new UploadSDFileAdapter(this);
		mScrollView = (HorizontalScrollView) findViewById(R.id.folder_path_view);
		emptyView = (RelativeLayout) findViewById(R.id.list_empty);

		// Shows the select-all toggle and hides the toolbar buttons this screen does not use.
		mSelectAll.setVisibility(View.VISIBLE);
		findViewById(R.id.right_upload).setVisibility(View.GONE);
		findViewById(R.id.l_right_trans).setVisibility(View.GONE);
		findViewById(R.id.right_setting).setVisibility(View.GONE);
	}

	private void addItemListener() {
		mFolderTypes.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mSelectAll.setOnClickListener(this);
		mConfirm.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		mAdapter.setFileInitListener(fInitListener);
	}

	/** 根据当前分类设置下拉菜单选项 */
	private void initPopupMenu(int str) {
		// Each call replaces mFilters and builds a new popup; the all-types case also shows the
		// breadcrumb and adds its root entry.
		switch (str) {
		case R.string.upload_image:
			mFilters = new String[] { getString(R.string.all_type), getString(R.string.upload_music),
					getString(R.string.upload_doc), getString(R.string.upload_video) };
			mScrollView.setVisibility(View.GONE);
			break;
		case R.string.upload_music:
			mFilters = new String[] { getString(R.string.all_type), getString(R.string.upload_image),
					getString(R.string.upload_doc), getString(R.string.upload_video) };
			mScrollView.setVisibility(View.GONE);
			break;
		case R.string.upload_doc:
			mFilters = new String[] { getString(R.string.all_type), getString(R.string.upload_image),
					getString(R.string.upload_music), getString(R.string.upload_video) };
			mScrollView.setVisibility(View.GONE);
			break;
		case R.string.upload_video:
			mFilters = new String[] { getString(R.string.all_type), getString(R.string.upload_image),
					getString(R.string.upload_music), getString(R.string.upload_doc) };
			mScrollView.setVisibility(View.GONE);
			break;
		case R.string.all_type:
			mFilters = new String[] { getString(R.string.upload_image), 
					getString(R.string.upload_music), getString(R.string.upload_doc), getString(R.string.upload_video) };
			mScrollView.setVisibility(View.VISIBLE);
			int size = FileUtils.getReadAndWriteRootDirs().size();
			JLog.d(TAG, "initPopupMenu() size=" + size);
			// With a single storage root the breadcrumb starts at that directory; with several it
			// starts at an entry with id "-1" for the list of roots.
			if (size <= 1) {
				File rootFile = FileUtils.getReadAndWriteRootDirs().get(0);
				mFolderPath.addFolderPathView(rootFile.getPath(), rootFile.getName(), true, false);
			} else {
				mFolderPath.addFolderPathView("-1", "手机", true, false);
			}
			break;
		}
		mPopup = new JboxPopupMenu(this,mFilters,popupWidth);
		mPopup.setOnItemClickListener(this);
	}

	@Override
    public void onClick(View view) {
		// One click handler serves the category title, select-all toggle, back button and confirm
		// button.
		switch (view.getId()) {
		case R.id.title_type_label_layout:
			mPopup.showAsDropDown(mFoldersMsg, 0, DPIUtil.dip2px(3));
			mPopup.showAtLocation(mFoldersMsg, Gravity.LEFT | Gravity.TOP, 0, 0);
			break;
		case R.id.select_cancel:
			// The toggle's state is read from its label text: the select-all label means select
			// every item, any other label means clear them.
			if (getString(R.string.upload_all_check).equals(mSelectAllMsg.getText())) {
				mSelectAllMsg.setText(R.string.upload_all_clear);
				mAdapter.selectAll();
				mAdapter.notifyDataSetChanged();
			} else {
				mSelectAllMsg.setText(R.string.upload_all_check);
				mAdapter.deselectAll();
				mAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.back_left:
			finish();
			break;
		case R.id.upload_confirm:
			// Without a network only a toast is shown; the only-Wi-Fi setting just shows a notice
			// and the upload still goes ahead.
			if (!NetUtils.checkNetWork()) {
				showToast(getString(R.string.warn_no_net_work));
				return;
			}
			if (NetUtils.getOnlyWifi()) {
				showToast("当前使用非WiFi网络传输");
			}
			// The loading indicator is shown before the worker starts because startTransfer queues
			// nothing unless it is still showing when the list is built.
			showLoading(this);
			Thread beginTransferThread = new Thread() {
				public void run() {
					startTransfer();
				}
			};
			beginTransferThread.setPriority(Thread.MIN_PRIORITY);
			beginTransferThread.start();
			break;
		default:
			break;
		}

	}

	/**
	 * Unlike startTransfer, expands each selected directory into the files beneath it, so every
	 * entry is a plain file under currentDir.
	 */
	private void beginTransfer() {
		ArrayList<JDFile> cacheList = new ArrayList<JDFile>();
		List<File> files = mAdapter.getSelectList();
		if (!files.isEmpty()) {
			for (int i = 0; i < files.size(); i++) {
				File f = files.get(i);
				if (f == null) {
					JLog.w(TAG, "beginTransfer file is null!");
				} else if (f.isDirectory()) {
					getAllSelectFiles(f, cacheList);
				} else {
					cacheList.add(JDFile.getUploadJdFile(f.getPath(), currentDir.getFileId()));
				}
			}
			// Queues the entries and leaves the screen only if the loading indicator was not
			// dismissed meanwhile.
			if (this.isLoadingShowing(this)) {
	        	HttpTransmissionService.setTransmissionList(cacheList);
	        	this.toTransManagerActivity(true);
	    		JLog.d(TAG, "mPendingUploadFiles == " + cacheList.size());
	    		this.hideLoading(this);
	    		finish();
			}
			return;
		}
    	// An empty selection hides the indicator and posts UPLOAD_ERROR, so the toast is raised on
    	// the main thread rather than the worker.
    	this.hideLoading(this);
    	mHandler.sendEmptyMessage(UPLOAD_ERROR);
	}
	
	/**
	 * Runs on the worker thread from onClick; builds one entry per selected item, keeping
	 * directories as single entries typed as directories, and skips null items.
	 */
	final void startTransfer() {
		ArrayList<JDFile> cacheList = new ArrayList<JDFile>();
		List<File> files = mAdapter.getSelectList();
		if (!files.isEmpty()) {
			for (int i = 0; i < files.size(); i++) {
				File f = files.get(i);
				if (f == null) {
					JLog.w(TAG, "beginTransfer file is null!");
				} else {
					JDFile jdf = JDFile.getUploadJdFile(f.getPath(),
							currentDir.getFileId());
					// 1 为目录，0 为文件
					if (f.isDirectory()) {
						jdf.setType(JDFile.COMMON_DIR);
					} else {
						jdf.setType(JDFile.COMMON_FILE);

					}
					cacheList.add(jdf);
				}
			}
			// If the loading indicator was dismissed during the loop, the built list is dropped
			// and the screen stays open.
			if (this.isLoadingShowing(this)) {
				HttpTransmissionService.setTransmissionList(cacheList);
				this.toTransManagerActivity(true);
				JLog.d(TAG, "mPendingUploadFiles == " + cacheList.size());
				this.hideLoading(this);
				finish();
			}
			return;
		}
		this.hideLoading(this);
		mHandler.sendEmptyMessage(UPLOAD_ERROR);
	}

	/**
	 * Opens a chooser rooted at the cloud root; choosing a folder replaces currentDir, while both
	 * buttons do nothing.
	 */
	void alertChooseDirDialog() {
		JDFile root = JDFile.getRootJDFile();
		UploadChooseDirDialog chooser = new UploadChooseDirDialog(this, root);
		chooser.setOnChooseItemListener(new UploadChooseDirDialog.OnChooseItemListener() {

			@Override
			public void onRightBtnClick(View view) {

			}

			@Override
			public void onLeftBtnClick(View view) {

			}

			@Override
			public void onChoose(JDFile dir) {
				currentDir = dir;
			}
		});
		chooser.show();
	}

	@Override
	public void onDismiss(DialogInterface paramDialogInterface) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		JLog.d(TAG, "parent = " + parent.toString() + "view = " + view.toString() + " position = " + position + " id = " + id);
		// Two lists report here: the category popup with id listview, and the file list with id
		// filelist.
		switch (parent.getId()) {
		case R.id.listview:
			mPopup.closePopupMenu();
			ListView lv = (ListView) parent;
			String currentItem = lv.getAdapter().getItem(position).toString();
			if (currentItem == null) {
				JLog.v(TAG, "currentItem == null");
				return;
			} else if (currentItem.equals(mFoldersMsg.getText().toString())) {
				JLog.v(TAG, "currentItem == mFoldersMsg.getText()");
				return;
			}
			// Any category switch clears the selection and resets the toggle label.
			mSelectAllMsg.setText(R.string.upload_all_check);
			mAdapter.deselectAll();
			JLog.v(TAG, "currentItem = " + currentItem);
			// Returning to all types clears the breadcrumb and mCurrentPath, then rebuilds the
			// popup, which re-adds the root entry.
			if (currentItem.equals(getString(R.string.all_type))) {
				mAdapter.setData(getSdcardFile());
				mAdapter.notifyDataSetChanged();
				mFoldersMsg.setText(R.string.all_type);
				mFolderPath.clearAllCache();
				mCurrentPath = null;
				initPopupMenu(R.string.all_type);
				return;
			} else if (currentItem.equals(getString(R.string.upload_image))) {
				ArrayList<File> list = getSdImage();
				mAdapter.setData(list);
				mFoldersMsg.setText(R.string.upload_image);
				initPopupMenu(R.string.upload_image);
				return;
			} else if (currentItem.equals(getString(R.string.upload_music))) {
				ArrayList<File> list = getSdMusic();
				mAdapter.setData(list);
				mFoldersMsg.setText(R.string.upload_music);
				initPopupMenu(R.string.upload_music);
				return;
			} else if (currentItem.equals(getString(R.string.upload_doc))) {
				mFoldersMsg.setText(R.string.upload_doc);
				initPopupMenu(R.string.upload_doc);
				mAdapter.setData(new ArrayList<File>());
				showLoading(this);
				new Thread() {
					@Override
					public void run() {
						getSdDoc();
						hideLoading(UploadManagerActivity.this);
					}
				}.start();
				
				return;
			} else if (currentItem.equals(getString(R.string.upload_video))) {
				mFoldersMsg.setText(R.string.upload_video);
				initPopupMenu(R.string.upload_video);
				ArrayList<File> list = getSdVideo();
				mAdapter.setData(list);
				return;
			} else {
				return;
			}
		case R.id.filelist:
			if (mAdapter != null) {
				File f = mAdapter.getItem(position);
				if (f != null) {
					// A selected directory cannot be entered; an unselected one is opened and
					// pushed onto the breadcrumb.
					if (f.isDirectory()) {
						if (mAdapter.isSelectedFile(f)) {
							JLog.d(TAG, "the file already checked and please choose other dir");
						} else {
							mAdapter.initFiles(f);
							mCurrentPath = f;
							mScrollView.setVisibility(View.VISIBLE);
							// Width is taken before the new entry is added; 300ms later the view
							// scrolls by the growth, so a path growing from 400 to 520 pixels
							// scrolls 120 pixels right.
							final int width = mFolderPath.getWidth();
							uiHandler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									int newWidth = mFolderPath.getWidth();
									mScrollView.scrollBy(newWidth - width, 0);
								}
							}, 300);
							int size = FileUtils.getReadAndWriteRootDirs().size();
							JLog.d(TAG, "onItemClick() size=" + size);
							// The third argument is true only when the opened directory is the
							// single storage root itself.
							if (size <= 1) {
								File rootFile = FileUtils.getReadAndWriteRootDirs().get(0);
								if (rootFile.getPath().equals(f.getPath())) {
									mFolderPath.addFolderPathView(f.getPath(), f.getName(), true, false);
								} else {
									mFolderPath.addFolderPathView(f.getPath(), f.getName(), false, false);
								}
							} else {
								mFolderPath.addFolderPathView(f.getPath(), f.getName(), false, false);
							}
						}
					} else {
						// Plain files open in a chooser of viewers, with the MIME type taken from
						// the file name.
						Intent intent = new Intent();
						intent.setDataAndType(Uri.fromFile(f),
								FileType.getMimeType(f.getName()));
						intent.setAction(Intent.ACTION_VIEW);
						startActivity(Intent.createChooser(intent, null));
					}

				}
			}
			break;
		default:
			return;
		}

	}

	/**
	 * With one root, returns that root's children, or null if it cannot be listed; with several,
	 * returns the root directories themselves.
	 */
	private File[] getSdcardFile() {
		int size = FileUtils.getReadAndWriteRootDirs().size();
		JLog.d(TAG, "getSdcardFile() size=" + size);
		File[] files;
		if (size <= 1 ) {
			File rootFile = FileUtils.getReadAndWriteRootDirs().get(0);
			files = rootFile != null ? rootFile.listFiles() : null;
		} else {
			File[] arg = new File[]{};
			files = FileUtils.getReadAndWriteRootDirs().toArray(arg);
		}
		return files;
	}

	/**
	 * Builds files from the DATA column sorted by bucket display name; the title is only logged,
	 * and null is returned when the query gives no cursor.
	 */
	public ArrayList<File> getSdImage() {
		String path = null;
		String name = null;
		ArrayList<File> list = new ArrayList<File>();
		Cursor cursor = getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI, new String[] {
						Images.Media.TITLE, Images.Media.DATA }, null, null, Images.Media.BUCKET_DISPLAY_NAME);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				name = cursor.getString(cursor.getColumnIndex(Images.Media.TITLE));
				path = cursor.getString(cursor.getColumnIndex(Images.Media.DATA));
				JLog.d(TAG, "name = " + name + " path = " + path);
				list.add(new File(path));
			}
			cursor.close();
			return list;
		}
		return null;
	}

	/**
	 * Same as getSdImage for audio, sorted by the title key.
	 */
	public ArrayList<File> getSdMusic() {
		String path = null;
		String name = null;
		ArrayList<File> list = new ArrayList<File>();
		Cursor cursor = getContentResolver().query(Audio.Media.EXTERNAL_CONTENT_URI, new String[] {
						Audio.Media.TITLE, Audio.Media.DATA }, null, null, Audio.Media.TITLE_KEY);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				name = cursor.getString(cursor.getColumnIndex(Audio.Media.TITLE));
				path = cursor.getString(cursor.getColumnIndex(Audio.Media.DATA));
				JLog.d(TAG, "name = " + name + " path = " + path);
				list.add(new File(path));
			}
			cursor.close();
			return list;
		}
		return null;
	}

	/**
	 * Same as getSdImage for video, sorted by title.
	 */
	public ArrayList<File> getSdVideo() {
		String path = null;
		String name = null;
		ArrayList<File> list = new ArrayList<File>();
		Cursor cursor = getContentResolver().query(
				Video.Media.EXTERNAL_CONTENT_URI,
				new String[] { Video.Media.TITLE, Video.Media.DATA }, null,
				null, Video.Media.TITLE);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				name = cursor.getString(cursor
						.getColumnIndex(Video.Media.TITLE));
				path = cursor.getString(cursor.getColumnIndex(Video.Media.DATA));
				JLog.d(TAG, "name = " + name + " path = " + path);
				list.add(new File(path));
			}
			cursor.close();
			return list;
		}
		return null;
	}

	/**
	 * Returns nothing itself: results reach the adapter only through the snapshots posted by
	 * scanSdForDoc, scanning the single root or every root in turn.
	 */
	public void getSdDoc() {
		ArrayList<File> list = new ArrayList<File>();
		int size = FileUtils.getReadAndWriteRootDirs().size();
		JLog.d(TAG, "getSdDoc() size=" + size);
		if (size <= 1) {
			File rootFile = FileUtils.getReadAndWriteRootDirs().get(0);
			if (rootFile != null && rootFile.isDirectory()) {
				scanSdForDoc(rootFile, list);
			}
		} else {
			for (int i = 0; i < size; i++) {
				File rootFile = FileUtils.getReadAndWriteRootDirs().get(i);
				if (rootFile != null && rootFile.isDirectory()) {
					scanSdForDoc(rootFile, list);
				}
			}
		}
	}

	/**
	 * Depth-first scan that stops descending once the loading indicator is hidden, so dismissing
	 * it ends the scan early.
	 */
	public void scanSdForDoc(File file, ArrayList<File> list) {
		if (this.isLoadingShowing(this)) {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null && files.length > 0) {
				for (File f : files) {
					scanSdForDoc(f, list);
				}
			}
		} else if (file.isFile() && FileType.isDocument(FileType.getTypeInt(file.getPath()))) {
			list.add(file);
			// Posts a copy of the list so the adapter gets a fixed list while the worker keeps
			// adding to the original.
			final ArrayList<File> snapshot = new ArrayList<File>(list);
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					mAdapter.setData(snapshot);
				}
			});
		}
		}
	}

	/**
	 * Adds only files beneath the directory, so an empty directory adds nothing; stops descending
	 * once the loading indicator is hidden.
	 */
	public void getAllSelectFiles(File file, List<JDFile> list) {
		if (this.isLoadingShowing(this)) {
			File[] files = file.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						getAllSelectFiles(files[i], list);
					} else {
						JDFile file2 = JDFile.getUploadJdFile(files[i].getPath(), currentDir.getFileId());
						list.add(file2);
						}
				}
			}
		}
	}

	@Override
	protected void onStart() {
		// Reloads the list for the category named in the title each time the screen starts, so
		// changes made while it was stopped are shown.
		mAdapter.updateFiles();
		String str = mFoldersMsg.getText().toString();
		if (str.equals(getString(R.string.all_type))) {
			// In all types, browsing resumes in the last opened folder, or at the roots when none
			// is open.
			if (mCurrentPath != null) {
				mAdapter.initFiles(mCurrentPath);
			} else {
				mAdapter.initFiles();
			}
		} else if (str.equals(getString(R.string.upload_image))) {
			ArrayList<File> list = getSdImage();
			mAdapter.setData(list);
		} else if (str.equals(getString(R.string.upload_music))) {
			ArrayList<File> list = getSdMusic();
			mAdapter.setData(list);
		} else if (str.equals(getString(R.string.upload_doc))) {
			showLoading(this);
			new Thread() {
				@Override
				public void run() {
					getSdDoc();
					hideLoading(UploadManagerActivity.this);
				}
			}.start();
		} else if (str.equals(getString(R.string.upload_video))) {
			ArrayList<File> list = getSdVideo();
			mAdapter.setData(list);
		}
		mAdapter.notifyDataSetChanged();
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * what 0 carries the launch intent, whose "position" extra is the target folder; the cloud
	 * root is used when it is absent.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Intent intent = (Intent) msg.obj;
				currentDir = (JDFile)intent.getSerializableExtra("position");
				if (currentDir == null) {
					currentDir = JDFile.getRootJDFile();
				}
				JLog.v(TAG, "file name : " + currentDir.getFileName());
				mSelectAllMsg.setText(R.string.upload_all_check);
				mAdapter.deselectAll();
				mAdapter.notifyDataSetChanged();
				break;

			case UPLOAD_ERROR:
				showToast(getResources().getString(R.string.upload_unselect_msg));
				break;
            default:
            	break;
			}
		}
	};

	/** 初始化/刷新完成回调 */
	private UploadSDFileAdapter.FileInitListener fInitListener = new UploadSDFileAdapter.FileInitListener() {

		// Called as a folder load begins: hides the empty view and clears the list so stale rows
		// are not shown.
		@Override
		public void onInitStart(File path) {
			emptyView.setVisibility(View.GONE);
			mAdapter.clearData();
			mAdapter.notifyDataSetChanged();
		}

		// Attaches the adapter if none is set, then shows the empty view only for a load with no
		// items and scrolls to the top.
		@Override
		public void onInitSuccess(File path) {
			if (mListView.getAdapter() == null) {
				mListView.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}
			if (mAdapter.getCount() > 0) {
				emptyView.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.VISIBLE);
			}
			mListView.setSelection(0);
		}

		@Override
		public void onInitError(File path) {
			emptyView.setVisibility(View.VISIBLE);
			mListView.setSelection(0);
			// The error toast appears only when the failing path is the SD card root; other
			// failures are just logged.
			if (!path.equals(FileUtils.getSDCardFile())) {
				JLog.d(TAG, "onInitError currentDirFile = " + path);
			} else {
				showToast(getString(R.string.error_init_sdcard));
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are passed to the base class only when they report RESULT_OK.
		if (resultCode == RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * In all types, goes up a level by clicking the breadcrumb child at index size-3, for example
	 * index 2 of 5, and falls back to the default behaviour with fewer than three children; in any
	 * other category, returns to the all-types root listing and consumes the back press.
	 */
	@Override
	public boolean onBack() {
		if (mFoldersMsg.getText().toString()
				.equals(getString(R.string.all_type))) {
			int size = mFolderPath.getChildCount();
			if (size >= 3) {
				mFolderPath.getChildAt(size - 3).performClick();
				return true;
			}
			return super.onBack();
		} else {
			mFoldersMsg.setText(R.string.all_type);
			mFolderPath.clearAllCache();
			mCurrentPath = null;
			initPopupMenu(R.string.all_type);
			mAdapter.initFiles();
		}
		return true;
	}
}
