/*
 * Hosts the main home tab, split between a card controller and a drawer controller built on the
 * kept root view. onStart starts a background load task. When logged in it also registers local
 * broadcast receivers and, if the network is up, requests cards, recommendations, navigation and
 * unread messages. Logged out, it clears navigation and cards and fetches only recommendations and
 * navigation. onStop cancels the task and unregisters the receivers. Cached objects are stored per
 * user under an encrypted key built from the cache key and the user's pin.
 */
package com.jd.smart.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jd.smart.JDApplication;
import com.jd.smart.JDBaseFragment;
import com.jd.smart.R;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.http.RequestParams2;
import com.jd.smart.model.UnAddDeviceModel;
import com.jd.smart.model.home.CardModel;
import com.jd.smart.model.home.Navigation;
import com.jd.smart.utils.AesKeyUtil;
import com.jd.smart.utils.AsyncTaskCompat;
import com.jd.smart.utils.JsonParser;
import com.jd.smart.utils.NetworkUtils;
import com.jd.smart.utils.PreferenceUtil;
import com.jd.smart.utils.ScreenUtils;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.HashMap;

import org.apache.http.entity.StringEntity;

public class TabMainFragment extends JDBaseFragment {

	/**
	 * Replaced by startRefreshTask only when absent or cancelled; onStop cancels it so the next
	 * onStart makes a new one.
	 */
	AsyncTaskCompat<Void, Void, Void> refreshTask;

	private View rootView;

	/********************************* 广播接收 *************************************/

	private LocalBroadcastManager broadcastManager;

	/**
	 * One receiver instance handles every action in the filter; it is registered in onStart when
	 * logged in and unregistered in onStop.
	 */
	private BroadcastReceiver receiver = new ServiceMessageReceiver(this);

	/********************************** 监听回调 ***********************************/

	com.jd.smart.home.HomeDrawerView navigationController;

	com.jd.smart.home.CardHomeView homeCardsController;

	/****************************** 缓存相关 *********************************/

	/**
	 * 卡片标志的缓存键
	 */
	final String cardFlagKey = "com.jd.smart.card.flag";

	/** Cache keys of the card list (the key the card home saves it under), drawer data and recommendations. */
	static final String CARDS_KEY = "https://api.home-hub.example/c/service/listCards";
	/**
	 * These two keys are the same strings as the endpoints loadNavigation and loadRecommend post
	 * to.
	 */
	static final String NAVIGATION_KEY = "https://gateway.example/c/service/getNavigation";
	static final String RECOMMEND_KEY = "https://gateway.example/c/service/recommend";

	/**
	 * Static, so cache reads and writes from every instance of this fragment, on any thread, are
	 * serialized.
	 */
	private static final Object syncLock = new Object();

	/**** 读取缓存 *****/
	Serializable readCache(String key) {
		// The stored user pin is appended to the key, so each user has separate entries, and the
		// combined string is encrypted before it is used to load; writeCache builds it the same
		// way.
		String pin = PreferenceUtil.getValue(activity, "pref_user",
				"pin", "");
		synchronized (syncLock) {
			return (Serializable) JsonParser.loadObject(activity, AesKeyUtil.encrypt(key + pin));
		}
	}

	/**** 缓存数据 *****/
	void writeCache(Serializable serializable, String key) {
		// Built exactly as in readCache, so an object written here reads back with the same key
		// and pin.
		String pin = PreferenceUtil.getValue(activity, "pref_user",
				"pin", "");
		synchronized (syncLock) {
			JsonParser.saveObject(activity, serializable, AesKeyUtil.encrypt(key + pin));
		}
	}

	/*************************************** 数据 ********************************/

	/** 显示最近未添加设备的弹窗 */
	void showUnAddDevicePopup(final UnAddDeviceModel lastDeviceModel) {
		MobJaAgentProxy.onEvent(activity, "weilian_201607053|15");

		//渲染数据弹窗
		final View contentView = ((LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.tab_device_un_add_device_pop_layout, null);
		// Full width and full screen height, shown at the top of rootView, so it covers the page.
		PopupWindow unAddDevicePop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,ScreenUtils.getScreenHeight());
		TextView closePopButton = (TextView) contentView.findViewById(R.id.close_pop_button_tv);
		ImageView lastUnAddDeviceIconIv = (ImageView) contentView.findViewById(R.id.last_un_add_device_iv);
		TextView lastUnAddDeviceNameTv = (TextView) contentView.findViewById(R.id.last_un_add_device_name);
		TextView lastUnAddDeviceTypeTv = (TextView) contentView.findViewById(R.id.last_un_add_device_type);
		TextView addDeviceButton = (TextView) contentView.findViewById(R.id.add_device_button_tv);

		ImageLoader.getInstance().displayImage(lastDeviceModel.getUrl(), lastUnAddDeviceIconIv);
		lastUnAddDeviceNameTv.setText(lastDeviceModel.getName());
		lastUnAddDeviceTypeTv.setText(lastDeviceModel.getType());
		// Fullscreen is switched on before the popup shows and off when it is dismissed, by its
		// buttons or by the back key.
		setFullscreen(true);

		unAddDevicePop.setContentView(contentView);
		// Focusable so the popup takes key input, including back; touches outside it do not
		// dismiss it.
		unAddDevicePop.setFocusable(true);
		unAddDevicePop.setOutsideTouchable(false);
		unAddDevicePop.update();
		unAddDevicePop.setBackgroundDrawable(new ColorDrawable(0));
		unAddDevicePop.setAnimationStyle(R.style.AnimationForPop);
		unAddDevicePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				exitFullscreen();
			}
		});
		unAddDevicePop.showAtLocation(rootView, Gravity.TOP, 0, 0);
		// Both buttons are handed the popup, and the add button also gets the device model.
		closePopButton.setOnClickListener(new MainDismissPopClickListener(this, unAddDevicePop));

		//添加设备
		addDeviceButton.setOnClickListener(new MainAddDeviceClickListener(this, lastDeviceModel, unAddDevicePop));
	}

	void exitFullscreen() {
		setFullscreen(false);
	}

	/*****************************************************************************
	 * 初始化 onCreate onResume onStart
	 *****************************************************************************/

	/**** 创建 *****/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置标题栏颜色
		setTitleBarBackground(R.color.titile_bar_bg);
	}

	/**** 视图 *****/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Built once, then detached from its old parent on later calls. The last un-added device
		// is requested only on the first build and only when logged in.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_tab_main, null);
			homeCardsController = new com.jd.smart.home.CardHomeView(rootView, this);
			navigationController = new com.jd.smart.home.HomeDrawerView(rootView, this);

			// 获取最近未添加的设备
			if (isLoggedIn()) {
				loadLastUnAddDevice();
			}

		} else {
			ViewGroup mParent = (ViewGroup) rootView.getParent();
			if (mParent != null) {
				mParent.removeView(rootView);
			}
		}
		return rootView;
	}

	/**** 销毁 *****/
	@Override
	public void onDestroy() {
		super.onDestroy();

		// 保存卡片标志
		if (homeCardsController != null) {
			HashMap<String, Integer> flags = homeCardsController.getBadgeCounts();
			if (flags != null) {
				// Stored under cardFlagKey combined with the user's pin, like every cache entry
				// here; a null map is not written.
				writeCache(flags, cardFlagKey);
			}
		}

		if (isLoggedIn() && homeCardsController != null) {
			homeCardsController.unsubscribeSnapshot();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Both controllers are used without null checks, relying on onCreateView having created
		// them before onStart.
		homeCardsController.onViewReady();
		navigationController.onStart();

		// 启动数据刷新任务
		startRefreshTask();

		if (isLoggedIn()) {
			registerReceivers();

			// Requests go out only when the network is available; otherwise the views keep what
			// they last showed.
			if (NetworkUtils.isNetworkAvailable(activity)) {
				refreshCardStatus();
				loadRecommend();
				loadNavigation(); // 获取导航控件的数据
				checkNewMessages(); // 检查有没有新消息
			}

		} else {
			// Logged out, navigation and cards are reset to empty and the message dot and count
			// cleared.
			navigationController.setNavigation((Navigation) null);

			// 未登录状态下
			homeCardsController.setNavigation((Navigation) null);
			homeCardsController.onCardsLoaded((CardModel) null);
			homeCardsController.setMsgDotVisible(false);
			homeCardsController.setMsgCount(0);
			if (NetworkUtils.isNetworkAvailable(activity)) {
				// 只刷新商品推荐和导航数据
				loadRecommend();
				loadNavigation(); // 获取导航控件的数据
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// 停止刷新任务
		if (refreshTask != null) {
			// cancel(true) may interrupt the running task; isCancelled then reports true, so the
			// next startRefreshTask creates a fresh task.
			refreshTask.cancel(true);
		}

		// Receivers are registered only when logged in; unregisterReceivers' null check makes this
		// safe when none were, and covers a login change between start and stop.
		unregisterReceivers();
		if (isLoggedIn()) {
			JDBaseFragment.hideLoading(activity);
		}
	}

	/*****************************************************************************
	 * 广播接收
	 *****************************************************************************/

	private void registerReceivers() {
		broadcastManager = LocalBroadcastManager.getInstance(activity);
		IntentFilter filter = new IntentFilter();
		// These seven actions all go to the one receiver; local broadcasts stay inside this app's
		// process.
		filter.addAction("com.jd.smart.push.message.receiver");
		filter.addAction("com.jd.IM_JIMI_SEND_UNREAD_MSG_COUNT");
		filter.addAction("batch_sub_snapshot");
		filter.addAction("message_ACTION");
		filter.addAction("gsubscribe");
		filter.addAction("scene_status");
		filter.addAction("com.jd.smart.action.home_command");
		broadcastManager.registerReceiver(receiver, filter);
	}

	private void unregisterReceivers() {
		// Clearing broadcastManager makes a second call a no-op.
		if (broadcastManager != null) {
			broadcastManager.unregisterReceiver(receiver);
			broadcastManager = null;
		}
	}

	/*****************************************************************************
	 * 网络刷新
	 *****************************************************************************/

	/**** 获取最近未添加的设备 *****/
	private void loadLastUnAddDevice() {
		HttpUtils.post("https://gateway.example/f/service/getLastUnAddDevice",
				(StringEntity) null, new MainLastUnAddDeviceResponseHandler(this));
	}

	/**** 刷新任务 *****/
	private void startRefreshTask() {
		// A task that finished without being cancelled is not started again.
		if (refreshTask == null || refreshTask.isCancelled()) {
			refreshTask = new HomeDataLoadTask(this);
			refreshTask.executeOnExecutor(AsyncTaskCompat.threadPool, new Void[0]);
		}
	}

	/**
	 * Returns the card controller's answer to back, or false if the view was never built.
	 */
	public boolean handleBackPressed() {
		if (homeCardsController != null) {
			return homeCardsController.onBackPressed();
		}
		return false;
	}

	public void refreshEmptyState() {
		if (homeCardsController != null) {
			homeCardsController.refreshEmptyState();
		}
	}
	
	public boolean hasNavigation(){
		if(homeCardsController != null){
			return homeCardsController.hasNavigation();
		}
		return false;
	}

	/**** 加载推荐 *****/
	private void loadRecommend() {
		HttpUtils.post("https://gateway.example/c/service/recommend", (StringEntity) null,
				new RecommendResponseHandler(this));
	}
	
	/**** 刷新导航控件数据 *****/
	private void loadNavigation() {
		HttpUtils.post("https://gateway.example/c/service/getNavigation", (StringEntity) null,
				new NavigationResponseHandler(this));
	}

	/**判断是否登录*/
	boolean isLoggedIn() {
		return JDApplication.getInstance().hasLoginInfo(getActivity());
	}

	/**
	 * reloadCards and refreshCardStatus make the same card request.
	 */
	public void reloadCards() {
		if (homeCardsController != null) {
			homeCardsController.loadCardsFromNet();
		}
	}

	public void refreshCardStatus() {
		if (homeCardsController != null) {
			homeCardsController.loadCardsFromNet();
		}
	}

	/**** 检查新消息 *****/
	public void checkNewMessages() {
		// GET with no parameters; UnreadMessageResponseHandler handles the reply.
		HttpUtils.get("https://gateway.example/f/service/checkNewMsgV2", (RequestParams2) null,
				new UnreadMessageResponseHandler(this));
	}
}
