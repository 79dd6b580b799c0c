/*
 * Shows one chat conversation. onCreateView reads the pop-waiter flags and peer pin from the host
 * activity's intent. It then registers a broadcast-based packet listener that hands packets to
 * onHandlePacketMsg, sets the title and online icon, marks the conversation read, and loads up to
 * the ten newest stored messages into the list adapter. For a pop waiter, it posts handler message
 * 200 after refreshDelay. Each status reply removes any pending 200 and posts it again 60 seconds
 * later. Pause and resume send chat state codes to the service manager and flip the resumed flag
 * that gates sound and alert playback. onDestroy removes pending 200 messages and detaches the
 * listener.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jd.mobiledd.sdk.AlertSettingsHelper;
import com.jd.mobiledd.sdk.JdImSdkWrapper;
import com.jd.mobiledd.sdk.core.Notifier;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.foreground.ForegroundPacketListenerBroadcast;
import com.jd.mobiledd.sdk.foreground.PacketListener;
import com.jd.mobiledd.sdk.foreground.adapter.ChatListAdapter;
import com.jd.mobiledd.sdk.foreground.audio.AudioPlayer;
import com.jd.mobiledd.sdk.foreground.audio.AudioRecorder;
import com.jd.mobiledd.sdk.foreground.view.GestureDetectView;
import com.jd.mobiledd.sdk.foreground.view.ViewByWatchConnectivity;
import com.jd.mobiledd.sdk.image.BitmapLoader;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.MessageFactory;
import com.jd.mobiledd.sdk.message.iep.receive.IepChatList;
import com.jd.mobiledd.sdk.message.receive.TcpDownWaiterStatus;
import com.jd.mobiledd.sdk.message.request.TcpUpWaiterStatus;
import com.jd.mobiledd.sdk.utils.AlertPlayer;
import com.jd.mobiledd.sdk.utils.DialogUtils2;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.TimeUtil;
import com.jd.mobiledd.sdk.utils.ViewUtils;
import com.jd.smart.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatEditFragment extends BaseFragment implements View.OnClickListener, PacketListener,
		GestureDetectView.GestureListener {

	/**
	 * Delay in milliseconds before the first 200 message after a pop-waiter chat opens.
	 */
	static int refreshDelay = 1000;
	private View titleBar;
	private View titleLeftBtn;
	private TextView titleLeftTextBtn;
	private TextView titleText;
	private ImageView onlineIcon;
	private TextView msgNumText;
	PullToRefreshListView chatListView;
	ChatListAdapter chatAdapter;
	/**
	 * Backing list for chatAdapter. onCreateView replaces it with the query result, so the adapter
	 * is given the new list through setData rather than through the reference passed to its
	 * constructor.
	 */
	List<Object> messages;
	private SharedPreferences prefs;
	private View networkBreakSetting;
	private TextView networkStatusText;
	public String selfPin;
	public String peerPin;

	ForegroundAppSetting appSetting;

	private ViewByWatchConnectivity networkView;

	private ForegroundPacketListenerBroadcast packetListener = new ForegroundPacketListenerBroadcast();
	private RelativeLayout delLayout;
	private ImageView delImage;
	private int waiterState_unused;
	private boolean waiterIsPop = false;
	int unused1 = 0, unused2 = 0;
	private int unreadCount = 0;
	/**
	 * Cleared in onPause unless stayOnPause is set, and set again in onResume. Incoming chat
	 * packets play sound or alert only while it is true.
	 */
	private boolean resumed = true;
	private boolean visible = true;

	private HashMap<String, Object> attributes = new HashMap<String, Object>();
	/**
	 * When true, onPause neither sends state 45 nor clears resumed, so alerts keep playing while
	 * paused.
	 */
	private boolean stayOnPause = false;
	/**
	 * Static, so it is shared by every instance. It is the fallback peer used in onHandlePacketMsg
	 * when pinCache is null.
	 */
	private static String chatPin;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Logger.debug("ChatEditFragment", "ChatEditFragment->onCreate() ------>");

		View newView = inflater
				.inflate(R.layout.jd_dongdong_sdk_chat_edit_layout, container, false);

		Logger.debug("ChatEditFragment", "initView() ------>");
		prefs = this.getActivity().getSharedPreferences("jd_im_sdk_client_preferences", Context.MODE_PRIVATE);
		appSetting = ForegroundAppSetting.getInstance();
		selfPin = appSetting.pin;
		networkView = (ViewByWatchConnectivity) newView.findViewById(R.id.jd_dongdong_sdk_net_view);

		// Sets only the initial state of the offline banner; onNetworkConnected and
		// onNetworkDisconnected toggle it afterwards.
		if (isNetworkAvailable(getActivity()))
			networkView.setVisibility(View.GONE);
		else
			networkView.setVisibility(View.VISIBLE);

		titleBar = newView.findViewById(R.id.jd_dongdong_sdk_rl_title_bar);
		titleLeftBtn = newView.findViewById(R.id.jd_dongdong_sdk_title_left_btn);
		titleLeftBtn.setOnClickListener(this);
		titleLeftBtn.setVisibility(View.GONE);
		titleLeftTextBtn = (TextView) newView.findViewById(R.id.jd_dongdong_sdk_title_left_textview_btn);
		titleLeftTextBtn.setVisibility(View.VISIBLE);
		titleLeftTextBtn.setOnClickListener(this);
		titleText = (TextView) newView.findViewById(R.id.jd_dongdong_sdk_title_text);
		msgNumText = (TextView) newView.findViewById(R.id.jd_dongdong_sdk_title_msg_num);
		msgNumText.setVisibility(View.VISIBLE);
		onlineIcon = (ImageView) newView.findViewById(R.id.jd_dongdong_sdk_title_online_iv);
		onlineIcon.setVisibility(View.VISIBLE);
		this.chatListView = (PullToRefreshListView) newView.findViewById(R.id.jd_dongdong_sdk_lv_chat);

		chatListView.a(new ChatRefreshListener(this, newView));
		this.networkBreakSetting = newView.findViewById(R.id.jd_dongdong_sdk_tab_network_break_setting);
		this.networkStatusText = ((TextView) newView.findViewById(R.id.tv_network_statu));

		delLayout = (RelativeLayout) newView.findViewById(R.id.jd_dongdong_sdk_del);
		delImage = (ImageView) newView.findViewById(R.id.del_image);
		delImage.setOnClickListener(this);

		Logger.debug("ChatEditFragment", "ChatEditFragment: initFrist() ---------->");
		// Extras come from the host activity's intent. waiterIsPop defaults to false, waiterState
		// to 1, and peerPin stays null when mPopWaiterPin is absent.
		Intent intent = getActivity().getIntent();
		waiterIsPop = intent.getBooleanExtra("waiterIsPop", false);
		waiterState_unused = intent.getIntExtra("waiterState", 1);
		peerPin = intent.getStringExtra("mPopWaiterPin");

		// The broadcast listener receives packet receive and send broadcasts on the activity.
		// registerListener below hands it this fragment as its PacketListener, and it runs even
		// when receiver registration fails.
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction("jd.im.sdk.packet.receive");
			filter.addAction("jd.im.sdk.packet.send");
			getActivity().registerReceiver(packetListener, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}

		packetListener.registerListener(this);

		Logger.info("ChatEditFragment", 
				"ChatEditFragment,PopWaiterStatus:" + mainFragment.waiterState);

		// The general service account follows working hours. Any other peer follows the waiter
		// state kept on the host activity, where 0 selects the offline icon.
		if ("jdserver.com".equals(peerPin)) {
			this.onlineIcon.setImageResource(TimeUtil.isWorkingTime() ? R.drawable.jd_dongdong_sdk_online
					: R.drawable.jd_dongdong_sdk_offline);
		} else {
			this.onlineIcon.setImageResource(mainFragment.waiterState == 0 ? R.drawable.jd_dongdong_sdk_offline
					: R.drawable.jd_dongdong_sdk_online);
		}

		// Resize mode keeps the input area above the soft keyboard, and the keyboard starts
		// hidden.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		if (this.messages == null)
			this.messages = new ArrayList<Object>();

		Logger.debug("ChatEditFragment", "ChatEditFragment: initData() ---------->");

		this.chatAdapter = new ChatListAdapter(getActivity(), ChatEditFragment.this,
				chatListView.getRefreshableView(), this.messages, this.packetListener, this.selectedIds);

		this.chatListView.setAdapter(chatAdapter);

		// Title is the vender name, or else the brand name, followed by "|", then the cached aid,
		// or the cached pin when aid is empty. For example, vender "Shop" with aid "a1" gives
		// "Shop|a1". With neither name set, only the aid or pin shows.
		if (mainFragment.waiterIsPop) {
			String venderName = "";
			String brandName = "";
			if (!TextUtils.isEmpty(mainFragment.popWaiterVenderName)) {
				venderName = mainFragment.popWaiterVenderName + "|";
			}
			if (!TextUtils.isEmpty(mainFragment.popWaiterBrandName)) {
				brandName = mainFragment.popWaiterBrandName + "|";
			}
			if (TextUtils.isEmpty(venderName) && TextUtils.isEmpty(brandName)) {
				if (TextUtils.isEmpty(appSetting.aidCache)) {
					String pin = appSetting.pinCache == null ? "" : appSetting.pinCache;
					titleText.setText(pin);
				} else {
					String aid = appSetting.aidCache == null ? "" : appSetting.aidCache;
					titleText.setText(aid);
				}
			} else {
				if (TextUtils.isEmpty(appSetting.aidCache)) {
					String pin = appSetting.pinCache == null ? "" : appSetting.pinCache;
					if (!TextUtils.isEmpty(venderName)) {
						titleText.setText(venderName + pin);
					} else {
						titleText.setText(brandName + pin);
					}
				} else {
					String aid = appSetting.aidCache == null ? "" : appSetting.aidCache;
					if (!TextUtils.isEmpty(venderName)) {
						titleText.setText(venderName + aid);
					} else {
						titleText.setText(brandName + aid);
					}
				}
			}
			// Sends one status request now and schedules message 200 after refreshDelay.
			requestWaiterStatus();
			this.handler.sendEmptyMessageDelayed(200, refreshDelay);
		} else {
			titleText.setText("在线客服");
			this.onlineIcon.setImageResource(TimeUtil.isWorkingTime() ? R.drawable.jd_dongdong_sdk_online
					: R.drawable.jd_dongdong_sdk_offline);
		}
		// Pop-waiter chats key on the cached peer pin and all others on the fixed service account.
		// The unread count is read only after this conversation has been marked read.
		chatPin = mainFragment.waiterIsPop ? appSetting.pinCache : "jdserver.com";
		appSetting.getDbHelper().markRead(selfPin, chatPin);

		unreadCount = appSetting.getDbHelper().getUnreadCount(selfPin);
		// The badge shows only when some unread messages remain.
		msgNumText.setVisibility(View.GONE);
		if (unreadCount > 0) {
			msgNumText.setVisibility(View.VISIBLE);
		}

		String tmpPin = mainFragment.waiterIsPop ? appSetting.pinCache : "jdserver.com";
		if (messages != null && !TextUtils.isEmpty(selfPin) && !TextUtils.isEmpty(tmpPin)) {
			this.messages.clear();
			int dbMsgCount = appSetting.getDbHelper().getMessageCount(appSetting.pin, tmpPin);
			Logger.debug("ChatEditFragment", "ChatEditFragment: initData() dbMsgCount: " + dbMsgCount);
			// Keeps only the newest ten messages. For example, 25 stored gives skip 15 and take
			// 10, while 4 stored gives skip 0 and take 4.
			int skiDbCount = dbMsgCount - 10;
			if (skiDbCount < 0) {
				skiDbCount = 0;
			}
			this.messages = appSetting.getDbHelper().queryMessages(selfPin, tmpPin, skiDbCount,
					dbMsgCount - skiDbCount, false);
			if (messages != null && messages.size() > 0 && chatAdapter != null) {
				this.chatAdapter.setData(messages);
				// Scrolls to the last row so the newest message is visible.
				this.chatListView.getRefreshableView().setSelection(this.chatAdapter.getCount() - 1);
			}
		}

		mainFragment.progressDialog.dismiss();

		return newView;
	}

	/**
	 * Does nothing when no peer pin is cached. When offline it shows a toast instead of sending. A
	 * NullPointerException while building or sending removes pending 200 messages, which ends the
	 * polling cycle.
	 */
	final void requestWaiterStatus() {
		String pin = appSetting.pinCache;
		if (!TextUtils.isEmpty(pin)) {
			try {
				TcpUpWaiterStatus socketSend = (TcpUpWaiterStatus) MessageFactory.creatWaiterStatus(pin);
				if (!JdImSdkWrapper.isNetworkAvailable(getActivity())) {
					showToast("网络连接不可用，请稍候再试...");
				} else {
					appSetting.getServiceManager().sendMessage(socketSend);
				}
			} catch (NullPointerException e) {
				this.handler.removeMessages(200);
			}
		}
	}

	/**
	 * Ids of chosen messages. The adapter and the delete dialog share this same list instance.
	 */
	private ArrayList<String> selectedIds = new ArrayList<String>();

	@Override
	public void onNetworkConnected() {
		networkView.setVisibility(View.GONE);
	}

	@Override
	public void onSwipeUp(View v) {

	}

	@Override
	public void onSwipeRight() {

	}

	@Override
	public void onClick2(View v) {

	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.jd_dongdong_sdk_title_left_btn:
		case R.id.jd_dongdong_sdk_title_left_textview_btn:

			// The activity is finished first, and the keyboard is then hidden through the host
			// activity.
			getActivity().finish();
			ViewUtils.hideSoftInput(mainFragment, view);

			break;
		case R.id.del_image:
			FragmentActivity fa = ChatEditFragment.this.getActivity();
			// The confirm listener receives the live list, so it acts on whatever is selected when
			// OK is pressed.
			final ArrayList<String> selectedList = this.selectedIds;
			final Dialog featureCanChatDialog = DialogUtils2.createDialog(fa,
					R.layout.jd_dongdong_sdk_common_ok_cancel_dialog);
			featureCanChatDialog.setCanceledOnTouchOutside(true);
			TextView content = ((TextView) featureCanChatDialog.findViewById(R.id.jd_dongdong_sdk_dialog_title));
			content.setText("确认删除选中的聊天记录？");

			Button okBtn = ((Button) featureCanChatDialog.findViewById(R.id.jd_dongdong_sdk_dialog_ok_btn));
			Button cancelBtn = ((Button) featureCanChatDialog
					.findViewById(R.id.jd_dongdong_sdk_dialog_cancel_btn));

			okBtn.setOnClickListener(new DeleteConfirmListener(this, featureCanChatDialog, selectedList));
			cancelBtn.setOnClickListener(new DeleteCancelListener(this, featureCanChatDialog));
			featureCanChatDialog.show();
			break;

		default:
			break;
		}
	}

	@Override
	public void onSwipeLeft(View v) {

	}

	@Override
	public void onNetworkDisconnected() {
		networkView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onSwipeDown(View v) {

	}

	@Override
	public void onDestroy() {
		Logger.debug("ChatEditFragment", "ChatEditFragment: onDestroy --->");
		try {
			// Removes pending 200 messages. The nested try means a failed unregisterReceiver still
			// lets unregisterListener run.
			this.handler.removeMessages(200);
			try {
				getActivity().unregisterReceiver(this.packetListener);
			} catch (Exception e) {

			}
			this.packetListener.unregisterListener(this);
		} catch (Exception e) {
			Logger.info("ChatEditFragment: onDestroy -", String.valueOf(e));
		}
		super.onDestroy();
	}

	@Override
	public void onHandlePacketMsg(BaseMessage msg) {
		if (msg != null) {
			try {
				// Only these four chat types raise sound and alert. Each needs its own per-pin
				// setting to equal 1 and resumed to be true. Messages from the current peer
				// (pinCache, else chatPin) stay silent; messages from others play.
				if (msg.type.equals("m_answer") || msg.type.equals("m_answer_seller")
						|| msg.type.equals("message_chat") || msg.type.equals("message_file")) {
					// play sound
					if (AlertSettingsHelper.getSoundSetting(getActivity(), appSetting.pin) == 1
							&& resumed) {

						String tmpPin = null;

						tmpPin = (appSetting.pinCache != null ? appSetting.pinCache : chatPin);

						if (!msg.from.equals(tmpPin)) {
							appSetting.playSound();
						}
					}

					if (AlertSettingsHelper.getAlertSetting(getActivity(), appSetting.pin) == 1
							&& resumed) {

						String tmpPin = null;

						tmpPin = (appSetting.pinCache != null ? appSetting.pinCache : chatPin);

						if (!msg.from.equals(tmpPin)) {
							AlertPlayer.play(getActivity());
						}
					}
				} else if (msg.type.equals("m_waiter_status")
						&& (msg instanceof TcpDownWaiterStatus)) {
					TcpDownWaiterStatus status = (TcpDownWaiterStatus) msg;
					if (status != null && status.data != null && status.data.size() > 0) {
						for (TcpDownWaiterStatus.Body body : status.data) {
							if (body.pin.equals(appSetting.pinCache)) {
								if (body.status == 0)
									this.onlineIcon.setImageResource(R.drawable.jd_dongdong_sdk_offline);
								else
									this.onlineIcon.setImageResource(R.drawable.jd_dongdong_sdk_online);
								IepChatList.Body userBody = new IepChatList.Body();
								userBody.id = body.pin;
								userBody.status = body.status;
								appSetting.getDbHelper().updateContactStatus(ForegroundAppSetting.getInstance().pin,
										userBody);

								break;
							}
						}
					}
					this.handler.removeMessages(200);
					this.handler.sendEmptyMessageDelayed(200, 60000L);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPause() {
		Logger.debug("ChatEditFragment", "ChatEditFragment: onPause --->");
		try {
			if (!stayOnPause) {
				// Sends state 45 on pause and state 44 on resume. Both codes are passed to the
				// service manager unchanged.
				ForegroundAppSetting.getInstance().getServiceManager().sendChatState(45);
				resumed = false;
			}
			visible = false;
		} catch (Exception e) {

		}
		super.onPause();
	}

	@Override
	public void onResume() {
		try {
			ForegroundAppSetting.getInstance().getServiceManager().sendChatState(44);
			Notifier notifier = new Notifier(getActivity());
			// Clears the pending chat notification while the chat is on screen.
			notifier.cancelNotification();
			resumed = true;
		} catch (Exception e) {

		}
		super.onResume();
	}

	@Override
	public void onStop() {
		Logger.debug("ChatEditFragment", "ChatActivity: onStop --->" + selfPin);
		// Stops any audio playback and recording once the fragment is no longer visible.
		AudioPlayer.stop();
		AudioRecorder.stop();
		super.onStop();
	}

	/**
	 * Bitmap loader that reports back through a ChatBitmapCallback bound to this fragment.
	 */
	private BitmapLoader sessionManager = new BitmapLoader(getActivity(), new ChatBitmapCallback(this));

	// Message 200 triggers a periodic waiter status request
	protected Handler handler = new WaiterStatusHandler(this);
}
