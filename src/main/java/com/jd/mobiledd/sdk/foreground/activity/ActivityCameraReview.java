/*
 * Activity that previews one photo, whose path comes in the "path" intent extra, and shows the
 * file's byte size on the original-image checkbox. Tapping send returns that path to the caller
 * with RESULT_OK. onCreate must run initView before initData, because initData writes into the
 * image view and checkbox that initView looks up. Between onResume and onPause a packet receiver
 * is registered, and incoming chat messages trigger sound or vibration according to the per-pin
 * alert settings. shouldPlayingSound gates those alerts. onActivityResult can replace the shown
 * bitmap with a camera photo loaded through the bitmap cache.
 */
package com.jd.mobiledd.sdk.foreground.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.AlertSettingsHelper;
import com.jd.mobiledd.sdk.core.Notifier;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.foreground.ForegroundPacketListenerBroadcast;
import com.jd.mobiledd.sdk.foreground.PacketListener;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.utils.AlertPlayer;
import com.jd.mobiledd.sdk.utils.BitmapCache;
import com.jd.mobiledd.sdk.utils.BitmapUtils;
import com.jd.mobiledd.sdk.utils.CameraUtils2;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.util.album.AlbumHelper;
import com.jd.smart.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * 
 * 发送照片
 * 
 */
@SuppressLint("NewApi") 
public class ActivityCameraReview extends BaseActivity implements View.OnClickListener, PacketListener {
	
	public static final String TAG = "ActivityCameraReview";
	public static final int OPEN_CAMERA_REQUEST_CODE = 1;
	
	private TextView mRightSendImageTextView;
	private TextView mCenterTitlebarTextView;
	private ImageView mImageBack;
	private String path,yPath;
	private SharedPreferences mSharedPreferences;
	private AlbumHelper mAlbumUtil;
	private ImageView cameraimage;
	private CheckBox mOriginalCheckBox;
	/**
	 * Set true in onResume and false in onPause, so alerts only fire while this screen is in
	 * front.
	 */
	private boolean shouldPlayingSound = true;

	private ForegroundPacketListenerBroadcast mForegroundPacketRecevieBroadcast = new ForegroundPacketListenerBroadcast();
	private ForegroundAppSetting setting;
	/**
	 * Uses 1024-based units and DecimalFormat "#.##" (at most two decimals, trailing zeros
	 * dropped). For example, 500 gives "500 B", 1536 gives "1.5 K", and 3145728 gives "3 M".
	 */
	public static String formatSizeShow(long size){
		double kb = size / 1024.0;
		if(kb < 1){
			return size + " B";
		}
		DecimalFormat df = new DecimalFormat("#.##");
		double mb = kb / 1024;
		if(mb < 1){
			return df.format(kb) + " K";
		}
		return df.format(mb) + " M";
	}
	/**
	 * Cache key is the absolute path. Returns null for a null or missing file or a failed decode;
	 * a failed decode is not cached, so it is retried on the next call.
	 */
	private Bitmap getLocalCachedImg(File file) {
		Bitmap bitmap = null;
		if (file != null && file.exists()) {
			bitmap = BitmapCache.get(file.getAbsolutePath());
			if (bitmap == null) {
				bitmap = BitmapUtils.decodeBitmap(file);
				if (bitmap != null) {
					BitmapCache.put(file.getAbsolutePath(), bitmap);
				}
			}
		}
		return bitmap;
	}
	/**
	 * A null or empty extra clears the image and leaves the checkbox text as the layout set it.
	 */
	private void initData() {
		path = getIntent().getStringExtra("path");
		if(!TextUtils.isEmpty(path)){
			Bitmap bitmap = BitmapUtils.loadBitmap(new File(path));
			cameraimage.setImageBitmap(bitmap);
			showFileSize(path);
		}else{
			cameraimage.setImageDrawable(null);
		}
	}

	private void initView() {
		setting = ForegroundAppSetting.getInstance();
		mSharedPreferences = getSharedPreferences("jd_im_sdk_client_preferences", Context.MODE_PRIVATE);
		mOriginalCheckBox = (CheckBox)findViewById(R.id.activity_image_select_yt);
		mOriginalCheckBox.setOnClickListener(this);
		mCenterTitlebarTextView = (TextView) findViewById(R.id.jd_dongdong_sdk_title_text);
		mCenterTitlebarTextView.setText("发送图片");
		mRightSendImageTextView = (TextView) findViewById(R.id.jd_dongdong_sdk_title_send_image_tv);
		mRightSendImageTextView.setVisibility(View.VISIBLE);
		mRightSendImageTextView.setBackgroundResource(R.drawable.jd_dongdong_sdk_sure_button);
		mRightSendImageTextView.setOnClickListener(this);
		cameraimage = (ImageView)findViewById(R.id.cameraimage);
		cameraimage.setOnClickListener(this);
		mImageBack = (ImageView) findViewById(R.id.jd_dongdong_sdk_title_left_btn);
		mImageBack.setOnClickListener(this);
	}
	/**
	 * Stores the path under key "photo"; commit writes synchronously. An empty path writes
	 * nothing.
	 */
	private void putCameraPhoto(String path){
		if(!TextUtils.isEmpty(path)){
			SharedPreferences.Editor mSharedPreferenceEditor = mSharedPreferences.edit();
			mSharedPreferenceEditor.putString("photo", path);
			mSharedPreferenceEditor.commit();
		}
	}
	/**
	 * 查看图片文件大小 
	 * 
	 */
	private void showFileSize(String path){
		// Missing files are skipped silently.
		File file = new File(path);
		if(file.exists()){
			long len;
			FileInputStream in = null;
			try {
				in = new FileInputStream(file);
				// Uses available() of a freshly opened stream as the size. On any exception the
				// checkbox text is left unchanged.
				len = in.available();
				mOriginalCheckBox.setText("发送原图  ("+formatSizeShow(len)+")");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.debug(TAG, "resultCode=" + resultCode);
		// 判断是否成功
		if (Activity.RESULT_OK == resultCode) {
			Uri fileuri = null;
			switch (requestCode) {
			case OPEN_CAMERA_REQUEST_CODE:
				// 添加图片
				fileuri = CameraUtils2.getPhotoUri();
				String photoPath = null;
				if(fileuri != null){
					photoPath = fileuri.getPath();
				}
				// A null URI yields a null file, so getLocalCachedImg returns null and the image
				// is cleared. The path field is not updated here, so send still returns the
				// intent's path.
				File f = photoPath != null ? new File(photoPath) : null;
				Bitmap bitmap = getLocalCachedImg(f);
				cameraimage.setImageBitmap(bitmap);
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.jd_dongdong_sdk_title_send_image_tv) {// 发送照片到聊天界面
			// With no path, a message is shown and the activity stays open.
			if(TextUtils.isEmpty(path)){
				showMsg("发送图片异常，请重试。");
				return;
			}
			Intent data = new Intent();
			// Both branches put the same "path" key. Checked passes the string as received;
			// unchecked passes its absolute form.
			if (mOriginalCheckBox.isChecked()) {
				data.putExtra("path", path);
			} else {
				data.putExtra("path", new File(path).getAbsolutePath());
			}
			setResult(Activity.RESULT_OK, data);
			finish();
		} else if (view.getId() == R.id.jd_dongdong_sdk_title_left_btn) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jd_dongdong_sdk_activity_camera_review);
		mAlbumUtil = AlbumHelper.getInstance();
		mAlbumUtil.init(ActivityCameraReview.this);

		initView();
		initData();

	}

	@Override
	protected void onDestroy() {
		// unregisterReceiver throws if onPause already removed the receiver;
		// unregistPacketListener swallows that.
		unregistPacketListener(this);
		super.onDestroy();
	}

	@Override
	public void onHandlePacketMsg(BaseMessage message) {
		// Only these four message types alert. Sound and vibration are checked separately, and
		// each needs its setting equal to 1 plus shouldPlayingSound.
		if(message != null && (
				message.type.equals("m_answer") ||
				message.type.equals("m_answer_seller") ||
				message.type.equals("message_chat") || 
				message.type.equals("message_file")
				)){
			// 是否允许声音提醒
			if (AlertSettingsHelper.getSoundAlertSetting(this, setting.pin) == 1 && shouldPlayingSound) {
				setting.playSound();
			}
			// 是否允许震动提醒
			int playVibrator = AlertSettingsHelper.getVibrateAlertSetting(this, setting.pin);
			if (playVibrator == 1 && shouldPlayingSound) {
				AlertPlayer.vibrate(this);
			}
		}
	}

	@Override
	public void onNetOn() {
		
	}

	@Override
	public void onNetoff() {
		
	}

	@Override
	protected void onPause() {
		unregistPacketListener(this);
		Logger.debug(TAG, "onPause() ------>");
		try{
			// Cleared before sendEvent so a failure there still stops alerts; any exception from
			// the service manager is ignored.
			shouldPlayingSound = false;
			ForegroundAppSetting.getInstance().getServiceManager().sendEvent(17);
		}catch(Exception e){
			
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		Logger.debug(TAG, "onResume() ------>");
		// The listener is attached on every resume and detached in onPause. Event 16 here
		// pairs with 17 in onPause.
		registPacketListener(this);
		shouldPlayingSound = true;
		ForegroundAppSetting.getInstance().getServiceManager().sendEvent(16);
		
		// Clears any pending notification when the screen becomes visible.
		new Notifier(this).cancelNotification();
		
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void registPacketListener(PacketListener listener){
		try{
			IntentFilter filter = new IntentFilter();
			filter.addAction("jd.im.sdk.packet.send");
			filter.addAction("jd.im.sdk.packet.receive");
			// A failed registerReceiver is only printed; the listener is still added below, so it
			// may never receive broadcasts.
			this.registerReceiver(mForegroundPacketRecevieBroadcast, filter);
		}catch(Exception e){
			e.printStackTrace();
		}
		mForegroundPacketRecevieBroadcast.registerListener(listener);
	}
	
	public void unregistPacketListener(PacketListener listener){
		try{
			this.unregisterReceiver(mForegroundPacketRecevieBroadcast);
		}catch(Exception e){
			
		}
		// Runs even if unregisterReceiver failed, so the listener is always detached from the
		// broadcast object.
		mForegroundPacketRecevieBroadcast.unregisterListener(listener);
	}
}
