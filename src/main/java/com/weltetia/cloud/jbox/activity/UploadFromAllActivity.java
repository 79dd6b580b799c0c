/*
 * Lets the user browse local storage and pick files to upload. parent_Path acts as a stack of
 * visited paths: initListView pushes a path, backToParentItem pops one, and the dropdown from
 * initPopupWindow can jump to any entry. Each listing runs FileListLoader on a worker thread,
 * which fills children_Path and reports through FileListHandler, while selection changes reach
 * ConfirmCountUpdater through selectlistChanged. On confirm the chosen paths go either to
 * ChooseUploadPathActivity or, when a targetFile extra was given, to a TransferThread that calls
 * startTransfer.
 */
package com.weltetia.cloud.jbox.activity;

import com.weltetia.cloud.jbox.utils.UploadUtils;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.weltetia.cloud.jbox.adapter.JDUploadFileAdapter;
import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.utils.DPIUtil;
import com.weltetia.cloud.jbox.utils.DisplayUtils;
import com.weltetia.cloud.jbox.view.DropListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class UploadFromAllActivity extends JDBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,JDUploadFileAdapter.OnSelectlistChangedListener{
	
	/**
	 * Message codes used by FileListLoader (MSG_SUCCESS, file list in obj) and startTransfer
	 * (UPLOAD_ERROR).
	 */
	static final int MSG_SUCCESS = 0;
	static final int UPLOAD_ERROR = 1;
	
	TextView title = null;
	Button btn = null;
	private ListView mlistview = null;
	ImageView spinner = null;
	Handler handler = new FileListHandler(this);
	List<File> filelist = new ArrayList<File>();
	JDUploadFileAdapter adapter = null;
	/**
	 * The root marker is never listed as a folder; FileListLoader shows FileUtils' root dirs for
	 * it instead.
	 */
	private String rootPath = "/";
	/**
	 * Stack of visited paths, root first; its size decides whether onBack leaves the screen or
	 * steps up a level.
	 */
	List<String> parent_Path = new ArrayList<String>();
	/**
	 * Filled by FileListLoader on its worker thread; initListView clears it before each load.
	 */
	List<String> children_Path = new ArrayList<String>();

	DropListView droplistview;
	PopupWindow mPop;
	RelativeLayout empty_view = null;
	private RelativeLayout title_relativelayout = null;
	Button confirm = null;
	private JDFile targetFile = null;
	/**
	 * Absolute paths chosen at confirm time; startTransfer reads them, so they must be set before
	 * a TransferThread runs.
	 */
	private String[] filepath= null;
	
	String titleContent = null;
	/**
	 * Set by initListView before the loader starts; FileListLoader reads it to choose root or
	 * directory listing, and onClick uses it to keep the dropdown closed at root.
	 */
	boolean isRootPath = false;
	
	@Override
	public boolean onBack() {
		// With only root on the stack back closes the screen; e.g. [/, /sdcard] instead returns to
		// the root listing.
		if( parent_Path.size()<=1 )
			finish();
		else
			backToParentItem();
		return true;
	}

	private void backToParentItem() {
		int size= parent_Path.size();
		// Reads the previous entry before removing the top, e.g. [/, /a, /a/b] reopens /a and
		// leaves [/, /a]; initListView does not push /a again since it is already present.
		String path = parent_Path.get(size-2);
		parent_Path.remove(size-1);
		initListView(path);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uploadfile);

		title = (TextView) findViewById(R.id.title_text);
		title.setMaxWidth(DisplayUtils.getDisplayWidth()-DPIUtil.dip2px(55)-DPIUtil.dip2px(35)-DPIUtil.dip2px(30));
		title.setText(R.string.choose_upload_file);
		empty_view = (RelativeLayout) findViewById(R.id.my_store_no_file);
		empty_view.setVisibility(View.GONE);
		spinner = (ImageView) findViewById(R.id.spinner);
		spinner.setVisibility(View.GONE);
		findViewById(R.id.right_upload).setVisibility(View.GONE);
		findViewById(R.id.l_right_trans).setVisibility(View.GONE);
		findViewById(R.id.right_setting).setVisibility(View.GONE);
		btn = (Button) findViewById(R.id.title_btn);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(this);
		findViewById(R.id.divider).setVisibility(View.GONE);
		findViewById(R.id.imageview_logout).setVisibility(View.GONE);
		findViewById(R.id.layout_button).setVisibility(View.GONE);
		mlistview = (ListView) findViewById(R.id.listview);
		mlistview.setOnItemClickListener(this);
		findViewById(R.id.back_left).setOnClickListener(this);
		adapter = new JDUploadFileAdapter(this, filelist);
		mlistview.setAdapter(adapter);
		adapter.setOnSelectlistChangedListener(this);
		confirm = (Button) findViewById(R.id.choose);
		confirm.setOnClickListener(this);
		title_relativelayout = (RelativeLayout)findViewById(R.id.title_type_label_layout);
		title_relativelayout.setOnClickListener(this);
		if(getIntent().getExtras() != null){
			targetFile = (JDFile) this.getIntent().getExtras().get("targetFile");
		}
		initListView(rootPath);
	}

	final void initListView(String path) {
		showLoading(this);
		empty_view.setVisibility(View.GONE);
		// Only the exact root string counts as root; any other path is treated as a folder.
		if (path.equals(rootPath)) {
			isRootPath = true;
			title.setText(R.string.choose_upload_file);
			spinner.setVisibility(View.GONE);
		} else {
			isRootPath = false;
			title.setText(new File(path).getName());
			spinner.setVisibility(View.VISIBLE);
		}
		// A path already on the stack is not pushed again, so revisiting a folder keeps the stack
		// free of duplicates.
		if (!parent_Path.contains(path))
			parent_Path.add(path);
		if (adapter != null) {
			adapter.clearList();
			adapter.clearSelectList();
		}
		// getWidth() is 0 before the first layout, so the call from onCreate always sets the 100px
		// minimum.
		if(title_relativelayout.getWidth() <100){
			title_relativelayout.setMinimumWidth(100);
		}
		// A new folder starts with no selection, so the toggle returns to its select-all text.
		if(btn.getText().equals(getString(R.string.all_no_choose))){
			btn.setText(R.string.all_check);
		}
		// Kept for ConfirmCountUpdater, which restores it as the title when the selection empties
		// below root.
		titleContent = new File(path).getName();
		children_Path.clear();
		Thread fileListLoader = new Thread(new FileListLoader(this, path));
		fileListLoader.start();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_left:
			finish();
			break;
		case R.id.title_btn:
			// The toggle acts on its current label: select-all selects every item, any other label
			// clears the selection.
			if (!adapter.isEmpty()) {
				if (btn.getText().equals(getString(R.string.all_check))) {
					adapter.selectAll();
					btn.setText(R.string.all_no_choose);
				} else {
					btn.setText(R.string.all_check);
					adapter.clearSelectList();
				}
			}
			break;
		case R.id.title_type_label_layout:
			if(!isRootPath)
				initPopupWindow();
			break;
		case R.id.choose:
			int count = adapter.getSelectList().size() ;
			if( count == 0 )
			{
				toastLong("请选择上传文件");
				break;
			}
			// The paths are copied out before clearSelectList empties the adapter's selection.
			filepath = new String[count];
			for(int i=0;i<count;i++){
				filepath[i] = ((File) adapter.getSelectList().get(i)).getAbsolutePath();
			}
			adapter.clearSelectList();
			// Without a target folder the user picks one in ChooseUploadPathActivity; parentFiles
			// is forwarded only when the intent had extras, otherwise null.
			if(targetFile==null){
				Intent intent = new Intent(this, ChooseUploadPathActivity.class);
				intent.putExtra("choosefiles",filepath);
				Bundle extras = UploadFromAllActivity.this.getIntent().getExtras();
				intent.putExtra("parentFiles", extras == null ? null : (ArrayList<JDFile>) extras.get("parentFiles"));
				startActivity(intent);
			}else{
				JDFile uploadPath = targetFile;
				showLoading(UploadFromAllActivity.this);
				// The upload runs on its own thread at minimum priority while the loading
				// indicator shows; it reads the filepath array set just above.
				Thread thread = new TransferThread(this, uploadPath);
				thread.setPriority(Thread.MIN_PRIORITY);
				thread.start();
			}
			break;
		}
	}

	private void initPopupWindow() {
		// The popup and its DropListView are built once and reused; each opening refills the list
		// from the current stack.
		if (mPop == null) {
			View vPop = LayoutInflater.from(UploadFromAllActivity.this).inflate(
					R.layout.popupwindow, null);
			droplistview = (DropListView) vPop.findViewById(R.id.drop_listview);
			droplistview.setItemsCanFocus(false);
			mPop = new PopupWindow(vPop, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			mPop.setBackgroundDrawable((getResources().getDrawable(R.drawable.pop_upload)));
		}
		droplistview.addDataList(null, parent_Path);
		droplistview.setOnItemClickListener(new PopItemClickListener(this));
		mPop.showAsDropDown(findViewById(R.id.title_type_label_layout));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A file row toggles its own checkbox through performClick, so selection goes through the
		// adapter's checkbox handling; a directory opens a new listing.
		File f = (File) mlistview.getItemAtPosition(position);
		if (!f.isDirectory()) {
			View selectV = view.findViewById(R.id.check_box);
			if (selectV != null)
				selectV.performClick();
		} else {
			initListView(f.getAbsolutePath());
		}
	}

	final void startTransfer(JDFile uploadPath) {
		// An empty selection ends the indicator and sends UPLOAD_ERROR, which FileListHandler
		// shows as a toast.
		if( filepath.length <=0)
		{
			hideLoading(this);
			handler.sendEmptyMessage(UPLOAD_ERROR);
		}else{
			UploadUtils.startTransfer(this, uploadPath, filepath);
		}
	}

	public class StrCompare implements Comparator<String> {

		@Override
		public int compare(String lhs, String rhs) {
			// Case-insensitive order, e.g. "b" and "B" compare equal and "a" sorts before "B".
			return lhs.compareToIgnoreCase(rhs);
		}
	}

	@Override
	public void selectlistChanged() {
		// The count is taken now and posted, so the title bar update runs on the handler's thread.
		int count = adapter.getSelectList().size();
		handler.post(new ConfirmCountUpdater(this, count));
	}
}
