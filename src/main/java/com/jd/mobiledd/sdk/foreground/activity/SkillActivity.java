/*
 * Runs the screen where a user picks a skill group before a chat opens. initFrist reads the launch
 * intent, builds the views, the adapter and the progress dialog, and then sends a
 * SkillGroupRequest2 whose callback decides the next step. With several groups the list is filled
 * and a tap on a row opens MainFragment; with exactly one group MainFragment opens at once; with
 * none a message is shown. A failed request is retried through mHandler until mRetryTime runs out,
 * and then a reload panel appears. Between onResume and onPause a broadcast receiver forwards
 * packets to onHandlePacketMsg, which may play a sound or vibrate.
 */
package com.jd.mobiledd.sdk.foreground.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.mobiledd.sdk.AlertSettingsHelper;
import com.jd.mobiledd.sdk.JdImSdkWrapper;
import com.jd.mobiledd.sdk.config.GlobalConfig;
import com.jd.mobiledd.sdk.core.Notifier;
import com.jd.mobiledd.sdk.net.request.SkillGroupRequest2;
import com.jd.mobiledd.sdk.net.callback.MessageCallback;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.foreground.ForegroundPacketListenerBroadcast;
import com.jd.mobiledd.sdk.foreground.Fragment.MainFragment;
import com.jd.mobiledd.sdk.foreground.PacketListener;
import com.jd.mobiledd.sdk.foreground.adapter.SkillGroupAdapter;
import com.jd.mobiledd.sdk.foreground.view.ViewByWatchConnectivity;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.iep.receive.IepGetSkillGroup;
import com.jd.mobiledd.sdk.message.iep.receive.IepRequestService;
import com.jd.mobiledd.sdk.utils.AlertPlayer;
import com.jd.mobiledd.sdk.utils.DialogUtils2;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.smart.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Acts as the click listener for the title bar back button and the reload button, the item
 * listener for the skill list, and the PacketListener for the broadcast receiver.
 */
public class SkillActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, PacketListener {
	
    /**
     * Progress dialog shown while a request runs; it is set to null once a request finishes, and
     * onClick then rebuilds it through initData.
     */
    Dialog dialog;
    LinearLayout list_lin;
    RelativeLayout reload_rel;
    private Button reload_button;
    TextView mTitleBarTv;
    SkillGroupAdapter mVHSkillGroupListAdapter;
    /**
     * Payload read from the WEILIAN_VALUE extra; its scene field picks the request scene, and it
     * is passed on unchanged to MainFragment.
     */
    IepRequestService.Body body;
    /**
     * One request object that every attempt reuses, so the callback reads results from this field
     * and not from the message.
     */
    SkillGroupRequest2 mTBoSkillGroup = new SkillGroupRequest2();
    
    private View mLeftTitlebarButton;

    private ListView skillListView;

    private String TAG = "SkillActivity";
    private int mRetryTimeMax = 3;
    /**
     * Attempts left for automatic retries, counted down by mHandler and never reset in this class.
     */
    int mRetryTime = mRetryTimeMax;
    /**
     * Message code that mHandler treats as "retry the request"; onDestroy and the cancel listener
     * remove pending ones.
     */
    public final int REQUEST_SKILL_GROUP_KEY = 11;
    /**
     * Value of the fromjimi extra, passed on as is to MainFragment.
     */
    int mFromJimi = 0;
    private int times = 3;
    private ViewByWatchConnectivity viewByWatchConnectivity;

    private SharedPreferences mSharedPreferences;
    private ForegroundAppSetting setting;
    /**
     * True only between onResume and onPause, so alerts are skipped while the screen is not in
     * front.
     */
    private boolean shouldPlayingSound = true;
    private ForegroundPacketListenerBroadcast mForegroundPacketRecevieBroadcast = new ForegroundPacketListenerBroadcast();
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case REQUEST_SKILL_GROUP_KEY:
                    // Counts down before sending: starting at 3, the first request plus three
                    // retries run, and when the fourth attempt fails mRetryTime is 0 and the
                    // reload panel appears.
                    mRetryTime = mRetryTime - 1;
                    requestSkillGroup();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sets the callback before the first send, so the response of that first request already
     * reaches this handler.
     */
    private void getJdSkillGroup() {

        MessageCallback o = new MessageCallback() {
            @Override
            public void onFinished(Message msg) {
                // A result is handled only when what is 1 and obj is the request; any other
                // outcome just closes the dialog.
                if (1 == msg.what && msg.obj != null) {
                    if (msg.obj instanceof SkillGroupRequest2) {
                        if (mTBoSkillGroup.isSuccess()) {
                            Logger.debug("TAG", "SkillActivity->getJdSkillGroup onFinished body.size()-> " + mTBoSkillGroup.response.body.size());
                            // More than one group shows the list; the second branch holds exactly
                            // one group, and an empty list ends in the final message.
                            if (mTBoSkillGroup.response.body.size() > 1) {
                                mTitleBarTv.setText("选择咨询问题");
                                ArrayList<IepGetSkillGroup.Body> list = new ArrayList<IepGetSkillGroup.Body>(mTBoSkillGroup.response.body);
                                mVHSkillGroupListAdapter.setData(list);
                            } else if (mTBoSkillGroup.response.body.size() > 0 && mTBoSkillGroup.response.body.size() <= 1) {
                                IepGetSkillGroup.Body body = null;
                                for (Iterator<IepGetSkillGroup.Body> it = mTBoSkillGroup.response.body.iterator(); it.hasNext(); ) {
                                    body = it.next();
                                    ForegroundAppSetting.getInstance().nextIndex = body.id;
                                }
                                // Opens the chat screen directly and finishes, so pressing back
                                // does not return to a screen with one choice.
                                Intent intent1 = new Intent(SkillActivity.this, MainFragment.class);
                                intent1.putExtra("waiterIsPop", false);
                                intent1.putExtra("fromjimi", mFromJimi);
                                String action = getIntent().getStringExtra("action");
                                if (!TextUtils.isEmpty(action)) {
                                    intent1.putExtra("action", action);
                                }
                                intent1.putExtra("which", "frgChat");
                                // Saved order_id is cleared before the chat starts, in the same
                                // way as in onItemClick.
                                AlertSettingsHelper.clearSaved(SkillActivity.this, "order_id");
                                intent1.putExtra("JD_SKILL_KEY", body);
                                intent1.putExtra("WEILIAN_VALUE", SkillActivity.this.body);
                                startActivity(intent1);
                                finish();
                            } else {
                                showMsg("暂无可咨询的技能组");
                            }
                            // Runs for every successful response except the single-group case,
                            // where finish has already been called.
                            if (dialog != null) {
                                dialog.dismiss();
                                dialog = null;
                            }
                        } else {
                            //自动重试
                            if (mRetryTime > 0) {
                                // Waits 5000 ms before the next attempt; mHandler decrements
                                // mRetryTime and sends again.
                                mHandler.sendEmptyMessageDelayed(REQUEST_SKILL_GROUP_KEY, 5000);
                            } else {
                                // With no retries left, the list area is hidden and the reload
                                // button is shown.
                                list_lin.setVisibility(View.GONE);
                                reload_rel.setVisibility(View.VISIBLE);
                                if (dialog != null) {
                                    dialog.dismiss();
                                    dialog = null;
                                }

                                //技能组请求失败
                                String errorMessage = mTBoSkillGroup.errorMessage;
                                if (!TextUtils.isEmpty(errorMessage)) {
                                    showMsg(errorMessage);
                                } else {
                                    showMsg("技能组请求失败，请稍候重试");
                                }

                                // Reports the failure for the current pin; any exception from the
                                // service manager is only printed.
                                try {
                                    ForegroundAppSetting.getInstance().getServiceManager().notifyFailure(ForegroundAppSetting.getInstance().pin);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        // The obj is not a SkillGroupRequest2, so only the dialog is closed.
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                    }
                } else {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                }
            }
        };
        // Sets this callback on the shared request, so a repeat run through onNewIntent replaces
        // the previous one.
        mTBoSkillGroup.setCallback(o);
        requestSkillGroup();
    }

    /**
     * Creates a new adapter and a new progress dialog each call, dismissing any dialog still
     * shown. Cancelling the dialog detaches the callback, cancels the request and drops pending
     * retries, so nothing arrives after the user gives up.
     */
    private void initData() {
        Logger.debug(TAG, "initData() ------>");
        mVHSkillGroupListAdapter = new SkillGroupAdapter(this);
        skillListView.setAdapter(mVHSkillGroupListAdapter);

        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = DialogUtils2.createProgressDialog(SkillActivity.this,
                R.layout.jd_dongdong_sdk_customprogressdialog);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                mTBoSkillGroup.setCallback(null);
                mTBoSkillGroup.cancel();
                mHandler.removeMessages(REQUEST_SKILL_GROUP_KEY);
                showMsg("请求被取消");
            }
        });


    }

    /**
     * Order matters: the extras are read first because requestSkillGroup needs body, and the views
     * must exist before initData attaches the adapter.
     */
    private void initFrist() {
        Intent intent = getIntent();
        mFromJimi = intent.getIntExtra("fromjimi", 0);
        body = (IepRequestService.Body) intent
                .getSerializableExtra("WEILIAN_VALUE");

        initView();
        initData();
        getJdSkillGroup();
    }

    /**
     * Finds the views, wires their listeners and sets the first state of the network banner.
     */
    private void initView() {
        Logger.debug(TAG, "initView() ------>");
        setting = ForegroundAppSetting.getInstance();

        list_lin = (LinearLayout) findViewById(R.id.list_lin);
        reload_rel = (RelativeLayout) findViewById(R.id.reload_rel);
        reload_button = (Button) findViewById(R.id.reload_button);
        reload_button.setOnClickListener(this);

        mLeftTitlebarButton = findViewById(R.id.jd_dongdong_sdk_title_left_btn);
        mLeftTitlebarButton.setOnClickListener(this);

        skillListView = (ListView) findViewById(R.id.jd_dongdong_sdk_lv_skill);
        skillListView.setOnItemClickListener(this);
        mTitleBarTv = (TextView) findViewById(R.id.jd_dongdong_sdk_title_text);

        viewByWatchConnectivity = (ViewByWatchConnectivity) findViewById(R.id.jd_dongdong_sdk_net_view);
        intNetView();
    }

    /**
     * Shows the list area and hides the reload panel before each attempt. Any exception thrown
     * while filling or sending the request is caught and ignored, and then the dialog is not
     * shown.
     */
    final void requestSkillGroup() {
        list_lin.setVisibility(View.VISIBLE);
        reload_rel.setVisibility(View.GONE);
        try {
            Logger.debug("TAG", "SkillActivity->getJdSkillGroup and retry time is->" + mRetryTime);
            Logger.debug("TAG", "SkillActivity->getJdSkillGroup pin->" + ForegroundAppSetting.getInstance().pin + "    aid->" + ForegroundAppSetting.getInstance().aid);
            // pin and aid are read again on each attempt, so retries use the current
            // ForegroundAppSetting values.
            mTBoSkillGroup.pin = ForegroundAppSetting.getInstance().pin;
            mTBoSkillGroup.aid = ForegroundAppSetting.getInstance().aid;
            // Only scenes "1", "2" and "3" are mapped; for any other value the scene left over
            // from the last attempt is kept.
            if (body.scene.equals("1")) {
                mTBoSkillGroup.scene = GlobalConfig.SCENE_ONE;
            } else if (body.scene.equals("2")) {
                mTBoSkillGroup.scene = GlobalConfig.SCENE_TWO;
            } else if (body.scene.equals("3")) {
                mTBoSkillGroup.scene = GlobalConfig.SCENE_THREE;
            }

            mTBoSkillGroup.send();
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Stores the pin in private preferences under ask_skill_waiter; an empty or null pin writes
     * nothing, and commit writes synchronously.
     */
    private void saveWaiter(String pin) {
        mSharedPreferences = getSharedPreferences("jd_im_sdk_client_preferences", 0);
        if (!TextUtils.isEmpty(pin)) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("ask_skill_waiter", pin);
            editor.commit();
        }
    }

    /**
     * 判断网络状态
     */
    public void intNetView() {
        // Sets the first state of the banner; onNetOn and onNetoff update it later.
        if (isNetworkAvailable(this)) {
            viewByWatchConnectivity.setVisibility(View.GONE);
        } else {
            viewByWatchConnectivity.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.jd_dongdong_sdk_title_left_btn) {
            finish();
        } else if (id == R.id.reload_button) {
            // A finished request sets dialog to null, so a new one is built before the request is
            // sent again. mRetryTime is not reset, so once the automatic retries are used up a
            // failure from this button goes straight back to the reload panel.
            if (dialog == null) {
                initData();
            }
            requestSkillGroup();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(TAG, "SkillActivity->onCreate() ------>");
        // Forces portrait before the layout is inflated.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.jd_dongdong_sdk_skill_layout);
        JdImSdkWrapper.getInst().addActivity(this);
        initFrist();
    }

    @Override
    protected void onDestroy() {
        Logger.debug(TAG, "onDestroy() ------>");

        // The receiver was usually already unregistered in onPause; the exception from the second
        // unregister is swallowed there.
        unregistPacketListener(this);
		mTBoSkillGroup.setCallback(null);
		mTBoSkillGroup.cancel();
        mHandler.removeMessages(REQUEST_SKILL_GROUP_KEY);
		try{
			JdImSdkWrapper.getInst().removeActivity(this);
		}catch (Exception e) {
		}
        super.onDestroy();
    }

    @Override
    public void onHandlePacketMsg(BaseMessage packet) {
        // Only the four chat message types trigger an alert, and each alert needs its setting to
        // be 1 for the current pin and the screen to be resumed.
        if (packet != null) {
            if (packet.type.equals("m_answer")
                    || packet.type.equals("m_answer_seller")
                    || packet.type.equals("message_chat")
                    || packet.type.equals("message_file")) {
                if (AlertSettingsHelper.isSoundOn(this, setting.pin) == 1 && shouldPlayingSound) {
                    setting.playSound();
                }
                if (AlertSettingsHelper.isVibrationOn(this, setting.pin) == 1 && shouldPlayingSound) {
                    AlertPlayer.play(this);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {
        // The item comes from the adapter that the response callback filled.
        IepGetSkillGroup.Body item = (IepGetSkillGroup.Body) arg0.getItemAtPosition(pos);
        ForegroundAppSetting.getInstance().nextIndex = item.id;
        Logger.debug(TAG, "SkillActivity.onItemClick() item.secondOp->" + item.secondOp);
        Intent intent = new Intent(SkillActivity.this, MainFragment.class);
        intent.putExtra("waiterIsPop", false);
        intent.putExtra("fromjimi", mFromJimi);
        String action = getIntent().getStringExtra("action");
        if (!TextUtils.isEmpty(action)) {
            intent.putExtra("action", action);
        }
        // secondOp equal to 1 opens the order list inside MainFragment; any other value opens the
        // chat.
        if (item.secondOp == 1) {
            intent.putExtra("which", "frgOrderList");
        } else {
            intent.putExtra("which", "frgChat");
        }
        AlertSettingsHelper.clearSaved(this, "order_id");
        intent.putExtra("JD_SKILL_KEY", item);
        intent.putExtra("WEILIAN_VALUE", body);
        startActivity(intent);
        // Finishes so the selection screen is not kept in the back stack.
        finish();
    }

    @Override
    public void onNetOn() {
        viewByWatchConnectivity.setVisibility(View.GONE);
    }

    @Override
    public void onNetoff() {
        viewByWatchConnectivity.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent before initFrist, so the extras are read from the new intent
        // and a new request starts.
        setIntent(intent);
        initFrist();
    }

    @Override
    protected void onPause() {
        unregistPacketListener(this);
        Logger.debug(TAG, "onPause() ------>");
        try {
            // Alerts stop first, then the service manager gets state code 33; onResume sends 32.
            shouldPlayingSound = false;
            ForegroundAppSetting.getInstance().getServiceManager().notifyState(33);
        } catch (Exception e) {
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        Logger.debug(TAG, "onResume() ------>");
        // The receiver is registered on every resume; onPause unregisters it again.
        registPacketListener(this);
        shouldPlayingSound = true;
        // Also clears any shown notification, since the screen is now in front.
        ForegroundAppSetting.getInstance().getServiceManager().notifyState(32);
        new Notifier(this).cancelNotification();
        super.onResume();
    }

    @Override
    protected void onStop() {
        Logger.debug(TAG, "onStop() ------>");
        super.onStop();
    }

    /**
     * The listener is added to the receiver even when registerReceiver fails, because the
     * exception is only printed.
     */
    public void registPacketListener(PacketListener listener) {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("jd.im.sdk.packet.send");
            filter.addAction("jd.im.sdk.packet.receive");
            registerReceiver(mForegroundPacketRecevieBroadcast, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mForegroundPacketRecevieBroadcast.registerListener(listener);
    }

    /**
     * unregisterReceiver throws when the receiver is not registered, and that exception is
     * swallowed so a repeated call is harmless.
     */
    public void unregistPacketListener(PacketListener listener) {
        try {
            unregisterReceiver(mForegroundPacketRecevieBroadcast);
        } catch (Exception e) {
        }
        mForegroundPacketRecevieBroadcast.unregisterListener(listener);
    }
}
