package com.weltetia.cloud.jbox.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.activity.LoginActivity;
import com.jd.smart.utils.PreferenceUtil;
import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.http.HttpTransmissionService;
import com.weltetia.cloud.jbox.log.JLog;
import com.weltetia.cloud.jbox.utils.NetUtils;
import com.weltetia.cloud.jbox.view.UploadChooseDirDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * @Title UploadShareFileActivity.java
 * @Description 通过收到收到分享上传分享文件
 */
public class UploadShareFileActivity extends JDBaseActivity {
    private static final String TAG = "UploadShareFileActivity";
    /**
     * Receives a single file shared through ACTION_SEND, asks for login if no user is signed in,
     * then lets the user pick a folder to upload it into.
     */
    JDBaseActivity mActivity;

	/**
	 * Starts at the root folder and is replaced by each onChoose callback.
	 */
	JDFile mCurrentDir = JDFile.getRootJDFile();
	private String mFilePath = "";

	private static final int START_LOGIN_ACTIVITY = 1;
	private static final long DELAY_MS = 1000L;
	/**
	 * Opens login with request code 8964, the same code onActivityResult matches.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_LOGIN_ACTIVITY:
			    Intent i = new Intent(UploadShareFileActivity.this, LoginActivity.class);
	            i.putExtra("share.extra", 8964);
	            startActivityForResult(i, 8964);
				break;
			}
		}
	};

	/**
	 * 上传文件
	 */
	final void beginTransfer() {
	    // Builds a one-element upload list from the shared path and the id of the chosen folder.
	    ArrayList<JDFile> jdFiles = new ArrayList<JDFile>();
	    JDFile file = JDFile.getUploadJdFile(mFilePath,mCurrentDir.getFileId());
	    jdFiles.add(file);
        // The file is queued only while the loading indicator is still showing; otherwise nothing
        // is handed over.
        if (isLoadingShowing(this)) {
        	HttpTransmissionService.setTransmissionList(jdFiles);
        	toTransManagerActivity(true);
        	JLog.d(TAG, "mPendingUploadFiles == " + jdFiles.size());
            hideLoading(this);
        }
	}
	
	private UploadChooseDirDialog mDialog;

	final void showChooseDirDialog() {
        JDFile rootFile = JDFile.getRootJDFile();
        mDialog = new UploadChooseDirDialog(this,rootFile);
        mDialog.setOnChooseItemListener(new UploadChooseDirDialog.OnChooseItemListener() {
            @Override
            public void onChoose(JDFile file) {
                // The right button uses whichever folder was tapped last, or the root if none was.
                mCurrentDir = file;
            }
            
            @Override
            public void onLeftBtnClick(View v) {
            }
            
            @Override
            public void onRightBtnClick(View v) {
                // Without a network, only a toast is shown. When getOnlyWifi returns true, a
                // warning toast appears but the upload still proceeds.
                if(!NetUtils.checkNetWork()){
                    showToast(mActivity.getString(R.string.warn_no_net_work));
                } else {
                    if(NetUtils.getOnlyWifi()){
                        showToast("当前使用非WiFi网络传输");
                    }
                    showLoading(UploadShareFileActivity.this);
                    Thread uploadThread = new Thread(){
                        public void run(){
                            beginTransfer();
                        }
                    };
                    uploadThread.setPriority(Thread.MIN_PRIORITY);
                    uploadThread.start();
                }
            }
        });
        // Any dismissal, after an upload or without one, closes the activity.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
        	
        });
        mDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 8964:
			// After a successful login, the dialog is posted to the UI thread; any other result
			// ends the activity.
			if (Activity.RESULT_OK == resultCode) {
				postToUiHandler(new Runnable() {
					@Override
					public void run() {
						showChooseDirDialog();
					}
				});
			} else {
				finish();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		String action = intent.getAction();
		mActivity = this;
		if (Intent.ACTION_SEND.equals(action) && bundle.containsKey(Intent.EXTRA_STREAM)) {
			try {
				Uri uri = (Uri) bundle.getParcelable(Intent.EXTRA_STREAM);
				if (uri.toString().startsWith("file://")) {
					mFilePath = uri.getPath();
				} else if (uri.toString().startsWith("content://")) {
					Cursor cursor = getContentResolver().query(uri, null, null, null, null);
					if (cursor != null) {
						try {
							cursor.moveToFirst();
							mFilePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
						} finally {
							cursor.close();
						}
					}
				}
				// A path that resolves inside the app's data directory is cleared, so it falls
				// into the "no file" branch below.
				if (mFilePath != null && mFilePath.length() > 0 && !isOutsideAppData(mFilePath)) {
					mFilePath = "";
				}
			} catch (Exception e) {
				JLog.e(TAG, e.toString());
			}
		}

		// An empty path means nothing usable was shared, so the user sees a toast and the activity
		// ends.
		if (mFilePath == null || mFilePath.length() == 0) {
			showToast(getResources().getString(R.string.upload_unselect_msg));
			finish();
		} else {
			String cookieFile = PreferenceUtil.getValue(this, "pref_user", "A2", "");
			// With no stored sign-in ticket, login starts after a 1000 ms delay through the handler.
			if (cookieFile.length() == 0) {
				mHandler.sendEmptyMessageDelayed(START_LOGIN_ACTIVITY, DELAY_MS);
			} else {
				showChooseDirDialog();
			}
		}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. With dataDir
	 * "/data/data/app", "/data/data/app/files/a" counts as inside, but "/data/data/apple" does
	 * not, because a separator is appended. An IOException returns false, which also gets the path
	 * cleared.
	 */
	private boolean isOutsideAppData(String path) {
		try {
			String canonical = new File(path).getCanonicalPath();
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			return !(canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator));
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending delayed login message so LoginActivity is not launched after this
		// activity is destroyed.
		mHandler.removeMessages(START_LOGIN_ACTIVITY);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
