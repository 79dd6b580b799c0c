/*
 * Lists the device's videos from MediaStore, sorted by title, and lets the user pick some to
 * upload. A worker thread reads the rows and passes the files to the main thread through the
 * handler, which fills the adapter's list or shows the empty view. Confirming turns the selection
 * into absolute paths. With no "targetFile" extra, those paths go to ChooseUploadPathActivity;
 * with one, the upload starts on a low-priority thread. selectlistChanged keeps the title, the
 * confirm button and the select-all button in step with the selection count. onCreate must set up
 * the views and adapter before initListView runs, because the handler uses them.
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

public class UploadFromVideoActivity extends JDBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		JDUploadFileAdapter.OnSelectlistChangedListener {

	TextView title = null;
	Button btn = null;
	private ListView mlistview = null;

	private static final int MSG_SUCCESS = 0;
	private static final int UPLOAD_ERROR = 1;

	/**
	 * Created with the activity on the main thread, so messages are handled there. MSG_SUCCESS
	 * appends the scanned files to filelist, the list the adapter was built on. Both branches hide
	 * the loading indicator that initListView showed. UPLOAD_ERROR only shows a toast.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SUCCESS:
				filelist.addAll((ArrayList<File>)msg.obj);
				if (filelist.size() <= 0) {
					empty_view.setVisibility(View.VISIBLE);
	                hideLoading(UploadFromVideoActivity.this);
				} else {
	                adapter.setFileList(filelist);
	                adapter.notifyDataSetChanged();
	                hideLoading(UploadFromVideoActivity.this);
				}
				break;
			case UPLOAD_ERROR:
				showToast(getResources().getString(R.string.upload_unselect_msg));
				break;
			}
		}
	};

	/**
	 * The query runs off the main thread. Each row's DATA column becomes a File. If any row
	 * throws, the files read so far are still sent as MSG_SUCCESS, so the loading indicator is
	 * hidden either way. The cursor is closed in finally.
	 */
	private void initListView() {
		showLoading(UploadFromVideoActivity.this);
		new Thread(new Runnable() {
			@Override
			public void run() {
			// A null projection returns all columns, and the rows come back ordered by TITLE.
			Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Video.Media.TITLE);
				try {
					if (cursor != null) {
						while (cursor.moveToNext()) {
							File file = new File(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
							data.add(file);
						}
					}
					
					Message msg = new Message();
					msg.what = MSG_SUCCESS;
					msg.obj = data;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(MSG_SUCCESS, data).sendToTarget();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		}).start();
	}

	/**
	 * data is filled on the worker thread and handed over as msg.obj. filelist is the adapter's
	 * backing list.
	 */
	ArrayList<File> data = new ArrayList<File>();
	JDUploadFileAdapter adapter = null;
	RelativeLayout empty_view = null;
	Button confirm = null;
	List<File> filelist = new ArrayList<File>();
	/**
	 * Comes from the "targetFile" intent extra. Null means the destination is picked later in
	 * ChooseUploadPathActivity.
	 */
	private JDFile targetFile = null;
	/**
	 * Filled by the confirm click before startTransfer reads it.
	 */
	private String[] filepath = null;

	/**
	 * 上传文件
	 */
	final void startTransfer(JDFile targetFile) {
		// This runs on the upload thread, so the error toast goes through the handler to reach the
		// main thread.
		if(filepath.length <= 0) {
            hideLoading(this);
		    handler.sendEmptyMessage(UPLOAD_ERROR);
		} else {
		    UploadUtils.startTransfer(this, targetFile, filepath);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_left:
			finish();
			break;
		case R.id.title_btn:
			// The toggle is chosen by the button's current text. If it reads all_check, everything
			// is selected and the text flips to all_no_choose; otherwise the selection is cleared.
			if (!adapter.isEmpty()) {
				CharSequence mbtn = btn.getText();
				if (mbtn.equals(getString(R.string.all_check))) {
					btn.setText(R.string.all_no_choose);
					adapter.selectAll();
				} else {
					btn.setText(R.string.all_check);
					adapter.clearSelectList();
				}
			}
			break;
		case R.id.choose:
			// For example, three selected files become a three-element array of absolute paths,
			// and the adapter's selection is then cleared.
			int size = adapter.getSelectList().size();
			if (size == 0) {
				toastLong("请选择上传文件");
			} else {
				filepath = new String[size];
				for (int i = 0; i < size; i++) {
					File file = (File) adapter.getSelectList().get(i);
					filepath[i] = file.getAbsolutePath();
				}
				adapter.clearSelectList();
				if (targetFile == null) {
					Intent mintent = new Intent(this, ChooseUploadPathActivity.class);
					mintent.putExtra("choosefiles", filepath);
					// parentFiles is forwarded from this activity's extras when present, otherwise
					// null.
					mintent.putExtra("parentFiles", getIntent().getExtras() == null ? null : (ArrayList<JDFile>) getIntent().getExtras().get("parentFiles"));
					startActivity(mintent);
				} else {
					// The field is copied into a final local so the anonymous thread can capture
					// it.
					final JDFile targetFile1 = targetFile;
					showLoading(UploadFromVideoActivity.this);
					Thread uploadThread = new Thread() {
						@Override
						public void run() {
							startTransfer(targetFile1);
						}
					};
                    uploadThread.setPriority(Thread.MIN_PRIORITY);
                    uploadThread.start();
				}
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uploadfile);
		title = (TextView) findViewById(R.id.title_text);
		// The title's maximum width is the display width minus 55 + 35 + 30 = 120 dip, converted
		// to pixels.
		title.setMaxWidth(DisplayUtils.getDisplayWidth() - DPIUtil.dip2px(55) - DPIUtil.dip2px(35) - DPIUtil.dip2px(30));
		title.setText(R.string.choose_upload_file);
		empty_view = (RelativeLayout) findViewById(R.id.my_store_no_file);
		empty_view.setVisibility(View.GONE);
		ImageView spinner = (ImageView) findViewById(R.id.spinner);
		spinner.setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.right_upload)).setVisibility(View.GONE);
		
		((LinearLayout) findViewById(R.id.l_right_trans)).setVisibility(LinearLayout.GONE);
		((LinearLayout) findViewById(R.id.right_setting)).setVisibility(LinearLayout.GONE);
		btn = (Button) findViewById(R.id.title_btn);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(this);
		
		((ImageView)findViewById(R.id.divider)).setVisibility(View.GONE);
		((ImageView)findViewById(R.id.imageview_logout)).setVisibility(View.GONE);
		((TextView)findViewById(R.id.layout_button)).setVisibility(View.GONE);

		mlistview = (ListView) findViewById(R.id.listview);
		mlistview.setOnItemClickListener(this);
		((LinearLayout) findViewById(R.id.back_left)).setOnClickListener(this);
		adapter = new JDUploadFileAdapter(this,filelist);
		mlistview.setAdapter(adapter);
		adapter.setOnSelectlistChangedListener(this);
		confirm = (Button) findViewById(R.id.choose);
		confirm.setOnClickListener(this);

		// When the intent has no extras, targetFile stays null and confirming routes to path
		// selection.
		if(getIntent().getExtras() != null) {
			targetFile = (JDFile) getIntent().getExtras().get("targetFile");
		}
		
		initListView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A tap anywhere on the row is forwarded to its checkbox, so both paths select the same
		// way.
		View checkboxView = view.findViewById(R.id.check_box);
		if(checkboxView != null) {
		    checkboxView.performClick();
		}
	}

	@Override
	public void selectlistChanged() {
		// The size is read on the calling thread, and the views are updated inside handler.post so
		// they change on the main thread. For example, 3 of 5 selected enables confirm, shows
		// "已选择3个" and sets all_check; 5 of 5 sets all_no_choose; 0 disables confirm and restores
		// the default title.
		final int size = adapter.getSelectList().size();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (size != 0) {
					confirm.setEnabled(true);
					title.setText("已选择" + size + "个");
					if (size == adapter.getCount()) {
						btn.setText(R.string.all_no_choose);
					} else {
						btn.setText(R.string.all_check);
					}
				} else {
					confirm.setEnabled(false);
					btn.setText(R.string.all_check);
					title.setText(R.string.choose_upload_file);
				}
			}
		});
	}
}
