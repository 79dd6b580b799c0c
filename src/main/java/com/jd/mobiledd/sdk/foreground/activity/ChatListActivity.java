/*
 * Shows the customer-service conversation list. It reads saved conversations from the local
 * database through loaders, and when none are stored it asks the server for the list. Server
 * results are written to the database and read back, and every list that is shown has the server
 * entry pinned at index 0. The field list feeds the adapter, and the field map indexes those same
 * Body objects by id so that incoming packets can find them. Packets arrive through a broadcast
 * receiver and update statuses, add conversations, play alerts and reschedule a status poll on
 * mHandler, which also drives the request retries. Setup must run initTask, then initView, then
 * initData, before the packet listener is registered.
 */
package com.jd.mobiledd.sdk.foreground.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jd.mobiledd.sdk.AlertSettingsHelper;
import com.jd.mobiledd.sdk.JdImSdkWrapper;
import com.jd.mobiledd.sdk.config.GlobalConfig;
import com.jd.mobiledd.sdk.core.Notifier;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.foreground.ForegroundPacketListenerBroadcast;
import com.jd.mobiledd.sdk.foreground.PacketListener;
import com.jd.mobiledd.sdk.foreground.Fragment.MainFragment;
import com.jd.mobiledd.sdk.foreground.adapter.ChatListAdapter;
import com.jd.mobiledd.sdk.foreground.view.ViewByWatchConnectivity;
import com.jd.mobiledd.sdk.image.BitmapLoader;
import com.jd.mobiledd.sdk.loader.TaskLoader;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.MessageFactory;
import com.jd.mobiledd.sdk.message.iep.receive.IepChatList;
import com.jd.mobiledd.sdk.message.receive.TcpDownAnswer;
import com.jd.mobiledd.sdk.message.receive.TcpDownStatus;
import com.jd.mobiledd.sdk.message.receive.TcpDownWaiterStatus;
import com.jd.mobiledd.sdk.message.receive.TcpDownWaiterSwitch;
import com.jd.mobiledd.sdk.message.request.TcpUpStatus;
import com.jd.mobiledd.sdk.message.request.TcpUpWaiterStatus;
import com.jd.mobiledd.sdk.net.NetworkHelper;
import com.jd.mobiledd.sdk.net.callback.MessageCallback;
import com.jd.mobiledd.sdk.net.task.ChatConstants;
import com.jd.mobiledd.sdk.net.task.GetHistoryTask;
import com.jd.mobiledd.sdk.net.task.ProfileRequest;
import com.jd.mobiledd.sdk.net.task.SessionRequest;
import com.jd.mobiledd.sdk.utils.AlertPlayer;
import com.jd.mobiledd.sdk.utils.DialogUtils2;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.TimeUtil;
import com.jd.mobiledd.sdk.utils.UpdateDialogs;
import com.jd.mobiledd.sdk.utils.ViewUtils;
import com.jd.smart.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Acts as its own packet listener, loader callback, click listener and list item listener, so
 * every UI and network event goes through the shared fields list, map and chatListAdapter.
 */
public class ChatListActivity extends BaseActivity implements PacketListener,
		LoaderManager.LoaderCallbacks<Object>, View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Used as the what of mHandler messages and also checked as msg.what in the request callback.
	 * Kept separate from the loader ids even where the values match.
	 */
	public static final int Request_ChatList_Key = 1;
	public static final int Request_Show_Jd = 2;

	/**
	 * One minute. After each waiter status reply a new status query is scheduled this far ahead,
	 * so the list is polled while replies keep arriving.
	 */
	public static final int WAITER_STAUS_MESSAGE_WAHT = 200;
	public static final int WAITER_STAUS_MESSAGE_INTERVAL = 60 * 1000;
	/**
	 * Loader ids 1 to 4. Init reads the list and may fall back to the server, update re-reads it
	 * after changes, unread-message loads the old-version users, and reload merges new rows after
	 * a pull to refresh.
	 */
	private static final int LOADER_INIT_CONVERSITION_LIST = 1;
	private static final int LOADER_UPDATE_CONVERSITION_LIST = 2;
	private static final int LOADER_GET_UNREAD_MESSAGE = 3;
	private static final int LOADER_RELOAD_CONVERSION_LIST = 4;
	String TAG = ChatListActivity.class.getSimpleName();
	/**
	 * Receives the packet send and receive broadcasts and passes them to listeners added through
	 * registPacketListener.
	 */
	private ForegroundPacketListenerBroadcast mForegroundPacketRecevieBroadcast = new ForegroundPacketListenerBroadcast();

	ForegroundAppSetting setting;
	PullToRefreshListView chatlist;
	/**
	 * Request objects are kept as fields because the shared callback in initTask reads their
	 * response and error state after execute finishes.
	 */
	SessionRequest mTBoChatList = new SessionRequest();
	ChatConstants mTBoShowJd = new ChatConstants();
	ProfileRequest mTBoWaiterInfo = new ProfileRequest();
	private GetHistoryTask mTBoGetHistory = new GetHistoryTask();
	ChatListAdapter chatListAdapter;
	public ImageView mTitleBarLeftBtn;
	public ImageView mTitleBarRightImg;
	public ImageView mTitleBarRightLine;
	public TextView mTitleBarRightTv;
	private ImageView del;
	private Animation reverseAnimation;
	ImageView mTitleBarLoading;
	/**
	 * Maps conversation id to the same Body instance held in list. It is rebuilt after each full
	 * setData and updated by hand on packet arrival and on deletion.
	 */
	HashMap<String, Object> map = new HashMap<String, Object>();
	ArrayList<Object> list;
	/**
	 * Retry budget shared by the chat list retries and the show-flag retries. Both post-decrement
	 * mRetryTime, so twelve retries in total are possible across the two.
	 */
	private int mRetryTimeMax = 12;
	int mRetryTime = mRetryTimeMax;
	/**
	 * Set in onItemClick. When false, opening a chat first clears the local history for the
	 * current user.
	 */
	private boolean waiterIsPop = false;
	private SharedPreferences mSharedPreferences;
	/**
	 * True between onResume and onPause, so sound and vibration only play while this screen is in
	 * front.
	 */
	private boolean shouldPlayingSound = true;
	private boolean isConversationListNeedUpdate = false;
	/**
	 * Filled by the unread-message loader. Any entry that is not in map after a list rebuild is
	 * deleted from the database.
	 */
	List<String> oldVersionUserList = new ArrayList<String>();
	private AutoCompleteTextView searchfriend;

	private ViewByWatchConnectivity viewByWatchConnectivity;

	private int pos;

	/**
	 * Runs on the main thread and turns delayed messages into the chat list retry, the show-flag
	 * retry and the periodic waiter status query.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final android.os.Message msg) {
			if (msg.what == Request_ChatList_Key) { // 获取的是会话列表数据
				Logger.debug("TAG", "ChatListActivity, msg.what==Request_ChatList_Key! ");
				requestJdChatList();

			} else if (Request_Show_Jd == msg.what) {
				requestShowJd();
			} else if (WAITER_STAUS_MESSAGE_WAHT == msg.what) {
				sendWaiterStatusMsg();
			}
		}
	};

	/**
	 * When an avatar finishes loading, the bundle carries the pin and a value under KEY_NICKNAME,
	 * which is written to the database through updateNickname for that pin before the list is
	 * redrawn. Both values must be non-null. setting and chatListAdapter are already set, because
	 * loads are only started from the request callback after setup.
	 */
	BitmapLoader mBitmapLoader = new BitmapLoader(this,
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					Bundle data = msg.getData();
					if (data != null) {
						String pin = data.getString(BitmapLoader.KEY_PIN);
						String path = data
								.getString(BitmapLoader.KEY_NICKNAME);
						if (pin != null && path != null) {
							setting.getDbHelper().updateNickname(setting.pin,
									pin, path);
							chatListAdapter.notifyDataSetChanged();
						}
					}
				}
			});

	/**
	 * Chooses the destination by the service type stored for the pin under the server entry. Type
	 * 0 opens SkillActivity with a service-manager action. Any other type opens the chat screen
	 * with the pin, the waiter flag and the state as extras.
	 */
	private void goToActivity(String pin, int waiterState, boolean isWaiter) {
		if (ForegroundAppSetting.getInstance().getDbHelper().getServiceType(pin, "jdserver.com") == 0) {
			Intent mIntent = new Intent();
			mIntent.putExtra("action", "com.jd.start.dd.customer.service.mgr");
			mIntent.setClass(ChatListActivity.this, SkillActivity.class);
			startActivity(mIntent);
		} else {
			Intent mIntent = new Intent(ChatListActivity.this, MainFragment.class);
			mIntent.putExtra("which", "frgChat");
			mIntent.putExtra("mPopWaiterPin", pin);
			mIntent.putExtra("waiterIsPop", isWaiter);
			mIntent.putExtra("waiterState", waiterState);
			if (!TextUtils.isEmpty("com.jd.start.dd.globalask")) {
				mIntent.putExtra("action", "com.jd.start.dd.globalask");
			}
			// A non-waiter chat starts from a cleared history for the signed-in user.
			if (!waiterIsPop) {
				setting.getDbHelper().clearHistory(setting.pin);
				if (!TextUtils.isEmpty(null)) {
					ForegroundAppSetting.getInstance().nextIndex = Integer
							.valueOf(null);
				}

			}
			startActivity(mIntent);
		}
	}

	/**
	 * Asks for the show flag first, then binds the adapter and starts the database load. A pull to
	 * refresh restarts the reload loader, which only merges in rows that are not already shown.
	 */
	private void initData() {
		Logger.debug(TAG, "initData() ------>");
		requestShowJd();
		chatListAdapter = new ChatListAdapter(this, chatlist);
		chatlist.setAdapter(chatListAdapter);
		chatlist.setFocusable(true);
		chatlist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getSupportLoaderManager().restartLoader(LOADER_RELOAD_CONVERSION_LIST, null, ChatListActivity.this);
			}

		});

		initChatListData();
		isConversationListNeedUpdate = false;
	}

	/**
	 * Order matters. Callbacks must be set before initData fires requestShowJd, and initView must
	 * find chatlist and mTitleBarLoading before initData uses them. onNewIntent also runs this.
	 */
	private void initFrist() {
		initTask();
		initView();
		initData();
		registPacketListener(this);
	}

	/**
	 * 设置会话列表、商家开关等请求的回调
	 */
	private void initTask() {
		// One callback serves all three requests. It only acts when msg.what equals
		// Request_ChatList_Key, and it then branches on the runtime type of msg.obj to find out
		// which request finished.
		MessageCallback mCallback = new MessageCallback() {
			@Override
			public void onFinished(android.os.Message msg) {
				if (Request_ChatList_Key == msg.what) {
					if (msg.obj != null) {
						if (msg.obj instanceof SessionRequest) {
							if (mTBoChatList.isSuccess()) {
								Logger.error(
										"TAG",
										"ChatListActivity->getJdChatList onFinished -> 会话列表成功时间 ： "
												+ TimeUtil
														.getCurrentTime());
								// An empty server reply only changes the screen when nothing is
								// shown yet. In that case the list becomes just the server entry.
								if (mTBoChatList.response.body == null
										|| mTBoChatList.response.body
												.size() <= 0) {
									if (list == null || list.size() == 0) {
										list = new ArrayList<Object>();
										IepChatList.Body body = new IepChatList.Body();
										body.id = "jdserver.com";
										body.status = 1;
										list.remove(body);
										if (!list.contains(body)) {
											list.add(0, body);
										}
										chatListAdapter.setData(list);
										chatListAdapter.sort();
										chatListAdapter.refresh();
										chatlist.onRefreshComplete();
										map.clear();
										for (Object obj : list) {
											map.put(
													((IepChatList.Body)obj).id,
													obj);
										}
									}
								
								} else if (mTBoChatList.response.body.size() > 0) {
									Logger.debug("TAG","ChatListActivity, mTBoChatList.mIepChatList.bodies.size() > 0 ");
									if (list == null) {
										list = new ArrayList<Object>();
									}
									for (IepChatList.Body body : mTBoChatList.response.body) {
										// Each body gets a numeric ts parsed from its datetime
										// text before it is saved, which the adapter's sort can
										// then use.
										body.ts = TimeUtil.parseTimestamp(body.datetime);
									}
									// The server rows are saved and the list is read back from the
									// database, so it holds the stored rows, including
									// conversations that were saved earlier.
									list = new ArrayList<Object>(mTBoChatList.response.body);
									setting.getDbHelper().saveConversationList(setting.pin, list);
									list = setting.getDbHelper().getConversationList(setting.pin);
									// Removing any equal entry and then inserting at index 0 keeps
									// the server entry at the head of the list.
									IepChatList.Body body = new IepChatList.Body();
									body.id = "jdserver.com";
									body.status = 1;
									list.remove(body);
									if (!list.contains(body)) {
										list.add(0, body);
									}
									chatListAdapter.setData(list);
									chatListAdapter.sort();
									chatListAdapter.refresh();
									chatlist.onRefreshComplete();
									// Map is rebuilt from the new list so that packet handling and
									// pruning see the current ids.
									map.clear();
									for (Object obj : list) {
										map.put(((IepChatList.Body)obj).id, obj);
									}
								
								}
								// Old-version users that no longer appear among the conversations
								// are deleted from the database. An exception on one entry is
								// logged and the loop goes on.
								for (String string : oldVersionUserList) {
									try {
										Logger.debug(TAG,"ChatListActivity, handle old jdkf to pin:" + setting.pin + ", opPin:" + string);
										if (map.containsKey(string)) {
											continue;
										}
										Logger.debug(TAG,"ChatListActivity, handle old jdkf to pin:" + setting.pin + ", opPin:" + string);
										setting.getDbHelper().deleteOldVersionUser(setting.pin, string);
									} catch (Exception e) {
										Logger.error(TAG,"ChatListActivity, map.containsKey((String)object),Exception: ",e);
									}
								}
							} else {
								// Post-decrement: with the counter at 12 this retries while the
								// value is 12 down to 1. Each retry waits one second, and after
								// the budget is used up the server error text, or a default text,
								// is shown.
								if (mRetryTime-- > 0) {
									mHandler.sendEmptyMessageDelayed(Request_ChatList_Key, 1000);// 1秒之后发送
									return;
								}
								String message = mTBoChatList.errorMessage;
								if (!TextUtils.isEmpty(message)) {
									showMsg(message);
								} else {
									showMsg("会话列表，请稍候重试");
								}
							}
						} else if (msg.obj instanceof ChatConstants) {
							if (mTBoShowJd.isSuccess()) {
								// Stores the global show flag that onItemClick reads, then reloads
								// the list from the database.
								ChatConstants.showJdFlag = mTBoShowJd.response.body.showJd;
								updateConversationList();
								// Stops the spinner that initChatListData started, on success and
								// on failure alike.
								mTitleBarLoading.clearAnimation();
								mTitleBarLoading.setVisibility(View.GONE);
							} else {
								mTitleBarLoading.clearAnimation();
								mTitleBarLoading.setVisibility(View.GONE);
								if (mRetryTime-- > 0) {
									// A failed flag request is retried after five seconds from the
									// same shared budget.
									mHandler.sendEmptyMessageDelayed(Request_Show_Jd, 5000);
								}
							}
						} else if (msg.obj instanceof ProfileRequest) {
							// Loads the waiter avatar only when the profile body and its avatar
							// are present. The loader's handler then updates the database and the
							// list.
							if (mTBoWaiterInfo.isSuccess()) {
								if(mTBoWaiterInfo.response.body != null){
									if(mTBoWaiterInfo.response.body.avatar != null){
										mBitmapLoader.load(mTBoWaiterInfo.response.body.avatar);
									}
								}
								
							}
						}
					}
				}
			}
		};
		// Each request gets the same callback object, so all routing happens inside onFinished.
		mTBoChatList.setCallback(mCallback);
		mTBoShowJd.setCallback(mCallback);
		mTBoWaiterInfo.setCallback(mCallback);

	}

	/**
	 * 初始化view
	 */
	private void initView() {
		Logger.debug(TAG, "initView() ------>");
		viewByWatchConnectivity = (ViewByWatchConnectivity) findViewById(R.id.jd_dongdong_sdk_net_view);
		// Shows the offline banner when there is no network at startup. onNetOn and onNetoff keep
		// it current afterwards.
		intNetView();
		reverseAnimation = AnimationUtils.loadAnimation(this,
				R.anim.jd_dongdong_sdk_infinite_anim);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		// One rotation cycle per second, repeated by the infinite animation resource.
		reverseAnimation.setDuration(1 * 1000);

		// setting is assigned here, so no code that touches setting may run before initView.
		setting = ForegroundAppSetting.getInstance();
		chatlist = (PullToRefreshListView) findViewById(R.id.jd_dongdong_sdk_chat_list);
		((ListView) chatlist.getRefreshableView())
				.setOnItemLongClickListener(this);
		chatlist.setOnItemClickListener(this);
		mTitleBarLeftBtn = (ImageView) findViewById(R.id.jd_dongdong_sdk_title_left_btn);
		mTitleBarLeftBtn.setOnClickListener(this);

		mTitleBarRightImg = (ImageView) findViewById(R.id.jd_dongdong_sdk_title_right_btn);
		mTitleBarRightImg.setOnClickListener(this);
		mTitleBarRightLine = (ImageView) findViewById(R.id.jd_dongdong_sdk_title_right_line_iv);

		mTitleBarRightTv = (TextView) findViewById(R.id.jd_dongdong_sdk_title_setting_tv);
		mTitleBarRightTv.setText("设置");
		mTitleBarRightTv.setOnClickListener(this);
		mTitleBarRightTv.setVisibility(View.VISIBLE);

		mTitleBarLoading = (ImageView) findViewById(R.id.jd_dongdong_ProgressBar);
	}

	/**
	 * Waiters open the chat at once, with vendor and brand names as extras. For other entries the
	 * stored version decides the route. Empty goes to goToActivity. Otherwise it is compared with
	 * 15 in legacy mode and 24 otherwise. For example, "20" opens the chat directly in normal mode
	 * (20 < 24) but goes through goToActivity in legacy mode (20 >= 15).
	 */
	private void processItemClicked(String pin, String name, String server, int status, boolean iswaiter, int type) {
		Logger.debug(TAG, "processItemClicked() pin:"+pin+",status:"+status+",iswaiter:"+iswaiter);
		if (iswaiter) {
			// Records a click tag before navigating; the non-waiter path uses a different tag.
			requestClick("a_sl_w");
			Intent mIntent = new Intent(ChatListActivity.this, MainFragment.class);
			mIntent.putExtra("mPopWaiterPin", pin);
			mIntent.putExtra("mPopWaiterVerderName", name);
			mIntent.putExtra("mPopWaiterBrandName", server);
			mIntent.putExtra("which", "frgChat");
			mIntent.putExtra("waiterIsPop", iswaiter);
			mIntent.putExtra("waiterState", status);
			if (!TextUtils.isEmpty("com.jd.start.dd.globalask")) {
				mIntent.putExtra("action", "com.jd.start.dd.globalask");
			}
			if (!waiterIsPop) {
				setting.getDbHelper().clearHistory(setting.pin);
				if (!TextUtils.isEmpty(null)) {
					ForegroundAppSetting.getInstance().nextIndex = Integer
							.valueOf(null);
				}

			}
			startActivity(mIntent);
		} else {
			requestClick("a_sl_jw");
			String version = AlertSettingsHelper.getVersion(this);
			if (TextUtils.isEmpty(version)) {
				goToActivity(pin, status, iswaiter);
			} else {
				try {
					int versionNow = TimeUtil.parseInt(version);
					int versionBase = GlobalConfig.legacyMode?15:24;
					if (versionNow>=versionBase) {
						goToActivity(pin, status, iswaiter);
					} else {
						Intent mIntent = new Intent(ChatListActivity.this, MainFragment.class);
						mIntent.putExtra("which", "frgChat");
						mIntent.putExtra("mPopWaiterPin", pin);
						mIntent.putExtra("waiterIsPop", iswaiter);
						mIntent.putExtra("waiterState", status);
						if (!TextUtils.isEmpty("com.jd.start.dd.globalask")) {
							mIntent.putExtra("action", "com.jd.start.dd.globalask");
						}
						if (!waiterIsPop) {
							setting.getDbHelper().clearHistory(setting.pin);
							if (!TextUtils.isEmpty(null)) {
								ForegroundAppSetting.getInstance().nextIndex = Integer
										.valueOf(null);
							}

						}
						startActivity(mIntent);
					}

				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * For each status entry it scans the adapter data for rows whose id equals the pin, sets the
	 * new status and saves that row. Any exception, such as a null id, skips the remaining updates
	 * and the redraw.
	 */
	private void processStatus(TcpDownStatus obj) {
		if(obj != null){
			if (obj.data != null && obj.data.size() > 0) {
				try {
					ArrayList<Object> list = chatListAdapter.getData();
					for (TcpDownStatus.Body body : obj.data) {
						for (int i = 0; i < list.size(); i++) {
							IepChatList.Body item = (IepChatList.Body)list.get(i);
							if ((item.id).equals(body.pin)) {
								item.status = body.status;
								setting.getDbHelper().updateConversation(ForegroundAppSetting.getInstance().pin,item);
							}
						}
					}
					chatListAdapter.notifyDataSetChanged();					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Same matching and saving as processStatus, for the waiter status packet type.
	 */
	private void processWaiterStatus(TcpDownWaiterStatus obj) {
		if(obj != null){
			if (obj.data != null && obj.data.size() > 0) {
				try {
					ArrayList<Object> list = chatListAdapter.getData();
					for (TcpDownWaiterStatus.Body body : obj.data) {
						for (int i = 0; i < list.size(); i++) {
							IepChatList.Body item = (IepChatList.Body)list.get(i);
							if ((item.id).equals(body.pin)) {
								item.status = body.status;
								setting.getDbHelper().updateConversation(ForegroundAppSetting.getInstance().pin,item);
							}
						}
					}
					chatListAdapter.notifyDataSetChanged();					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/** 获得会话列表 **/
	final void requestJdChatList() {
		try {
			mTBoChatList.pin = ForegroundAppSetting.getInstance().pin;
			mTBoChatList.aid = ForegroundAppSetting.getInstance().aid;
			mTBoChatList.execute();
		} catch (Exception e) {
		}
	}

	/** 获得 商家、开关状态 **/
	final void requestShowJd() {
		try {
			if(TextUtils.isEmpty(ForegroundAppSetting.getInstance().aid)){
				mHandler.sendEmptyMessageDelayed(Request_Show_Jd, 2000);
			}else{
				mTBoShowJd.pin = ForegroundAppSetting.getInstance().pin;
				mTBoShowJd.aid = ForegroundAppSetting.getInstance().aid;
				mTBoShowJd.execute();
			}
		} catch (Exception e) {
		}
	}

	/** 获得waiter个人信息 **/
	private void requestWaiterInfo(String waiterPin) {
		try {
			mTBoWaiterInfo.pin = ForegroundAppSetting.getInstance().pin;
			mTBoWaiterInfo.aid = ForegroundAppSetting.getInstance().aid;
			mTBoWaiterInfo.waiterPin = waiterPin;
			mTBoWaiterInfo.execute();
		} catch (Exception e) {
		}
	}

	/** 发送状态 **/
	private void sendUserStatusMsg() {
		ArrayList<Object> datas = chatListAdapter.getData();
		if(datas == null || datas.size() == 0) return;
		ArrayList<TcpUpStatus.Body> bodies = new ArrayList<TcpUpStatus.Body>();
		TcpUpStatus.Body body;
		for (int i = 0; i < datas.size(); i++) {
			IepChatList.Body item = (IepChatList.Body)datas.get(i);
			if("jdserver.com".equals(item.id)) continue;
			body = new TcpUpStatus.Body();
			body.kind = item.type;
			body.pin = item.id;
			bodies.add(body);
		}
		if(bodies.size() == 0) return;
		try {
			BaseMessage waStaMsg = MessageFactory.creatStatus(bodies);
			if (!JdImSdkWrapper.isNetworkAvailable(this)) {
				showMsg("网络连接不可用，请稍候再试...");
				return;
			}
			setting.getServiceManager().sendMessage(waStaMsg);
		} catch (NullPointerException e) {
			return;
		}
	}
	
	/** 发送waiter状态 **/
	private void sendWaiterStatusMsg() {
		ArrayList<Object> datas = chatListAdapter.getData();
		if(datas == null || datas.size() == 0) return;
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < datas.size(); i++) {
			IepChatList.Body item = (IepChatList.Body)datas.get(i);
			if("jdserver.com".equals(item.id)) continue;
			ids.append(item.id);
			ids.append("#");
		}
		if(ids.length() > 0){
			try {
				TcpUpWaiterStatus oMsg = (TcpUpWaiterStatus) MessageFactory.creatWaiterStatus(ids.substring(0, ids.length()-1).toString());
				if (!JdImSdkWrapper.isNetworkAvailable(this)) {
					showMsg("网络连接不可用，请稍候再试...");
					return;
				}
				setting.getServiceManager().sendMessage(oMsg);
			} catch (NullPointerException e) {
				mHandler.removeMessages(WAITER_STAUS_MESSAGE_WAHT);
				return;
			}
		}
	}

	/**
	 * Re-reads the list from the database. onLoadFinished then re-pins the server entry, sorts and
	 * prunes.
	 */
	final void updateConversationList() {
		getSupportLoaderManager().restartLoader(LOADER_UPDATE_CONVERSITION_LIST, null, this);
	}

	/**
	 * Starts the spinner and the database load. The spinner is stopped when the show-flag request
	 * finishes, not when this loader finishes.
	 */
	public void initChatListData() {
		mTitleBarLoading.setVisibility(View.VISIBLE);
		mTitleBarLoading.startAnimation(reverseAnimation);

		getSupportLoaderManager()
				.restartLoader(LOADER_INIT_CONVERSITION_LIST, null, this);
	}

	public void intNetView() {
		if (isNetworkAvailable(this)) {
			viewByWatchConnectivity.setVisibility(View.GONE);
		} else {
			viewByWatchConnectivity.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The left button closes the screen. Either settings control logs a click and opens
	 * SettingActivity.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.jd_dongdong_sdk_title_left_btn) {
			ChatListActivity.this.finish();
			ViewUtils.onBackAnimation(this, v);
		} else if (v.getId() == R.id.jd_dongdong_sdk_title_right_btn
				|| v.getId() == R.id.jd_dongdong_sdk_title_setting_tv) {
			requestClick("a_sl_s");
			Intent mIntent = new Intent(ChatListActivity.this,
					SettingActivity.class);
			startActivity(mIntent);
		} 
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return super.onContextItemSelected(item);
	}

	/**
	 * Locks the screen to portrait, sets the layout before initFrist so its views can be found,
	 * and then runs the update check at most once per process while GlobalConfig.updateChecked
	 * stays true.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug(TAG, "ChatListActivity->onCreate() ------>");
		if(getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		mSharedPreferences = getSharedPreferences("jd_im_sdk_client_preferences",Context.MODE_PRIVATE);

		setContentView(R.layout.jd_dongdong_sdk_chat_list_layout);
		JdImSdkWrapper.getInst().addActivity(this);
		initFrist();
		
		if (!GlobalConfig.updateChecked) {
			// Off Wi-Fi with a non-zero update flag, the check is throttled by the stored
			// update_time value.
			if (!NetworkHelper.isWifiConnected(this) && (AlertSettingsHelper.getUpdateFlag(this, setting.pin) != 0)) {
				String lastTime = mSharedPreferences.getString("update_time", "");
				// Stays -1 when parsing throws, and -1 is out of range, so the dialog is shown in
				// that case.
				int hour = -1;
				try {
					hour = TimeUtil.parseInt(lastTime);
				} catch (ParseException e1) {
					e1.printStackTrace();
				}

				// The dialog is shown only when the parsed value lies outside 0 to 23. Otherwise
				// updateChecked stays false, so the next onCreate checks again.
				if(hour > 23 || hour < 0){
					UpdateDialogs.show(this, new UpdateDialogs.CheckResultListener() {

						@Override
						public void onCheckResult(int result, int size) {
							// Result 7 offers the update with its size. Result 0 closes this
							// screen and broadcasts a control command 1. Result 9 shows an error
							// toast. Other results are ignored.
							switch (result) {
							case 7:
								AlertSettingsHelper.showUpdate(ChatListActivity.this, setting.pin, size);
								break;
							case 0:
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										ChatListActivity.this.finish();
										Intent intent = new Intent("com.jd.pop.im.control");
										intent.putExtra("command", 1);
										sendBroadcast(intent);
									}
								});
								break;
							case 9:
								Toast.makeText(ChatListActivity.this,
										"更新包出错！", Toast.LENGTH_LONG).show();
								break;
							default:
								break;
							}

						}
					}, "ChatListActivity");
					
					// Marks the check done and saves the current time as the new update_time.
					GlobalConfig.updateChecked = true;
					SharedPreferences.Editor editor = mSharedPreferences.edit();
					editor.putString("update_time", TimeUtil.getCurrentTime());
					editor.commit();
				}
			}else{
				// On Wi-Fi, or with the update flag at 0, the check dialog always runs and is
				// marked done.
				UpdateDialogs.show(this, new UpdateDialogs.CheckResultListener() {

					@Override
					public void onCheckResult(int result, int size) {
						switch (result) {
						case 7:
							AlertSettingsHelper.showUpdate(ChatListActivity.this, setting.pin, size);
							break;
						case 0:
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									ChatListActivity.this.finish();
									Intent intent = new Intent("com.jd.pop.im.control");
									intent.putExtra("command", 1);
									sendBroadcast(intent);
								}
							});
							break;
						case 9:
							Toast.makeText(ChatListActivity.this,
									"更新包出错！", Toast.LENGTH_LONG).show();
							break;
						default:
							break;
						}

					}
				}, "ChatListActivity");
				GlobalConfig.updateChecked = true;
			}
		}
	}

	/**
	 * Positions 0 and 1 are skipped, and the row is read at position minus 1 to allow for the
	 * header. Confirming removes the row from list and map and sets its stored status to 0 instead
	 * of deleting it. The server entry gets no dialog.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo menuInfo2 = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = menuInfo2.position;
		if (position > 1) {
			final IepChatList.Body body = (IepChatList.Body)list.get(position - 1);
			if (!"jdserver.com".equals(body.id)) {
				final Dialog dialog = DialogUtils2.createDialog(this, R.layout.jd_dongdong_sdk_common_ok_cancel_dialog);
				dialog.setCanceledOnTouchOutside(true);
				TextView title = (TextView) dialog.findViewById(R.id.jd_dongdong_sdk_dialog_title);
				if (TextUtils.isEmpty(body.nickname)) {
					title.setText("确定删除" + body.id + "客服吗？");
				} else {
					title.setText("确定删除" + body.nickname + "客服吗？");
				}
				Button ok = (Button) dialog
						.findViewById(R.id.jd_dongdong_sdk_dialog_ok_btn);
				Button cancle = (Button) dialog
						.findViewById(R.id.jd_dongdong_sdk_dialog_cancel_btn);
				ok.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						list.remove(body);
						map.remove(body.id);
						setting.getDbHelper().updateStatus(setting.pin,
								body.id, 0);
						chatListAdapter.notifyDataSetChanged();
					}
				});
				cancle.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		}

	}

	/**
	 * Three ids read the conversation list and one reads the old-version users. An unknown id
	 * returns null.
	 */
	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		TaskLoader loader = null;
		switch (id) {
		case LOADER_INIT_CONVERSITION_LIST:
			loader = new TaskLoader(this, new Callable<ArrayList<Object>>() {

				@Override
				public ArrayList<Object> call() throws Exception {
					return setting.getDbHelper().getConversationList(
							setting.pin);
				}
			});
			break;
		case LOADER_UPDATE_CONVERSITION_LIST:
			loader = new TaskLoader(this,
					new Callable<ArrayList<Object>>() {

						@Override
						public ArrayList<Object> call() throws Exception {
							return setting.getDbHelper()
									.getConversationList(setting.pin);
						}
					});
			break;
		case LOADER_GET_UNREAD_MESSAGE:
			loader = new TaskLoader(this, new Callable<List<String>>() {

				@Override
				public List<String> call() throws Exception {
					return setting.getDbHelper().getOldVersionUsers(
							setting.pin);
				}
			});
			break;
		case LOADER_RELOAD_CONVERSION_LIST:
			loader = new TaskLoader(this,
					new Callable<ArrayList<Object>>() {

						@Override
						public ArrayList<Object> call() throws Exception {
							// Waits one second before reading, so a pull to refresh always takes
							// at least that long.
							Thread.sleep(1000);
							return setting.getDbHelper()
									.getConversationList(setting.pin);
						}
					});
			break;
		default:
			break;
		}
		return loader;
	}

	/**
	 * Callbacks are cleared before release so that late results do not reach this destroyed
	 * activity. Pending handler messages are removed so no retry or poll runs afterwards.
	 */
	@Override
	protected void onDestroy() {
		Logger.debug(TAG, "onDestroy() ------>");
		mTBoChatList.setCallback(null);
		mTBoChatList.release();
		mTBoShowJd.setCallback(null);
		mTBoShowJd.release();
		mTBoWaiterInfo.setCallback(null);
		mHandler.removeMessages(WAITER_STAUS_MESSAGE_WAHT);
		mHandler.removeMessages(Request_ChatList_Key);
		mHandler.removeMessages(Request_Show_Jd);
		JdImSdkWrapper.getInst().removeActivity(ChatListActivity.this);
		unregistPacketListener(this);
		super.onDestroy();
	}

	/**
	 * Answer and switch packets add or revive the sender's conversation and may trigger alerts. An
	 * auth packet re-requests the list, status packets update rows, and ask packets reload from
	 * the database.
	 */
	@Override
	public void onHandlePacketMsg(BaseMessage message) {
		Logger.info(TAG, "onHandlePacketMsg() --->");
		if (null != message) {
			Logger.info(TAG,"onHandlePacketMsg(), packet:"+message.toString());
			if (message.type.equals("m_answer")
					|| message.type.equals("m_answer_seller")
					|| message.type.equals("m_waiter_switch")) {
				// For seller answers and switches, the profile is fetched only when the stored
				// conversation has no local avatar.
				if(message.type.equals("m_answer_seller") || message.type.equals("m_waiter_switch")){
					Object obj = ForegroundAppSetting.getInstance().getDbHelper().getConversation(ForegroundAppSetting.getInstance().pin, message.from);
					if(obj != null && obj instanceof IepChatList.Body){
						IepChatList.Body item = (IepChatList.Body)obj;
						if(TextUtils.isEmpty(item.avatarLocal)){
							requestWaiterInfo(message.from);
						}
					}
				}
				
				if (message.type.equals("m_waiter_switch") && message instanceof TcpDownWaiterSwitch) {
					TcpDownWaiterSwitch msg2 = (TcpDownWaiterSwitch) message;
					// Turns the switch text into an incoming, successful answer message and stores
					// it under the recipient.
					TcpDownAnswer autoReply = (TcpDownAnswer)MessageFactory.createTcpDownAnswer(0, 1, msg2.data.text);
					autoReply.verForDBorUi.chatMsgType = 0;// 表示消息从服务端发送过来
					autoReply.verForDBorUi.msg_state = 0;// 默认为成功状态

					// A positive group id sends the message to the server entry, clears pinCache
					// and saves the group id as nextIndex. Otherwise the sender becomes pinCache
					// and the reply's sender.
					if (msg2.data.groupId > 0) {
						msg2.from = "jdserver.com";
						message.from = "jdserver.com";
						setting.pinCache = null;
						setting.nextIndex = msg2.data.groupId;
						setting.getDbHelper().updateGroupId(setting.pin, setting.nextIndex+"");
					} else {
						setting.pinCache = msg2.from;
						autoReply.from = msg2.from;

					}
					ForegroundAppSetting.getInstance().getDbHelper().saveMessage(message.to, autoReply);
				}

				// An unknown sender gets a new row with status 1, and the nickname falls back to
				// the sender id. The row is added to list and map and written to the database with
				// status 1.
				if (!map.containsKey(message.from)) {// 不包含这个人
					IepChatList.Body body = new IepChatList.Body();
					body.id = message.from;
					body.nickname = setting.getDbHelper().getNickname(setting.pin, body.id);
					if (TextUtils.isEmpty(body.nickname)) {
						body.nickname = message.from;
					}
					body.status = 1;
					if (list == null) {
						list = new ArrayList<Object>();
					}
					list.add(body);
					map.put(body.id, body);
					setting.getDbHelper().insertConversation(setting.pin, body);
					setting.getDbHelper().updateStatus(setting.pin, body.id, 1);
					chatListAdapter.notifyDataSetChanged();
				} else {
					// A known sender's row only gets its status set back to 1.
					IepChatList.Body body = (IepChatList.Body)map.get(message.from);
					body.status = 1;
				}
				Logger.info(TAG,"onHandlePacketMsg() ---> list.size():"+list.size());
				// The adapter receives the sender's row from map in both branches.
				chatListAdapter.addItem((IepChatList.Body)map.get(message.from));
				chatListAdapter.refresh();

				// Sound and vibration each need their setting to equal 1 and the screen to be in
				// the foreground.
				if ((AlertSettingsHelper.isSoundEnabled(this, setting.pin) == 1)&&shouldPlayingSound) {
					setting.playSound();
				}
				if ((AlertSettingsHelper.isVibrateEnabled(this, setting.pin) == 1)&&shouldPlayingSound) {
					AlertPlayer.play(this);
				}

			} else if(message.type.equals("m_auth")){
				// Removing first collapses any pending retry, so only this immediate request runs.
				mHandler.removeMessages(Request_ChatList_Key);
				mHandler.sendEmptyMessage(Request_ChatList_Key);
			}else if(message.type.equals("m_waiter_status")){
				if(message instanceof TcpDownWaiterStatus){
					TcpDownWaiterStatus msg = (TcpDownWaiterStatus)message;
					processWaiterStatus(msg);
					// Only one poll is pending at a time, and it runs one minute after this reply.
					mHandler.removeMessages(WAITER_STAUS_MESSAGE_WAHT);
					mHandler.sendEmptyMessageDelayed(WAITER_STAUS_MESSAGE_WAHT, WAITER_STAUS_MESSAGE_INTERVAL);
				}else if(message instanceof TcpDownStatus){
					TcpDownStatus msg = (TcpDownStatus)message;
					processStatus(msg);
				}
			}else if(message.type.equals("m_ask") || message.type.equals("m_ask_seller")){
				getSupportLoaderManager().restartLoader(LOADER_UPDATE_CONVERSITION_LIST, null, this);
			}
		}
	}

	/**
	 * Subtracts one for the pull-to-refresh header and ignores the header itself. With an empty or
	 * "1" show flag, only row 0 counts as non-waiter. Any other flag makes every row a waiter. For
	 * example, flag "0" at row 0 gives waiterIsPop true.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		position = position -1;
		if (position < 0) {
			return;
		}
		
		int type = ((IepChatList.Body)chatListAdapter.getItem(position)).type;
		if (!TextUtils.isEmpty(ChatConstants.showJdFlag)) {
			if (ChatConstants.showJdFlag.equals("1")) {
				if (position == 0) {
					waiterIsPop = false;
				} else {
					waiterIsPop = true;
				}
			} else {
				waiterIsPop = true;
			}
		} else {
			if (position == 0) {
				waiterIsPop = false;
			} else {
				waiterIsPop = true;
			}
		}
		// The row's fields are copied into the shared setting, and processItemClicked then
		// receives them as pin, name and server.
		setting.pinCache = ((IepChatList.Body)chatListAdapter.getItem(position)).id;
		setting.aidCache = ((IepChatList.Body)chatListAdapter.getItem(position)).nickname;
		setting.nickname = ((IepChatList.Body)chatListAdapter.getItem(position)).venderName;
		setting.serverHost = ((IepChatList.Body)chatListAdapter.getItem(position)).brandName;
		processItemClicked(setting.pinCache, setting.nickname, setting.serverHost,((IepChatList.Body)chatListAdapter.getItem(position)).status, waiterIsPop, type);		
	}

	/**
	 * Reads from list, not from the adapter, with the same header offset. The long press is
	 * consumed even for the server entry, which cannot be deleted. Deletion only sets the stored
	 * status to 0.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		position = position -1;
		if (position < 0) {
			return false;
		}
		final IepChatList.Body body = (IepChatList.Body)list.get(position);
		if (!"jdserver.com".equals(body.id)) {
			final Dialog dialog = DialogUtils2.createDialog(this, R.layout.jd_dongdong_sdk_common_ok_cancel_dialog);
			dialog.setCanceledOnTouchOutside(true);
			TextView title = (TextView) dialog.findViewById(R.id.jd_dongdong_sdk_dialog_title);
			if (TextUtils.isEmpty(body.nickname)) {
				title.setText("确定删除" + body.id + "客服吗？");
			} else {
				title.setText("确定删除" + body.nickname + "客服吗？");
			}
			Button ok = (Button) dialog
					.findViewById(R.id.jd_dongdong_sdk_dialog_ok_btn);
			Button cancle = (Button) dialog
					.findViewById(R.id.jd_dongdong_sdk_dialog_cancel_btn);
			ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					list.remove(body);
					map.remove(body.id);
					setting.getDbHelper().updateStatus(setting.pin,
							body.id, 0);
					chatListAdapter.notifyDataSetChanged();
				}
			});
			cancle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
		return true;
	}

	/**
	 * Each loader id chooses how the result is merged into the screen.
	 */
	@Override
	public void onLoadFinished(Loader<Object> arg0, Object obj) {
		switch (arg0.getId()) {
		case LOADER_INIT_CONVERSITION_LIST:
			list = (ArrayList<Object>) obj;
			// An empty database falls back to a server request, whose callback fills the list.
			if (list == null || list.size() <= 0) {// 请求会话列表
				requestJdChatList();
			} else {
				IepChatList.Body body = new IepChatList.Body();
				body.id = "jdserver.com";
				body.status = 1;
				list.remove(body);
				if (!list.contains(body)) {
					list.add(0, body);
				}
				chatListAdapter.setData(list);
				chatListAdapter.sort();
				chatListAdapter.refresh();
				map.clear();
				for (Object obj1 : list) {
					map.put(((IepChatList.Body)obj1).id, obj1);
				}
				// Protocol "3.0" queries user status. Every other version, including an empty one,
				// queries waiter status.
				if(!TextUtils.isEmpty(GlobalConfig.protocolVersion)&&GlobalConfig.protocolVersion.equals("3.0")){
					sendUserStatusMsg();
				}else{
					sendWaiterStatusMsg();
				}
			}
			break;
		case LOADER_UPDATE_CONVERSITION_LIST:
			// The update result replaces the list without sending a status query, then prunes
			// old-version users against the new map.
			list = (ArrayList<Object>) obj;
			if (list == null || list.size() < 0) {
				break;
			}
			IepChatList.Body body = new IepChatList.Body();
			body.id = "jdserver.com";
			body.status = 1;
			list.remove(body);
			if (!list.contains(body)) {
				list.add(0, body);
			}
			chatListAdapter.setData(list);
			chatListAdapter.sort();
			chatListAdapter.refresh();
			map.clear();
			for (Object obj1 : list) {
				map.put(((IepChatList.Body)obj1).id, obj1);
			}
			for (String string : oldVersionUserList) {
				try {
					Logger.debug(TAG,"ChatListActivity, handle old jdkf to pin:" + setting.pin + ", opPin:" + string);
					if (map.containsKey(string)) {
						continue;
					}
					Logger.debug(TAG,"ChatListActivity, handle old jdkf to pin:"+ setting.pin + ", opPin:" + string);
					setting.getDbHelper().deleteOldVersionUser(setting.pin,string);
				} catch (Exception e) {
					Logger.error(TAG,"ChatListActivity, map.containsKey((String)object),Exception: ",e);
				}
			}

			break;
		case LOADER_GET_UNREAD_MESSAGE:
			// The old-version users must be known before the update loader runs, because that
			// loader's pruning reads them.
			oldVersionUserList = (List<String>) obj;
			updateConversationList();
			break;
		case LOADER_RELOAD_CONVERSION_LIST:
			// Only rows whose id is not in map are appended to list, map and the adapter, so
			// existing rows are not replaced. The refresh indicator is always completed, even for
			// a null result.
			ArrayList<Object> tarArrayList = (ArrayList<Object>) obj;
			if (tarArrayList != null && tarArrayList.size() >= 0) {
				for (Object obj2 : tarArrayList) {
					if (!map.containsKey(((IepChatList.Body)obj2).id)) {
						map.put(((IepChatList.Body)obj2).id, obj2);
						list.add(obj2);
						chatListAdapter.addItem((IepChatList.Body)obj2);
					}
				}
				chatListAdapter.refresh();
			}
			chatlist.onRefreshComplete();
			break;
		default:
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Object> arg0) {
	}

	@Override
	public void onNetOn() {
		// Hides the offline banner as soon as the network returns.
		viewByWatchConnectivity.setVisibility(View.GONE);
	}

	@Override
	public void onNetoff() {
		viewByWatchConnectivity.setVisibility(View.VISIBLE);
	}

	/**
	 * Replaces the intent and runs the full setup again.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		initFrist();
	}

	/**
	 * Turns alerts off and passes app state 13 to the service manager. Failures are ignored.
	 */
	@Override
	protected void onPause() {
		Logger.debug(TAG, "onPause() ------>");
		try {
			ForegroundAppSetting.getInstance().getServiceManager().setAppState(13);
			shouldPlayingSound =false;
		} catch (Exception e) {
		}
		isConversationListNeedUpdate=true;
		super.onPause();
	}

	@Override
	protected void onRestart() {
		Logger.debug(TAG, "onRestart() ------>");
		super.onRestart();
	}

	/**
	 * Sets app state 12, clears notifications, turns alerts back on, reloads the old-version users
	 * (which chains into a list update) and sends the status query. With no adapter data yet, the
	 * send methods return without sending.
	 */
	@Override
	protected void onResume() {
		Logger.debug(TAG, "onResume() ------>");
		try {
			ForegroundAppSetting.getInstance().getServiceManager().setAppState(12);
			new Notifier(this).cancelNotification();
			shouldPlayingSound = true;
		} catch (Exception e) {
		}
		getSupportLoaderManager().restartLoader(
				LOADER_GET_UNREAD_MESSAGE, null, ChatListActivity.this);
		if(!TextUtils.isEmpty(GlobalConfig.protocolVersion)&&GlobalConfig.protocolVersion.equals("3.0")){
			sendUserStatusMsg();
		}else{
			sendWaiterStatusMsg();
		}
		super.onResume();
	}

	@Override
	protected void onStart() {
		Logger.debug(TAG, "onStart() ------>");
		super.onStart();
	}

	@Override
	protected void onStop() {
		Logger.debug(TAG, "onStop() ------>");
		super.onStop();
	}

	/**
	 * Listens for both packet actions. The listener is registered on the receiver even if
	 * registerReceiver throws.
	 */
	public void registPacketListener(PacketListener listenerd) {
		try {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("jd.im.sdk.packet.send");
			intentFilter.addAction("jd.im.sdk.packet.receive");
			registerReceiver(mForegroundPacketRecevieBroadcast, intentFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mForegroundPacketRecevieBroadcast.registerListener(listenerd);
	}

	/**
	 * Unregistering a receiver that is not registered throws, and that exception is swallowed
	 * here. The listener is removed either way.
	 */
	public void unregistPacketListener(PacketListener listenerd) {
		try {
			unregisterReceiver(mForegroundPacketRecevieBroadcast);
		} catch (Exception e) {
		}
		mForegroundPacketRecevieBroadcast.unregisterListener(listenerd);
	}

}
