/*
 * Runs the launch splash screen. onCreate clears notifications, reports statistics when no device
 * has been registered, sets up login and analytics, and starts the device service for signed-in
 * users. showSplash then chooses between a cached promotional image with a skip countdown and the
 * default image. In the default case, scheduleOpenNext posts OpenNextRunnable so that navigation
 * happens no sooner than two seconds after onCreate began. openNextScreen sends first-time users
 * to the guide and everyone else to the main screen. One shared Handler carries both the delayed
 * navigation and the skip countdown.
 */
package com.jd.smart.activity;

import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.ja.analytics.AnalyticsAgent;
import com.jd.smart.JDApplication;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.model.AppSplashImageModel;
import com.jd.smart.utils.LegalUrlUtil;
import com.jd.smart.utils.PreferenceUtil;
import com.jd.smart.utils.SerializedPrefUtil;
import com.jd.smart.utils.deviceSocket.DeviceService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class LoadingActivity extends JDBaseActivity {

	String prefName = "pref_user_cache";
	/**
	 * Minimum splash time in milliseconds, measured from startTime.
	 */
	private long splashDelay = 2000;// 默认启动时间
	private long startTime;
	Handler handler = new Handler();
	private ImageView splashView;
	ArrayList<AppSplashImageModel> splashImages = new ArrayList<AppSplashImageModel>();
	/**
	 * Number shown on the skip button when the countdown starts.
	 */
	int skipCountdown = 3;// 跳过按钮的计时
	private TextView skipView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancelAll();

		// Recorded before the setup work below, so the time that setup takes counts toward
		// splashDelay instead of being added to it.
		startTime = System.currentTimeMillis();
		
		splashView = (ImageView) findViewById(R.id.iv_load);//设置启动图片的imageView

		reportRegistrationStatus();

		LegalUrlUtil.refreshLegalUrls();

		JDApplication.initWjLogin();
		JDApplication.firstLaunch = true;
		JDApplication.getInstance().setLockEnabled(true);
		AnalyticsAgent.init(this);
		AnalyticsAgent.setSendPolicy(this, AnalyticsAgent.SEND_ON_START);
		AnalyticsAgent.setLogEnabled(true);
		AnalyticsAgent.start(this);
		
		if(JDApplication.getInstance().hasLoginInfo(activity)) {//已登录时启动设备服务
			startDeviceService();
		}
		
		showSplash();
	}

	private void startDeviceService() {
		Intent intent = new Intent();
		intent.setClass(this, DeviceService.class);
		intent.setAction("open_service");
		startService(intent);
	}

	/**
	 * 未注册过设备时上报统计
	 */
	private void reportRegistrationStatus() {
		// Defaults to false, so a missing preference counts as "not registered" and triggers the
		// report.
		boolean hasRegisterDevice = PreferenceUtil.getValue(LoadingActivity.this, "has_reg_device", 
				"reg_device", false);
		if(!hasRegisterDevice) {
			HttpUtils.post("https://gateway.example/c/service/statistics", (StringEntity) null, new RegDeviceLoadingCallback(LoadingActivity.this));
		}
	}

	Runnable skipRunnable;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	private Runnable delayRunnable;

	@Override
	public boolean interceptBackKey() {
		// Removing the pending navigation keeps the splash from opening the next screen after the
		// user has already backed out.
		if (delayRunnable != null) {
			handler.removeCallbacks(delayRunnable);
		}
		return super.interceptBackKey();
	}


	public void showSplash() {
		DisplayImageOptions splashImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.bisque)
				.showStubImage(R.drawable.splash)
				.showImageForEmptyUri(R.drawable.splash)
				.showImageOnFail(R.drawable.splash)
				.cacheInMemory(true).cacheOnDisk(true).build();
		//从文件中读取保存的启动图model
		AppSplashImageModel splashModel = (AppSplashImageModel) SerializedPrefUtil
				.getObject(this, prefName, "splash_model");
		ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
		
		DisplayImageOptions skipImageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(cd)
		.showImageForEmptyUri(R.drawable.splash)
		.showImageOnFail(R.drawable.splash)
		.cacheInMemory(true).cacheOnDisk(true).build();
		skipView = (TextView) findViewById(R.id.skip);
		
		// Needs both a cached model and a non-empty image URL; otherwise the default image is
		// shown and navigation is scheduled by time.
		if (splashModel != null && !TextUtils.isEmpty(splashModel.getImg_url())) {
			// 本地缓存了splashModel,且模型的url不为空
			if (ImageLoader.getInstance().getDiskCache().get(splashModel.getImg_url()).exists()) {
				// url的图片在磁盘缓存中
				skipView.setVisibility(View.VISIBLE);//设置跳过按钮可见
				startSkipCountdown();//开始跳过倒计时
				skipView.setOnClickListener(new SkipClickListener(this));// 跳过点击事件
				if (!TextUtils.isEmpty(splashModel.getLink_url())) {//点击后要跳转的url
					splashView.setOnClickListener(new SplashClickListener(this, splashModel));//为启动图片添加点击事件
				}
				
				// This branch does not call scheduleOpenNext, so no timed navigation is posted
				// here.
				ImageLoader.getInstance().displayImage(splashModel.getImg_url(), splashView,
						skipImageOptions);
				Date now = new Date();
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"");
				String time = dateFormat.format(now);
				PreferenceUtil.putValue(activity, prefName, "splashTime", time);//保存图片展示的时间
			} else {
				// 图片url所对应的图片不在缓存中
				ImageLoader.getInstance().displayImage("", splashView,
						splashImageOptions);
				scheduleOpenNext();
			}
		} else {
			
			// 没有缓存splashModel
			ImageLoader.getInstance().displayImage("", splashView, splashImageOptions);// 显示默认的启动图片
			scheduleOpenNext();
		}
		// Runs in every branch after the splash image has been chosen; the response goes to
		// LoadingLinksCallback.
		requestLoadingLinks("https://gateway.example/c/service/getLoadingLinks", splashImageOptions);
	}
	
	/**
	 * Returns a new list with one parsed model per entry of the "loading" array, in order. A null
	 * object or a missing or empty array gives an empty list, not null.
	 */
	ArrayList<AppSplashImageModel> parseSplashImages(JSONObject resultJs, String type) {
		ArrayList<AppSplashImageModel> splashImages = new ArrayList<AppSplashImageModel>();
		if (resultJs != null) {
			JSONArray pictures = resultJs.optJSONArray("loading");
			if (pictures != null && pictures.length() > 0) {
				for (int i = 0; i < pictures.length(); i++) {
					JSONObject curPicJs = pictures.optJSONObject(i);
					AppSplashImageModel picture = AppSplashImageModel
							.parserJson(curPicJs);
					splashImages.add(picture);
				}
			}
		}
		return splashImages;
	}

	private void requestLoadingLinks(String urlStr, DisplayImageOptions splashImageOptions) {
		HashMap<String, String> params = new HashMap<>();
		params.put("platform", "android");
		HttpUtils.post(urlStr, HttpUtils.buildParams(params), new LoadingLinksCallback(this));
	}

	/**
	 * Static and given the activity explicitly, so it needs no LoadingActivity instance. Both
	 * paths finish the given activity, so it does not stay in the back stack.
	 */
	public static void openNextScreen(JDBaseActivity fromActivity) {
		// 判断是否是第一次，如果不是第一次就直接过渡到主界面，如果是第一次就会到导航界面
		Boolean isFrist = PreferenceUtil.getValue(
				fromActivity.getApplicationContext(), null,
				"isFrist", true);
		// The flag defaults to true, so a device with no stored value is treated as a first launch
		// and goes to the guide.
		if (isFrist) {
            fromActivity.startPage(new Intent(fromActivity, GuideActivity.class));
			fromActivity.finish();
		} else {
			// Push is initialised only on the main-screen path; the first-launch path skips it.
			JPushInterface.init(fromActivity.getApplicationContext());
			Intent intent = new Intent();
			intent.setClass(fromActivity, MainFragmentActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            fromActivity.startPage(intent);
			fromActivity.finish();
		}
	}


	public void scheduleOpenNext() {
		long endTime = System.currentTimeMillis();
		long loadTime = endTime - startTime;
		// Example: if setup took 600 ms, the runnable is posted with a 1400 ms delay; if it took
		// 2500 ms, the negative result is clamped to 0 and the runnable runs at once.
		long curDelay = splashDelay - loadTime;
		if (curDelay <= 0) {
			curDelay = 0;
		}
		// Kept in delayRunnable so interceptBackKey can cancel it.
		handler.postDelayed(delayRunnable = new OpenNextRunnable(this), curDelay);
	}

	public void startSkipCountdown() {
		setSkipText(skipCountdown);//设置跳过按钮上显示的文字
		skipRunnable = new SkipCountdownRunnable(this);
		// The first tick is posted one second after the initial text is set, so the starting count
		// stays visible for a full second.
		handler.postDelayed(skipRunnable, 1 * 1000);
	}

	public void setSkipText(int countdown) {
		skipView.setText(Html.fromHtml("跳过<font color=\"#FF5C5C\"> "
				+ countdown + "</font>"));
	}

	public NotificationManager notificationManager;

}
