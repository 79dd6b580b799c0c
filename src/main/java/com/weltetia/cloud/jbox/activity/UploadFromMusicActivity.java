/*
 * Lets the user pick audio files listed in the MediaStore external audio table and send them for
 * upload. initListView shows the loading view and queries the table on a background thread,
 * collecting each row's file path into data. The whole list goes to the handler in one MSG_SUCCESS
 * message, even after an exception, with whatever was gathered. The handler appends it to
 * filelist, which the adapter shows, and hides the loading view; when nothing was found it shows
 * the empty view instead. The confirm click refuses an empty selection, then either opens
 * ChooseUploadPathActivity with the paths or passes them to UploadUtils.startTransfer on a
 * low-priority thread when targetFile was given.
 */
package com.weltetia.cloud.jbox.activity;

import com.weltetia.cloud.jbox.utils.UploadUtils;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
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
import com.weltetia.cloud.jbox.utils.DPIUtil;
import com.weltetia.cloud.jbox.utils.DisplayUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadFromMusicActivity extends JDBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,JDUploadFileAdapter.OnSelectlistChangedListener {

	TextView title = null;
	Button btn = null;
	private static final int  MSG_SUCCESS = 0;
	private static final int UPLOAD_ERROR = 1;
	private ListView mlistview = null;
	Button confirm = null;
	/**
	 * Handles messages on the main thread; MSG_SUCCESS carries the full list of found audio files
	 * at once, and UPLOAD_ERROR shows a toast.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_SUCCESS:
				filelist.addAll((ArrayList<File>)msg.obj);
				// An empty result shows the empty view and hides loading; the return skips the
				// adapter update.
				if (filelist.size() <= 0) {
					empty_view.setVisibility(View.VISIBLE);
					hideLoading(UploadFromMusicActivity.this);
					return;
				}
				adapter.setFileList(filelist);
				adapter.notifyDataSetChanged();
				hideLoading(UploadFromMusicActivity.this);
				break;
			case UPLOAD_ERROR:
				showToast(getResources().getString(R.string.upload_unselect_msg));
				break;
			}
		}
	};
	List<File> filelist = new ArrayList<File>();
	JDUploadFileAdapter adapter= null;
	RelativeLayout empty_view = null;
	private JDFile targetFile = null;
	private String[] filepath =  null;
	
	private void initListView() {
		showLoading(this);
		Thread thread = new Thread() {
			public void run() {
				Cursor c = null;
				try{
					// A null projection returns all columns, and sorting by TITLE_KEY orders the
					// rows by title.
					c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.TITLE_KEY);
					if (c != null)
						while (c.moveToNext()) {
							// The DATA column holds the file path; getColumnIndexOrThrow throws
							// when it is absent, which lands in the catch below.
							String a = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
							File f = new File(a);
							data.add(f);
						}
					Message msg = new Message();
					msg.what = MSG_SUCCESS;
					msg.obj = data;
					handler.sendMessage(msg);
				}catch (Exception e) {
					e.printStackTrace();
					// On failure the files gathered so far are still delivered, so the handler
					// still dismisses the loading view.
					handler.obtainMessage(MSG_SUCCESS, data).sendToTarget();
				}
				finally{
					// The cursor is closed on both the normal and the exception path.
					if(c!=null)
						c.close();
				}
			};
		};
		
		thread.start();
	}
	
	/**
	 * Called on a worker thread; an empty path array hides loading and sends UPLOAD_ERROR for the
	 * handler to report.
	 */
	final void startTransfer(JDFile targetfile){
		if(filepath.length<=0){
			hideLoading(this);
			handler.sendEmptyMessage(UPLOAD_ERROR);
		}
		else 		
			UploadUtils.startTransfer(this, targetfile, filepath);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_left:
			finish();
			break;
		case R.id.title_btn:
			if(!adapter.isEmpty()){
				// The button's current label decides whether the toggle selects every row or
				// clears the selection.
				if(btn.getText().equals(getString(R.string.all_check))){
					adapter.selectAll();
					btn.setText(R.string.all_no_choose);
				}else{
					adapter.clearSelectList();
					btn.setText(R.string.all_check);
				}
			}
			break;
		case R.id.choose:
			int count = adapter.getSelectList().size();
			// An empty selection ends here with a long toast, so no transfer or path screen starts
			// without files.
			if(count == 0){
				toastLong("请选择上传文件");
				return;
			}
			filepath = new String[count];
			for(int i = 0;i<count;i++){
				filepath[i] = adapter.getSelectList().get(i).getAbsolutePath();
			}
			// The paths are already copied into filepath, so clearing the selection here does not
			// lose the confirmed set.
			adapter.clearSelectList();
			if (targetFile == null) {
				Intent into = new Intent(this, ChooseUploadPathActivity.class);
				into.putExtra("choosefiles", filepath);
				// "parentFiles" is passed on when the launching intent has it.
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
		
		if (getIntent().getExtras() != null) {
			targetFile = (JDFile) getIntent().getExtras().get("targetFile");		
		}		
		// The query starts only after the adapter and empty view exist, since the handler uses
		// both.
		initListView();
		
	}

	/**
	 * Filled only by the query thread and handed to the handler as msg.obj; the handler adds its
	 * items to filelist.
	 */
	ArrayList<File> data = new ArrayList<File>();
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
		//不能用ItemClick，直接调用内部CheckBox来触发OnCheckedChanged事件
		View child = view.findViewById(R.id.check_box);
		if(child!=null)
			child.performClick();
	}

	@Override
	public void selectlistChanged() {
		// The count is captured on the calling thread; when it equals the row count, the button
		// offers deselect-all, and zero disables confirm.
		final int c = adapter.getSelectList().size();
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				if(c!=0){
					confirm.setEnabled(true);
					title.setText( "已选择" + c + "个");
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
