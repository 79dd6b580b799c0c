/*
 * Builds a settings screen for chat alerts and local chat data. On create it reads the sound,
 * vibration, new-message, more-message and auto-sleep values for the current pin from
 * AlertSettingsHelper, then copies them into Boolean fields and switch images. Each switch tap
 * flips its field, updates the image, pushes the value into ForegroundAppSetting and saves it
 * back. Clear rows open a confirm dialog that runs a JdImSdkWrapper call on OK. While resumed, a
 * broadcast receiver forwards packets to onHandlePacketMsg, which plays sound or vibration for
 * chat messages when the saved flags and shouldPlayingSound allow it.
 */
package com.jd.mobiledd.sdk.foreground.activity;

import android.app.Dialog;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.mobiledd.sdk.AlertSettingsHelper;
import com.jd.mobiledd.sdk.JdImSdkWrapper;
import com.jd.mobiledd.sdk.core.Notifier;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.foreground.ForegroundPacketListenerBroadcast;
import com.jd.mobiledd.sdk.foreground.PacketListener;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.utils.AlertPlayer;
import com.jd.mobiledd.sdk.utils.DialogUtils2;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.ToastUtil;
import com.jd.smart.R;

/**
 * The activity is both the click handler for every switch and row and the PacketListener handed to
 * the broadcast receiver, so this one instance registers and unregisters itself on each resume and
 * pause.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, PacketListener {
	
	private final String TAG = SettingActivity.class.getSimpleName();
	/**
	 * These defaults last only when a stored state is neither 0 nor 1, because the if-chains in
	 * initView overwrite them for each 0/1 pair.
	 */
	private Boolean bSwitchVibratorBtnCheckState = true;
	private Boolean bSwitchSoundBtnCheckState = true;
	private Boolean bSwitchNewMsgBtnCheckState = false;
	private Boolean bSwitchMoreMsgBtnCheckState = false;
	private Boolean bAutoUpdateState = true;
    private TextView titleBar;
	private ImageView leftImage;
	private ImageView sound;
	private ImageView vibrate;
	private ImageView newMessageNotice;
	private ImageView MessageNoticeMore;
	private RelativeLayout clearRrecentchat;
	private RelativeLayout clearAllChatmessage;
	private RelativeLayout clearCache;
	private View autoSleepBtn;
	TextView AutoSleepNotice;
	private TextView settingChat;
	private TextView settingMsg;
	private SharedPreferences mSharedPreferences;
	/**
	 * Gates alert playback in onHandlePacketMsg. onResume sets it true and onPause sets it false,
	 * so a packet delivered after pausing plays no sound and no vibration.
	 */
	private boolean shouldPlayingSound = true;
	

	/**
	 * One receiver per activity. registerReceiver and unregisterReceiver must get this same object
	 * for the pair to match.
	 */
	private ForegroundPacketListenerBroadcast mForegroundPacketRecevieBroadcast = new ForegroundPacketListenerBroadcast();

	/**
	 * Registers the receiver for the send and receive packet actions, then adds the listener to
	 * it. If registerReceiver throws, only the stack trace is printed and the listener is still
	 * added, so callers never see the failure.
	 */
	public void registPacketListener(PacketListener mPacketListener){
		try {
			IntentFilter mIntentFilter = new IntentFilter();
			mIntentFilter.addAction("jd.im.sdk.packet.send");
			mIntentFilter.addAction("jd.im.sdk.packet.receive");

			registerReceiver(mForegroundPacketRecevieBroadcast, mIntentFilter);
		} catch (Exception e) {
			e.printStackTrace();

		}
		
		mForegroundPacketRecevieBroadcast.registerListener(mPacketListener);
	}
	
	/**
	 * Reverses registPacketListener. Android throws when unregistering a receiver that is not
	 * registered, as happens when onDestroy follows onPause; that exception is dropped so the
	 * listener removal still runs.
	 */
	public void unregistPacketListener(PacketListener mPacketListener){
		try {
			unregisterReceiver(mForegroundPacketRecevieBroadcast);
		} catch (Exception e) {		}

		mForegroundPacketRecevieBroadcast.unregisterListener(mPacketListener);
	}
	
	/**
	 * Called by creatDialog only after OK is pressed, with the OK button as its view.
	 */
	interface DialogClickListener{
		void onClick(View view);
	}
	
	/**
	 * Shows an OK/cancel dialog titled with the given text. Both buttons dismiss it first, and
	 * only OK then calls the listener, so a null listener gives a dialog that just closes.
	 * Touching outside also closes it without calling the listener.
	 */
	private void creatDialog(String title, final DialogClickListener listener){
		final Dialog dialog = DialogUtils2.createDialog(this, R.layout.jd_dongdong_sdk_common_ok_cancel_dialog);
		dialog.setCanceledOnTouchOutside(true);
		TextView titleText = (TextView) dialog.findViewById(R.id.jd_dongdong_sdk_dialog_title);
		titleText.setText(title);
		Button ok = (Button) dialog.findViewById(R.id.jd_dongdong_sdk_dialog_ok_btn);
		Button cancel = (Button) dialog.findViewById(R.id.jd_dongdong_sdk_dialog_cancel_btn);
		ok.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(listener != null)
					listener.onClick(v);
			}
		});
		cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Shows the auto-sleep picker with no OK step. A new hour value is saved as soon as the
	 * checked button changes, and the cancel button only closes the dialog.
	 */
	private void creatDialogAutoUpdate(String title){
		final Dialog dialog = DialogUtils2.createDialog(this, R.layout.jd_dongdong_sdk_common_auto_update_cancel_dialog);
		dialog.setCanceledOnTouchOutside(true);
		TextView titleText = (TextView) dialog.findViewById(R.id.jd_dongdong_sdk_dialog_title);
		titleText.setText(title);
		RadioGroup group = (RadioGroup) dialog.findViewById(R.id.radio_group);
		// Pre-checks the button that matches the stored hours: 0, 1, 6, 12 and 24 map to buttons
		// one to five. Any other stored value leaves every button unchecked.
		switch (AlertSettingsHelper.getAutoSleepHours(SettingActivity.this, ForegroundAppSetting.getInstance().pin)){
			case 0:
				RadioButton autoUpdate1 = (RadioButton)dialog.findViewById(R.id.radio_btn_one);
				autoUpdate1.setChecked(true);
				break;
			case 1:
				RadioButton autoUpdate = (RadioButton)dialog.findViewById(R.id.radio_btn_two);
				autoUpdate.setChecked(true);
				break;
			case 6:
				RadioButton autoUpdate2 = (RadioButton)dialog.findViewById(R.id.radio_btn_three);
				autoUpdate2.setChecked(true);
				break;
			case 12:
				RadioButton autoUpdate3 = (RadioButton)dialog.findViewById(R.id.radio_btn_four);
				autoUpdate3.setChecked(true);
				break;
			case 24:
				RadioButton autoUpdate4 = (RadioButton)dialog.findViewById(R.id.radio_btn_five);
				autoUpdate4.setChecked(true);
				break;
		}
		// The listener is attached after the pre-check, so the setChecked above does not save the
		// value again or rewrite the notice.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 获取变更后的选中项的ID
				int radioButtonId = group.getCheckedRadioButtonId();
				// The notice text uses this button's own label. For example, picking
				// radio_btn_four saves 12 and places that button's text into the sentence instead
				// of the number.
				RadioButton rb = (RadioButton) dialog.findViewById(radioButtonId);
				switch (group.getCheckedRadioButtonId()){
					case R.id.radio_btn_one:
						// The 0 case writes a fixed notice without the button label, unlike the
						// other four cases.
						AutoSleepNotice.setText("未使用咚咚时，不自动休眠");
						AlertSettingsHelper.setAutoSleepHours(SettingActivity.this, ForegroundAppSetting.getInstance().pin, 0);
						break;
					case R.id.radio_btn_two:
						AlertSettingsHelper.setAutoSleepHours(SettingActivity.this, ForegroundAppSetting.getInstance().pin, 1);
						AutoSleepNotice.setText("超过" + rb.getText() + "未使用咚咚，则自动休眠，不接收消息");
						break;
					case R.id.radio_btn_three:
						AlertSettingsHelper.setAutoSleepHours(SettingActivity.this, ForegroundAppSetting.getInstance().pin, 6);
						AutoSleepNotice.setText("超过" + rb.getText() + "未使用咚咚，则自动休眠，不接收消息");
						break;
					case R.id.radio_btn_four:
						AlertSettingsHelper.setAutoSleepHours(SettingActivity.this, ForegroundAppSetting.getInstance().pin, 12);
						AutoSleepNotice.setText("超过" + rb.getText() + "未使用咚咚，则自动休眠，不接收消息");
						break;
					case R.id.radio_btn_five:
						AlertSettingsHelper.setAutoSleepHours(SettingActivity.this, ForegroundAppSetting.getInstance().pin, 24);
						AutoSleepNotice.setText("超过" + rb.getText() + "未使用咚咚，则自动休眠，不接收消息");
						break;
				}
			}
		});

		Button cancel = (Button) dialog.findViewById(R.id.jd_dongdong_sdk_dialog_cancel_btn);
		cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	
	private void initBtnStatus(ImageView imageView, int status){
		imageView.setImageResource(status);
	}
    
    /**
     * Binds views, shows the stored auto-sleep notice, routes clicks to this activity and loads
     * the four alert switches. It must run after setContentView, since every findViewById here
     * depends on that layout.
     */
    private void initView(){
		titleBar = (TextView) findViewById(R.id.jd_dongdong_sdk_title_text);
		titleBar.setText("设置");
    	leftImage=(ImageView) findViewById(R.id.jd_dongdong_sdk_title_left_btn);
    	leftImage.setOnClickListener(this);
    	settingMsg=(TextView) findViewById(R.id.tv_setting_message_mode);
		settingChat=(TextView) findViewById(R.id.tv_setting_chat);
    	newMessageNotice=(ImageView) findViewById(R.id.iv_switch_newmessage_icon);
		MessageNoticeMore=(ImageView)findViewById(R.id.iv_switch_messagemore_icon);
    	sound=(ImageView) findViewById(R.id.iv_switch_sound_icon);
    	vibrate=(ImageView) findViewById(R.id.iv_switch_vibration_icon);
		clearRrecentchat=(RelativeLayout) findViewById(R.id.tv_setting_clear_recentchat);
		clearAllChatmessage=(RelativeLayout) findViewById(R.id.tv_setting_clear_all_chatmessage);
		clearCache=(RelativeLayout) findViewById(R.id.tv_setting_clear_cache);
		autoSleepBtn = findViewById(R.id.tv_setting_auto_sleep_btn);
		AutoSleepNotice = (TextView) findViewById(R.id.tv_setting_auto_sleep_notice);
		// Uses the same hour values as the dialog. A stored value outside 0, 1, 6, 12 and 24
		// leaves the notice with whatever text the layout gives it.
		switch (AlertSettingsHelper.getAutoSleepHours(SettingActivity.this, ForegroundAppSetting.getInstance().pin)){
			case 0:
				AutoSleepNotice.setText("未使用咚咚时,不自动休眠");
				break;
			case 1:
				AutoSleepNotice.setText("超过1个小时未使用咚咚，则自动休眠，不接收消息");
				break;
			case 6:
				AutoSleepNotice.setText("超过6个小时未使用咚咚，则自动休眠，不接收消息");
				break;
			case 12:
				AutoSleepNotice.setText("超过12个小时未使用咚咚，则自动休眠，不接收消息");
				break;
			case 24:
				AutoSleepNotice.setText("超过24个小时未使用咚咚，则自动休眠，不接收消息");
				break;
		}


		autoSleepBtn.setOnClickListener(this);
		clearRrecentchat.setOnClickListener(this);
		clearAllChatmessage.setOnClickListener(this);
		clearCache.setOnClickListener(this);
		newMessageNotice.setOnClickListener(this);

		MessageNoticeMore.setOnClickListener(this);
		sound.setOnClickListener(this);
    	vibrate.setOnClickListener(this);
		// Each state is read as an int for the current pin. syncSettings runs after all four
		// reads, so the switches show the values read before it.
		int soundNoticeState=AlertSettingsHelper.getSoundEnabled(SettingActivity.this,ForegroundAppSetting.getInstance().pin);
		int newMsgNoticeState=AlertSettingsHelper.getNewMessageEnabled(SettingActivity.this,ForegroundAppSetting.getInstance().pin);
		int moreMsgNoticeState=AlertSettingsHelper.getMoreMessageEnabled(SettingActivity.this,ForegroundAppSetting.getInstance().pin);
		int vibrateNoticeState=AlertSettingsHelper.getVibrateEnabled(SettingActivity.this,ForegroundAppSetting.getInstance().pin);
		AlertSettingsHelper.syncSettings(SettingActivity.this,ForegroundAppSetting.getInstance().pin);

		// Sound and vibration are handled as a pair, and the four branches cover every 0/1
		// combination, setting each Boolean together with its image. For example, sound 0 with
		// vibrate 1 gives sound off and vibrate on. Any other stored value skips all branches, so
		// both fields keep their true defaults.
		if(soundNoticeState==1&&vibrateNoticeState==1){
			bSwitchVibratorBtnCheckState=true;
			bSwitchSoundBtnCheckState=true;
			sound.setImageResource(R.drawable.jd_dongdong_sdk_switch_on);
			vibrate.setImageResource(R.drawable.jd_dongdong_sdk_switch_on);
		}else if(soundNoticeState==0&&vibrateNoticeState==1){
			sound.setImageResource(R.drawable.jd_dongdong_sdk_switch_off);
			bSwitchSoundBtnCheckState=false;
			bSwitchVibratorBtnCheckState=true;
			vibrate.setImageResource(R.drawable.jd_dongdong_sdk_switch_on);
		}else if(soundNoticeState==1&&vibrateNoticeState==0){
			bSwitchVibratorBtnCheckState=false;
			sound.setImageResource(R.drawable.jd_dongdong_sdk_switch_on);
			bSwitchSoundBtnCheckState=true;
			vibrate.setImageResource(R.drawable.jd_dongdong_sdk_switch_off);
		}else if(soundNoticeState==0&&vibrateNoticeState==0){
			bSwitchSoundBtnCheckState=false;
			sound.setImageResource(R.drawable.jd_dongdong_sdk_switch_off);
			bSwitchVibratorBtnCheckState=false;
			vibrate.setImageResource(R.drawable.jd_dongdong_sdk_switch_off);
		}
		// New-message and more-message follow the same pattern. Outside 0/1, both fields keep
		// their false defaults.
		if(newMsgNoticeState==1&&moreMsgNoticeState==1){
			bSwitchNewMsgBtnCheckState=true;
			bSwitchMoreMsgBtnCheckState=true;
			newMessageNotice.setImageResource(R.drawable.jd_dongdong_sdk_switch_on);
			MessageNoticeMore.setImageResource(R.drawable.jd_dongdong_sdk_switch_on);
		}else if(newMsgNoticeState==0&&moreMsgNoticeState==1){
			newMessageNotice.setImageResource(R.drawable.jd_dongdong_sdk_switch_off);
			bSwitchNewMsgBtnCheckState=false;
			bSwitchMoreMsgBtnCheckState=true;
			MessageNoticeMore.setImageResource(R.drawable.jd_dongdong_sdk_switch_on);
		}else if(newMsgNoticeState==1&&moreMsgNoticeState==0){
			bSwitchMoreMsgBtnCheckState=false;
			newMessageNotice.setImageResource(R.drawable.jd_dongdong_sdk_switch_on);
			bSwitchNewMsgBtnCheckState=true;
			MessageNoticeMore.setImageResource(R.drawable.jd_dongdong_sdk_switch_off);
		}else if(newMsgNoticeState==0&&moreMsgNoticeState==0){
			bSwitchMoreMsgBtnCheckState=false;
			newMessageNotice.setImageResource(R.drawable.jd_dongdong_sdk_switch_off);
			bSwitchNewMsgBtnCheckState=false;
			MessageNoticeMore.setImageResource(R.drawable.jd_dongdong_sdk_switch_off);
		}
    }

	@Override
	public void onClick(View v) {
		// Dispatches on the id of the clicked view.
		switch(v.getId()){
		// Each switch case flips its Boolean, then uses the new value to set the image, push 1 or
		// 0 into ForegroundAppSetting and save the same 1 or 0 for the pin, so the field, image
		// and stored value stay in step. The new-message switch maps to setSessionStatus.
		case R.id.iv_switch_newmessage_icon:
			if(bSwitchNewMsgBtnCheckState){
				bSwitchNewMsgBtnCheckState=false;
			}else{
				bSwitchNewMsgBtnCheckState=true;
			}
			if(bSwitchNewMsgBtnCheckState){
				ForegroundAppSetting.getInstance().setSessionStatus(1);
				newMessageNotice.setImageResource(R.drawable.jd_dongdong_sdk_switch_on);
				AlertSettingsHelper.setNewMessageEnabled(SettingActivity.this,ForegroundAppSetting.getInstance().pin,1);
			}else{
				ForegroundAppSetting.getInstance().setSessionStatus(0);
				newMessageNotice.setImageResource(R.drawable.jd_dongdong_sdk_switch_off);
				AlertSettingsHelper.setNewMessageEnabled(SettingActivity.this,ForegroundAppSetting.getInstance().pin,0);
			}
			
			break;
		// The more-message switch maps to setSessionLevel.
		case R.id.iv_switch_messagemore_icon:
			if(bSwitchMoreMsgBtnCheckState){
				bSwitchMoreMsgBtnCheckState=false;
			}else{
				bSwitchMoreMsgBtnCheckState=true;
			}
			if(bSwitchMoreMsgBtnCheckState){
				ForegroundAppSetting.getInstance().setSessionLevel(1);
				MessageNoticeMore.setImageResource(R.drawable.jd_dongdong_sdk_switch_on);
				AlertSettingsHelper.setMoreMessageEnabled(SettingActivity.this,ForegroundAppSetting.getInstance().pin,1);
			}else{
				ForegroundAppSetting.getInstance().setSessionLevel(0);
				MessageNoticeMore.setImageResource(R.drawable.jd_dongdong_sdk_switch_off);
				AlertSettingsHelper.setMoreMessageEnabled(SettingActivity.this,ForegroundAppSetting.getInstance().pin,0);
			}
			
			break;
		case R.id.iv_switch_sound_icon:
			if(bSwitchSoundBtnCheckState){
				bSwitchSoundBtnCheckState=false;
			}else{
				bSwitchSoundBtnCheckState=true;
			}
			// The sound switch maps to setSessionMode. Turning it on also plays the sound once
			// through ForegroundAppSetting; turning it off plays nothing.
			if(bSwitchSoundBtnCheckState){
				ForegroundAppSetting.getInstance().setSessionMode(1);
				ForegroundAppSetting.getInstance().playSound();
				sound.setImageResource(R.drawable.jd_dongdong_sdk_switch_on);
				AlertSettingsHelper.setSoundEnabled(SettingActivity.this,ForegroundAppSetting.getInstance().pin,1);
			}else{
				ForegroundAppSetting.getInstance().setSessionMode(0);
				sound.setImageResource(R.drawable.jd_dongdong_sdk_switch_off);
				AlertSettingsHelper.setSoundEnabled(SettingActivity.this,ForegroundAppSetting.getInstance().pin,0);
			}
			
			break;
		case R.id.iv_switch_vibration_icon:
			if(bSwitchVibratorBtnCheckState){
				bSwitchVibratorBtnCheckState=false;
			}else{
				bSwitchVibratorBtnCheckState=true;
			}
			// The vibration switch maps to setSessionType. Turning it on also calls
			// AlertPlayer.play once.
			if(bSwitchVibratorBtnCheckState){
				ForegroundAppSetting.getInstance().setSessionType(1);
				vibrate.setImageResource(R.drawable.jd_dongdong_sdk_switch_on);
				AlertPlayer.play(SettingActivity.this);
				AlertSettingsHelper.setVibrateEnabled(SettingActivity.this,ForegroundAppSetting.getInstance().pin,1);
			}else{
				ForegroundAppSetting.getInstance().setSessionType(0);
				vibrate.setImageResource(R.drawable.jd_dongdong_sdk_switch_off);
				AlertSettingsHelper.setVibrateEnabled(SettingActivity.this,ForegroundAppSetting.getInstance().pin,0);
			}
			
			break;
		case R.id.tv_setting_auto_sleep_btn:
			creatDialogAutoUpdate("自动休眠");
			break;
			// A result of -1 from clearRecentChat means failure. Any other value, including 0,
			// shows the done toast.
			case R.id.tv_setting_clear_recentchat:
				creatDialog("清空会话列表后,聊天记录依然保留,确定清空?", new DialogClickListener(){
					public void onClick(View view) {
						if (!(JdImSdkWrapper.clearRecentChat() == -1)) {
							ToastUtil.show("清空完毕");
						}else{
							ToastUtil.show("操作失败,稍后重试");
						}
					}});
				break;
		// clearChatMsg uses the same -1 failure rule as the recent-chat row.
		case R.id.tv_setting_clear_all_chatmessage:
			creatDialog("确定要清空本地所有聊天记录?", new DialogClickListener(){
				public void onClick(View view) {
					if (!(JdImSdkWrapper.clearChatMsg()==-1)) {
						ToastUtil.show("清空完毕");
					}else{
						ToastUtil.show("操作失败,稍后重试");
					}
			}});
			break;
		case R.id.tv_setting_clear_cache:
			// No result is checked here. clearCache runs, image auto-download is updated with the
			// string "0", and the done toast always follows.
			creatDialog("清除后，本地聊天记录中的图片等多媒体消息将被删除,确定清除?", new DialogClickListener(){
				public void onClick(View view) {
					JdImSdkWrapper.clearCache();
					JdImSdkWrapper.updateImageAutoDownLoad(String.valueOf(0));
						ToastUtil.show("清空完毕");
						
				}});
			break;
			// The title bar's left button closes the screen.
			case R.id.jd_dongdong_sdk_title_left_btn:
				finish();
				break;

		    default:
			break;
		}
	}
	
	  @Override
	    protected void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		    mSharedPreferences = getSharedPreferences("jd_im_sdk_client_preferences", MODE_PRIVATE);
		    setContentView(R.layout.jd_dongdong_sdk_setting_activity);
		    JdImSdkWrapper.getInst().addActivity(this);
		    initView();
	    }
	@Override
	protected void onDestroy() {
		JdImSdkWrapper.getInst().removeActivity(this);
		unregistPacketListener(this);
		super.onDestroy();
	}

	@Override
	public void onHandlePacketMsg(BaseMessage msg) {
		if(msg != null){
			if(msg.type.equals("m_answer") || msg.type.equals("m_answer_seller")
				|| msg.type.equals("message_chat") || msg.type.equals("message_file")){
				if(AlertSettingsHelper.getSoundEnabled(SettingActivity.this,ForegroundAppSetting.getInstance().pin)
						== 1&&shouldPlayingSound)ForegroundAppSetting.getInstance().playSound();
				if(AlertSettingsHelper.getVibrateEnabled(SettingActivity.this,ForegroundAppSetting.getInstance().pin)
						== 1&&shouldPlayingSound)AlertPlayer.play(SettingActivity.this);
			}
		}
	}
	
	/**
	 * Network-on events are ignored on this screen.
	 */
	@Override
	public void onNetOn() {}
	
	/**
	 * Network-off events are ignored on this screen.
	 */
	@Override
	public void onNetoff() {}

	@Override
	protected void onPause() {
		unregistPacketListener(this);
		Logger.debug(TAG, "onPause() ------>");
		try{
			shouldPlayingSound = false;
			ForegroundAppSetting.getInstance().getServiceManager().notifyLifecycle(15);
		}catch(Exception e){}
		super.onPause();
	}
	
	
	@Override
	protected void onResume() {
		Logger.debug(TAG, "onResume() ------>");
		registPacketListener(this);
		shouldPlayingSound = true;
		ForegroundAppSetting.getInstance().getServiceManager().notifyLifecycle(14);
		
		Notifier mNotifier = new Notifier(this);
		mNotifier.cancelNotification();
		super.onResume();
	}


	
}
