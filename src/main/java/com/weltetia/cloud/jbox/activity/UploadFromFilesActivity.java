/*
 * Lets the user pick document files found on the device's readable and writable storage roots and
 * send them for upload. initListView starts a background thread that walks each root through
 * getSdDoc and scanSdForDoc. Each document found is posted as its own MSG_SUCCESS message, and the
 * main-thread handler appends it to filelist, the list the adapter shows. The adapter reports
 * selection changes through selectlistChanged, which updates the title count and the toggle
 * button. On confirm, the selected paths are copied into filepath; without a targetFile they go to
 * ChooseUploadPathActivity, otherwise a low-priority thread passes them to
 * UploadUtils.startTransfer.
 */
package com.weltetia.cloud.jbox.activity;

import com.weltetia.cloud.jbox.utils.UploadUtils;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.weltetia.cloud.jbox.adapter.JDUploadFileAdapter;
import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.log.JLog;
import com.weltetia.cloud.jbox.utils.DPIUtil;
import com.weltetia.cloud.jbox.utils.DisplayUtils;
import com.weltetia.cloud.jbox.utils.FileType;
import com.weltetia.cloud.jbox.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadFromFilesActivity extends JDBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,JDUploadFileAdapter.OnSelectlistChangedListener {

	TextView title = null;
	Button btn = null;
	/**
	 * MSG_SUCCESS carries one found File in msg.obj; UPLOAD_ERROR is sent when there are no paths
	 * to transfer.
	 */
	private static final int  MSG_SUCCESS = 0;
	private static final int UPLOAD_ERROR = 1;
	private ListView mlistview = null;
	/**
	 * The adapter is built on this list in onCreate; only the handler adds to it, on the main
	 * thread, while the scan thread only sends messages.
	 */
	List<File> filelist = new ArrayList<File>();
	JDUploadFileAdapter adapter= null;
	/**
	 * Runs on the thread that created the activity, so list and view updates that start on the
	 * scan thread happen here.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_SUCCESS:
				filelist.add((File)msg.obj);
				// The size is never zero here because a file was just added, so this empty-view
				// branch does not run; initListView shows the empty view when the scan found none.
				if (filelist.size() <= 0) {
					empty_view.setVisibility(View.VISIBLE);
					hideLoading(UploadFromFilesActivity.this);
					return;
				}
				// While select-all is active, each newly found file is also selected. For example,
				// with 3 already selected, a fourth arrival makes the title show 4.
				if (btn.getText().equals(getString(R.string.all_no_choose))||isSelectAll) {
					adapter.getSelectList().add((File) msg.obj);
					title.setText("已选择" + adapter.getSelectList().size() + "个");
				}
				adapter.setFileList(filelist);
				adapter.notifyDataSetChanged();
				break;
			case UPLOAD_ERROR:
				showToast(getResources().getString(R.string.upload_unselect_msg));
				break;
			}
		}
	};
	
	/**
	 * Set and cleared by the title button; selectlistChanged clears it once fewer items are
	 * selected than the list holds.
	 */
	boolean isSelectAll = false;
	RelativeLayout empty_view = null;
	Button confirm = null;
	
	private JDFile targetFile = null;
	/**
	 * Absolute paths of the selection, filled by the confirm click before startTransfer reads
	 * them.
	 */
	private String[] filepath =  null;
	
	private void initListView() {
		Thread thread = new Thread (new Runnable() {
			public void run() {
				getSdDoc();
				// Queued after every document found, so the empty view shows once a scan found none.
				handler.post(new Runnable() {
					public void run() {
						if (filelist.size() <= 0)
							empty_view.setVisibility(View.VISIBLE);
					}
				});
			}
		});
		thread.start();
	}
	
	/**
	 * Called on a worker thread; an empty path array hides the loading view and sends
	 * UPLOAD_ERROR, so the toast is shown by the handler.
	 */
	final void startTransfer(JDFile targetfile){
		if(filepath.length<=0){
			hideLoading(this);
			handler.sendEmptyMessage(UPLOAD_ERROR);
		}
		else 		
			UploadUtils.startTransfer(this, targetfile, filepath);
	}
	
	public void getSdDoc() {
		int size = FileUtils.getReadAndWriteRootDirs().size();
		JLog.d(TAG, "getSdDoc() size=" + size);
		// With one root, only index 0 is scanned; the loop below covers every root when
		// there are several, and scans nothing when there are none.
		if (size == 1) {
			File fileSDCard = FileUtils.getReadAndWriteRootDirs().get(0);
			if (fileSDCard != null && fileSDCard.isDirectory()) {
				scanSdForDoc(fileSDCard);
			}

		} else {
			for (int i = 0; i < size; i++) {
				File fileSDCard = FileUtils.getReadAndWriteRootDirs().get(i);
				if (fileSDCard != null && fileSDCard.isDirectory()) {
					scanSdForDoc(fileSDCard);
				}
			}
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_left:
			finish();
			break;
		case R.id.title_btn:
			// The toggle acts only when the list has rows; the button's current label decides
			// whether it selects or clears all.
			if(!adapter.isEmpty()){
				if(btn.getText().equals(getString(R.string.all_check))){
					adapter.selectAll();
					btn.setText(R.string.all_no_choose);
					isSelectAll = true;
				}else{
					adapter.clearSelectList();
					btn.setText(R.string.all_check);
					isSelectAll = false;
				}
			}
			break;
		case R.id.choose:
			int count = adapter.getSelectList().size();
			// The paths are copied out before the selection is cleared just below, so the
			// confirmed set survives the reset.
			filepath = new String[count];
			for(int i = 0;i<count;i++){
				filepath[i] = adapter.getSelectList().get(i).getAbsolutePath();
			}
			adapter.clearSelectList();
			// Without a target folder, the user picks one in ChooseUploadPathActivity; "parentFiles"
			// is passed on when the launching intent has it.
			if (targetFile == null) {
				Intent into = new Intent(this, ChooseUploadPathActivity.class);
				into.putExtra("choosefiles", filepath);
				into.putExtra("parentFiles",(ArrayList<JDFile>) getIntent().getSerializableExtra("parentFiles"));
				startActivity(into);
			} else {
				final JDFile targetfile = targetFile;
				showLoading(this);
				// The transfer runs off the main thread at minimum priority, after the loading
				// view is shown.
				Thread thread = new Thread() {
					public void run() {
						startTransfer(targetfile);
					};
				};
				thread.setPriority(Thread.MIN_PRIORITY);
				thread.start();
			}
			break;
		default:break;
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uploadfile);
		title = (TextView)findViewById(R.id.title_text);
		// The title may use the display width minus 55 + 35 + 30 = 120 dp.
		title.setMaxWidth((int)(DisplayUtils.getDisplayWidth()-DPIUtil.dip2px(55)-DPIUtil.dip2px(35)-DPIUtil.dip2px(30)));
		title.setText(R.string.choose_upload_file);
		empty_view = (RelativeLayout) findViewById(R.id.my_store_no_file);
		empty_view.setVisibility(View.GONE);
		((ImageView)findViewById(R.id.spinner)).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.right_upload)).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.l_right_trans)).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.right_setting)).setVisibility(View.GONE);
		btn = (Button)findViewById(R.id.title_btn);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(this);
		((ImageView)findViewById(R.id.divider)).setVisibility(View.GONE);
		((ImageView)findViewById(R.id.imageview_logout)).setVisibility(View.GONE);
		((TextView)findViewById(R.id.layout_button)).setVisibility(View.GONE);
		mlistview = (ListView)findViewById(R.id.listview);
		mlistview.setOnItemClickListener(this);
		((LinearLayout)findViewById(R.id.back_left)).setOnClickListener(this);
		adapter = new JDUploadFileAdapter(this,filelist);
		mlistview.setAdapter(adapter);
		adapter.setOnSelectlistChangedListener(this);
		confirm = (Button)findViewById(R.id.choose);
		confirm.setOnClickListener(this);
		
		// targetFile is read only when extras exist; left null, the destination is chosen later in
		// ChooseUploadPathActivity.
		if (getIntent().getExtras() != null) {
			targetFile = (JDFile) getIntent().getExtras().get("targetFile");		
		}		
		// The scan starts only after the adapter and empty view exist, since the handler uses
		// both.
		initListView();
		
	}

	
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
		//不能用ItemClick，直接调用内部CheckBox来触发OnCheckedChanged事件
		View child = view.findViewById(R.id.check_box);
		if(child!=null)
			child.performClick();
	}

	
	/**
	 * Recursively scans for document files and posts each one to the handler.
	 * 
	 * @param file
	 *            file or directory to scan.
	 */
	public void scanSdForDoc(File file) {
		// Depth-first walk; a directory whose listing is null or empty ends that branch.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files == null || files.length <= 0)
				return;
			for (int i = 0, filecount = files.length; i < filecount; i++) {
				scanSdForDoc(files[i]);
			}
		} else if (file.isFile()) {
			String filpath = file.getPath();
			// Only files that FileType classes as documents are posted, one message each, so the
			// list fills one row at a time.
			int fileType = FileType.getTypeInt(filpath);
			boolean isDocument = FileType.isDocument(fileType);
			if (isDocument) {
				// 文档
				Message msg = new Message();
				msg.what = MSG_SUCCESS;
				msg.obj = file;
				handler.sendMessage(msg);
			}
		}
	}

	
	@Override
	public void selectlistChanged() {
		// The count is captured on the calling thread, while the view changes are posted to the
		// handler.
		final int c = adapter.getSelectList().size();
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				if (adapter.getSelectList().size() < adapter.getCount())
					isSelectAll = false;
				if(c!=0){
					confirm.setEnabled(true);
					title.setText( "已选择" + c + "个");
					// With every row selected the button offers deselect-all, otherwise
					// select-all; with none selected, confirm is disabled and the title returns to
					// its prompt.
					if(c==adapter.getCount())
						btn.setText(R.string.all_no_choose);
					else 
						btn.setText(R.string.all_check);
				}
				else{
					confirm.setEnabled(false);
					btn.setText(R.string.all_check);
					title.setText(R.string.choose_upload_file);
				}
			}
		});
	}
	
	

}
