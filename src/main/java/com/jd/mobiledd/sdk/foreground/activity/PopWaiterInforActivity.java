/*
 * Shows a customer-service agent's profile and keeps its local chat-list entry up to date.
 * onCreate and onNewIntent register the request callback, bind the views, then send a
 * ProfileRequest for the "waiter" extra while a progress dialog is shown. The callback either
 * fills the views through loadData or, on failure, schedules a retry through mHandler one second
 * later until the retry budget runs out. While the activity is resumed, a packet broadcast
 * receiver is registered so that incoming chat messages can play sound or vibration. Taps open
 * message history, clear local history, open the shop deep link or dial the phone number.
 */
package com.jd.mobiledd.sdk.foreground.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.mobiledd.sdk.JdImSdkWrapper;
import com.jd.mobiledd.sdk.image.BitmapCache;
import com.jd.mobiledd.sdk.image.BitmapLoader;
import com.jd.mobiledd.sdk.AlertSettingsHelper;
import com.jd.mobiledd.sdk.core.Notifier;
import com.jd.mobiledd.sdk.task.request.ProfileRequest;
import com.jd.mobiledd.sdk.task.callback.MessageCallback;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.foreground.ForegroundPacketListenerBroadcast;
import com.jd.mobiledd.sdk.foreground.PacketListener;
import com.jd.mobiledd.sdk.foreground.view.CircleImageView;
import com.jd.mobiledd.sdk.foreground.view.ViewByWatchConnectivity;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.iep.receive.IepChatList;
import com.jd.mobiledd.sdk.message.iep.receive.IepWaiterInfo;
import com.jd.mobiledd.sdk.utils.AlertPlayer;
import com.jd.mobiledd.sdk.utils.DialogUtils2;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.smart.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客服资料
 */
public class PopWaiterInforActivity extends BaseActivity implements View.OnClickListener,PacketListener {
    private static final String TAG = PopWaiterInforActivity.class.getSimpleName();

    private View mLeftTitlebarButton;
    private TextView mCenterTitlebarTextView;
    private View mViewTitleBar;
    private ImageView mRightTitlebarIv;

    private LinearLayout telLin;
    private TextView tel;

    private TextView mPopIntruduce;
    private TextView mPopName,mPopNum;
    private RelativeLayout mCheckHistoryMsg,mDeleteHistoryMsg;
    private Button mShopBtn;
    CircleImageView mPopImg;
    TextView mDataEmptyTv;
    LinearLayout mPopInfoContantTv;
    Dialog dialog;
    private ViewByWatchConnectivity viewByWatchConnectivity;
    /**
     * Retry budget for failed profile requests; nothing resets mRetryTime, so retries used by an
     * earlier intent count against later ones.
     */
    private int mRetryTimeMax = 12;
    int mRetryTime = mRetryTimeMax;
    /**
     * The what value of the delayed retry message; onDestroy and the dialog cancel listener remove
     * it so that no request is sent afterwards.
     */
    public final int REQUEST_WAITER_INFO_KEY = 11;
    /**
     * One request object is reused for every attempt; its callback is set in initTask and the
     * result is read back from its response and errorMsg fields.
     */
    ProfileRequest mTBoWaiterInfo = new ProfileRequest();
    /**
     * Static, so the value set by the last loadData outlives this instance and is what the history
     * screen receives.
     */
    private static String venderOrBrandName;

    ForegroundAppSetting setting = ForegroundAppSetting.getInstance();


    /**
     * True only between onResume and onPause, which stops alerts from playing while the activity
     * is in the background.
     */
    private boolean shouldPlayingSound = true;
    private ForegroundPacketListenerBroadcast mForegroundPacketRecevieBroadcast = new ForegroundPacketListenerBroadcast();

    /**
     * Receives the result of mBitmapLoader.load, which is started from loadData when the avatar is
     * not cached.
     */
    private BitmapLoader mBitmapLoader = new BitmapLoader(PopWaiterInforActivity.this, new Handler() {
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            if (data != null) {
                String url = data.getString(BitmapLoader.KEY_URL);
                String path = data.getString(BitmapLoader.KEY_LOCAL_PATH);
                if (url != null && path != null) {
                    // Stores the downloaded file path so that later screens can read the avatar
                    // from disk; the cached bitmap for that path is then shown.
                    setting.getDbHelper().updateAvatar(setting.pin, setting.pinCache, path);
                    Bitmap bitmap = BitmapCache.getInstance().getBitmap(path);
                    mPopImg.setImageBitmap(bitmap);
                } else {
                    // Falls back to the default head image when the loader reports no URL or no
                    // local path.
                    mPopImg.setImageResource(R.drawable.jd_dongdong_sdk_pop_head_female);
                }
            }
        }

    });

    /**
     * The order matters: the callback must exist before the request is sent, and initView must
     * create the progress dialog before requestWaiterInfor calls dialog.show().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jd_dongdong_sdk_pop_info);
        initTask();
        initView();
        initData();
        // Registers this activity with the SDK wrapper; onDestroy removes it again.
        JdImSdkWrapper.getInst().addActivity(PopWaiterInforActivity.this);
    }

    /**
     * Handles a new intent for a possibly different agent by reloading everything.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // requestWaiterInfor reads the "waiter" extra through getIntent, so the new intent must
        // replace the old one first.
        setIntent(intent);
        // Rebinds the views and creates a new progress dialog; initTask restores the callback if a
        // cancel had cleared it.
        initView();
        initTask();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        Logger.debug(TAG, "onResume() ------>");
        // Registration happens on every onResume; onPause unregisters again.
        registPacketListener(this);
        shouldPlayingSound = true;
        // Reports state code 28 to the service manager; onPause reports 29.
        ForegroundAppSetting.getInstance().getServiceManager().updateState(28);
        // Clears any pending notification, since the user is now in the foreground.
        Notifier notifier = new Notifier(PopWaiterInforActivity.this);
        notifier.cancelNotification();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Stops packet alerts while paused; onResume registers the listener again.
        unregistPacketListener(this);
        Logger.debug(TAG, "onPause() ------>");
        try {
            shouldPlayingSound = false;
            ForegroundAppSetting.getInstance().getServiceManager().updateState(29);
        } catch (Exception e) {

        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Cleans up so that no late response or pending retry reaches the destroyed views.
     */
    @Override
    protected void onDestroy() {
        // The receiver is usually already unregistered by onPause; unregistPacketListener swallows
        // the resulting exception.
        unregistPacketListener(this);
        // Clears the callback before release, so a response that is still in flight does not call
        // loadData or touch the dialog.
        mTBoWaiterInfo.setCallback(null);
        mTBoWaiterInfo.release();
        // Drops any pending retry; otherwise mHandler would send a new request after destruction.
        mHandler.removeMessages(REQUEST_WAITER_INFO_KEY);
        try {
            JdImSdkWrapper.getInst().removeActivity(PopWaiterInforActivity.this);
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    private void initTask() {
        // Only message.what == 1 carrying a ProfileRequest is treated as a result; any other
        // message just closes the progress dialog.
        MessageCallback tTborThread = new MessageCallback() {
            @Override
            public void onFinished(Message message) {
                if (1 == message.what && message.obj != null) {
                    if (message.obj instanceof ProfileRequest) {
                        // A success with no response body counts as "no info" and is not retried.
                        if (mTBoWaiterInfo.isSuccess()) {
                            if (mTBoWaiterInfo.response != null) {
                                loadData(mTBoWaiterInfo.response.body);
                            } else {
                                showMsg("没有该客服的信息");
                                mDataEmptyTv.setVisibility(View.VISIBLE);
                                mPopInfoContantTv.setVisibility(View.GONE);
                            }

                            // The dialog stays open across retries and is closed only on success
                            // or after the final failure.
                            if (dialog != null) {
                                dialog.dismiss();
                                dialog = null;
                            }

                        } else {
                            // Post-decrement check: starting from 12, the values 12 down to 1 each
                            // schedule a retry, so 12 retries follow the first attempt, and the
                            // next failure, seen at 0, goes to the error branch.
                            if(mRetryTime-- > 0) {
                                // Each retry goes through mHandler to requestWaiterInfor, which
                                // calls dialog.show() again.
                                mHandler.sendEmptyMessageDelayed(REQUEST_WAITER_INFO_KEY, 1000);
                            } else {
                                if (dialog != null) {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                                // The server's error text is preferred, with a generic message as
                                // the fallback.
                                String errorMsg = mTBoWaiterInfo.errorMsg;
                                if (!TextUtils.isEmpty(errorMsg)) {
                                    showMsg(errorMsg);
                                } else {
                                    showMsg("客服信息请求失败请求失败，请稍候重试");
                                }
                                mDataEmptyTv.setVisibility(View.VISIBLE);
                                mPopInfoContantTv.setVisibility(View.GONE);
                                try {
                                    // After retries run out, asks the service manager to reconnect
                                    // the current pin; any failure is only printed.
                                    ForegroundAppSetting.getInstance().getServiceManager().reconnect(ForegroundAppSetting.getInstance().pin);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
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

        mTBoWaiterInfo.setCallback(tTborThread);
    }

    private void initView() {
        telLin = (LinearLayout) findViewById(R.id.pop_telephone);
        telLin.setOnClickListener(this);
        tel = (TextView) findViewById(R.id.jd_dongdong_telephone);
        mViewTitleBar = findViewById(R.id.jd_dongdong_sdk_rl_title_bar);
        mLeftTitlebarButton = findViewById(R.id.jd_dongdong_sdk_title_left_btn);
        mLeftTitlebarButton.setOnClickListener(this);
        mCenterTitlebarTextView = (TextView) findViewById(R.id.jd_dongdong_sdk_title_text);
        mCenterTitlebarTextView.setText("客服资料");
        mRightTitlebarIv = (ImageView) findViewById(R.id.jd_dongdong_sdk_title_right_btn);
        mRightTitlebarIv.setVisibility(View.GONE);
        mPopImg = (CircleImageView) findViewById(R.id.jd_dongdong_sdk_pop_iv);
        mPopName = (TextView) findViewById(R.id.jd_dongdong_sdk_pop_nm);
        mPopNum = (TextView) findViewById(R.id.jd_dongdong_sdk_pop_num);
        mPopIntruduce = (TextView) findViewById(R.id.jd_dongdong_sdk_pop_intruduce_tv);
        mCheckHistoryMsg = (RelativeLayout) findViewById(R.id.jd_dongdong_sdk_check_history_rl);
        mCheckHistoryMsg.setOnClickListener(this);
        mDeleteHistoryMsg = (RelativeLayout) findViewById(R.id.jd_dongdong_sdk_delete_history_rl);
        mDeleteHistoryMsg.setOnClickListener(this);
        mDataEmptyTv = (TextView) findViewById(R.id.jd_dongdong_sdk_pop_empty_tv);
        mPopInfoContantTv = (LinearLayout) findViewById(R.id.jd_dongdong_sdk_pop_contant_ll);
        // Both the content and the empty view stay hidden until the request resolves; loadData or
        // the failure branches choose which one shows.
        mDataEmptyTv.setVisibility(View.GONE);
        mPopInfoContantTv.setVisibility(View.GONE);
        mShopBtn = (Button) findViewById(R.id.jd_dongdong_sdk_shop_btn);
        mShopBtn.setOnClickListener(this);
        // Progress dialog shown by requestWaiterInfor; the callback dismisses it and nulls the
        // field.
        dialog = DialogUtils2.createDialog(PopWaiterInforActivity.this, R.layout.jd_dongdong_sdk_customprogressdialog);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            // If the user cancels the dialog, the callback is detached and the request is
            // released. Pending retries are dropped and the empty view is shown, so a later
            // response is ignored.
            @Override
            public void onCancel(DialogInterface dialog) {
                mTBoWaiterInfo.setCallback(null);
                mTBoWaiterInfo.release();
                mHandler.removeMessages(REQUEST_WAITER_INFO_KEY);
                showMsg("请求被取消");
                mDataEmptyTv.setVisibility(View.VISIBLE);
                mPopInfoContantTv.setVisibility(View.GONE);
            }
        });
        viewByWatchConnectivity = (ViewByWatchConnectivity) findViewById(R.id.jd_dongdong_sdk_net_view);
        // Sets the banner from the current connectivity; onNetoff and onNetOn update it
        // afterwards.
        intNetView();

    }

    /**
     * A null body changes nothing, so both the content and the empty view stay hidden.
     */
    final void loadData(IepWaiterInfo.Body body) {

        if (body != null) {
            // The phone row is made visible only when p400 is non-empty; this method never hides
            // it.
            if (!TextUtils.isEmpty(body.p400)) {
                telLin.setVisibility(View.VISIBLE);
                tel.setText(body.p400);
            }
            mDataEmptyTv.setVisibility(View.GONE);
            mPopInfoContantTv.setVisibility(View.VISIBLE);
            // The shop button is only ever shown here, when the profile has the mshop flag set.
            if (body.mshop) {
                mShopBtn.setVisibility(View.VISIBLE);
            }
            setting.aidCache = body.nickname;

            // Builds the chat-list entry from the profile but keeps the stored status, so saving
            // does not reset it.
            IepChatList.Body cache = new IepChatList.Body();
            cache.id = body.id;
            cache.status = setting.getDbHelper().queryStatus(setting.pin, cache.id);
            cache.nickname = body.nickname;
            cache.avatar = body.avatar;
            cache.avatarLocal = body.avatarLocal;
            cache.venderName = body.venderName;
            setting.getDbHelper().saveChatList(setting.pin, cache);

            setting.getDbHelper().updateNickname(setting.pin, body.id, body.nickname);
            mPopName.setText(body.nickname);
            // The number shown is setting.pinCache, not body.id.
            mPopNum.setText(setting.pinCache);

            // For type 1 the vendor name is shown and kept. For any other type, the brand name is
            // shown; the name passed to history comes from the stored chat entry if one exists,
            // else from body.brandName.
            if (body.type == 1) {
                mPopIntruduce.setText(body.venderName);
                venderOrBrandName = body.venderName;
            } else {
                Object obj = (Object) setting.getDbHelper().queryChat(ForegroundAppSetting.getInstance().pin,setting.pinCache);
                if (obj != null) {
                    if(obj instanceof IepChatList.Body) {
                        // A stored entry that is not an IepChatList.Body leaves the static name
                        // unchanged.
                        venderOrBrandName = ((IepChatList.Body) obj).brandName;
                    }
                } else {
                    venderOrBrandName = body.brandName;
                }
                mPopIntruduce.setText(body.brandName);
            }


            // Tries the bitmap cache by local path first; on a miss, it downloads body.avatar and
            // the result arrives in mBitmapLoader's handler. With no avatar URL, the image is left
            // as it is.
            if (!TextUtils.isEmpty(body.avatar)) {
                Bitmap bitmap1 = BitmapCache.getInstance().getBitmap(body.avatarLocal);
                if (bitmap1 == null) {
                    mBitmapLoader.load(body.avatar);
                } else {
                    mPopImg.setImageBitmap(bitmap1);
                }
            }
        }
    }

    /**
     * Fills pin and aid from the global settings and the agent id from the intent's "waiter"
     * extra, sends the request and shows the progress dialog. Any exception is swallowed, which
     * leaves both content views hidden.
     */
    final void requestWaiterInfor() {
        try {
            Intent intent = getIntent();
            mTBoWaiterInfo.pin = ForegroundAppSetting.getInstance().pin;
            mTBoWaiterInfo.aid = ForegroundAppSetting.getInstance().aid;
            mTBoWaiterInfo.waiterId = intent.getStringExtra("waiter");
            mTBoWaiterInfo.request();
            dialog.show();

        } catch (Exception e) {

        }
    }



    private void initData() {
        requestWaiterInfor();
    }

    /**
     * Decides only the initial banner visibility from the connectivity check in BaseActivity.
     */
    public void intNetView() {

        if (isNetworkAvailable(PopWaiterInforActivity.this)) {
            viewByWatchConnectivity.setVisibility(View.GONE);
        } else {
            viewByWatchConnectivity.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.jd_dongdong_sdk_title_left_btn) {
            finish();

        } else if (id == R.id.jd_dongdong_sdk_check_history_rl) {
            Intent it = new Intent(PopWaiterInforActivity.this,HistoryMsgActivity.class);
            // Passes the static name, which is null until some loadData has set it.
            it.putExtra("venderOrBrandName",this.venderOrBrandName);
            startActivity(it);
        } else if (id == R.id.jd_dongdong_sdk_delete_history_rl) {
            // A separate confirm dialog; this local variable hides the progress dialog field.
            final Dialog dialog = DialogUtils2.createDialog(PopWaiterInforActivity.this, R.layout.jd_dongdong_sdk_common_ok_cancel_dialog);
            dialog.setCanceledOnTouchOutside(true);
            TextView dialog_title = (TextView) dialog.findViewById(R.id.jd_dongdong_sdk_dialog_title);
            dialog_title.setText("确定删除要清除与该用户的聊天记录吗？");
            Button okBtn = (Button) dialog.findViewById(R.id.jd_dongdong_sdk_dialog_ok_btn);
            Button cancleBtn = (Button) dialog.findViewById(R.id.jd_dongdong_sdk_dialog_cancel_btn);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // RESULT_OK tells the caller that local history for pin and pinCache was
                    // deleted.
                    setResult(RESULT_OK);
                    setting.getDbHelper().deleteChat(setting.pin,setting.pinCache);
                    showMsg("删除本地聊天信息成功");
                }
            });
            cancleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        } else if (id == R.id.jd_dongdong_sdk_shop_btn) {
            // Reports the click under the event id before leaving for the shop.
            super.requestClick("a_sw_iv");
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            JSONObject logDetailParams = new JSONObject();
            try {
                logDetailParams.put("category", "jump");
                logDetailParams.put("des", "jshopMain");
                // Reads shopId from the last response; this needs a completed successful request
                // with a body.
                logDetailParams.put("shopId", String.valueOf(mTBoWaiterInfo.response.body.shopId));
                logDetailParams.put("sourceType", "im_dongodng");
                logDetailParams.put("sourceValue", "");
                logDetailParams.put("landPageId", "");
                // The JSON text is appended to the URI unencoded and passed to Uri.parse as it is.
                String url = "openapp.jdmobile://virtual?params=" + logDetailParams.toString();
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                startActivity(intent);
                Logger.error(TAG, "ChatFragment JumpProductUri:" + url);
            } catch (JSONException e) {
                Logger.error(TAG, "ChatFragment Exception:" + e.toString());
            }
        } else if(id == R.id.pop_telephone) {
            createDialogOkCancle();
        }
    }

    private void createDialogOkCancle() {
        final Dialog dialog = DialogUtils2.createDialog(PopWaiterInforActivity.this, R.layout.jd_dongdong_sdk_common_ok_cancel_dialog);
        dialog.setCanceledOnTouchOutside(true);
        TextView dialog_title = (TextView) dialog.findViewById(R.id.jd_dongdong_sdk_dialog_title);
        // Dial only the part before the extension marker, or the whole number if there is none
        String telText = tel.getText().toString();
        int extensionIndex = telText.indexOf("转");
        // For example, "12345转678" gives extensionIndex 5 and dials "12345"; text without the
        // marker is dialed whole.
        final String num = extensionIndex >= 0 ? telText.substring(0, extensionIndex) : telText;
        dialog_title.setText("确认拨打电话" + num + "?");
        Button okBtn = (Button) dialog.findViewById(R.id.jd_dongdong_sdk_dialog_ok_btn);
        Button cancleBtn = (Button) dialog.findViewById(R.id.jd_dongdong_sdk_dialog_cancel_btn);
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent2 = new Intent();
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                intent2.setAction("android.intent.action.DIAL");
                intent2.setData(Uri.parse("tel:" + num));
                startActivity(intent2);
            }
        });
        dialog.show();
    }

    /**
     * Created on the main thread, so retries run requestWaiterInfor on the UI thread; any message
     * other than the retry key is ignored.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_WAITER_INFO_KEY:
                    requestWaiterInfor();
                    break;

            }
        }
    };

    /**
     * Called through the packet listener when connectivity drops; it shows the banner.
     */
    @Override
    public void onNetoff() {
        viewByWatchConnectivity.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNetOn() {
        viewByWatchConnectivity.setVisibility(View.GONE);
    }

    /**
     * Alerts only for the four chat message types, and only while resumed. Sound and vibration are
     * checked separately, and each plays only when its mode for the current pin equals 1.
     */
    @Override
    public void onHandlePacketMsg(BaseMessage msg) {
        if (msg != null) {
            if (msg.type.equals("m_answer") || msg.type.equals("m_answer_seller")
                    || msg.type.equals("message_chat") ||msg.type.equals("message_file") ) {

                if (AlertSettingsHelper.getSoundMode(PopWaiterInforActivity.this,setting.pin)== 1 && shouldPlayingSound) {
                    setting.playSound();
                }
                if (AlertSettingsHelper.getVibrateMode(PopWaiterInforActivity.this,setting.pin) == 1 && shouldPlayingSound) {
                    AlertPlayer.play(PopWaiterInforActivity.this);
                }

            }
        }
    }

    /**
     * 注册packet监听广播
     *
     * @param l
     */
    public void registPacketListener(PacketListener l) {
        // A failed registerReceiver is only printed; the listener is still added below.
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("jd.im.sdk.packet.send");
            intentFilter.addAction("jd.im.sdk.packet.receive");
            registerReceiver(mForegroundPacketRecevieBroadcast, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mForegroundPacketRecevieBroadcast.registerListener(l);
    }

    /**
     * 移除packet监听广播
     *
     * @param l
     */
    public void unregistPacketListener(PacketListener l) {
        // unregisterReceiver throws if the receiver is not registered, as after onPause; that
        // exception is swallowed here so that removing the listener still runs.
        try {
            unregisterReceiver(mForegroundPacketRecevieBroadcast);
        } catch (Exception e) {

        }
        mForegroundPacketRecevieBroadcast.unregisterListener(l);
    }
}
