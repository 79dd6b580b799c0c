/*
 * Lets the user browse the remote folder tree and pick a target folder for the file paths passed
 * in the "choosefiles" extra. initDirList is the single entry point for showing a folder. It
 * updates the title and the confirm button, appends the folder to selectlist (the path from root
 * to the shown folder) and makes the paged adapter load that folder with files excluded. Back
 * navigation, the path popup and list taps all end in initDirList, and the upward moves trim
 * selectlist first. Load results and upload errors come back through mHandler, which toggles the
 * empty view.
 */
package com.weltetia.cloud.jbox.activity;

import com.weltetia.cloud.jbox.utils.UploadUtils;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.weltetia.cloud.jbox.adapter.ChooseUploadPathAdapter;
import com.weltetia.cloud.jbox.adapter.SimplePageAdapter;
import com.weltetia.cloud.jbox.constant.CommonConstant;
import com.weltetia.cloud.jbox.domain.CacheInstance;
import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.http.CommonHttpUtils;
import com.weltetia.cloud.jbox.http.HttpCallBackListenerImpl;
import com.weltetia.cloud.jbox.json.JSONObjectProxy;
import com.weltetia.cloud.jbox.log.JLog;
import com.weltetia.cloud.jbox.utils.DPIUtil;
import com.weltetia.cloud.jbox.utils.DisplayUtils;
import com.weltetia.cloud.jbox.utils.NetUtils;
import com.weltetia.cloud.jbox.view.DropListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ChooseUploadPathActivity extends JDBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	/**
	 * Read from the "parentFiles" extra in onCreate. Index 0 is the starting folder, and the list
	 * is added to selectlist in reverse order.
	 */
	private ArrayList<JDFile> parentFiles=null;//父目录集合
	/**
	 * This is the path from root to the folder shown, and the shown folder is always last. onBack
	 * and backToParentItem depend on that order.
	 */
	List<JDFile> selectlist=new ArrayList<JDFile>();
	private JDFile currentDir = null;
	private ListView mlistview;
	private ImageView spinner = null;
	private Button btn;
	private TextView title;
	private Button confirm = null;
	ChooseUploadPathAdapter mAdapter=null;
	/**
	 * Apart from the empty-view refresh that every message triggers, this code gets no special
	 * handling.
	 */
	private final static int NEW_CREATE_FILE = 1;
	private final static int UPLOAD_ERROR = 2;
	private RelativeLayout title_relativelayout = null; 
	
	PopupWindow mPop;
	DropListView droplistview;
	RelativeLayout empty_view;
	private String prefix = "上传至:";	
	public void HideEmptyView()
	{
		empty_view.setVisibility(View.GONE);
	}
	//显示确认按钮
	private void showConfirmbtn()
	{
		StringBuffer buffer = new StringBuffer();
		// The root folder is labelled with the localized store name instead of its own file name.
		if(currentDir.isRootFile())
		{
			buffer.append(prefix).append(getResources().getString(R.string.my_store));
		}
		else
		{
			buffer.append(prefix).append(currentDir.getFileName());
		}
		confirm.setText(buffer.toString());
	}

	Handler mHandler=new Handler()
	{
		public void handleMessage(Message msg)
		{	
			// Every message re-checks the adapter count, whatever its what value, so sending any
			// message refreshes the empty view.
			if(mAdapter.getCount() == (0))
			{
				empty_view.setVisibility(View.VISIBLE);
			}
			else
			{
				empty_view.setVisibility(View.GONE);
			}
			
			// UPLOAD_ERROR is sent from the background upload thread. This Handler was built on
			// the thread that created the activity, so the toast runs there.
			if(msg.what == UPLOAD_ERROR){
				showToast(getResources().getString(R.string.upload_unselect_msg));
			}
		}
	};
	
	//初始化目录和文件内容列表
	final void initDirList(final JDFile fold)
	{
		this.HideEmptyView();
		if(fold.isRootFile())
		{
			title.setText(R.string.my_store);
		}
		else
		{
			title.setText(fold.getFileName());
		}
		spinner.setVisibility(View.VISIBLE);
		// Before the first layout pass getWidth returns 0, so the first call usually applies the
		// 100px minimum.
		int temp_width = title_relativelayout.getWidth();
		if(temp_width < 100)
		{
			title_relativelayout.setMinimumWidth(100);
		}
		// The contains check (by equals) stops the folder from being appended twice. This happens
		// with the starting folder from onCreate or a folder picked from the popup, since both are
		// already on the path.
		if(!selectlist.contains(fold)){
			selectlist.add(fold);
		}
		JSONObjectProxy params = new JSONObjectProxy();
		try {
			params.put("parentId", fold.getFileId());
			params.put("allowFile", false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This must be set before showConfirmbtn, which reads currentDir.
		currentDir = fold;
		// The adapter is created once. Later calls clear its data and swap in the new params
		// before reloading, so rows from two folders never mix.
		if(mAdapter==null){
			mAdapter = new ChooseUploadPathAdapter(ChooseUploadPathActivity.this , mlistview , "https://gateway.example" + CommonConstant.URI_FILE_LIST , params);
		} else {
			mAdapter.clearData();
			mAdapter.setParams(params);
		}
		mAdapter.setDialogContext(ChooseUploadPathActivity.this);
		mAdapter.firstLoadData();
		
		mAdapter.setAdapterListener(stateListener);
		
		showConfirmbtn();
	}

	SimplePageAdapter.AdapterStateListener  stateListener = new SimplePageAdapter.AdapterStateListener()
	{
		@Override
		public void onError() {
			JLog.v(TAG, "stateListener onError");
			mHandler.sendEmptyMessage(0);
		
		}
		
		@Override
		public void onSuccess() {
			JLog.v(TAG, "stateListener onSuccess");
			mHandler.sendEmptyMessage(0);
		
		}
	};
	private void initPopupWindow(){
		/** 初始化弹出框 */
		if(mPop == null)
		{
			View popView = LayoutInflater.from(ChooseUploadPathActivity.this).inflate(R.layout.popupwindow, null);
			droplistview = (DropListView) popView.findViewById(R.id.drop_listview);
			droplistview.setItemsCanFocus(false);
			mPop = new PopupWindow(popView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);  
			mPop.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_upload));
		}
		// The popup and its list view are built once. The list is refilled with the current path
		// every time it opens.
		droplistview.addDataList(selectlist,null);
		
		droplistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				mPop.dismiss();
				JDFile selectFile=selectlist.get(position);
				initDirList(selectFile);
				// selectFile is already in selectlist, so initDirList does not append it.
				// selectlist is then replaced by the list the drop view returns after filtering at
				// that position.
				droplistview.filterListAndNotifyDataChange(position);
				selectlist=droplistview.getFilterJDFileList();
			}

		});
		mPop.showAsDropDown(findViewById(R.id.title_type_label_layout));
	}
	
	//发送创建一个新文件夹的请求
	final void sendCreateNewDirRequest(final String dirName)
	{
		// Whitespace-only names are already rejected by the dialog before this is called.
		if(TextUtils.isEmpty(dirName))
		{
			return;
		}
		JSONObjectProxy params = new JSONObjectProxy();
		try{
			params.put("parentId", currentDir.getFileId());
			params.put("fileName", dirName);
		}catch(JSONException ex)
		{
			if(JLog.E){
				ex.printStackTrace();
			}
		}
		CommonHttpUtils.post("https://gateway.example" + CommonConstant.URI_FILE_CREATE_NEW_DIR, params, new HttpCallBackListenerImpl(){

			@Override
			public void onEnd(JSONObjectProxy jsonObject) {
				super.onEnd(jsonObject);
				JDFile newFile = new JDFile(jsonObject);
				
				JDFile parentFile = newFile.getParentFile();
				// Marks the parent folder's cache for refresh, using getRootJDFile's id when the
				// parent is the root.
				CacheInstance.setNeedRefresh(parentFile.isRootFile() ? JDFile.getRootJDFile().getFileId() : parentFile.getFileId());
				if(mAdapter != null)
				{
					// The new folder is added to the adapter's data on the UI handler, just before
					// the notify.
					uiHandler.post(new Runnable(){
						@Override
						public void run() {
							mAdapter.getAllData().add(newFile);
							toastLong(dirName + getString(R.string.tip_created));
							mAdapter.notifyDataSetChanged();
							mHandler.sendEmptyMessage(NEW_CREATE_FILE);
						}
					});
				}
			}
			
		} , refreshViewToken);
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uploadfile);
		title=(TextView) findViewById(R.id.title_text);
		// The title may use the screen width minus 150dp in total.
		title.setMaxWidth(DisplayUtils.getDisplayWidth() - DPIUtil.dip2px(85) - DPIUtil.dip2px(35) - DPIUtil.dip2px(30));
		title.setText(R.string.choose_upload_file);
		empty_view =  (RelativeLayout)findViewById(R.id.my_store_no_file);
		spinner = (ImageView) findViewById(R.id.spinner);
		spinner.setVisibility(View.GONE);
		
		LinearLayout l_upload = (LinearLayout)findViewById(R.id.right_upload);
		l_upload.setVisibility(View.GONE);
		LinearLayout logo_upload = (LinearLayout)findViewById(R.id.l_right_trans);
		logo_upload.setVisibility(View.GONE);
		LinearLayout logo_setting = (LinearLayout)findViewById(R.id.right_setting);
		logo_setting.setVisibility(View.GONE);
		btn=(Button) findViewById(R.id.title_btn_new);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(this);
		ImageView divider = (ImageView) findViewById(R.id.divider);
		divider.setVisibility(View.GONE);
		ImageView imageview_logout  = (ImageView) findViewById(R.id.imageview_logout);
		imageview_logout.setVisibility(View.GONE);
		TextView button = (TextView) findViewById(R.id.layout_button);
		button.setVisibility(View.GONE);
		
		mlistview=(ListView) findViewById(R.id.listview);
		mlistview.setOnItemClickListener(this);
		
		LinearLayout back_left  = (LinearLayout) findViewById(R.id.back_left);
		back_left.setOnClickListener(this);
		
		confirm = (Button) findViewById(R.id.choose);
		confirm.setEnabled(true);
		
		confirm.setOnClickListener(this);
		
		title_relativelayout = (RelativeLayout) findViewById(R.id.title_type_label_layout);
		title_relativelayout.setOnClickListener(this);
		
		
		Bundle bundle = getIntent().getExtras();
		parentFiles = (ArrayList<JDFile>)bundle.get("parentFiles");
		// With no parent folders the path starts empty, and initDirList makes root its only entry,
		// so the first back press finishes the activity.
		if(parentFiles==null||parentFiles.size()==0){
			currentDir=JDFile.getRootJDFile();
		}else{
			// Example: parentFiles [C, B, A] gives selectlist [root, A, B, C] with C shown, and
			// initDirList does not add C again.
			currentDir=parentFiles.get(0);
			for(JDFile temp:parentFiles){
				selectlist.add(0, temp);
			}
			selectlist.add(0,JDFile.getRootJDFile());
		}
		initDirList(currentDir);
	}
	//将选中的文件列表上传到选择的文件夹中
	final void startTransfer(JDFile jdFile)
	{
		String files[] = getIntent().getStringArrayExtra("choosefiles");
		// This runs on the worker thread started from the confirm button, so the loading indicator
		// shown there is hidden here and the error goes through mHandler.
		if(files.length <= 0)
		{
			hideLoading(this);
			mHandler.sendEmptyMessage(UPLOAD_ERROR);
		}
		else
		{
			UploadUtils.startTransfer(this, jdFile, files);
		}
	}
	//返回上一层目录
	private void backToParentItem(){
		// index points at the shown folder and index-1 at its parent. onBack only calls this when
		// the size is at least 2, so index-1 is never negative. Example: [root, A, B] opens A and
		// trims the path to [root, A].
		int index=selectlist.size()-1;
		JDFile jDFile=selectlist.get(index-1);
		filterList(index-1);
		initDirList(jDFile);
	}
	/**
	 * Builds a new list holding entries 0 through index inclusive. The new list replaces the field
	 * and the old list is not modified.
	 */
	private void filterList(int index){
		List<JDFile> list=new ArrayList<JDFile>();
		for(int i=0;i<=index;i++){
			list.add(selectlist.get(i));
		}
		selectlist=list;
	}
	@Override
	public boolean onBack(){
		// With fewer than two entries there is no parent to return to, so the activity closes.
		// Returning true in both cases marks the back press as handled.
		if(selectlist.size()<2){
			finish();
		}else{
			backToParentItem();
		}
		return true;
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_btn_new:
			postToUiHandler(new Runnable(){
				@Override
				public void run() {
					final Dialog dialog = new Dialog(ChooseUploadPathActivity.this , R.style.commonDialog);
					View rootView = LayoutInflater.from(ChooseUploadPathActivity.this).inflate(R.layout.newfile_dialog, null);
				
					final EditText text = (EditText) rootView.findViewById(R.id.newfile_et);
					Button cancel = (Button) rootView.findViewById(R.id.newfile_cancel);
					Button confirm = (Button)rootView.findViewById(R.id.newfile_confirm);
					
					cancel.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							dialog.dismiss();
						}
					});
					confirm.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							final String dirName = text.getText().toString();
							if(dirName.trim().equals(""))
							{
								postToUiHandler(new Runnable(){

									@Override
									public void run()
									{
										showToast("文件夹名不能为空");
										
									}
									
								});
							}
							else
							{
								sendCreateNewDirRequest(dirName);
								dialog.dismiss();

							}	
						}
					});
					dialog.addContentView(rootView, new LayoutParams(LayoutParams.WRAP_CONTENT , LayoutParams.WRAP_CONTENT));
					dialog.show();
				}
			});
			break;
		case R.id.back_left:
			finish();
			break;
		case R.id.title_type_label_layout:
			initPopupWindow();
			break;
		case R.id.choose:
			// This is only a warning, and the upload still proceeds.
			if(NetUtils.getOnlyWifi())
			{
				showToast("当前使用非WiFi网络传输");
			}
			// The local copy fixes the target folder at tap time, so browsing during the upload
			// cannot change it.
			final JDFile currentDir = this.currentDir;
			showLoading(this);
			Thread thread = new Thread()
			{
				public void run()
				{
					startTransfer(currentDir);
				}
			};
			
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
			
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id){
		
		// Reads the adapter's list field directly. The tapped folder becomes the shown one and is
		// appended to the path.
		initDirList(mAdapter.list.get(pos));
	}
	

}
