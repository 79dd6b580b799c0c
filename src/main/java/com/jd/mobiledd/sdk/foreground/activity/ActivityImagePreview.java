/*
 * Full-screen pager over the ImageInfo list passed in the "images" extra, opened at "index", with
 * the "isFromJss" flag. The "view original" button appears only for an image that has a local
 * path, is not from Jss and has clickOriginal not equal to "1". Tapping it stores "1" for that
 * image's URL in the database and tells the adapter to show the original. mCurrentIndex is shared
 * between the page listener and the click handler and always names the image the button acts on.
 * Like the camera review screen, it registers a packet receiver between onResume and onPause and
 * plays sound or vibration alerts for chat messages.
 */
package com.jd.mobiledd.sdk.foreground.activity;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.AlertSettingsHelper;
import com.jd.mobiledd.sdk.core.Notifier;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.foreground.ForegroundPacketListenerBroadcast;
import com.jd.mobiledd.sdk.foreground.adapter.ViewPagerAdapter;
import com.jd.mobiledd.sdk.foreground.PacketListener;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.utils.AlertPlayer;
import com.jd.smart.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ActivityImagePreview extends BaseActivity implements View.OnClickListener, PacketListener {
	private TextView mCenterTitlebarTextView;
	private ViewPager mViewPager;
	private ViewPagerAdapter mPagerAdapter;
	private ArrayList<ImageInfo> mImages;
	private int mCurrentIndex; //当前索引
	private View mBottomLine;
	private TextView mOriginalButton;
	private ImageView mOriginalImageView;
	private boolean isFromJss;
	private boolean shouldPlayingSound = true;
	
	private ForegroundAppSetting setting;
	private ForegroundPacketListenerBroadcast mForegroundPacketRecevieBroadcast = new ForegroundPacketListenerBroadcast();
	/**
	 * Must run after InitView, since the adapter receives mOriginalButton and the pager must
	 * already be found.
	 */
	private void InitData(){
		LoadTbMessageToDataList();
		mPagerAdapter = new ViewPagerAdapter(this, mImages, isFromJss, mOriginalButton);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setCurrentItem(mCurrentIndex);
		mViewPager.setOnPageChangeListener(new ViewPagerChangeListener());
		
		// An index outside the list leaves the button as the layout set it.
		if (!mImages.isEmpty()){
			if (mCurrentIndex >=0 && mCurrentIndex <mImages.size()) {
				// With an empty clickOriginal, the button is hidden for Jss images or a missing
				// local path; otherwise its visibility is not changed here.
				if( TextUtils.isEmpty(mImages.get(mCurrentIndex).getClickOriginal()) ) {
					if( isFromJss || TextUtils.isEmpty(mImages.get(mCurrentIndex).getLocalPath()) ) {
						mOriginalButton.setVisibility(View.GONE);
					}
				}else if ( mImages.get(mCurrentIndex).getClickOriginal().equals("1")  || isFromJss || TextUtils.isEmpty(mImages.get(mCurrentIndex).getLocalPath()) ) {
					mOriginalButton.setVisibility(View.GONE);
				}else {
					mOriginalButton.setVisibility(View.VISIBLE);
				}
			}
		}else {
			showMsg("图片不存在");
		}
	}
	
	private void InitView(){
		setting = ForegroundAppSetting.getInstance();
		mViewPager = (ViewPager)findViewById(R.id.activity_image_preview_viewpager);
		mBottomLine = findViewById(R.id.acitvity_image_preview_bottom_line);
		mOriginalButton = (TextView) findViewById(R.id.activity_image_preview_original_button);
		mOriginalImageView = (ImageView) findViewById(R.id.activity_image_preview_original_progress);
		mOriginalButton.setOnClickListener(this);
		mCenterTitlebarTextView = (TextView) findViewById(R.id.jd_dongdong_sdk_title_text);
		mCenterTitlebarTextView.setText("查看图片");
		ImageView leftTitlebarBtn = (ImageView) findViewById(R.id.jd_dongdong_sdk_title_left_btn);
		leftTitlebarBtn.setOnClickListener(this);
	}
	
	/**
	 * 加载所有的图片聊天消息
	 */
	private void LoadTbMessageToDataList() {
		// Groups images by month key. The list keeps each key once, in first-seen order; items
		// whose datetime does not parse are skipped. The groups are local to this method, and
		// mImages is not changed.
		if (null != mImages && mImages.size() != 0) {
			HashMap<String, ArrayList<ImageInfo>> maps = new HashMap<String, ArrayList<ImageInfo>>();
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < mImages.size(); i++) {
				ImageInfo img = mImages.get(i);
				String month = getMonthByDate(img.datetime);
				if(TextUtils.isEmpty(month)){
					continue;
				}
				if(maps.get(month) == null){
					ArrayList<ImageInfo> dates = new ArrayList<ImageInfo>();
					list.add(month);
					maps.put(month, dates);
					dates.add(img);
				}else{
					ArrayList<ImageInfo> dates = maps.get(month);
					dates.add(img);
				}
			}
			
			// Keys are zero-based month numbers compared as strings, so keys "9", "10" and "2"
			// sort to "9", "2", "10".
			Collections.sort(list, new ReverseMonthComparator()); // 逆序显示

			for (String s : list) {
				ArrayList<ImageInfo> values = maps.get(s);
			}
		}
	}
	
	public static final class ReverseMonthComparator implements
			Comparator<Object> {
		@Override
		public final int compare(Object object1, Object object2) {
			String month1 = (String) object1;
			String month2 = (String) object2;
			if(TextUtils.isEmpty(month1)){
				return -1;
			}else if(TextUtils.isEmpty(month2)){
				return 1;
			}
			return -month1.compareTo(month2);
		}
	}
	
	/**
	 * Returns the first index whose msgId equals the argument, or -1. A null msgId in the list
	 * throws.
	 */
	private int getIndexByMsgId(String msgid){
		int index = -1;
		for(int i = 0; i < mImages.size(); i++){
			if(mImages.get(i).msgId.equals(msgid)){
				index = i;
				break;
			}
		}
		return index;
	}
	
	/**
	 * Expects "yyyy-MM-dd HH:mm:ss". It returns Calendar.MONTH as a string, so a March timestamp
	 * gives "2". The year is dropped, so the same month in different years shares a key. Empty or
	 * unparsable input returns null.
	 */
	private String getMonthByDate(String str_date){
		String result = null;
		if(!TextUtils.isEmpty(str_date)){
			Calendar calendar = Calendar.getInstance(); //得到日历
	        SimpleDateFormat bartDateFormat =
	        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        Date date =null;
			try {
				date = bartDateFormat.parse(str_date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (date != null) {
		        calendar.setTime(date);
				result = String.valueOf(calendar.get(Calendar.MONTH));
			}
		}
        return result;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jd_dongdong_sdk_title_left_btn:
			finish();
			break;
		case R.id.activity_image_preview_original_button: // 查看原图
			super.requestClick("a_sw_vop");
			// Records the click by URL so that later opens read clickOriginal "1" and keep the
			// button hidden.
			ForegroundAppSetting.getInstance().getDbHelper().saveClickOriginal(mImages.get(mCurrentIndex).getUrl(),"1");
			// The adapter updates the button and progress view itself; notifyDataSetChanged then
			// redraws the pages.
			mPagerAdapter.showOriginal(mOriginalButton, mOriginalImageView);
			mPagerAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jd_dongdong_sdk_activity_image_preview);
		// getExtras() must be non-null. A missing "index" reads 0 and a missing "isFromJss" reads
		// false.
		mImages = getIntent().getExtras().getParcelableArrayList("images");
		mCurrentIndex = getIntent().getExtras().getInt("index");
		isFromJss = getIntent().getExtras().getBoolean("isFromJss");
		InitView();
		InitData();
	}
	
	@Override
	protected void onDestroy() {
		unregistPacketListener(this);
		super.onDestroy();
	}
	
	class ViewPagerChangeListener implements
	ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Updating the index first lets onClick act on the page now shown.
			mCurrentIndex = position;
			if( !TextUtils.isEmpty(mImages.get(mCurrentIndex).getLocalPath()) && !isFromJss
					&& !"1".equals(mImages.get(mCurrentIndex).getClickOriginal()) ) {
				mOriginalButton.setVisibility(View.VISIBLE);
			}else {
				mOriginalButton.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home case goes back and then still falls through to super.
			onBackPressed();
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}
	
	/**
	 * Parcelable record for one chat image. Every field is a nullable string passed through the
	 * intent.
	 */
	public static class ImageInfo implements Parcelable {

		public static final Parcelable.Creator<ImageInfo> CREATOR = new ImageInfoCreator();

		private String thumbnailPath;
		private String localPath;
		private String url; //图片URL
		private String datetime;//创建图片时间
		private String msgId;//消息ID
		private String clickOriginal;//点击了查看原图
		private String bigPath;

		public ImageInfo(String url, String localPath, String messageID, String datetime, String thumbnailPath, String clickOriginal, String bigPath) {
			this.url = url;
			this.localPath = localPath;
			this.msgId = messageID;
			this.datetime = datetime;
			this.thumbnailPath = thumbnailPath;
			this.clickOriginal = clickOriginal;
			this.bigPath = bigPath;
		}

		@Override
		public int describeContents() {
			// 0 means no file descriptors are written.
			return 0;
		}
		
		public String getBigPath() {
			return bigPath;
		}
		
		public String getClickOriginal() {
			return clickOriginal;
		}

		public String getDatetime() {
			return datetime;
		}

		public String getLocalPath() {
			return localPath;
		}

		public String getMsgId() {
			return msgId;
		}

		public String getThumbnailPath() {
			return thumbnailPath;
		}

		public String getUrl() {
			return url;
		}

		public void setBigPath(String bigPath) {
			this.bigPath = bigPath;
		}

		public void setClickOriginal(String clickOriginal) {
			this.clickOriginal = clickOriginal;
		}

		public void setDatetime(String datetime) {
			this.datetime = datetime;
		}

		public void setLocalPath(String localPath) {
			this.localPath = localPath;
		}

		public void setMsgId(String msgId) {
			this.msgId = msgId;
		}
		
		public void setThumbnailPath(String thumbnailPath) {
			this.thumbnailPath = thumbnailPath;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Strings are written in the same order as the constructor arguments. Parcel reads are
			// positional, so the creator must read them back in exactly this order.
			dest.writeString(url);
			dest.writeString(localPath);
			dest.writeString(msgId);
			dest.writeString(datetime);
			dest.writeString(thumbnailPath);
			dest.writeString(clickOriginal);
			dest.writeString(bigPath);
		}

	}

	@Override
	public void onHandlePacketMsg(BaseMessage message) {
		// Same filter as in the camera review screen: only these four types alert, and each alert
		// also needs shouldPlayingSound.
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
		try{
			// Cleared before sendEvent so alerts stop even if the service call throws; exceptions
			// here are ignored.
			shouldPlayingSound = false;
			ForegroundAppSetting.getInstance().getServiceManager().sendEvent(19);
		}catch(Exception e){
			
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// The listener is re-registered on every resume and removed in onPause.
		registPacketListener(this);
		shouldPlayingSound = true;
		ForegroundAppSetting.getInstance().getServiceManager().sendEvent(18);
		
		// Clears any pending notification once the preview is in front.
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
			// A failed registration is only printed; the listener is still attached below.
			this.registerReceiver(mForegroundPacketRecevieBroadcast, filter);
		}catch(Exception e){
			e.printStackTrace();
		}
		mForegroundPacketRecevieBroadcast.registerListener(listener);
	}
	
	public void unregistPacketListener(PacketListener listener){
		try{
			// Throws if the receiver was already removed, for example in onDestroy after onPause;
			// the exception is swallowed so the listener is still detached.
			this.unregisterReceiver(mForegroundPacketRecevieBroadcast);
		}catch(Exception e){
			
		}
		mForegroundPacketRecevieBroadcast.unregisterListener(listener);
	}
	
}
