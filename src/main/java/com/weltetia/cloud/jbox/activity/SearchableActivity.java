/*
 * Lets the user search cloud files and act on the results. Typing filters a saved keyword history,
 * and the search button sends the keyword, plus a parent folder id when the launching intent gave
 * one, to a paging list adapter; an empty label shows if the loaded list is empty. Tapping a
 * folder result opens a folder page. Tapping a file opens a complete local copy, or else asks the
 * transfer service for an urgent download behind a progress dialog. The service's callbacks only
 * post handler messages, which update the dialog and list and are matched to openCurrentFile by
 * file id.
 */
package com.weltetia.cloud.jbox.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.activity.JBoxFileDetailActivity;
import com.jd.smart.activity.PromptDialog;
import com.weltetia.cloud.jbox.adapter.SearchHistoryAdapter;
import com.weltetia.cloud.jbox.adapter.SearchListAdapter;
import com.weltetia.cloud.jbox.adapter.SimplePageAdapter;
import com.weltetia.cloud.jbox.constant.CommonConstant;
import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.http.HttpTransmissionListener;
import com.weltetia.cloud.jbox.http.HttpTransmissionService;
import com.weltetia.cloud.jbox.json.JSONObjectProxy;
import com.weltetia.cloud.jbox.log.JLog;
import com.weltetia.cloud.jbox.utils.FileType;
import com.weltetia.cloud.jbox.utils.FileUtils;
import com.weltetia.cloud.jbox.utils.InputMethodUtils;
import com.weltetia.cloud.jbox.utils.NetUtils;
import com.weltetia.cloud.jbox.utils.SizeUtils;
import com.weltetia.cloud.jbox.view.FileBottomRelativeLayout;

import java.io.File;

import org.json.JSONException;

/**
 * 搜索的界面
 * 
 * @ClassName: SearchableActivity
 */
public class SearchableActivity extends JDBaseActivity implements TextWatcher, View.OnClickListener,
		AdapterView.OnItemClickListener, SearchHistoryAdapter.SearchHistoryClickListener, HttpTransmissionListener,FileBottomRelativeLayout.OnDispatchTouchListener {
	
	private ListView searchResultList;
	/**
	 * Means no parent folder id was passed in; while parentId holds it, searchSubmit leaves fileId
	 * out of the request parameters.
	 */
	private static final long UNKNOW_ID = -2l;
	private Button searchButton;
	EditText searchEdit;
	private ListView serList;// 搜索的历史记录
	private LinearLayout serMemoryLayout;// 历史搜索内容layout
	private Intent Intent;
	private String serCondition;
	private FileBottomRelativeLayout underTitleLayout;
	private LinearLayout mBack;
	TextView emptyView;
	/**
	 * Read from the launching intent in onCreate and never changed after that.
	 */
	private long parentId = UNKNOW_ID;
	private HttpTransmissionService transmissionService;//用来下载文件
	/**
	 * True only between a bindService call that returned true and onServiceConnected, so onDestroy
	 * unbinds only a binding that is still held.
	 */
	private boolean transmissionBound;
	/**
	 * Hands this page the transfer service that startLocalDownload started, once it is up, and
	 * lets the binding go.
	 */
	private final ServiceConnection transmissionConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			transmissionService = ((HttpTransmissionService.TransmissionBinder) service).getService();
			transmissionService.setHttpTransmissionListener(SearchableActivity.this);
			// Binding with flags 0 doesn't create the service, so this runs only once startService
			// in startLocalDownload has it running; the binding is dropped at once because only
			// the instance is needed, and the started service keeps running.
			unbindService(this);
			transmissionBound = false;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};
	/**
	 * This page's own message code, handled in the same handler as the service's open-file codes.
	 */
	private final static int SHOW_HISTORY = 1111;
	
	/**
	 * Tied to the looper of the thread that built the activity; every view change for a transfer
	 * happens here, since the listener callbacks below only post messages.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpTransmissionService.OPEN_FILE_ERROR:
				JDFile fileToast = (JDFile) msg.obj;
				// Dismissing also fires the dismiss listener set in startLocalDownload, which
				// sends the cancel-task action to the service.
				if (mDownloadDialog != null) {
					mDownloadDialog.dismiss();
					mDownloadDialog = null;
				}
				Toast.makeText(SearchableActivity.this, fileToast.getFileName() + getString(R.string.error_open_file),
						Toast.LENGTH_SHORT).show();
				break;
			case HttpTransmissionService.OPEN_FILE_PROGRESS:
				JDFile downloadingFile = (JDFile) msg.obj;
				if (mProgress != null) {
					// Progress is shown only for the file being opened; reports for any other file
					// id are ignored.
					if (openCurrentFile != null && openCurrentFile.getFileId().longValue() == downloadingFile.getFileId().longValue()) {
						long downloadedLength = downloadingFile.getDownloadedLength();
						// Multiplying before dividing keeps the percentage in whole numbers:
						// 524288 of 2097152 bytes gives 524288*100/2097152 = 25.
						int p = (int) (downloadedLength * 100 / downloadingFile.getFileLength());
						mProgress.setProgress(p);
						mtvRemain.setText("正在加载 (" + SizeUtils.changByteSizeToString(downloadedLength) + "/"
								+ SizeUtils.changByteSizeToString(openCurrentFile.getFileLength()) + ")");
					}
				}
				break;
			case HttpTransmissionService.OPEN_FILE_COMPLETE:// 下载完毕
				JDFile downloadingFile1 = (JDFile) msg.obj;
				if (openCurrentFile != null && openCurrentFile.getFileId().longValue() == downloadingFile1.getFileId().longValue()) {
					JDFile listFile = openCurrentFile;
					// Cleared before anything else, so a second completion for the same id finds
					// no match and opens nothing twice.
					openCurrentFile = null;
					if (mDownloadDialog != null) {
						mDownloadDialog.dismiss();
						mDownloadDialog = null;
					}
					if (mProgress != null) {
						mProgress = null;
					}
					// openCurrentFile is the object the list returned for the tapped row, so the
					// flag goes on that row's entry, not on the service's copy, before the list
					// redraws.
					listFile.setHasdown(true);
					adapter.notifyDataSetChanged();
					// Fully qualified because, in an expression, the field named Intent would be
					// taken for the name Intent, as in Intent.ACTION_VIEW.
					android.content.Intent intent = new android.content.Intent();
					intent.setDataAndType(Uri.fromFile(downloadingFile1.getSaveFile()), FileType.getMimeType(downloadingFile1.getFileName()));
					intent.setAction(android.content.Intent.ACTION_VIEW);
					startActivity(android.content.Intent.createChooser(intent, null));
				}
				break;
			case SHOW_HISTORY:
				// Raises the keyboard and focuses the box, then filters the history by whatever is
				// already typed.
				InputMethodUtils.showImm(SearchableActivity.this, searchEdit);
				searchEdit.requestFocus();
				serAdapter.showSearchMemory(searchEdit.getText().toString().trim());
				break;
			}
		}
	};
	SearchHistoryAdapter serAdapter;// 历史记录
	SearchListAdapter adapter;// 列表模式搜索结果
	ProgressBar mProgress;
	TextView mtvRemain;
	Dialog mDownloadDialog;
	private TextView mtvTitle;
	private TextView mtvPercent;
	JDFile openCurrentFile;
	private ProgressDialog mLockScreenDialog;// 锁屏对话框
	
	/**
	 * Both outcomes show the empty label only when no rows loaded; searchSubmit hides it again
	 * before each new search.
	 */
	SimplePageAdapter.AdapterStateListener listener = new SimplePageAdapter.AdapterStateListener() {
		
		@Override
		public void onSuccess() {
			if(adapter.getAllData().isEmpty()){
				emptyView.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		public void onError() {
			if(adapter.getAllData().isEmpty()){
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	};
	@Override
	public void afterTextChanged(Editable arg0) {
		// Runs after the edit takes effect, so the history is filtered by the text being typed.
		serAdapter.showSearchMemory(searchEdit.getText().toString().trim());
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Whitespace-only text still enables the button, which is why onClick trims and checks the
		// keyword again.
		if (!TextUtils.isEmpty(s)) {
			searchButton.setEnabled(true);
		} else {
			searchButton.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jbox_serach_edit:
			// Clicking the box brings the keyboard and filtered history back through the same
			// message that onCreate sends.
			handler.sendEmptyMessage(SHOW_HISTORY);
			break;
		case R.id.title_search:
			String keyword = searchEdit.getText().toString().trim();
			if (TextUtils.isEmpty(keyword)) {
				Toast.makeText(this, R.string.search_condition_cant_empty, Toast.LENGTH_SHORT).show();
				return;
			}
			// History is hidden before the search and the keyword is saved after it, so a keyword
			// whose request parameters fail to build is still saved.
			showView(false);
			searchSubmit(keyword);
			serAdapter.saveKeyWordList(keyword);
			break;
		case R.id.back_left:
			finish();
			break;
		}
	}
	/**
	 * Builds the request parameters, loads the first page, then hides the keyboard and focuses the
	 * results; if the parameters can't be built it returns before loading anything.
	 */
	private void searchSubmit(String keyword) {
		emptyView.setVisibility(View.GONE);
		JSONObjectProxy params = new JSONObjectProxy();
		try {
			params.put("keyword", keyword);
			if(parentId!=UNKNOW_ID){
				params.put("fileId", parentId);
			}
		} catch (JSONException e) {
			if (JLog.E) {
				e.printStackTrace();
			}
			return;
		}
		searchEdit.setError(null);
		adapter.setParams(params);
		adapter.firstLoadData();
		if (searchEdit != null) {
			InputMethodUtils.hideImm(this, searchEdit);
		}
		if (searchResultList != null) {
			searchResultList.requestFocus();
		}
		adapter.setAdapterListener(listener);
	}

	// 历史搜索的ItemClick
	@Override
	public void itemClick(String str) {
		// Clearing and then appending leaves the cursor after the chosen text; each step runs the
		// text watchers, so the button is disabled and then enabled and the history is filtered
		// again.
		searchEdit.setText("");
		searchEdit.append(str);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(adapter!=null){
			JDFile file = adapter.getItem(position);
			if(file!=null){
				if(file.isFile()){
					openCurrentFile = file;
					File saveFile = file.getSaveFile();
					// A local copy counts as downloaded only if its length equals the file's
					// length; a missing or partial copy goes down the download path.
					if (saveFile.exists() && saveFile.length() == file.getFileLength().longValue()) {// 本地下载过
						android.content.Intent intent = new android.content.Intent();
						intent.setDataAndType(Uri.fromFile(saveFile), FileType.getMimeType(file.getFileName()));
						intent.setAction(android.content.Intent.ACTION_VIEW);
						startActivity(android.content.Intent.createChooser(intent, null));
					} else {
						if (!NetUtils.checkNetWork()) {// 判断NetWork是否可用
							showToast(getString(R.string.warn_no_net_work));
						} else if (!FileUtils.hasSDCard()) {// 判断SDcard是否可用
							showToast(getString(R.string.no_sdcard));
						} else {
							if(NetUtils.getOnlyWifi()){
								Toast.makeText(this, "当前使用非WiFi网络传输", Toast.LENGTH_SHORT).show();
							}
							// 2*1024*1024 is 2,097,152 bytes; a larger file off WiFi downloads
							// only once the prompt is confirmed.
							if(!NetUtils.isWifi()&&openCurrentFile.getFileLength() > 2*1024*1024){//非wifi,且是大文件
								final PromptDialog dialog = new PromptDialog(this);
								dialog.title = getString(R.string.warn_no_wifi_big_file);
								dialog.show();
								dialog.setConfirmListener(new android.view.View.OnClickListener() {
									@Override
									public void onClick(View v) {
										startLocalDownload();
										dialog.dismiss();
									}
								});
							}else{
								startLocalDownload();
							}
						}
					}
				}else{
					// Folders are handed over through a static field and, for a new folder page, the
					// extras it starts from; CLEAR_TOP and finish() drop this screen from the stack.
					JBoxFileDetailActivity.pendingFile = file;
					Intent intent = new Intent(this,JBoxFileDetailActivity.class);
					intent.putExtra("currentFile", file);
					intent.putExtra("currentMode", getDisplayMode() + "");
					intent.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			}
		}
	}
	/**
	 * 开启下载进度对话框
	 */
	final void startLocalDownload() {// 显示对话框
		// openCurrentFile is set by onItemClick just before this is called; without it there is
		// nothing to download.
		if(openCurrentFile==null){
			return;
		}
		mDownloadDialog = new Dialog(this, R.style.dialog_progress);
		View v = getLayoutInflater().inflate(R.layout.download_open_file, null);
		mDownloadDialog.setContentView(v);
		mDownloadDialog.setCancelable(true);
		Button cancel = (Button) v.findViewById(R.id.btnCancel);
		ImageView tvicon = (ImageView) v.findViewById(R.id.tvIcon);
		// Folder types take the cloud album icon or the folder's own icon; other types use the
		// special cloud ids or the list's icon for that file.
		switch (openCurrentFile.getType()) {
		case JDFile.COMMON_DIR:
		case JDFile.DEFAULT_PHOTO:
		case JDFile.DEFAULT_MUSIC:
		case JDFile.DEFAULT_DOC:
			if(HttpTransmissionService.checkIsCloudAlbum(openCurrentFile.getFileId())){
				tvicon.setImageResource(R.drawable.cloud_photo);
			}else{
				tvicon.setImageResource(openCurrentFile.getDirIcon());
			}
			break;
		default:
			if(openCurrentFile.getFileId()==JDFile.CLOUD_EBOOK_ID){
				tvicon.setImageResource(R.drawable.cloud_ebook);
			}else if(openCurrentFile.getFileId()==JDFile.CLOUD_EMUSIC_ID){
				tvicon.setImageResource(R.drawable.cloud_music);
			}else{
				adapter.mFileListView.setFileIcon(tvicon, openCurrentFile,0);
			}
			break;
		}
		cancel.setVisibility(View.GONE);
		// Kept in fields so the handler can update the bar and size text while progress reports
		// arrive.
		mProgress = (ProgressBar) v.findViewById(R.id.progress_bar);
		mtvTitle = (TextView) v.findViewById(R.id.tvTitle);
		mtvRemain = (TextView) v.findViewById(R.id.tvRemain);
		mtvPercent = (TextView) v.findViewById(R.id.tvPercent);
		mtvPercent.setVisibility(View.GONE);
		mDownloadDialog.show();
		mtvTitle.setText(openCurrentFile.getFileName());
		mtvRemain.setText("正在加载 (" + SizeUtils.changByteSizeToString(openCurrentFile.getFileLength()) + ")");
		
		Intent intent = new Intent(this, HttpTransmissionService.class);
		intent.setAction("_add_emergency_task");
		intent.putExtra("transmission_file", openCurrentFile);
		// Binds only when no service instance is known yet, so that the connection can register
		// this page as the listener.
		if (transmissionService == null) {
			transmissionBound = bindService(new Intent(this, HttpTransmissionService.class), transmissionConnection, 0);
		}
		// Sends the file to the service as an urgent task, after the bind request, which waits for
		// the service this call starts.
		startService(intent);//开启文件下载
		// Any dismissal, whether back, a touch outside, an error or a completion, sends the
		// cancel-task action to the service.
		mDownloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				Intent intent = new Intent(SearchableActivity.this, HttpTransmissionService.class);
				intent.setAction("_cancel_emergency_task");
				startService(intent);//关闭文件下载
			}
		});
		mDownloadDialog.setCanceledOnTouchOutside(true);
	}
	@Override
	public void onStart(JDFile file) {
		
	}

	@Override
	public void onProgress(JDFile file) {
		// Called by the service; the work is handed to the handler, which matches the file against
		// openCurrentFile.
		Message msg = new Message();
		msg.what = HttpTransmissionService.OPEN_FILE_PROGRESS;
		msg.obj = file;
		handler.sendMessage(msg);
	}

	@Override
	public void onStop(JDFile file) {
		
	}

	@Override
	public void onCompleted(JDFile file) {
		Message msg = new Message();
		msg.what = HttpTransmissionService.OPEN_FILE_COMPLETE;
		msg.obj = file;
		handler.sendMessage(msg);
	}

	@Override
	public void onError(JDFile file, int errorCode, String reason) {
		Message msg = new Message();
		msg.what = HttpTransmissionService.OPEN_FILE_ERROR;
		msg.obj = file;
		handler.sendMessage(msg);
	}

	@Override
	public void onPause(JDFile mImageFile) {
		
	}

	/**
	 * 查看历史记录
	 * 
	 * @param status true：显示，false：隐藏
	 */
	@Override
	public void showView(boolean status) {
		if (status) {
			serMemoryLayout.setVisibility(View.VISIBLE);
		} else {
			serMemoryLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 搜索历史时，清空历史记录
	 */
	public View getFootView() {
		View footView = getLayoutInflater().inflate(R.layout.search_foot, null);
		TextView foot = (TextView) footView.findViewById(R.id.foot);
		foot.setText("清除搜索历史");
		foot.setPadding(30, 0, 30, 0);
		footView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				serAdapter.clearHistoryData();// 清空历史数据列表
			}
		});
		return footView;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registers again each time the page becomes visible, so the service reports to this page
		// when it already existed at creation.
		if (transmissionService != null) {
			transmissionService.setHttpTransmissionListener(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinds only if the connection never arrived, since onServiceConnected already unbinds
		// once it runs.
		if (transmissionBound) {
			unbindService(transmissionConnection);
		}
	}

	@Override
	public boolean isNeedDispatch() {
		// Touches are handled here only while the history panel is on screen.
		return serMemoryLayout.isShown();
	}
	@Override
	public void doDispatch() {
		// INVISIBLE keeps the panel's space in the layout, unlike the GONE set by showView(false).
		serMemoryLayout.setVisibility(View.INVISIBLE);
		if (searchEdit != null) {
			InputMethodUtils.hideImm(this, searchEdit);
		}
	}
	/**
	 * 滚动效果的处理
	 * 
	 * @param scrollY
	 * @param mSelectionPosition
	 * @param mSelectionTop
	 */
	public void scrollToShowMenu(int scrollY, int mSelectionPosition, int mSelectionTop, boolean snapToDest) {
		// Restores the list position only for a negative scroll that should snap.
		if (scrollY < 0 && snapToDest) {
			searchResultList.setSelectionFromTop(mSelectionPosition, mSelectionTop);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		
		searchButton = (Button) findViewById(R.id.title_search);
		searchButton.setOnClickListener(this);
		searchEdit = (EditText) findViewById(R.id.jbox_serach_edit);
		searchEdit.setOnClickListener(this);
		searchResultList = (ListView) findViewById(R.id.search_file_list);
		mBack = (LinearLayout) findViewById(R.id.back_left);
		mBack.setOnClickListener(this);
		emptyView = (TextView) findViewById(R.id.tv_empty);
		searchEdit.addTextChangedListener(this);

		serMemoryLayout = (LinearLayout) findViewById(R.id.serMemoryLayout);

		underTitleLayout = (FileBottomRelativeLayout) findViewById(R.id.underTitleLayout);
		underTitleLayout.setListener(this);
		
		serList = (ListView) findViewById(R.id.serMemoryList);
		// The footer is added before setAdapter, which older platform versions require for list
		// footers.
		serList.addFooterView(getFootView());
		serAdapter = new SearchHistoryAdapter(this, this);
		serList.setAdapter(serAdapter);

		adapter = new SearchListAdapter(this, searchResultList, "https://gateway.example" + CommonConstant.URI_FILE_SEARCH,
				new JSONObjectProxy());
		searchResultList.setOnItemClickListener(this);
		
		// May be null when the service isn't running, in which case onStart registers no listener;
		// startLocalDownload then takes the service it starts through transmissionConnection.
		transmissionService = HttpTransmissionService.mInstance;
		// The keyboard and filtered history appear half a second after creation.
		handler.sendEmptyMessageDelayed(SHOW_HISTORY, 500);
		serCondition = getIntent().getStringExtra(CommonConstant.SEARCH_CONDITION);
		parentId = getIntent().getLongExtra(CommonConstant.KEY_SEARCH_PARENT_FILE_ID, UNKNOW_ID);
		// A search condition passed in is put in the box and searched at once; setText also runs
		// the text watchers.
		if (!TextUtils.isEmpty(serCondition)) {
			searchEdit.setText(serCondition);
			searchSubmit(serCondition);
		}
	}

}
