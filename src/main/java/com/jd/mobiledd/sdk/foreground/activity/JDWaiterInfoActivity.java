/*
 * Backs the chat info screen. Its buttons open the history list, close the screen, or ask for
 * confirmation before deleting the stored messages for the current pin. Confirmation goes through
 * TwoOptionsDialogFragment, which is given this activity as its callback for the positive and
 * negative options. While resumed, the screen registers for packet broadcasts and plays the
 * per-pin sound and alert cues for incoming chat messages. It also reports page state to the
 * service manager on resume and on pause.
 */
package com.jd.mobiledd.sdk.foreground.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jd.mobiledd.sdk.AlertSettingsHelper;
import com.jd.mobiledd.sdk.JdImSdkWrapper;
import com.jd.mobiledd.sdk.core.Notifier;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.foreground.ForegroundPacketListenerBroadcast;
import com.jd.mobiledd.sdk.foreground.Fragment.TwoOptionsDialogFragment;
import com.jd.mobiledd.sdk.foreground.PacketListener;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.utils.AlertPlayer;
import com.jd.mobiledd.sdk.utils.DialogUtils2;
import com.jd.smart.R;

public class JDWaiterInfoActivity extends BaseActivity implements DialogInterface.OnCancelListener, View.OnClickListener, TwoOptionsDialogFragment.Callback, PacketListener {

    /**
     * Settings singleton fetched once when the activity is constructed; it supplies the pin, the
     * database helper and the sound player used below.
     */
    private ForegroundAppSetting mSetting = ForegroundAppSetting.getInstance();

    private ForegroundPacketListenerBroadcast mForegroundPacketRecevieBroadcast = new ForegroundPacketListenerBroadcast();

    /**
     * Built in onContentChanged; cancelling it reveals mEmpty through onCancel.
     */
    private Dialog mProgressDialog;

    private TextView mEmpty;

    private boolean shouldPlayingSound = true;

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Runs when the progress dialog is cancelled and shows the empty-state text in its place.
        mEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.jd_dongdong_sdk_view_chat_history:
                startActivity(new Intent(this, JDHistoryMsgActivity.class));
                break;
            case R.id.jd_dongdong_sdk_title_left_btn:
                finish();
                break;
            case R.id.jd_dongdong_sdk_clear_chat_history:
                // Nothing is deleted here; messages are deleted only if the user confirms, in
                // onPositiveOption.
                new TwoOptionsDialogFragment(getString(R.string.jd_waiter_info_message_clear_chat_history), this).show(getSupportFragmentManager(), "");
                break;
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        findViewById(R.id.jd_dongdong_sdk_title_left_btn).setOnClickListener(this);
        mProgressDialog = DialogUtils2.createDialog(this, R.layout.jd_dongdong_sdk_customprogressdialog);
        mProgressDialog.setOnCancelListener(this);
        mEmpty = (TextView) findViewById(R.id.jd_dongdong_sdk_jd_empty);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jd_dongdong_sdk_jd_waiter_info);
        // Registers with the wrapper once the layout is set; onDestroy removes it again.
        JdImSdkWrapper.getInst().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        unregistPacketListener(this);
        try {
            // Wrapped so an exception from the wrapper cannot stop super.onDestroy from running.
            JdImSdkWrapper.getInst().removeActivity(this);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onHandlePacketMsg(BaseMessage baseMessage) {
        // Only these four message types raise cues; null and other types are ignored.
        if (baseMessage != null
                && (baseMessage.type.equals("m_answer")
                || baseMessage.type.equals("m_answer_seller")
                || baseMessage.type.equals("message_chat") || baseMessage.type
                .equals("message_file"))) {
            // Each cue plays when its per-pin setting equals 1 and the screen has not been paused.
            if (AlertSettingsHelper.getSoundSetting(this, mSetting.pin) == 1 && shouldPlayingSound) {
                mSetting.playSound();
            }
            if (AlertSettingsHelper.getAlertSetting(this, mSetting.pin) == 1 && shouldPlayingSound) {
                AlertPlayer.play(this);
            }
        }
    }

    @Override
    public void onNegativeOption() {
    }

    @Override
    public void onNetOn() {
    }

    @Override
    public void onNetoff() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        // Detaching here and again in onDestroy makes the second unregistration throw, and the
        // helper ignores that exception.
        unregistPacketListener(this);
        try {
            shouldPlayingSound = false;
            ForegroundAppSetting.getInstance()
                    .getServiceManager().notifyPageState(25);
        } catch (Exception e) {
        }
        super.onPause();
    }

    @Override
    public void onPositiveOption() {
        // Marks the result as OK for the caller, then deletes the stored history messages for the
        // pin and the server account.
        setResult(RESULT_OK);
        mSetting.getDbHelper().clearHistoryMessages(mSetting.pin, "jdserver.com");
    }

    @Override
    protected void onResume() {
        registPacketListener(this);
        shouldPlayingSound = true;
        ForegroundAppSetting.getInstance()
                .getServiceManager().notifyPageState(24);
        new Notifier(this).cancelNotification();
        super.onResume();
    }

    public void registPacketListener(PacketListener listener) {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("jd.im.sdk.packet.send");
            filter.addAction("jd.im.sdk.packet.receive");
            // Listens for both the sent and the received packet actions; failures are printed and
            // the listener is still attached.
            registerReceiver(mForegroundPacketRecevieBroadcast, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mForegroundPacketRecevieBroadcast.registerListener(listener);
    }

    public void unregistPacketListener(PacketListener listener) {
        try {
            // Ignores the exception Android throws when the receiver is already unregistered.
            unregisterReceiver(mForegroundPacketRecevieBroadcast);
        } catch (Exception e) {
        }
        mForegroundPacketRecevieBroadcast.unregisterListener(listener);
    }
}
