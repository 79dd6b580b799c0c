/*
 * Runs a chat screen between the signed-in user and a service waiter. It builds the message list,
 * the bottom input bar, the emoji and tool panels, a comment dialog and a slide-in contact menu,
 * and routes taps, swipes, activity results and proximity-sensor events to them. Incoming packets
 * arrive in onHandlePacketMsg through a ForegroundPacketListenerBroadcast receiver registered in
 * onCreateView. Skill-group, link-pop, comment, history, session and profile requests share one
 * RequestResultCallback. The recipient of each outgoing message is worked out again on every send
 * from mainFragment.waiterIsPop, the ForegroundAppSetting caches and the static lastPin. A
 * ChatHandler receives delayed messages (codes 5, 15, 200, 700, 800) that the code posts and
 * removes, and onDestroy detaches callbacks, cancels requests and unregisters the receiver.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jd.mobiledd.sdk.AlertSettingsHelper;
import com.jd.mobiledd.sdk.JdImSdkWrapper;
import com.jd.mobiledd.sdk.config.GlobalConfig;
import com.jd.mobiledd.sdk.core.Notifier;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.foreground.ForegroundManager;
import com.jd.mobiledd.sdk.foreground.ForegroundPacketListenerBroadcast;
import com.jd.mobiledd.sdk.foreground.PacketListener;
import com.jd.mobiledd.sdk.foreground.activity.ActivityCameraReview;
import com.jd.mobiledd.sdk.foreground.activity.ActivityPictureGallery;
import com.jd.mobiledd.sdk.foreground.activity.ChatListActivity;
import com.jd.mobiledd.sdk.foreground.activity.JDWaiterInfoActivity;
import com.jd.mobiledd.sdk.foreground.activity.PopWaiterInforActivity;
import com.jd.mobiledd.sdk.foreground.activity.SkillActivity;
import com.jd.mobiledd.sdk.foreground.adapter.ChatAdapter;
import com.jd.mobiledd.sdk.foreground.adapter.ChatListAdapter;
import com.jd.mobiledd.sdk.foreground.adapter.CommentAdapter;
import com.jd.mobiledd.sdk.foreground.adapter.SmilyPageAdapter;
import com.jd.mobiledd.sdk.foreground.audio.AudioButton;
import com.jd.mobiledd.sdk.foreground.audio.AudioPlayer;
import com.jd.mobiledd.sdk.foreground.audio.AudioRecorder;
import com.jd.mobiledd.sdk.foreground.view.EditeTextWithPastSmily;
import com.jd.mobiledd.sdk.foreground.view.GestureDetectView;
import com.jd.mobiledd.sdk.foreground.view.ViewByWatchConnectivity;
import com.jd.mobiledd.sdk.http.callback.MessageCallback;
import com.jd.mobiledd.sdk.http.request.ChatConstants;
import com.jd.mobiledd.sdk.http.request.CommentRequest;
import com.jd.mobiledd.sdk.http.request.HistoryRequest;
import com.jd.mobiledd.sdk.http.request.LinkPopRequest;
import com.jd.mobiledd.sdk.http.request.ProfileRequest;
import com.jd.mobiledd.sdk.http.request.SessionRequest;
import com.jd.mobiledd.sdk.http.request.SkillGroupRequest;
import com.jd.mobiledd.sdk.loader.BitmapLoader;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.MessageFactory;
import com.jd.mobiledd.sdk.message.iep.receive.IepChatList;
import com.jd.mobiledd.sdk.message.iep.receive.IepGetSkillGroup;
import com.jd.mobiledd.sdk.message.iep.receive.IepOrderList;
import com.jd.mobiledd.sdk.message.iep.receive.IepRequestService;
import com.jd.mobiledd.sdk.message.receive.TcpDownAnswer;
import com.jd.mobiledd.sdk.message.receive.TcpDownAskResult;
import com.jd.mobiledd.sdk.message.receive.TcpDownWaiterStatus;
import com.jd.mobiledd.sdk.message.receive.TcpDownWaiterSwitch;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;
import com.jd.mobiledd.sdk.message.request.TcpUpWaiterStatus;
import com.jd.mobiledd.sdk.monitor.ActivityDebugMonitor;
import com.jd.mobiledd.sdk.utils.AlertPlayer;
import com.jd.mobiledd.sdk.utils.CameraUtils2;
import com.jd.mobiledd.sdk.utils.DialogUtils2;
import com.jd.mobiledd.sdk.utils.FileTypeUtils;
import com.jd.mobiledd.sdk.utils.FileUploadTask;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.SmilyManager;
import com.jd.mobiledd.sdk.utils.TimeUtil;
import com.jd.mobiledd.sdk.utils.ViewUtils;
import com.jd.smart.R;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * One object serves as sensor, click, list-item, packet and gesture listener, so every view and
 * receiver set up in onCreateView calls back into this same instance and shares its fields.
 */
@SuppressLint("ResourceAsColor")
public class ChatFragment extends BaseFragment implements
        SensorEventListener, View.OnClickListener, AdapterView.OnItemClickListener,
        PacketListener, GestureDetectView.GestureListener {
    /**
     * Static, so it is shared by every instance. onCreateView sets it to the chat being opened and
     * a link-pop result overwrites it. sendFile and sendText2 fall back to it when the pop waiter
     * cache is null, onItemClick compares against it, and the waiter info page receives it.
     */
    private static String lastPin;

    /**
     * When this is true, onResume reloads the newest messages from the database. onCreateView and
     * onPause both reset it to false, so a reload happens at most once per resume after another
     * component sets it.
     */
    public static boolean needsReload = false;

    /**
     * Delay in milliseconds before message 800 is posted while appSetting.aid is still empty. With
     * 12 retries allowed by pinRetriesLeft, the retries span about 12 seconds.
     */
    static int retryDelayMs = 1000;

    private View titleBar;
    private View titleLeftButton;
    TextView titleText;
    private ImageView titleRightButton;
    private TextView unreadCountView;
    private ImageView onlineStatusView;
    private GestureDetectView gestureView;
    PullToRefreshListView chatListView;

    private View bottomBarView;
    private ImageButton smilyButton;
    ImageButton toolButton;
    EditeTextWithPastSmily inputEditText;
    Button sendButton;

    private LinearLayout textInputLayout;
    private LinearLayout toolPanel;
    private TextView cameraButton;
    private TextView pictureButton;
    private TextView micButton;

    private View smilyPanel;
    private ViewPager smilyPager;
    SmilyManager smilyManager;
    private SmilyPageAdapter smilyPageAdapter;
    private LinearLayout smilyIndicatorLayout;
    ArrayList<ImageView> smilyIndicators;

    AudioButton audioButton;
    RelativeLayout audioRecordLayout;
    ImageView audioRecordIcon;
    TextView audioRecordText;
    TextView audioRecordTime;

    private Dialog commentDialog;
    private ListView commentListView;
    private TextView commentCancelButton;
    private TextView commentOkButton;
    CommentAdapter commentAdapter;

    private RelativeLayout commonBottomBar;
    private RelativeLayout askBottomBar;
    private Button askButton;

    private LinearLayout speakModeLayout;
    private TextView speakModeText;
    private ImageView speakCloseButton;

    private View networkBreakView;
    private TextView networkStatusText;

    /**
     * Backing list for chatAdapter. initData2 and onResume replace this reference with a fresh
     * list from the database and pass it to chatAdapter.setMessages, so the field and the adapter
     * stay aligned only through that call.
     */
    List<Object> messageList;
    ChatAdapter chatAdapter;

    ForegroundAppSetting appSetting;
    SessionRequest sessionRequest;
    CommentRequest commentRequest;
    SkillGroupRequest skillGroupRequest;
    LinkPopRequest linkPopRequest;
    HistoryRequest historyRequest;
    ProfileRequest profileRequest;
    BitmapLoader chatConnector;

    private LinearLayout slideMenuLayout;
    private ListView slideMenuList;
    ChatListAdapter chatListAdapter;
    ArrayList<Object> chatList;
    /**
     * Index of chatList entries by contact id. initChatList rebuilds it, and onHandlePacketMsg
     * adds a new sender to both chatList and this map, so later packets from that sender update
     * the same Body object instead of adding a duplicate row.
     */
    HashMap<String, Object> chatBodyMap;

    protected Handler handler;

    /**
     * Pin of the waiter most recently chosen in the menu or switched to by the server. onDestroy
     * writes it back into appSetting.pinCache.
     */
    private String lastWaiterPin;
    /**
     * Loaded from the database in onCreateView and incremented for answers that belong to a chat
     * other than the open one. In the code shown it only decides whether unreadCountView is
     * visible.
     */
    private int unreadMessageCount;

    Dialog holdDialog;
    public String pin;

    private boolean isWaiterPop;
    private boolean smilyPanelOpen;
    private boolean toolPanelOpen;
    private boolean audioModeOn;
    private boolean inputFocused;
    private boolean commentShown;

    private SharedPreferences prefs;
    private AudioManager audioManager;
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    private float lastSensorValue;

    private Drawable overlayBackground;
    /**
     * Incremented each time a locally built card, welcome or tip is appended to the chat.
     * initData2 decrements it when it re-appends the answer it kept across a reload.
     */
    int unreadDisplayCount;
    private boolean notifyEnabled;
    private boolean statusSyncEnabled;    // 状态同步 关闭页面不同步京东的状态

    private ViewByWatchConnectivity netView;

    /**
     * Built by initComments from two parallel resource arrays. Each item pairs one text with one
     * integer score.
     */
    List<CommentAdapter.CommentItem> commentItems;
    /**
     * Read by the comment OK button. If it is still empty when the dialog is confirmed, the first
     * text and score from the resource arrays are sent instead.
     */
    String selectedComment;
    int selectedScore;
    private String[] commentTexts;
    private String[] commentScores;

    private int loadingStep = 0;
    private int lastStatus = 0;
    private int lastErrorCode = 0;
    private int retries = 0;

    private final int heartbeatSeconds = 60;
    private ForegroundPacketListenerBroadcast packetReceiver = new ForegroundPacketListenerBroadcast();

    /**
     * Set by markAwaitingAnswer and cleared as soon as the server echoes an ask back in
     * onHandlePacketMsg.
     */
    boolean awaitingAnswer;
    int askRetryCount;
    /**
     * When false, onPause sets the service manager to state 11 and turns off sound and vibration
     * for incoming answers until onResume turns them back on.
     */
    private boolean keepOnlineWhenPaused;
    int maxRetryCount;
    private boolean forwardToRobot;
    boolean initialized;
    /**
     * requestAskService counts this down on each retry while aid is empty. Starting at 12, it
     * allows twelve scheduled retries.
     */
    private int pinRetriesLeft; // 重试次数

    /**
     * Assigns defaults only. No views exist yet, so every view field stays null until onCreateView
     * runs. The request objects created here are reused for the life of the fragment, and their
     * fields carry over between sends.
     */
    public ChatFragment() {
        this.isWaiterPop = false;
        this.toolPanelOpen = false;
        this.smilyPanelOpen = false;
        this.unreadDisplayCount = 0;
        this.audioModeOn = false;
        this.inputFocused = false;
        this.commentShown = false;
        this.askRetryCount = 0;
        this.awaitingAnswer = false;
        this.unreadMessageCount = 0;
        this.notifyEnabled = true;
        this.statusSyncEnabled = true;
        this.keepOnlineWhenPaused = false;
        this.maxRetryCount = 7;
        this.chatBodyMap = new HashMap<String, Object>();
        this.forwardToRobot = false;
        this.sessionRequest = new SessionRequest();
        this.commentRequest = new CommentRequest();
        this.commentItems = new ArrayList<CommentAdapter.CommentItem>();
        this.handler = new ChatHandler(this);
        this.skillGroupRequest = new SkillGroupRequest();
        this.linkPopRequest = new LinkPopRequest();
        this.historyRequest = new HistoryRequest();
        this.profileRequest = new ProfileRequest();
        this.initialized = false;
        this.pinRetriesLeft = 12;
        this.chatConnector = new BitmapLoader(getActivity(), new LoaderCallback(this));
        sensorManager = null;
        proximitySensor = null;
    }

    // 播放语音时的动画
    static void startPlayAnimation(ImageView view) {
        view.setImageResource(R.anim.jd_dongdong_sdk_record_audio_play_anim);
        ((AnimationDrawable) view.getDrawable()).start();
    }

    /**
     * Acts only when the view currently holds an AnimationDrawable, so calling it on an icon that
     * is not playing changes nothing. Otherwise it stops the animation and shows the static
     * microphone frame.
     */
    static void stopPlayAnimation(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
            view.clearAnimation();
            view.setImageResource(R.drawable.jd_dongdong_sdk_chat_record_mic_1);
        }
    }

    // 发送语音，chatMsgType 3 为语音
    static void sendAudio(ChatFragment fragment, int audioLength, String path) {
        fragment.sendFile(audioLength, 3, path);
    }

    static void markAwaitingAnswer(ChatFragment fragment) {
        fragment.awaitingAnswer = true;
    }

    /**
     * Does nothing for an empty waiter pin. The user pin and aid come from the singleton, and
     * exceptions are swallowed, so a failed send leaves no trace except the missing callback.
     */
    static void requestHistory(ChatFragment fragment, String waiterPin) {
        try {
            if (!TextUtils.isEmpty(waiterPin)) {
                fragment.historyRequest.waiterPin = waiterPin;
                fragment.historyRequest.aid = ForegroundAppSetting.getInstance().aid;
                fragment.historyRequest.pin = ForegroundAppSetting.getInstance().pin;
                fragment.historyRequest.send();
            }
        } catch (Exception e) {
        }
    }

    // 发起获取客服接口的请求
    private void requestService2(IepGetSkillGroup.Body skillGroup) {
        try {
            if (skillGroup != null) {
                skillGroupRequest.pin = appSetting.pin;
                skillGroupRequest.aid = appSetting.aid;
                skillGroupRequest.groupId = appSetting.nextIndex;
                skillGroupRequest.fromJimi = mainFragment.fromJimi;
                skillGroupRequest.skillInfo = AlertSettingsHelper
                        .getSkillInfo(getActivity());
                mainFragment.progressDialog.show();
                skillGroupRequest.send();
            } else {
                Logger.i(
                        "ChatFragment",
                        "ChatFragment.requestService-> skillGroup is null;fromjimi or 好友列表 is->"
                                + mainFragment.fromJimi);
                mainFragment.progressDialog.dismiss();
            }
        } catch (Exception e) {

        }
    }

    // 发起获取客服接口的请求
    private void requestService2(IepRequestService.Body mIepOrderList) {
        try {
            if (mIepOrderList != null) {
                skillGroupRequest.pin = appSetting.pin;
                skillGroupRequest.aid = appSetting.aid;
                skillGroupRequest.groupId = appSetting.nextIndex;

                // Only scene strings "1", "2" and "3" are mapped. Any other value leaves the
                // previous scene on the request. A null scene throws here, the catch below
                // swallows it, and nothing is sent or shown.
                if (mIepOrderList.scene.equals("1")) {
                    skillGroupRequest.scene = GlobalConfig.sceneType1;
                } else if (mIepOrderList.scene.equals("2")) {
                    skillGroupRequest.scene = GlobalConfig.sceneType2;
                } else if (mIepOrderList.scene.equals("3")) {
                    skillGroupRequest.scene = GlobalConfig.sceneType3;
                }
                // Example: productId "p1", an empty feedId, scene "2" and pluginId "x" produce
                // {"productId":"p1","scene":"2","pluginId":"x"}. A null productId or pluginId
                // removes that key, because JSONObject.put drops a mapping whose value is null.
                JSONObject json = new JSONObject();
                json.put("productId", mIepOrderList.productId);
                if (!TextUtils.isEmpty(mIepOrderList.feedId)) {
                    json.put("feedId", mIepOrderList.feedId);
                }
                json.put("scene", mIepOrderList.scene);
                json.put("pluginId", mIepOrderList.pluginId);

                skillGroupRequest.extra = json;

                AlertSettingsHelper.markTime(getActivity(), "sended_msg");

                // Each value is committed through its own editor on the same preferences file.
                // With pin "u1" the keys become productIdu1, feedIdu1, sceneu1 and pluginIdu1.
                SharedPreferences.Editor productEditor = getActivity()
                        .getSharedPreferences("jd_im_sdk_client_preferences", 0).edit();
                productEditor.putString("productId" + appSetting.pin, mIepOrderList.productId);
                productEditor.commit();
                SharedPreferences.Editor feedEditor = getActivity()
                        .getSharedPreferences("jd_im_sdk_client_preferences", 0).edit();
                feedEditor.putString("feedId" + appSetting.pin, mIepOrderList.feedId);
                feedEditor.commit();
                SharedPreferences.Editor sceneEditor = getActivity()
                        .getSharedPreferences("jd_im_sdk_client_preferences", 0).edit();
                sceneEditor.putString("scene" + appSetting.pin, mIepOrderList.scene);
                sceneEditor.commit();
                SharedPreferences.Editor pluginEditor = getActivity()
                        .getSharedPreferences("jd_im_sdk_client_preferences", 0).edit();
                pluginEditor.putString("pluginId" + appSetting.pin, mIepOrderList.pluginId);
                pluginEditor.commit();

                mainFragment.progressDialog.show();
                skillGroupRequest.send();
            } else {
                Logger.i(
                        "ChatFragment",
                        "ChatFragment.requestService-> mIepOrderList is null;fromjimi or 好友列表 is->"
                                + mainFragment.fromJimi);
                mainFragment.progressDialog.dismiss();
            }
        } catch (Exception e) {

        }
    }

    /**
     * The first parameter is passed unchanged to createTcpUpAsk. sendAudio passes the recording
     * length and sendImage passes 0. chatMsgType selects how the message is stored and shown.
     */
    private void sendFile(int type, int chatMsgType, String pathInfo) {
        Logger.d("ChatFragment", "sendFile + path is ->" + pathInfo);

        // chatMsgType 3 (audio) maps to file type 2. Everything else, including images with
        // chatMsgType 1, maps to 1.
        int mgFileType = 1;
        if (chatMsgType == 3) {
            mgFileType = 2;
        }
        // The recipient starts as the JD server account. In pop mode it is the cached waiter pin,
        // and only when that cache is null does lastPin take over. If the result is empty, the
        // user gets a toast and nothing is saved or shown.
        String chatPin = "jdserver.com";
        if (mainFragment.waiterIsPop) {
            chatPin = appSetting.pinCache;
        }
        if (chatPin == null) {
            chatPin = lastPin;
        }
        if (TextUtils.isEmpty(chatPin)) {
            showToast("没有客服哦，请重新连接客服！");
            return;
        }

        TcpUpAsk mimg = (TcpUpAsk) MessageFactory.createTcpUpAsk(chatPin, type, mgFileType, pathInfo);
        mimg.verForDBorUi.chatMsgType = chatMsgType;
        mimg.verForDBorUi.msg_state = 1;
        mimg.verForDBorUi.localFilePath = pathInfo;
        // Offline, the message is stored with send state 2. Online, it is stored with state 4, and
        // the upload task is started here only for audio.
        if (!JdImSdkWrapper.isNetworkAvailable(getActivity())) {
            showToast("网络连接不可用，请稍候再试...");
            mimg.verForDBorUi.msg_send_state = 2;
            appSetting.getDbHelper().saveMessage(mimg.from, mimg);
        } else {
            mimg.verForDBorUi.msg_send_state = 4;
            appSetting.getDbHelper().saveMessage(mimg.from, mimg);
            if (chatMsgType == 3) {
                FileUploadTask mttsk = new FileUploadTask(packetReceiver);
                mttsk.execute(mimg);
            }
        }
        // The message is added to the adapter in both branches, so a message saved as unsent still
        // appears. The list then scrolls to its last row.
        chatAdapter.addMessage(mimg);
        ((ListView) chatListView.getRefreshableView()).setSelection(chatAdapter.getCount() - 1);
    }

    /**
     * Scans the status list for the first entry whose pin equals the cached waiter pin. Status 0
     * shows the offline icon and any other value shows online. The contact's status is written to
     * the database before the loop stops.
     */
    private void handleWaiterStatus(TcpDownWaiterStatus waiterStatus) {
        if (waiterStatus != null && waiterStatus.data != null
                && waiterStatus.data.size() > 0) {
            for (TcpDownWaiterStatus.Body body : waiterStatus.data) {
                if (body.pin.equals(appSetting.pinCache)) {
                    Logger.d("ChatFragment", "ChatFragment, body.status == 0");
                    if (body.status == 0) {
                        onlineStatusView
                                .setImageResource(R.drawable.jd_dongdong_sdk_offline);
                    } else {
                        onlineStatusView
                                .setImageResource(R.drawable.jd_dongdong_sdk_online);
                    }
                    IepChatList.Body chatBody = new IepChatList.Body();
                    chatBody.id = body.pin;
                    chatBody.status = body.status;
                    appSetting.getDbHelper().updateContact(
                            ForegroundAppSetting.getInstance().pin, chatBody);
                    break;
                }
            }
        }
    }

    /**
     * With no stored messages for this pin and the JD server account, it opens the skill picker
     * under the customer-service action. Otherwise it reopens the chat screen for the pin with the
     * global-ask action. The current activity finishes either way.
     */
    private void openWaiterChat(String pin, int status, boolean isAgent) {
        Intent intent;
        if (ForegroundAppSetting.getInstance().getDbHelper()
                .getMessageCount(pin, "jdserver.com") == 0) {
            intent = new Intent();
            intent.putExtra("action", "com.jd.start.dd.customer.service.mgr");
            intent.setClass(getActivity(), SkillActivity.class);
        } else {
            intent = new Intent(getActivity(), MainFragment.class);
            intent.putExtra("which", "");
            intent.putExtra("mPopWaiterPin", pin);
            intent.putExtra("waiterIsPop", isAgent);
            intent.putExtra("waiterState", status);
            if (!TextUtils.isEmpty("com.jd.start.dd.globalask")) {
                intent.putExtra("action", "com.jd.start.dd.globalask");
            }
            if (!isWaiterPop) {
                appSetting.getDbHelper().clearGroupIds(appSetting.pin);
                if (!TextUtils.isEmpty(null)) {
                    ForegroundAppSetting.getInstance().nextIndex = Integer.valueOf(null);
                }
            }
        }

        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Empty values are ignored. onCreateView reads the stored value back into
     * appSetting.skillWaiter, and clearSkillWaiter removes it when a result redirects by vendor.
     */
    private void saveSkillWaiter(String skillWaiter) {
        if (!TextUtils.isEmpty(skillWaiter)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("ask_skill_waiter", skillWaiter);
            editor.commit();
        }
    }

    /**
     * Hides the soft keyboard for the given view, gives the emoji button the text-button
     * background and marks the input as not focused.
     */
    private void hideKeyboardAndResetInput(View view) {
        ViewUtils.hideSoftInput(getActivity(), view);// 收回软键盘
        smilyButton
                .setBackgroundResource(R.drawable.jd_dongdong_sdk_bottom_bar_text_btn_seletor);
        inputFocused = false;
    }

    /**
     * Checks run in this order: a non-empty path, an image file type, a file name of at most 100
     * characters and an existing file. Each failure only shows a toast. Because only the name is
     * measured, a 40-character name inside a 300-character path passes.
     */
    private void sendImage(String pathInfo) {
        Logger.d("ChatFragment", "sendImage path is ->" + pathInfo);
        if (!TextUtils.isEmpty(pathInfo)) {
            Logger.d("ChatFragment", "sendImage " + "!TextUtils.isEmpty(path))");
            if (FileTypeUtils.isImage(FileTypeUtils.getFileType(pathInfo))) {
                File filel = new File(pathInfo);
                String filename = filel.getName();
                if (filename.length() > 100) {
                    showToast("您选中的文件名字超过100个字符，系统不支持发送");
                    return;
                }
                int type = 0;
                if (filel.exists()) {
                    sendFile(type, 1, pathInfo);
                } else {
                    showToast("您选中的不存在");
                }
            } else {
                showToast("您选中的不是图片文件，系统不支持发送");
            }
        } else {
            showToast("您选中的图片文件位置获取失败，系统不支持发送");
        }
    }

    /**
     * Makes the view visible, animates it in and makes the overlay background fully opaque (alpha
     * 255). Gesture interception stays on while the menu is shown so swipes reach this listener.
     */
    private void slideInView(View view) {
        view.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(getActivity(),
                R.anim.jd_dongdong_sdk_slidemenu_in);
        overlayBackground.setAlpha(255);
        view.startAnimation(anim);
        gestureView.setInterceptTouch(true);
    }

    // 发起拿头像的请求
    private void requestAvatar(String pin) {
        try {
            profileRequest.pin = ForegroundAppSetting.getInstance().pin;
            profileRequest.aid = ForegroundAppSetting.getInstance().aid;
            profileRequest.waiterPin = pin;
            profileRequest.send();
        } catch (Exception e) {

        }
    }

    /**
     * Reverses slideInView: it animates out, clears the overlay to alpha 0, hides the view and
     * stops intercepting touches.
     */
    private void slideOutView(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                R.anim.jd_dongdong_sdk_slidemenu_out));
        overlayBackground.setAlpha(0);
        view.setVisibility(View.INVISIBLE);
        gestureView.setInterceptTouch(false);
    }

    /**
     * Sends a photo whose path onClick stored under "photo" before opening the camera, and removes
     * the key only after a successful send. It returns true only in that case, so onCreateView can
     * tell whether the pending photo was used.
     */
    private boolean restorePendingPhoto() {
        String strPhoto = prefs.getString("photo", null);
        Logger.i("ChatFragment", "ChatFragment: sendCameraPhoto --->"
                + "strPhoto is ->" + strPhoto);
        if (!TextUtils.isEmpty(strPhoto)) {
            try {
                File file = new File(strPhoto);
                if (file.exists()) {
                    Logger.i("ChatFragment",
                            "ChatFragment: onCreateView --->" + "strPhoto is exists->");
                    sendImage(strPhoto);
                    clearPendingPhoto();
                    return true;
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Removes the stored camera path so the same photo cannot be sent again by
     * restorePendingPhoto.
     */
    private void clearPendingPhoto() {
        Logger.i("ChatFragment", "ChatFragment: onCreateView --->" + "remove()");
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("photo");
        editor.commit();
    }

    /**
     * Removes the stored skill waiter. handleRequestServiceResult calls this before it asks again
     * by vendor.
     */
    final void clearSkillWaiter() {
        Logger.i("ChatFragment", "ChatFragment: onCreateView --->" + "remove()");
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("ask_skill_waiter");
        editor.commit();
    }

    // 刷新
    final void refreshHeader() {
        // Pop waiter. The title is an optional vendor or brand prefix, each ending in "|",
        // followed by the cached aid or, when that is empty, the cached pin.
        if (mainFragment.waiterIsPop) {
            String venderInfo = "";
            String brandInfo = "";
            if (!TextUtils.isEmpty(mainFragment.popWaiterVenderName)) {
                venderInfo = mainFragment.popWaiterVenderName + "|";
            }
            if (!TextUtils.isEmpty(mainFragment.popWaiterBrandName)) {
                brandInfo = mainFragment.popWaiterBrandName + "|";
            }
            // With neither prefix, the title is just the cached aid or pin, and binding info is
            // requested to fill in more.
            if (TextUtils.isEmpty(venderInfo) && TextUtils.isEmpty(brandInfo)) {
                if (TextUtils.isEmpty(appSetting.aidCache)) {
                    String name = appSetting.pinCache == null ? "" : appSetting.pinCache;
                    titleText.setText(name);
                } else {
                    String name = appSetting.aidCache == null ? "" : appSetting.aidCache;
                    titleText.setText(name);
                }
                requestBindingInfo();
            } else if (TextUtils.isEmpty(appSetting.aidCache)) {
                String name = appSetting.pinCache == null ? "" : appSetting.pinCache;
                if (!TextUtils.isEmpty(venderInfo)) {
                    titleText.setText(venderInfo + name);
                } else {
                    titleText.setText(brandInfo + name);
                }
            } else {
                String name = appSetting.aidCache == null ? "" : appSetting.aidCache;
                if (!TextUtils.isEmpty(venderInfo)) {
                    titleText.setText(venderInfo + name);
                } else {
                    titleText.setText(brandInfo + name);
                }
            }

            // 如果是productId就用productId去拿客服
            if ("com.jd.start.dd.productask".equals(mainFragment.action)) {
                if (TextUtils.isEmpty(appSetting.pinCache)) {
                    requestAskService(mainFragment.productId, null, null);
                }
            } else if ("com.jd.start.dd.globalask".equals(mainFragment.action)) {

            } else if ("com.jd.start.dd.shopask".equals(mainFragment.action)) {
                if (TextUtils.isEmpty(appSetting.pinCache)) {
                    requestAskService(null, mainFragment.venderId, null);
                }
            } else {
                // Any other pop entry marks the contact online if it already exists (or
                // initialises the local database if it does not) and appends the transfer message
                // once.
                if (appSetting.getDbHelper().hasContact(pin,
                        appSetting.pinCache)) {
                    appSetting.getDbHelper().setContactStatus(pin, appSetting.pinCache, 1);
                } else {
                    ForegroundManager.getInstance().initLocalDb(getActivity());
                }
                onlineStatusView
                        .setImageResource(R.drawable.jd_dongdong_sdk_online);
                if (!messageList.contains(mainFragment.transferMessage)) {
                    chatAdapter.addMessage(mainFragment.transferMessage);
                    ((ListView) chatListView
                            .getRefreshableView())
                            .setSelection(chatAdapter.getCount() - 1);
                    unreadDisplayCount++;
                }
            }

            // Starts status polling. Each status reply in onHandlePacketMsg posts message 200
            // again after 60 s.
            sendWaiterStatusRequest();
            handler.sendEmptyMessageDelayed(200, 1000);
        } else {
            titleText.setText("");
            onlineStatusView.setImageResource((TimeUtil.isWorkTime()) ? R.drawable.jd_dongdong_sdk_online
                    : R.drawable.jd_dongdong_sdk_offline);
            // On a global entry the ask bar replaces the normal input bar when no last-contact
            // time is stored, when the time cannot be parsed, or when it is old enough.
            if ("com.jd.start.dd.globalask".equals(mainFragment.action)) { // 正常主页进入
                String lastJdTime = AlertSettingsHelper
                        .getLastJdTime(getActivity());
                Logger.i("ChatFragment", "ChatFragment: processMLinkJdTime() = "
                        + lastJdTime);

                if (TextUtils.isEmpty(lastJdTime)) {
                    commonBottomBar.setVisibility(View.GONE);
                    toolPanel.setVisibility(View.GONE);
                    askBottomBar.setVisibility(View.VISIBLE);
                    // 按钮屏蔽
                } else {
                    try {
                        int twoHours = TimeUtil.hoursSince(lastJdTime);
                        // The limit is 24 hours, or 15 in test mode. A last contact 30 hours ago
                        // gives 30 >= 24 and shows the ask bar, while 10 hours ago keeps the
                        // normal bar.
                        if (twoHours >= (GlobalConfig.testMode ? 15 : 24)) {
                            commonBottomBar.setVisibility(View.GONE);
                            toolPanel.setVisibility(View.GONE);
                            askBottomBar.setVisibility(View.VISIBLE);
                            // 按钮屏蔽
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                        commonBottomBar.setVisibility(View.GONE);
                        toolPanel.setVisibility(View.GONE);
                        askBottomBar.setVisibility(View.VISIBLE);
                        // 按钮屏蔽
                    }

                }
            } else if ("com.jd.start.dd.customer.service.mgr"
                    .equals(mainFragment.action)) { // 从技能页进入
                String lastJdTime = AlertSettingsHelper
                        .getLastJdTime(getActivity());
                Logger.i("ChatFragment", "ChatFragment: processMLinkJdTime() = "
                        + lastJdTime);
                if (TextUtils.isEmpty(lastJdTime)) {
                    AlertSettingsHelper.setLastJdTime(getActivity(),
                            AlertSettingsHelper.currentTime());
                    requestService2(mainFragment.skillGroup);
                } else {
                    try {
                        int twoHours = TimeUtil.hoursSince(lastJdTime);
                        if (twoHours >= (GlobalConfig.testMode ? 15 : 24)) {
                            commonBottomBar.setVisibility(View.GONE);
                            askBottomBar.setVisibility(View.VISIBLE);
                            AlertSettingsHelper.setLastJdTime(getActivity(),
                                    AlertSettingsHelper.currentTime());
                            requestService2(mainFragment.skillGroup);
                        } else {
                            mainFragment.progressDialog.dismiss(); // 首次会看到对话框弹出。
                            onlineStatusView
                                    .setImageResource((TimeUtil.isWorkTime()) ? R.drawable.jd_dongdong_sdk_online
                                            : R.drawable.jd_dongdong_sdk_offline);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                        AlertSettingsHelper.setLastJdTime(getActivity(),
                                AlertSettingsHelper.currentTime());
                        requestService2(mainFragment.skillGroup);
                    }

                }
            } else if ("com.jd.start.dd.privateorderask"
                    .equals(mainFragment.action)) {
                Logger.d("mMainFragment.mSkillGroup.id", String.valueOf(mainFragment.skillGroup.id));
                Logger.d(
                        "AppPreference.getlastOrgId(getActivity(), setting.mgPin)",
                        AlertSettingsHelper.getLastOrgId(getActivity(),
                                appSetting.pin));
                // 接口来的时候用字符串比较
                if (!(String.valueOf(mainFragment.skillGroup.id))
                        .equals(AlertSettingsHelper
                                .getLastOrgId(getActivity(), appSetting.pin))) {// 去重
                    AlertSettingsHelper.setLastJdTime(getActivity(),
                            AlertSettingsHelper.currentTime());
                    requestService2(mainFragment.skillGroup);
                }
            } else if ("com.jd.start.dd.orderask".equals(mainFragment.action)) {
                AlertSettingsHelper.setLastJdTime(getActivity(),
                        AlertSettingsHelper.currentTime());
                IepOrderList.Body ol = appSetting.orderList;
                try {
                    if (ol != null) {
                        skillGroupRequest.pin = appSetting.pin;
                        skillGroupRequest.aid = appSetting.aid;
                        skillGroupRequest.fromJimi = mainFragment.fromJimi;
                        skillGroupRequest.skillInfo = AlertSettingsHelper
                                .getSkillInfo(getActivity());
                        skillGroupRequest.scene = GlobalConfig.sceneOrder;
                        mainFragment.progressDialog.show();
                        skillGroupRequest.send();
                    } else {
                        Logger.i(
                                "ChatFragment",
                                "ChatFragment.requestService-> mIepOrderList is null;fromjimi or 好友列表 is->"
                                        + mainFragment.fromJimi);
                        mainFragment.progressDialog.dismiss();
                    }
                } catch (Exception e) {
                }
            } else if ("com.jd.start.dd.adddevicetimeoutask".equals(mainFragment.action)) {
                AlertSettingsHelper.setLastJdTime(getActivity(),
                        AlertSettingsHelper.currentTime());
                requestService2(mainFragment.serviceRequest);
            } else if ("com.jd.start.dd.adddeviceask".equals(mainFragment.action)) {
                AlertSettingsHelper.setLastJdTime(getActivity(),
                        AlertSettingsHelper.currentTime());
                requestService2(mainFragment.serviceRequest);
            } else if ("com.jd.start.dd.devicedetailask".equals(mainFragment.action)) {
                AlertSettingsHelper.setLastJdTime(getActivity(),
                        AlertSettingsHelper.currentTime());
                requestService2(mainFragment.serviceRequest);
            } else if (!messageList.contains(mainFragment.transferMessage)) {
                chatAdapter.addMessage(mainFragment.transferMessage);
                ((ListView) chatListView.getRefreshableView()).setSelection(chatAdapter
                        .getCount() - 1);
                unreadDisplayCount++;
            }
        }
    }

    // 获取在线状态
    final void requestOnlineState() {
        try {
            sessionRequest.pin = ForegroundAppSetting.getInstance().pin;
            sessionRequest.aid = ForegroundAppSetting.getInstance().aid;
            sessionRequest.send();
        } catch (Exception e) {

        }
    }

    /**
     * Pairs each comment text with the score at the same index. A score array shorter than the
     * text array, or a score that is not a number, throws out of this method.
     */
    private void initComments() {
        commentItems.clear();
        commentTexts = getResources().getStringArray(R.array.default_comment);
        commentScores = getResources().getStringArray(
                R.array.default_comment_sroce);
        for (int i = 0; i < commentTexts.length; i++) {
            CommentAdapter.CommentItem ci = new CommentAdapter.CommentItem();
            ci.selected = false;
            ci.text = commentTexts[i];
            ci.score = Integer.parseInt(commentScores[i]);
            commentItems.add(ci);
        }
    }

    /**
     * The null check lets this run before onCreateView has bound the panel. Otherwise it hides the
     * panel, restores the emoji icon and clears the open flag.
     */
    final void hideSmilyPanel() {
        if (smilyPanel != null) {
            smilyPanel.setVisibility(View.GONE);
            smilyButton
                    .setBackgroundResource(R.drawable.jd_dongdong_sdk_bottom_bar_smily_btn_seletor);
            smilyPanelOpen = false;
        }
    }

    /**
     * Same pattern as hideSmilyPanel, for the tool panel and its button.
     */
    final void hideToolPanel() {
        if (toolPanel != null) {
            toolPanel.setVisibility(View.GONE);
            toolButton
                    .setBackgroundResource(R.drawable.jd_dongdong_sdk_bottom_bar_tool_btn_seletor);
            toolPanelOpen = false;
        }
    }

    /**
     * Shows the text row and the edit box and gives the box focus. It also hides the
     * hold-to-record button and leaves audio mode.
     */
    private void showTextInput() {
        if (textInputLayout != null) {
            textInputLayout.setVisibility(View.VISIBLE);
            inputEditText.setVisibility(View.VISIBLE);
            inputEditText.requestFocus();
            inputEditText.setFocusable(true);
        }

        if (audioButton != null) {
            audioButton.setVisibility(View.GONE);
            audioModeOn = false;
        }

    }

    /**
     * toggleSoftInput flips the keyboard, so calling this while the keyboard is already up hides
     * it. The emoji button and the focus flag are updated either way.
     */
    final void showKeyboard() {
        Context context = getActivity();
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }

        smilyButton
                .setBackgroundResource(R.drawable.jd_dongdong_sdk_bottom_bar_smily_btn_seletor);
        inputFocused = true;
        inputEditText.requestFocus();
        inputEditText.setFocusable(true);
    }

    // 请求绑定后台的接口
    final void requestBindingInfo() {
        try {
            if (!TextUtils.isEmpty(ForegroundAppSetting.getInstance().pin)
                    && !TextUtils.isEmpty(ForegroundAppSetting.getInstance().aid)
                    && !TextUtils.isEmpty(ForegroundAppSetting.getInstance().pinCache)) {
                profileRequest.pin = ForegroundAppSetting.getInstance().pin;
                profileRequest.aid = ForegroundAppSetting.getInstance().aid;
                profileRequest.waiterPin = ForegroundAppSetting.getInstance().pinCache;
                profileRequest.send();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Needs a cached waiter pin. When offline it shows a toast instead of sending. A
     * NullPointerException while building or sending removes pending message 200, which stops the
     * status polling.
     */
    final void sendWaiterStatusRequest() {
        String tmpPin = appSetting.pinCache;
        if (!TextUtils.isEmpty(tmpPin)) {
            try {
                TcpUpWaiterStatus waiterStatus = (TcpUpWaiterStatus) MessageFactory.creatWaiterStatus(tmpPin);
                if (!JdImSdkWrapper.isNetworkAvailable(getActivity())) {
                    showToast("网络连接不可用，请稍候再试...");
                } else {
                    appSetting.getServiceManager().send(waiterStatus);
                }
            } catch (NullPointerException e) {
                handler.removeMessages(200);
            }
        }
    }

    /**
     * Called by the packet listener interface. The network banner is hidden while connected and
     * shown while disconnected.
     */
    @Override
    public final void onNetworkConnected() {
        netView.setVisibility(View.GONE);
    }

    /**
     * A left swipe opens the contact menu, unless it is already open, and collapses the keyboard
     * and both panels.
     */
    @Override
    public final void onSwipeLeft(View view) {// 向左划
        if (slideMenuLayout.getVisibility() != View.VISIBLE) {
            slideInView(slideMenuLayout);
            hideKeyboardAndResetInput(view);
            hideSmilyPanel();
            hideToolPanel();
        }
    }

    /**
     * Result of a link-pop request. chatCode 1 or 2 binds a waiter, 4 does nothing, 3 hands off to
     * the JIMI robot and 5 clears the chat and shows a hold dialog. Other codes do nothing.
     */
    final void handleLinkPopResult(LinkPopRequest lpr) {
        Logger.d("ChatFragment", "processLinkPopResult() ------>");
        int chatCode = lpr.result.body.chatCode;
        // Online waiter. The waiter's user name becomes the cached pin, the cached aid, lastPin
        // and the title. The contact is saved with status 1, message 700 is posted, and the
        // group's welcome text is shown when present.
        if (1 == chatCode) {  // 在线会话
            appSetting.pinCache = lpr.result.body.waiter.userName;
            lastPin = appSetting.pinCache;
            appSetting.aidCache = lpr.result.body.waiter.userName;
            handler.sendEmptyMessage(700);
            IepChatList.Body chatBody = new IepChatList.Body();
            chatBody.id = appSetting.pinCache;
            chatBody.status = 1;
            appSetting.getDbHelper().addContact(pin, chatBody);

            titleText.setText(lpr.result.body.waiter.userName);
            onlineStatusView.setImageResource(R.drawable.jd_dongdong_sdk_online);
            if ((lpr.result.body.group != null && !TextUtils
                    .isEmpty(lpr.result.body.group.welcomes))) {
                TcpDownAnswer tmpTcp = (TcpDownAnswer) MessageFactory
                        .createTcpDownAnswerLinPop(0, 1,
                                lpr.result.body.group.welcomes,
                                "" + lpr.result.body.waiter.id);
                tmpTcp.verForDBorUi.chatMsgType = 4;
                tmpTcp.verForDBorUi.msg_state = 1;
                chatAdapter.addMessage(tmpTcp);
                ((ListView) chatListView.getRefreshableView()).setSelection(chatAdapter
                        .getCount() - 1);
                unreadDisplayCount++;
            }
            return;
        }
        // Offline waiter. It binds the same way, but the contact is saved without setting a
        // status, the offline icon is shown, and the offline tip is appended when present.
        if (2 == chatCode) {  // 离线会话
            appSetting.pinCache = lpr.result.body.waiter.userName;
            lastPin = appSetting.pinCache;
            appSetting.aidCache = lpr.result.body.waiter.userName;
            handler.sendEmptyMessage(700);
            IepChatList.Body chatBody = new IepChatList.Body();
            chatBody.id = appSetting.pinCache;
            appSetting.getDbHelper().addContact(pin, chatBody);

            titleText.setText(lpr.result.body.waiter.userName);

            onlineStatusView.setImageResource(R.drawable.jd_dongdong_sdk_offline);
            if ((lpr.result.body.group != null && !TextUtils
                    .isEmpty(lpr.result.body.group.offlineTip))) {
                TcpDownAnswer tmpTcp = (TcpDownAnswer) MessageFactory
                        .createTcpDownAnswer(0, 1,
                                lpr.result.body.group.offlineTip);
                tmpTcp.verForDBorUi.chatMsgType = 4;
                tmpTcp.verForDBorUi.msg_state = 1;
                chatAdapter.addMessage(tmpTcp);
                ((ListView) chatListView.getRefreshableView()).setSelection(chatAdapter
                        .getCount() - 1);
                unreadDisplayCount++;
            }
            return;
        }
        if (4 == chatCode) {   // 排队中
            return;
        }
        // If no activity answers the JIMI action, startActivity throws and the fallback broadcast
        // asks for the robot app to be installed. The activity finishes in either case unless that
        // also fails.
        if (3 == chatCode) {  // 转为JIMI机器人
            try {
                Intent intent = new Intent(GlobalConfig.jimiAction);
                intent.putExtra("action", "");
                intent.putExtra("pin", appSetting.pin);
                intent.putExtra("url", lpr.url);
                startActivity(intent);
                getActivity().finish();
            } catch (Exception e) {
                try {
                    Intent intent = new Intent("com.jd.IM_JIMI_SEND_INSTALL_JIMI");
                    getActivity().sendBroadcast(intent);
                    getActivity().finish();
                } catch (Exception ex) {
                }
            }
            return;
        }
        // Busy. The progress dialog, title, unread badge and message list are cleared, and a
        // dialog is built with confirm and cancel listeners.
        if (5 == chatCode) {
            mainFragment.progressDialog.dismiss();
            titleText.setText("");
            unreadCountView.setVisibility(View.GONE);
            chatAdapter.clear();
            holdDialog = DialogUtils2.createAlertDialog(getActivity(), "", "",
                    new HoldDialogConfirmListener(this), new HoldDialogCancelListener(this));
        }
    }

    /**
     * Result of a skill-group request. Codes 1 to 4 and 6 return early, so the m_link_jd_time mark
     * at the end is written only for code 5 and unknown codes.
     */
    final void handleRequestServiceResult(SkillGroupRequest sgr) {
        Logger.d("ChatFragment", "processRequestServiceResult() ------>");
        int chatCode = sgr.result.body.chatCode;
        if (1 == chatCode) { // 在线会话
            onlineStatusView.setImageResource(R.drawable.jd_dongdong_sdk_online);
            // The waiter's group id becomes the current group and is saved for the user.
            appSetting.nextIndex = sgr.result.body.waiter.groupId;   // 通过这里保存groupId
            appSetting.getDbHelper().saveGroupId(pin,
                    String.valueOf(appSetting.nextIndex));

            // Stores the group id under lastOrgId plus the user pin. refreshHeader's private-order
            // branch compares against this value to avoid asking twice for the same group.
            if (mainFragment.skillGroup != null) {
                SharedPreferences.Editor editor = getActivity().getSharedPreferences(
                        "jd_im_sdk_client_preferences", 0).edit();
                editor.putString("lastOrgId" + appSetting.pin,
                        String.valueOf(mainFragment.skillGroup.id));
                editor.commit();
            }

            appSetting.skillWaiter = sgr.result.body.waiter.userName;
            saveSkillWaiter(appSetting.skillWaiter);

            if ((sgr.result.body.group != null && !TextUtils
                    .isEmpty(sgr.result.body.group.welcomes))) {
                TcpDownAnswer tmpTcp = (TcpDownAnswer) MessageFactory
                        .createTcpDownAnswer(0, 1,
                                sgr.result.body.group.welcomes);
                tmpTcp.verForDBorUi.chatMsgType = 4; // welcome
                tmpTcp.verForDBorUi.msg_state = 1;  // 普通消息
                chatAdapter.addMessage(tmpTcp);
                ((ListView) chatListView.getRefreshableView()).setSelection(chatAdapter
                        .getCount() - 1);
                unreadDisplayCount++;
            }
            return;
        }
        if (2 == chatCode) { // 离线会话
            Logger.d("ChatFragment", "ChatFragment, ChatCode_OfflineMsg");
            onlineStatusView.setImageResource(R.drawable.jd_dongdong_sdk_offline);
            if ((sgr.result.body.group != null && !TextUtils
                    .isEmpty(sgr.result.body.group.offlineTip))) {
                TcpDownAnswer tmpTcp = (TcpDownAnswer) MessageFactory
                        .createTcpDownAnswer(0, 1,
                                sgr.result.body.group.offlineTip);
                tmpTcp.verForDBorUi.chatMsgType = 4;
                tmpTcp.verForDBorUi.msg_state = 1;
                chatAdapter.addMessage(tmpTcp);
                ((ListView) chatListView.getRefreshableView()).setSelection(chatAdapter
                        .getCount() - 1);
                unreadDisplayCount++;
            }
            return;
        }
        if (4 == chatCode) { // 排队中
            return;
        }
        // Robot handoff. It shows a toast, drops the current group id (logging any failure), opens
        // or requests the robot app as in handleLinkPopResult, and then finishes the SDK's
        // activities.
        if (3 == chatCode) { // 转为JIMI机器人
            Toast.makeText(mainFragment, "客服繁忙，已转为JIMI机器人应答", Toast.LENGTH_LONG).show();
            try {
                appSetting.getDbHelper().deleteGroupId(pin, String.valueOf(appSetting.nextIndex));
            } catch (Exception e) {
                Logger.e("ChatFragment", "Exception: " + e);
            }
            try {
                Intent intent = new Intent(GlobalConfig.jimiAction);
                intent.putExtra("action", "");
                intent.putExtra("pin", appSetting.pin);
                intent.putExtra("url", sgr.url);
                startActivity(intent);
                getActivity().finish();
            } catch (Exception e) {
                try {
                    Intent intent = new Intent("com.jd.IM_JIMI_SEND_INSTALL_JIMI");
                    getActivity().sendBroadcast(intent);
                    getActivity().finish();
                } catch (Exception ex) {
                }
            }

            JdImSdkWrapper.getInst().finishActivitys();
            return;
        }
        // Redirect by vendor. The stored skill waiter and group are cleared, a link-pop request is
        // sent with the result's venderId in the shop-id slot, and the screen switches to pop
        // product mode with status polling.
        if (6 == chatCode) { // 按照venderId重新取客服
            forwardToRobot = true;
            clearSkillWaiter();
            appSetting.getDbHelper().deleteGroupId(pin, "" + appSetting.nextIndex);
            titleText.setText("");
            requestAskService(null, null, String.valueOf(sgr.result.body.venderId));
            mainFragment.action = "com.jd.start.dd.productask";
            mainFragment.waiterIsPop = true;
            sendWaiterStatusRequest();
            handler.sendEmptyMessageDelayed(200, 1000);
            return;
        }
        if (5 == chatCode) {
            showToast("客服繁忙，暂时无法接待，请稍后重试");
        }
        AlertSettingsHelper.markTime(getActivity(), "m_link_jd_time");
    }

    /**
     * Looks up a waiter by product, vendor or shop. While aid is empty it shows a cancelable
     * progress dialog and schedules message 800 to retry instead of sending.
     */
    public final void requestAskService(String productId, String venderId, String shopId) {
        boolean haveTarget = !TextUtils.isEmpty(productId)
                || !TextUtils.isEmpty(null)
                || !TextUtils.isEmpty(null)
                || !TextUtils.isEmpty(venderId)
                || !TextUtils.isEmpty(shopId);
        if (TextUtils.isEmpty(appSetting.aid)) {
            if (!mainFragment.progressDialog.isShowing()) {
                mainFragment.progressDialog.show();
                mainFragment.progressDialog
                        .setOnCancelListener(new ProgressCancelListener(this));
            }

            // The post-decrement allows 12 retries: the values 12 down to 1 pass the check, and
            // once the count reaches 0 no more retries are posted.
            if (pinRetriesLeft-- > 0) {
                handler.sendEmptyMessageDelayed(800,
                        ChatFragment.retryDelayMs);
            }
        } else {
            try {
                // Sends only when at least one of productId, venderId or shopId is non-empty. With
                // none, it just logs and closes the progress dialog.
                if (haveTarget) {
                    linkPopRequest.pin = appSetting.pin;
                    linkPopRequest.aid = appSetting.aid;
                    linkPopRequest.productId = productId;
                    linkPopRequest.sku = null;
                    linkPopRequest.orderId = null;
                    linkPopRequest.venderId = venderId;
                    linkPopRequest.shopId = shopId;
                    if (!mainFragment.progressDialog.isShowing()) {
                        mainFragment.progressDialog.show();
                    }
                    linkPopRequest.send();
                } else {
                    Logger.i("ChatFragment",
                            "ChatFragment.requestService-> skillGroup is null;fromjimi or 好友列表 is->"
                                    + mainFragment.fromJimi);
                    mainFragment.progressDialog.dismiss();
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    public final void onNetworkDisconnected() {
        netView.setVisibility(View.VISIBLE);
    }

    /**
     * Vertical swipes only collapse the keyboard and panels, and they are ignored while the
     * contact menu is open.
     */
    @Override
    public final void onSwipeUp(View view) {
        if (slideMenuLayout.getVisibility() != View.VISIBLE) {
            hideKeyboardAndResetInput(view);
            hideSmilyPanel();
            hideToolPanel();
        }
    }

    /**
     * A right swipe closes the contact menu when it is open.
     */
    @Override
    public final void onSwipeRight() {// 向右划
        if (slideMenuLayout.getVisibility() == View.VISIBLE) {
            slideOutView(slideMenuLayout);
        }
    }

    @Override
    public final void onSwipeDown(View view) {
        if (slideMenuLayout.getVisibility() != View.VISIBLE) {
            hideKeyboardAndResetInput(view);
            hideSmilyPanel();
            hideToolPanel();
        }
    }

    /**
     * Sends typed text to the same recipient that sendFile resolves. The input box and the stored
     * draft are cleared before the network check, so onPause does not save the sent text again as
     * a draft.
     */
    public final void sendText2(String msgText) {
        Logger.i("ChatFragment", "sendText() ---> ");
        if ("".equals(msgText)) { // 启动debug页面
            Intent intent = new Intent(getActivity(),
                    ActivityDebugMonitor.class);
            getActivity().startActivity(intent);
        } else {
            String chatPin = "jdserver.com";
            if (mainFragment.waiterIsPop) {
                chatPin = appSetting.pinCache;
            }
            if (chatPin == null) {
                chatPin = lastPin;
            }
            if (TextUtils.isEmpty(chatPin)) {
                showToast("没有客服哦，请关闭重启");
                return;
            }
            if (msgText.length() > 0) {
                TcpUpAsk ask = (TcpUpAsk) MessageFactory.createTcpUpAsk(chatPin, 0, 1, msgText);
                ask.verForDBorUi.chatMsgType = 0;
                ask.verForDBorUi.msg_state = 1;

                inputEditText.setText("");
                appSetting.getDbHelper().clearDraft(pin, chatPin);
                // Offline, the message is saved with state 2. Online, it is sent at once with
                // state 4, and message 5 is restarted to fire in 10 s. An incoming answer removes
                // message 5 before it fires.
                if (!JdImSdkWrapper.isNetworkAvailable(getActivity())) {
                    showToast("网络连接不可用，请稍候再试...");
                    ask.verForDBorUi.msg_send_state = 2;
                } else {
                    ask.verForDBorUi.msg_send_state = 4;
                    appSetting.getServiceManager().send(ask);
                    handler.removeMessages(5);
                    handler.sendEmptyMessageDelayed(5, 10 * 1000);
                }
                // The message is saved and shown whether or not it could be sent.
                appSetting.getDbHelper().saveMessage(ask.from, ask);
                chatAdapter.addMessage(ask);
                ((ListView) chatListView.getRefreshableView()).setSelection(chatAdapter.getCount() - 1);    // 发送消息滚到最底部
            }
        }
    }

    /**
     * Reloads the newest stored messages for the current chat, then rebuilds the emoji pager, the
     * comment list and the contact menu. Last, it appends a product or order card when one is
     * available.
     */
    public final void initData2() {
        String pin = "jdserver.com";
        if (mainFragment.waiterIsPop) {
            pin = appSetting.pinCache;
        }
        if (messageList != null && !TextUtils.isEmpty(this.pin)
                && !TextUtils.isEmpty(pin)) {

            // Keeps the first TcpDownAnswer already in the list whose content passes this check,
            // so it survives the reload below.
            TcpDownAnswer old = null;
            if (messageList.size() > 0) {
                for (Object tmp : messageList) {
                    if (tmp instanceof TcpDownAnswer) {
                        TcpDownAnswer candidate = (TcpDownAnswer) tmp;
                        if (candidate.body.msgtext.content.equals("")
                                || candidate.body.msgtext.content.equals("")) {
                            old = candidate;
                            break;
                        }
                    }
                }
            }
            messageList.clear();
            // The offset argument is max(size - 10, 0) and the count argument is min(size, 10).
            // With 25 stored messages they are 15 and 10, and with 4 they are 0 and 4.
            int size = appSetting.getDbHelper().getMessageCount(
                    appSetting.pin, pin);
            Logger.i("ChatFragment", "ChatFragment: initData() dbMsgCount: "
                    + size);
            messageList = appSetting.getDbHelper().getMessages(this.pin, pin,
                    (size - 10 < 0) ? 0 : (size - 10), ((size - 10 < 0) ? size : (size - (size - 10))), false);

            // Re-appends the kept answer after the reloaded messages and decrements
            // unreadDisplayCount, which was incremented when it was first added.
            if (old != null) {
                messageList.add(old);
                unreadDisplayCount--;
            }

            if (messageList != null && chatAdapter != null) {
                chatAdapter.setMessages(messageList);
                ((ListView) chatListView.getRefreshableView()).setSelection(chatAdapter.getCount() - 1);
            }
        }
        // A new indicator list and pager adapter are built on each call, so calling this twice
        // does not stack listeners on an old adapter.
        smilyIndicators = new ArrayList<ImageView>();
        smilyPageAdapter = new SmilyPageAdapter(getActivity(),
                smilyManager.getSmilies(), smilyIndicatorLayout,
                smilyIndicators);
        smilyPager.setAdapter(smilyPageAdapter);
        smilyPageAdapter.setOnSmilyClickListener(new SmilyClickListener(this));
        smilyPager.setOnPageChangeListener(new SmilyPageChangeListener(this));
        initComments();
        commentAdapter = new CommentAdapter(getActivity(), commentItems);
        commentAdapter.resetSelection();
        commentListView.setAdapter(commentAdapter);
        initChatList();
        TcpDownAnswer tmpTcp = null;
        IepOrderList.Body ol = appSetting.orderList;
        // With no order or in pop mode, a product card is built only when product info exists.
        // Otherwise the method returns here and no card is added. In all other cases an order card
        // is built.
        if (ol == null || (mainFragment.waiterIsPop)) {
            if (appSetting.productInfo != null) {
                tmpTcp = (TcpDownAnswer) MessageFactory.createTcpDownAnswer(
                        0, 1, "");
                tmpTcp.mgProductBody = appSetting.productInfo;
                if (!TextUtils.isEmpty(tmpTcp.mgProductBody.imgurl)) {
                    tmpTcp.mgProductBody.imgLocalPath = CameraUtils2
                            .getLocalImagePath(tmpTcp.mgProductBody.imgurl);
                }
            } else {
                return;
            }

        } else {
            tmpTcp = (TcpDownAnswer) MessageFactory.createTcpDownAnswer(
                    0, 1, "");
            tmpTcp.mIepOrderListBody = ol;
        }
        // The card goes in as chatMsgType 4, the same type used for welcome and tip messages, and
        // the list scrolls to it.
        tmpTcp.verForDBorUi.chatMsgType = 4;
        tmpTcp.verForDBorUi.msg_state = 1;
        chatAdapter.addMessage(tmpTcp);
        ((ListView) chatListView.getRefreshableView()).setSelection(chatAdapter.getCount() - 1);
        unreadDisplayCount++;
    }

    /**
     * The visibility is read before onSwipeRight, because closing the menu changes it. The
     * keyboard and panels collapse only when the menu was already hidden.
     */
    @Override
    public final void onClick2(View v) {
        final boolean slideHidden = slideMenuLayout.getVisibility() != View.VISIBLE;
        onSwipeRight();
        if (slideHidden) {
            hideKeyboardAndResetInput(v);
            hideSmilyPanel();
            hideToolPanel();
        }
    }

    /**
     * Fills the slide menu from stored contacts. The JD server entry is inserted at position 0
     * before the adapter sorts the list, and chatBodyMap is rebuilt from the same list. An empty
     * or missing list triggers a session request instead.
     */
    public final void initChatList() {
        if (chatListAdapter == null) {
            chatListAdapter = new ChatListAdapter(getActivity(), slideMenuList);
        }
        slideMenuList.setAdapter(chatListAdapter);
        slideMenuList.setFocusable(true);
        chatList = appSetting.getDbHelper().getContacts(appSetting.pin);
        if (chatList != null && chatList.size() > 0) {
            // 将jd list放第一位
            IepChatList.Body jdBody = new IepChatList.Body();
            jdBody.id = "jdserver.com";
            jdBody.status = 1;
            chatList.remove(jdBody);
            if (!chatList.contains(jdBody)) {
                chatList.add(0, jdBody);
            }
            chatListAdapter.setData(chatList);
            chatListAdapter.sort();
            chatListAdapter.refresh();
            chatBodyMap.clear();
            for (Object object : chatList) {
                IepChatList.Body chatBody = (IepChatList.Body) object;
                chatBodyMap.put(chatBody.id, object);
            }
        } else {
            requestOnlineState();
        }
    }

    public final void resetOverlay() {
        super.reportMessage("");
    }

    public final void resetOverlayState() {
        super.reportMessage("");
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Only RESULT_OK results are handled. The super call runs for every result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("ChatFragment", "resultCode=" + resultCode);
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                // Gallery result. In thumbnail mode the two lists are parallel: index i sends the
                // thumbnail path, or the original path when the thumbnail is null.
                case 3: {// 从相册选图后返回
                    hideToolPanel();
                    hideSmilyPanel();
                    if (data.getBooleanExtra("isThumbnail", false)) {
                        ArrayList<String> nailList = data
                                .getStringArrayListExtra("imgInfoThumbnailPath");
                        ArrayList<String> imgInfoList = data
                                .getStringArrayListExtra("imgInfo");
                        for (int i = 0; i < nailList.size(); i++) {
                            if (nailList.get(i) == null) {
                                sendImage(imgInfoList.get(i));
                            } else {
                                // 发送缩略图
                                sendImage(nailList.get(i));
                            }
                        }
                    } else {
                        ArrayList<String> imgInfoList = data
                                .getStringArrayListExtra("imgInfo");
                        data.getStringArrayListExtra("imgInfoThumbnailPath");
                        for (String path : imgInfoList) {
                            sendImage(path);
                        }
                    }
                    break;
                }
                // Camera result. The pending photo key is cleared, and the path sent on comes from
                // CameraUtils2.getPhotoUri, the URI created when the camera was opened. The review
                // screen returns under code 10.
                case 4: {// 拍照后返回
                    hideToolPanel();
                    hideSmilyPanel();
                    clearPendingPhoto();

                    if (data != null) {
                        Uri selectedImage = data.getData();
                        if (selectedImage != null) {
                            Cursor cursor = getActivity().getContentResolver()
                                    .query(selectedImage, null, null, null,
                                            null);
                            if (cursor.moveToFirst()) {
                                cursor.getString(cursor.getColumnIndex("_data"));
                            }
                            cursor.close();
                        }
                        data.getParcelableExtra("data");
                    }
                    Uri imageUri = CameraUtils2.getPhotoUri();
                    String path = imageUri != null ? imageUri.getPath() : null;
                    Intent intent = new Intent(getActivity(),
                            ActivityCameraReview.class);
                    intent.putExtra("path", path);
                    startActivityForResult(intent, 10);

                    break;
                }

                // The waiter info page returned OK. The in-memory list and the adapter are emptied
                // without touching the database.
                case 7: {
                    messageList.clear();
                    chatAdapter.clear();
                    break;
                }

                // Codes 8 and 9 send the returned text as a chat message, taken from an extra or
                // from the intent's data string.
                case 8: {
                    String order = data.getStringExtra("order");
                    sendText2(order);
                    break;
                }
                case 9: {
                    String order = data.getDataString();
                    sendText2(order);
                    break;
                }
                // The review screen returns the confirmed photo path, which sendImage checks and
                // sends.
                case 10: {
                    String pic = data.getStringExtra("path");
                    sendImage(pic);
                    break;
                }

                case 11: {// 刷新本页面
                    chatAdapter.notifyDataSetChanged();
                    break;
                }
                default:
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Dispatches by view id across the title bar, bottom bar, tool panel and comment dialog
     * buttons.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.jd_dongdong_sdk_title_left_btn) {
            this.getActivity().finish();
            ViewUtils.hideSoftInput(mainFragment, v);
        } else if (id == R.id.jd_dongdong_sdk_chat_speek_close) {
            speakModeLayout.setVisibility(View.GONE);
        } else if (id == R.id.jd_dongdong_sdk_title_text) {
            Intent intent = new Intent(
                    getActivity(),
                    mainFragment.waiterIsPop ? PopWaiterInforActivity.class
                            : JDWaiterInfoActivity.class);
            if (mainFragment.waiterIsPop) {
                intent.putExtra("waiter", lastPin);
            }
            startActivityForResult(intent, 7);
        } else if (id == R.id.jd_dongdong_sdk_title_right_btn
                || id == R.id.jd_dongdong_sdk_title_msg_num) {
            slideMenuLayout.setVisibility(View.VISIBLE);
            slideInView(slideMenuLayout);
        } else if (id == R.id.jd_dongdong_sdk_bottom_bar_send_btn) {
            sendText2(inputEditText.getText().toString());
            hideToolPanel();
        } else if (id == R.id.recent_chat) {
            super.reportMessage("");
            Intent i = new Intent(getActivity(), ChatListActivity.class);
            i.putExtra("action", mainFragment.action);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(i);
            getActivity().finish();
        } else if (id == R.id.jd_dongdong_sdk_bottom_bar_smily_btn) {
            hideKeyboardAndResetInput(v);
            hideToolPanel();
            if (audioModeOn) {
                showTextInput();
                showKeyboard();
            } else {

                if (!smilyPanelOpen) {
                    showTextInput();
                    if (smilyPanel != null) {
                        smilyPanel.setVisibility(View.VISIBLE);
                        smilyButton
                                .setBackgroundResource(R.drawable.jd_dongdong_sdk_bottom_bar_text_btn_seletor);
                        smilyPanelOpen = true;
                    }
                } else {
                    hideSmilyPanel();
                    showTextInput();
                    showKeyboard();
                }
            }
        } else if (id == R.id.jd_dongdong_sdk_bottom_bar_tool_btn) {
            hideKeyboardAndResetInput(v);
            hideSmilyPanel();
            if (!toolPanelOpen) {
                showTextInput();
                if (toolPanel != null) {
                    toolPanel.setVisibility(View.VISIBLE);
                    toolButton
                            .setBackgroundResource(R.drawable.jd_dongdong_sdk_bottom_bar_tool_btn_seletor);
                    toolPanelOpen = true;
                }
            } else {
                hideToolPanel();
            }
        } else if (id == R.id.jd_dongdong_sdk_tool_camera_btn) {
            super.reportMessage("");
            if (CameraUtils2.hasSdCard()) {
                Intent intent11 = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                Uri imageUri = CameraUtils2.createPhotoUri();
                if (imageUri != null) {
                    intent11.putExtra("return-data",
                            true);
                    intent11.putExtra(
                            MediaStore.EXTRA_OUTPUT,
                            imageUri); // set the image file name
                    String strPhoto = imageUri.getPath();
                    if (!TextUtils.isEmpty(strPhoto)) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("photo",
                                strPhoto);
                        editor.commit();
                    }
                    Logger.d("ChatFragment", "sendFile + start camera"
                            + " path is ->" + imageUri.getPath());
                    startActivityForResult(intent11, 4); // 照相返回
                }
            } else {
                showToast("");
            }
        } else if (id == R.id.jd_dongdong_sdk_tool_picture_btn) {
            super.reportMessage("");
            Intent intent1 = new Intent(getActivity(),
                    ActivityPictureGallery.class);// 打开相册
            startActivityForResult(intent1, 3);
        } else if (id == R.id.jd_dongdong_sdk_tool_mic_btn) {
            super.reportMessage("");
            hideKeyboardAndResetInput(v);
            hideToolPanel();
            hideSmilyPanel();
            if (!audioModeOn) {

                if (textInputLayout != null) {
                    textInputLayout.setVisibility(View.VISIBLE);
                    inputEditText.setVisibility(View.GONE);
                    sendButton.setVisibility(View.GONE);
                    toolButton.setVisibility(View.VISIBLE);
                }
                if (audioButton != null) {
                    audioButton.setVisibility(View.VISIBLE);
                    smilyButton
                            .setBackgroundResource(R.drawable.jd_dongdong_sdk_bottom_bar_text_btn_seletor);
                    audioModeOn = true;
                }
            } else {
                showTextInput();
            }
        } else if (id == R.id.jd_dongdong_sdk_tool_comment_btn) {
            super.reportMessage("");
            if (!commentShown) {
                commentAdapter.resetSelection();
                commentDialog.show();
                commentDialog.setCanceledOnTouchOutside(true);
            }
        } else if (id == R.id.jd_dongdong_sdk_comment_ok_btn) {
            try {
                commentRequest.pin = appSetting.pin;
                commentRequest.aid = appSetting.aid;
                if (mainFragment.waiterIsPop) {
                    commentRequest.waiterPin = appSetting.pinCache;
                }
                if (TextUtils.isEmpty(selectedComment)) {
                    selectedComment = commentTexts[0];
                    selectedScore = Integer.parseInt(commentScores[0]);
                }
                commentRequest.content = selectedComment;
                commentRequest.score = selectedScore;
                commentRequest.send();
            } catch (Exception e) {
                Logger.e("ChatFragment", "Exception: " + e);
            }
            commentDialog.dismiss();
        } else if (id == R.id.jd_dongdong_sdk_comment_cancel_btn) {
            commentDialog.dismiss();
        }
    }

    /**
     * Binds every view and listener, registers the packet receiver, attaches the request
     * callbacks, creates chatAdapter, runs refreshHeader, opens the chat in the database and loads
     * the data. The later steps depend on the earlier ones in this order.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.i("ChatFragment", "ChatFragment->onCreate() ------>");
        ChatFragment.needsReload = false;

        View rootView = inflater.inflate(
                R.layout.jd_dongdong_sdk_chat_layout,
                container, false);

        Logger.i("ChatFragment", "initView() ------>");
        prefs = getActivity().getSharedPreferences("jd_im_sdk_client_preferences", 0);
        appSetting = ForegroundAppSetting.getInstance();
        pin = appSetting.pin;
        Logger.d("ChatFragment", "Chat mPin=" + pin);

        netView = (ViewByWatchConnectivity) rootView.findViewById(R.id.jd_dongdong_sdk_net_view);
        if (isNetworkAvailable(getActivity())) {
            netView.setVisibility(View.GONE);
        } else {
            netView.setVisibility(View.VISIBLE);
        }

        commentDialog = DialogUtils2.createDialog(getActivity(),
                R.layout.jd_dongdong_sdk_comment_layout);

        commentListView = (ListView) commentDialog
                .findViewById(R.id.jd_dongdong_sdk_comment_lv);
        commentListView.setOnItemClickListener(new CommentItemClickListener(this));

        commentOkButton = (TextView) commentDialog
                .findViewById(R.id.jd_dongdong_sdk_comment_ok_btn);
        commentOkButton.setOnClickListener(this);
        commentCancelButton = (TextView) commentDialog
                .findViewById(R.id.jd_dongdong_sdk_comment_cancel_btn);
        commentCancelButton.setOnClickListener(this);

        titleBar = rootView.findViewById(R.id.jd_dongdong_sdk_rl_title_bar);
        titleLeftButton = rootView.findViewById(R.id.jd_dongdong_sdk_title_left_btn);
        titleLeftButton.setOnClickListener(this);
        titleText = (TextView) rootView.findViewById(R.id.jd_dongdong_sdk_title_text);
        titleText.setOnClickListener(this);
        titleRightButton = (ImageView) rootView.findViewById(R.id.jd_dongdong_sdk_title_right_btn);
        titleRightButton.setVisibility(View.VISIBLE);
        titleRightButton.setOnClickListener(this);
        unreadCountView = (TextView) rootView
                .findViewById(R.id.jd_dongdong_sdk_title_msg_num);
        unreadCountView.setVisibility(View.VISIBLE);
        onlineStatusView = (ImageView) rootView
                .findViewById(R.id.jd_dongdong_sdk_title_online_iv);
        onlineStatusView.setVisibility(View.VISIBLE);

        View slideOverlayView = rootView.findViewById(R.id.slideOverlay);
        overlayBackground = slideOverlayView.getBackground();
        overlayBackground.setAlpha(0);
        rootView.findViewById(R.id.recent_chat).setOnClickListener(this);

        gestureView = (GestureDetectView) rootView
                .findViewById(R.id.jd_dongdong_sdk_gesture);
        gestureView.setListener(this);

        chatListView = (PullToRefreshListView) rootView
                .findViewById(R.id.jd_dongdong_sdk_lv_chat);
        chatListView
                .a(new ChatListRefreshListener(this, rootView));
        chatListView.a(new ChatListScrollListener(this, rootView));

        bottomBarView = rootView.findViewById(R.id.jd_dongdong_sdk_rl_bottom_bar);
        sendButton = (Button) rootView.findViewById(R.id.jd_dongdong_sdk_bottom_bar_send_btn);
        sendButton.setOnClickListener(this);
        textInputLayout = (LinearLayout) rootView
                .findViewById(R.id.jd_dongdong_sdk_bottom_text_ll);
        inputEditText = (EditeTextWithPastSmily) rootView
                .findViewById(R.id.jd_dongdong_sdk_bottom_bar_et);
        inputEditText
                .setOnFocusChangeListener(new InputFocusListener(this));
        inputEditText.setOnClickListener(new InputClickListener(this));
        inputEditText
                .addTextChangedListener(new InputTextWatcher(this));

        smilyButton = (ImageButton) rootView
                .findViewById(R.id.jd_dongdong_sdk_bottom_bar_smily_btn);
        smilyButton.setOnClickListener(this);
        smilyPanel = rootView.findViewById(R.id.jd_dongdong_sdk_ll_chat_smiley);
        smilyPanel.setVisibility(View.GONE);
        smilyPager = (ViewPager) rootView
                .findViewById(R.id.jd_dongdong_sdk_smiley_vp);
        smilyIndicatorLayout = (LinearLayout) rootView
                .findViewById(R.id.jd_dongdong_sdk_smiley_ll);

        toolButton = (ImageButton) rootView
                .findViewById(R.id.jd_dongdong_sdk_bottom_bar_tool_btn);
        toolButton.setOnClickListener(this);
        // The tool button shows while the input is empty and the send button once it has text.
        // InputTextWatcher receives later changes.
        sendButton.setVisibility(View.GONE);
        toolButton.setVisibility(View.VISIBLE);
        if (inputEditText.getText().length() == 0) {
            toolButton.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
        } else {
            toolButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
        }

        toolPanel = (LinearLayout) rootView
                .findViewById(R.id.jd_dongdong_sdk_ll_chat_tool_panel);
        cameraButton = (TextView) rootView
                .findViewById(R.id.jd_dongdong_sdk_tool_camera_btn);
        cameraButton.setOnClickListener(this);
        pictureButton = (TextView) rootView
                .findViewById(R.id.jd_dongdong_sdk_tool_picture_btn);
        pictureButton.setOnClickListener(this);
        cameraButton = (TextView) rootView
                .findViewById(R.id.jd_dongdong_sdk_tool_comment_btn);
        cameraButton.setOnClickListener(this);
        micButton = (TextView) rootView.findViewById(R.id.jd_dongdong_sdk_tool_mic_btn);
        micButton.setOnClickListener(this);

        audioRecordLayout = (RelativeLayout) rootView
                .findViewById(R.id.jd_dongdong_sdk_audio_record_rl);
        audioRecordText = (TextView) rootView
                .findViewById(R.id.jd_dongdong_sdk_audio_record_tv);
        audioRecordIcon = (ImageView) rootView
                .findViewById(R.id.jd_dongdong_sdk_audio_record_middle_iv);
        audioRecordTime = (TextView) rootView
                .findViewById(R.id.jd_dongdong_sdk_audio_record_time_tv);
        audioButton = (AudioButton) rootView
                .findViewById(R.id.jd_dongdong_sdk_bottom_bar_audio_btn);
        audioButton.setOnRecordListener(new AudioRecordListener(this));

        commonBottomBar = (RelativeLayout) rootView
                .findViewById(R.id.jd_dongdong_sdk_bottom_bar_common_rl);
        askBottomBar = (RelativeLayout) rootView
                .findViewById(R.id.jd_dongdong_sdk_bottom_bar_ask_rl);
        askButton = (Button) rootView
                .findViewById(R.id.jd_dongdong_sdk_bottom_bar_ask_btn);

        commonBottomBar.setVisibility(View.VISIBLE);
        askBottomBar.setVisibility(View.GONE);
        askButton.setOnClickListener(new AskButtonClickListener(this));

        networkBreakView = rootView
                .findViewById(R.id.jd_dongdong_sdk_tab_network_break_setting);
        networkStatusText = (TextView) rootView.findViewById(R.id.tv_network_statu);

        speakModeLayout = (LinearLayout) rootView
                .findViewById(R.id.jd_dongdong_sdk_chat_speek_mode_ll);
        speakModeLayout.setVisibility(View.GONE);
        speakModeText = (TextView) rootView
                .findViewById(R.id.jd_dongdong_sdk_chat_speek_tv);
        speakCloseButton = (ImageView) rootView
                .findViewById(R.id.jd_dongdong_sdk_chat_speek_close);
        speakCloseButton.setOnClickListener(this);

        slideMenuList = (ListView) rootView.findViewById(R.id.jd_dongdong_sdk_chat_list_slidemenu);
        slideMenuList.setOnItemClickListener(this);
        slideMenuLayout = (LinearLayout) rootView.findViewById(R.id.slideLin);
        slideMenuLayout.setOnClickListener(this);

        slideMenuLayout.setVisibility(View.GONE);
        // Restores the draft saved for this chat in onPause. The keyboard is raised by a runnable
        // posted 500 ms later.
        String pin = "jdserver.com";
        if (mainFragment.waiterIsPop) {
            pin = appSetting.pinCache;
        }
        String strDraft = appSetting.getDbHelper().getDraft(this.pin, pin);
        if (!TextUtils.isEmpty(strDraft)) {
            inputEditText.setText(strDraft);
            inputEditText.setSelection(inputEditText.getText().length());
            inputEditText.postDelayed(new DraftKeyboardRunnable(this), 500);
        }

        Logger.i("ChatFragment", "ChatFragment: initFrist() ---------->");
        // Registered for receive and send packet actions before any request goes out, so echoes of
        // messages sent during start-up reach onHandlePacketMsg. onDestroy undoes both
        // registrations.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("jd.im.sdk.packet.receive");
            filter.addAction("jd.im.sdk.packet.send");
            getActivity().registerReceiver(packetReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        packetReceiver.registerListener(this);

        smilyManager = SmilyManager.getInstance();

        // The proximity sensor and audio manager are used by onSensorChanged to switch between
        // speaker and earpiece modes.
        sensorManager = (SensorManager) getActivity().getSystemService(
                Context.SENSOR_SERVICE);// 类型转换为传感器类
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        audioManager = (AudioManager) getActivity().getSystemService(
                Context.AUDIO_SERVICE);

        appSetting.skillWaiter = prefs.getString("ask_skill_waiter",
                null);
        Logger.d("ChatFragment", "ChatFragment,PopWaiterStatus:"
                + mainFragment.waiterState);

        // 初始化界面时，根据当前客服修改头部的服务状态
        if ("jdserver.com".equals(appSetting.pinCache)) {
            onlineStatusView
                    .setImageResource((TimeUtil.isWorkTime()) ? R.drawable.jd_dongdong_sdk_online
                            : R.drawable.jd_dongdong_sdk_offline);
        } else {
            onlineStatusView
                    .setImageResource(mainFragment.waiterState == 0 ? R.drawable.jd_dongdong_sdk_offline
                            : R.drawable.jd_dongdong_sdk_online);
        }

        // The callbacks are attached before refreshHeader, because that method can send
        // skill-group and link-pop requests straight away.
        RequestResultCallback receiver = new RequestResultCallback(this);
        skillGroupRequest.setCallback(receiver);
        linkPopRequest.setCallback(receiver);
        commentRequest.setCallback(receiver);
        historyRequest.setCallback(receiver);
        sessionRequest.setCallback(receiver);
        profileRequest.setCallback(receiver);

        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        if (messageList == null) {
            messageList = new ArrayList<Object>();
        }

        Logger.i("ChatFragment", "ChatFragment: initData() ---------->");
        // The adapter receives messageList and the list view. It must exist before refreshHeader
        // appends transfer messages and cards.
        chatAdapter = new ChatAdapter(
                getActivity(), this, (ListView) chatListView.getRefreshableView(),
                messageList, packetReceiver, speakModeLayout, speakModeText,
                mainFragment.waiterIsPop, mainFragment.waiterState);
        chatListView.setAdapter(chatAdapter);
        refreshHeader();

        // The current chat pin becomes lastPin and is marked opened and read in the database
        // before the unread count is read, so that count covers other chats.
        String pin2 = "jdserver.com";
        if (mainFragment.waiterIsPop) {
            pin2 = appSetting.pinCache;
        }
        lastPin = pin2;
        appSetting.getDbHelper().openChat(this.pin, lastPin);
        appSetting.getDbHelper().markRead(this.pin, lastPin);

        unreadMessageCount = appSetting.getDbHelper().getUnreadCount(this.pin);
        unreadCountView.setVisibility(View.GONE);
        if (unreadMessageCount > 0) {
            unreadCountView.setVisibility(View.VISIBLE);
        }

        // Product and shop entries do not load history here. Their chat is set up once the
        // link-pop result binds a waiter.
        if (!"com.jd.start.dd.productask".equals(mainFragment.action)
                && !"com.jd.start.dd.shopask".equals(mainFragment.action)) {
            initData2();
        }

        // A pending photo that can still be sent closes the progress dialog. A stored path that
        // could not be sent, for example because its file is gone, is removed so it is not tried
        // again.
        if (restorePendingPhoto()) {
            mainFragment.progressDialog.dismiss();
        } else {
            Logger.i("ChatFragment", "ChatFragment: requestService()");

            boolean hasPic = !TextUtils.isEmpty(prefs.getString("photo", null));
            if (hasPic) {
                clearPendingPhoto();
                mainFragment.progressDialog.dismiss();
            }
        }

        return rootView;
    }

    /**
     * Clears the per-chat caches in appSetting, removes pending handler messages, detaches and
     * cancels the requests and unregisters the receiver. An exception at any step skips the rest,
     * but super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        Logger.i("ChatFragment", "ChatFragment: onDestroy --->");
        try {
            appSetting.skillWaiter = null;
            appSetting.orderList = null;
            // The cached waiter pin goes back to the last waiter chosen or switched to, not to
            // null.
            appSetting.pinCache = lastWaiterPin;
            appSetting.aidCache = null;
            handler.removeMessages(5);
            handler.removeMessages(200);
            handler.removeMessages(700);
            skillGroupRequest.setCallback((MessageCallback) null);
            linkPopRequest.setCallback((MessageCallback) null);
            commentRequest.setCallback((MessageCallback) null);
            historyRequest.setCallback((MessageCallback) null);
            skillGroupRequest.cancel();
            linkPopRequest.cancel();
            commentRequest.cancel();
            historyRequest.cancel();
            profileRequest.setCallback((MessageCallback) null);
            profileRequest.cancel();
            handler.removeMessages(800); // 拿不到客服重试机制

            try {
                getActivity().unregisterReceiver(packetReceiver);
            } catch (Exception e) {
            }

            packetReceiver.unregisterListener(this);
        } catch (Exception e) {
            Logger.d("ChatFragment: onDestroy -", String.valueOf(e));
        }
        super.onDestroy();
    }

    /**
     * Routes one packet by type: ask echoes, answers, ask results, waiter status and waiter
     * switches. Any exception, including a failed cast or parse, is printed and the packet is
     * dropped.
     */
    @Override
    public void onHandlePacketMsg(BaseMessage mabMessage) {
        Logger.i("ChatFragment", "onHandlePacketMsg() ----->"
                + mabMessage);
        if (mabMessage == null) {
            return;
        }

        try {
            // Echo of our own ask. State 2 (saved while offline) is kept, and any other state
            // becomes 1. The adapter row and the database row are updated by msg_id.
            if (mabMessage.type.equals("")
                    || mabMessage.type.equals("m_ask_seller")) {
                awaitingAnswer = false;
                TcpUpAsk ask = (TcpUpAsk) mabMessage;
                if (!TextUtils.isEmpty(ask.to)) {
                    if (ask.verForDBorUi.msg_send_state != 2) {
                        ask.verForDBorUi.msg_send_state = 1;
                    }
                    chatAdapter.updateSendState(ask.msg_id,
                            ask.verForDBorUi.msg_send_state);
                    appSetting.getDbHelper().updateMessage(ask.msg_id, ask);

                    // Message 15 is restarted at 600000 ms (10 minutes) on every ask echo and
                    // every answer.
                    handler.removeMessages(15);
                    handler.sendEmptyMessageDelayed(15, 600000L);
                    // For seller asks, the recipient is added to the contact menu if it is new,
                    // saved as a contact with status 1, or its stored status is reloaded if it is
                    // already known.
                    if (mabMessage.type
                            .equals("m_ask_seller")) {
                        IepChatList.Body message;
                        if (!chatBodyMap
                                .containsKey(mabMessage.to)) {
                            message = new IepChatList.Body();
                            message.id = mabMessage.to;
                            message.nickname = appSetting
                                    .getDbHelper()
                                    .getNickname(
                                            appSetting.pin,
                                            message.id);
                            if (TextUtils.isEmpty(message.nickname)) {
                                message.nickname = mabMessage.to;
                            }
                            message.status = appSetting
                                    .getDbHelper()
                                    .getContactStatus(
                                            appSetting.pin,
                                            message.id);
                            chatList.add(message);
                            chatBodyMap.put(message.id,
                                    message);
                            appSetting.getDbHelper().addContact(
                                    appSetting.pin,
                                    message);
                            appSetting.getDbHelper().setContactStatus(
                                    appSetting.pin,
                                    message.id, 1);
                            chatListAdapter
                                    .notifyDataSetChanged();
                        } else {
                            message = ((IepChatList.Body) chatBodyMap
                                    .get(mabMessage.to));
                            message.status = appSetting
                                    .getDbHelper()
                                    .getContactStatus(
                                            appSetting.pin,
                                            message.id);
                        }
                        Logger.i(
                                "ChatFragment",
                                "onHandlePacketMsg() ---> list.size():"
                                        + chatList.size());
                        chatListAdapter.updateItem(message);
                        chatListAdapter.refresh();
                    }
                }
            } else if (mabMessage.type.equals("m_answer")
                    || mabMessage.type
                    .equals("m_answer_seller")) {
                handler.removeMessages(5);

                handler.removeMessages(15);
                handler.sendEmptyMessageDelayed(15, 600000L);
                TcpDownAnswer answer = (TcpDownAnswer) mabMessage;
                // A welcome-type answer with empty content is dropped before anything is recorded.
                if (TextUtils.isEmpty(answer.body.msgtext.content) && answer.verForDBorUi.chatMsgType == 4) { // 后台返回内容为空时不显示
                    return;
                }
                if (mabMessage.type
                        .equals("m_answer")) {
                    answer.from = "jdserver.com";
                }
                // Seller answers from a known contact with no local avatar trigger a profile
                // request for that sender.
                if (mabMessage.type
                        .equals("m_answer_seller")) {
                    Object body = ForegroundAppSetting
                            .getInstance()
                            .getDbHelper()
                            .getContact(ForegroundAppSetting
                                    .getInstance().pin,
                                    mabMessage.from);
                    if (body != null && body instanceof IepChatList.Body) {
                        if (TextUtils
                                .isEmpty(((IepChatList.Body) body).avatarLocal)) {
                            requestAvatar(mabMessage.from);
                        }
                    }
                }
                // Sound and vibration need the user's setting to be 1, notifications enabled
                // (false after onPause unless keepOnlineWhenPaused) and a sender other than the
                // open chat. A message inside the open chat stays silent.
                if ((AlertSettingsHelper.getSoundSetting(getActivity(), appSetting.pin) == 1
                        && notifyEnabled && !mabMessage.from
                        .equals((appSetting.pinCache != null) ? appSetting.pinCache
                                : lastPin))) {
                    appSetting.playSound();
                }
                if ((AlertSettingsHelper.getVibrateSetting(getActivity(), appSetting.pin) == 1
                        && notifyEnabled && !mabMessage.from
                        .equals((appSetting.pinCache != null) ? appSetting.pinCache
                                : lastPin))) {
                    AlertPlayer.vibrate(getActivity()); // 震动
                }
                answer.verForDBorUi.msg_state = 1;
                answer.verForDBorUi.msg_send_state = 1;
                // A group id of -1 leaves the current group unchanged. Any other value becomes the
                // current group and is saved.
                if (-1 != answer.body.groupId) {
                    appSetting.nextIndex = answer.body.groupId;
                    appSetting.getDbHelper().saveGroupId(pin,
                            String.valueOf(appSetting.nextIndex));
                }
                // Pop mode: an answer from the open waiter sets the online icon and marks that
                // chat read while status sync is on. Every sender is then added to or refreshed in
                // the contact menu with status 1.
                if (mainFragment.waiterIsPop) {
                    if (answer.from
                            .equals(appSetting.pinCache)) {
                        if (statusSyncEnabled) {
                            onlineStatusView
                                    .setImageResource(R.drawable.jd_dongdong_sdk_online);
                            appSetting.getDbHelper().markRead(pin,
                                    answer.from);
                        }
                    }

                    IepChatList.Body message;
                    if (!chatBodyMap
                            .containsKey(mabMessage.from)) {
                        message = new IepChatList.Body();
                        message.id = mabMessage.from;
                        message.nickname = appSetting
                                .getDbHelper()
                                .getNickname(
                                        appSetting.pin,
                                        message.id);
                        if (TextUtils
                                .isEmpty(message.nickname)) {
                            message.nickname = mabMessage.from;
                        }
                        message.status = 1;
                        chatList.add(message);
                        chatBodyMap.put(message.id,
                                message);
                        appSetting.getDbHelper().addContact(
                                appSetting.pin, message);
                        appSetting.getDbHelper().setContactStatus(
                                appSetting.pin, message.id,
                                1);
                        chatListAdapter
                                .notifyDataSetChanged();
                    } else {
                        message = ((IepChatList.Body) chatBodyMap
                                .get(mabMessage.from));
                        message.status = 1;
                    }
                    Logger.i(
                            "ChatFragment",
                            "onHandlePacketMsg() ---> list.size():"
                                    + chatList.size());
                    chatListAdapter.updateItem(message);
                    chatListAdapter.refresh();

                    // Answers from other waiters only raise the unread badge and are not added to
                    // the open chat.
                    if (!answer.from
                            .equals(appSetting.pinCache)) {
                        unreadMessageCount++;
                        unreadCountView.setVisibility(View.VISIBLE);
                        return;
                    }
                } else {
                    // Non-pop mode uses the same steps, with the JD server account as the open
                    // chat.
                    if (("jdserver.com").equals(answer.from)) {
                        if (statusSyncEnabled) {
                            appSetting.getDbHelper().markRead(pin,
                                    answer.from);
                        }
                    }
                    IepChatList.Body message;
                    if (!chatBodyMap
                            .containsKey(mabMessage.from)) {
                        message = new IepChatList.Body();
                        message.id = mabMessage.from;
                        message.nickname = appSetting
                                .getDbHelper()
                                .getNickname(
                                        appSetting.pin,
                                        message.id);
                        if (TextUtils
                                .isEmpty(message.nickname)) {
                            message.nickname = mabMessage.from;
                        }
                        message.status = 1;
                        chatList.add(message);
                        chatBodyMap.put(message.id,
                                message);
                        appSetting.getDbHelper().addContact(
                                appSetting.pin, message);
                        appSetting.getDbHelper().setContactStatus(
                                appSetting.pin, message.id,
                                1);
                        chatListAdapter
                                .notifyDataSetChanged();
                    } else {
                        message = ((IepChatList.Body) chatBodyMap
                                .get(mabMessage.from));
                        message.status = 1;
                    }
                    Logger.i(
                            "ChatFragment",
                            "onHandlePacketMsg() ---> list.size():"
                                    + chatList.size());
                    chatListAdapter.updateItem(message);
                    chatListAdapter.refresh();
                    if (!("jdserver.com")
                            .equals(answer.from)) {
                        unreadMessageCount++;
                        unreadCountView.setVisibility(View.VISIBLE);
                        return;
                    }

                }
                // Only answers for the open chat reach this point and are shown.
                chatAdapter.addMessage(answer);
                ((ListView) chatListView.getRefreshableView()).setSelection(chatAdapter
                        .getCount() - 1);
            } else if (mabMessage.type
                    .equals("m_ask_result")
                    || mabMessage.type
                    .equals("m_ask_seller_result")) {
                processAskResult((TcpDownAskResult) mabMessage);
            } else if (mabMessage.type
                    .equals("m_waiter_status")) {
                // After each status reply, message 200 is posted again after 60000 ms, keeping the
                // status poll running.
                if (mabMessage instanceof TcpDownWaiterStatus) {
                    handleWaiterStatus((TcpDownWaiterStatus) mabMessage);
                    handler.removeMessages(200);
                    handler.sendEmptyMessageDelayed(200, 60000);
                }
            } else if (mabMessage.type
                    .equals("m_waiter_switch")) {
                Logger.i("ChatFragment",
                        "onHandlePacketMsg() -----> MESSAGE_DOWN_WAITER_SWITCH");
                // Waiter switch. The switch text becomes a type-4 message carried in the intent,
                // and the chat screen is reopened for the new waiter before this activity
                // finishes.
                if (mabMessage instanceof TcpDownWaiterSwitch) {
                    TcpDownWaiterSwitch waiterSwitch = (TcpDownWaiterSwitch) mabMessage;
                    Logger.i("ChatFragment",
                            "processWaiterSwitch() -----> ");
                    TcpDownAnswer tmpTcp = (TcpDownAnswer) MessageFactory
                            .createTcpDownAnswer(
                                    0,
                                    1,
                                    waiterSwitch.data.text);
                    tmpTcp.verForDBorUi.chatMsgType = 4;
                    tmpTcp.verForDBorUi.msg_state = 1;
                    // A positive group id means a switch to the JD server account. The caches,
                    // lastWaiterPin and the saved group are set to it, and the screen is reopened
                    // in non-pop mode.
                    if (waiterSwitch.data.groupId > 0) {// 转到京东客服
                        Logger.i("ChatFragment",
                                "processWaiterSwitch() -jd:"
                                        + waiterSwitch);
                        waiterSwitch.from = "jdserver.com";

                        appSetting.pinCache = "jdserver.com";
                        appSetting.aidCache = "jdserver.com";

                        appSetting.nextIndex = waiterSwitch.data.groupId;
                        appSetting.getDbHelper().saveGroupId(appSetting.pin,
                                "" + appSetting.nextIndex);

                        lastWaiterPin = "jdserver.com";
                        Intent intent = new Intent(getActivity(),
                                MainFragment.class);
                        intent.putExtra("which", "");
                        intent.putExtra("waiterIsPop", false);
                        intent.putExtra("transfer", true);
                        intent.putExtra("transferMsg", tmpTcp);
                        intent.putExtra("pid",
                                mainFragment.productId);
                        intent.putExtra("mPopWaiterPin",
                                "jdserver.com");
                        intent.putExtra("product",
                                appSetting.productInfo);
                        startActivity(intent);
                        getActivity().finish();
                        return;
                    }
                    Logger.i("ChatFragment",
                            "processWaiterSwitch() -pop:"
                                    + waiterSwitch);
                    Object body = ForegroundAppSetting
                            .getInstance()
                            .getDbHelper()
                            .getContact(ForegroundAppSetting
                                    .getInstance().pin,
                                    waiterSwitch.from);
                    if (body != null && body instanceof IepChatList.Body) {
                        if (TextUtils
                                .isEmpty(((IepChatList.Body) body).avatarLocal)) {
                            requestAvatar(waiterSwitch.from);
                        }
                    }

                    // Otherwise the sender becomes the pop waiter. The action is forced to global
                    // ask before the screen is reopened in pop mode.
                    appSetting.pinCache = waiterSwitch.from;
                    appSetting.aidCache = waiterSwitch.from;
                    lastWaiterPin = waiterSwitch.from;

                    Intent intent = new Intent(getActivity(),
                            MainFragment.class);
                    intent.putExtra("which", "");
                    intent.putExtra("mPopWaiterPin",
                            waiterSwitch.from);
                    intent.putExtra("waiterIsPop", true);
                    intent.putExtra("transfer", true);
                    intent.putExtra("transferMsg", tmpTcp);
                    intent.putExtra("pid",
                            mainFragment.productId);
                    if (!mainFragment.action
                            .equals("com.jd.start.dd.globalask")) {
                        mainFragment.action = "com.jd.start.dd.globalask";
                    }
                    intent.putExtra("action", mainFragment.action);
                    intent.putExtra("product",
                            appSetting.productInfo);
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same chatCode handling as handleRequestServiceResult for codes 1 to 5, driven by a pushed
     * ask result. chatCode arrives as a string, so a non-numeric value throws here and is caught
     * in onHandlePacketMsg.
     */
    private void processAskResult(TcpDownAskResult tadMessage) {
        Logger.d("ChatFragment", "processAskResult() ------>");
        int chatCode = Integer.valueOf(tadMessage.data.chatCode);
        if (1 == chatCode) {
            onlineStatusView.setImageResource(R.drawable.jd_dongdong_sdk_online);

            try {
                appSetting.nextIndex = tadMessage.data.waiter.groupId;
                appSetting.getDbHelper().saveGroupId(pin,
                        String.valueOf(appSetting.nextIndex));
                // In pop mode the assigned waiter becomes the cached pin. Otherwise it is stored
                // as the skill waiter and persisted.
                if (mainFragment.waiterIsPop) {
                    appSetting.pinCache = tadMessage.data.waiter.userName;
                } else {
                    appSetting.skillWaiter = tadMessage.data.waiter.userName;
                    saveSkillWaiter(appSetting.skillWaiter);
                }
            } catch (Exception e) {

            }

            if ((tadMessage.data.group != null && !TextUtils
                    .isEmpty(tadMessage.data.group.welcomes))) {
                TcpDownAnswer tmpTcp = (TcpDownAnswer) MessageFactory
                        .createTcpDownAnswer(0, 1,
                                tadMessage.data.group.welcomes);
                tmpTcp.verForDBorUi.chatMsgType = 4;
                tmpTcp.verForDBorUi.msg_state = 1;
                chatAdapter.addMessage(tmpTcp);
                ((ListView) chatListView.getRefreshableView())
                        .setSelection(chatAdapter.getCount() - 1);
                unreadDisplayCount++;
            }
            return;
        }
        if (2 == chatCode) {
            Logger.d("ChatFragment", "ChatFragment, ChatCode_OfflineMsg");
            onlineStatusView.setImageResource(R.drawable.jd_dongdong_sdk_offline);

            if ((tadMessage.data.group != null && !TextUtils
                    .isEmpty(tadMessage.data.group.offlineTip))) {
                TcpDownAnswer tmpTcp = (TcpDownAnswer) MessageFactory
                        .createTcpDownAnswer(0, 1,
                                tadMessage.data.group.offlineTip);
                tmpTcp.verForDBorUi.chatMsgType = 4;
                tmpTcp.verForDBorUi.msg_state = 1;
                chatAdapter.addMessage(tmpTcp);
                ((ListView) chatListView.getRefreshableView()).setSelection(chatAdapter
                        .getCount() - 1);
                unreadDisplayCount++;
            }
            return;
        }
        if (4 == chatCode) {
            return;
        }
        if (3 == chatCode) {
            try {
                appSetting.getDbHelper()
                        .deleteGroupId(pin, String.valueOf(appSetting.nextIndex));
            } catch (Exception e) {
                Logger.e("ChatFragment", "Exception: " + e);
            }
            try {
                Intent intent = new Intent(GlobalConfig.jimiAction);
                intent.putExtra("action", "");
                intent.putExtra("pin", appSetting.pin);
                intent.putExtra("url", tadMessage.data.url);
                startActivity(intent);
                getActivity().finish();
            } catch (Exception e) {
                try {
                    Intent intent = new Intent("com.jd.IM_JIMI_SEND_INSTALL_JIMI");
                    getActivity().sendBroadcast(intent);
                    getActivity().finish();
                } catch (Exception ex) {

                }
            }
            return;
        }
        if (5 == chatCode) {
            showToast("");
        }
    }

    /**
     * Handles a tap in the contact menu. Tapping the open chat just closes the menu. Any other row
     * updates the appSetting caches and reopens the chat screen for that contact.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (position < 0) {
            return;
        }

        // The pop flag depends only on the row and ChatConstants.mlinkJd. When mlinkJd is empty or
        // "1", row 0 is the JD server and other rows are pop waiters. Any other non-empty value
        // treats every row as pop.
        String mlinkjd = ChatConstants.mlinkJd;
        if (!TextUtils.isEmpty(mlinkjd)) {
            if ((mlinkjd.equals("1"))) {
                if (position == 0)
                    isWaiterPop = false;
                else
                    isWaiterPop = true;
            } else
                isWaiterPop = true;
        } else {
            if (position == 0)
                isWaiterPop = false;
            else
                isWaiterPop = true;
        }
        if (((IepChatList.Body) chatListAdapter.getItem(position)).id.equals(lastPin)) {
            slideOutView(slideMenuLayout);
            slideMenuLayout.setVisibility(View.GONE);
        } else {
            // The tapped contact's id, nickname, vendor and brand go into appSetting before the
            // new screen starts, because the next screen reads its chat from those caches.
            appSetting.pinCache = ((IepChatList.Body) chatListAdapter.getItem(position)).id;
            appSetting.aidCache = ((IepChatList.Body) chatListAdapter.getItem(position)).nickname;
            appSetting.venderName = ((IepChatList.Body) chatListAdapter.getItem(position)).venderName;
            appSetting.brandName = ((IepChatList.Body) chatListAdapter.getItem(position)).brandName;
            String pin = appSetting.pinCache;
            String venderName = appSetting.venderName;
            String brandName = appSetting.brandName;
            int status = ((IepChatList.Body) chatListAdapter.getItem(position)).status;
            boolean isAgent = isWaiterPop;
            if (slideMenuLayout.getVisibility() != View.GONE) {
                slideMenuLayout.setVisibility(View.GONE);
                slideOutView(slideMenuLayout);
            }

            Logger.d("ChatFragment", "processItemClicked() pin:" + pin
                    + ",status:" + status + ",iswaiter:" + isAgent);

            lastWaiterPin = pin;

            // Pop contacts open directly with the global-ask action.
            if (isAgent) {
                Intent intent = new Intent(getActivity(),
                        MainFragment.class);
                intent.putExtra("which", "");
                intent.putExtra("mPopWaiterPin", pin);
                intent.putExtra("mPopWaiterVerderName", venderName);
                intent.putExtra("mPopWaiterBrandName", brandName);
                intent.putExtra("waiterIsPop", isAgent);
                intent.putExtra("waiterState", status);
                if (!TextUtils.isEmpty("com.jd.start.dd.globalask")) {
                    intent.putExtra("action", "com.jd.start.dd.globalask");
                }

                if (!isWaiterPop) {
                    appSetting.getDbHelper().clearGroupIds(
                            appSetting.pin);
                    if (!TextUtils.isEmpty(null)) {
                        ForegroundAppSetting
                                .getInstance().nextIndex = Integer
                                .valueOf(null);
                    }
                }

                startActivity(intent);
                getActivity().finish();
                return;
            }

            // The JD server row goes through openWaiterChat when no last-contact time is stored or
            // it is at least 24 hours old (15 in test mode). Otherwise it reopens the chat
            // directly. An unparsable time only prints the exception and opens nothing.
            String lastJdTime = AlertSettingsHelper.getLastJdTime(getActivity());
            if (TextUtils.isEmpty(lastJdTime)) {
                openWaiterChat(pin, status, isAgent);

            } else {
                try {
                    int twoHours = TimeUtil.hoursSince(lastJdTime);
                    if (twoHours >= (GlobalConfig.testMode ? 15 : 24)) {
                        openWaiterChat(pin, status, isAgent);

                    } else {
                        Intent intent = new Intent(getActivity(),
                                MainFragment.class);
                        intent.putExtra("which", "");
                        intent.putExtra("mPopWaiterPin", pin);
                        intent.putExtra("waiterIsPop", isAgent);
                        intent.putExtra("waiterState", status);
                        if (!TextUtils.isEmpty("com.jd.start.dd.globalask")) {
                            intent.putExtra("action", "com.jd.start.dd.globalask");
                        }

                        if (!isWaiterPop) {
                            appSetting.getDbHelper().clearGroupIds(
                                    appSetting.pin);
                            if (!TextUtils
                                    .isEmpty(null)) {
                                ForegroundAppSetting
                                        .getInstance().nextIndex = Integer
                                        .valueOf(null);
                            }
                        }
                        startActivity(intent);
                        getActivity().finish();
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Unregisters the sensor listener, may set the service to state 11 and mute notifications,
     * turns off status sync, marks the chat read and replaces its stored draft.
     */
    @Override
    public void onPause() {
        Logger.i("ChatFragment", "ChatFragment: onPause --->");
        try {
            sensorManager.unregisterListener(this);

            if (!keepOnlineWhenPaused) {
                ForegroundAppSetting.getInstance().getServiceManager().setState(11);
                notifyEnabled = false;
            }

            needsReload = false;
            statusSyncEnabled = false;

        } catch (Exception e) {

        }

        // Non-empty input is saved as a message with send state 3 after the old draft is cleared,
        // and onCreateView reads it back through getDraft.
        String chatPin = "jdserver.com";
        if (mainFragment.waiterIsPop) {
            chatPin = appSetting.pinCache;
        }
        appSetting.getDbHelper().markRead(pin, chatPin);
        appSetting.getDbHelper().clearDraft(appSetting.pin, chatPin);

        // 保存草稿
        if (!TextUtils.isEmpty(inputEditText.getText().toString())) {
            TcpUpAsk askDraft = (TcpUpAsk) MessageFactory.createTcpUpAsk(
                    chatPin, 0, 1, inputEditText.getText()
                            .toString());
            askDraft.verForDBorUi.chatMsgType = 0;
            askDraft.verForDBorUi.msg_state = 1;
            askDraft.verForDBorUi.msg_send_state = 3;
            appSetting.getDbHelper().saveMessage(askDraft.from, askDraft);
        }
        super.onPause();
    }

    /**
     * Sets the service to state 10, cancels the notification and re-enables alerts. It reloads the
     * newest ten messages when needsReload was set while paused.
     */
    @Override
    public void onResume() {
        hideToolPanel();
        hideSmilyPanel();
        try {
            ForegroundAppSetting.getInstance().getServiceManager().setState(10);
            new Notifier(getActivity()).cancelNotification();
            notifyEnabled = true;
        } catch (Exception e) {

        }

        if (ChatFragment.needsReload) {
            String strPin = "jdserver.com";
            if (mainFragment.waiterIsPop) {
                strPin = appSetting.pinCache;
            }
            if (messageList != null && !TextUtils.isEmpty(this.pin)
                    && !TextUtils.isEmpty(strPin)) {
                messageList.clear();
                int count = appSetting.getDbHelper().getMessageCount(
                        appSetting.pin, strPin);
                Logger.i("ChatFragment", "ChatFragment: initChatData() dbMsgCount: "
                        + count);
                messageList = appSetting.getDbHelper().getMessages(this.pin,
                        strPin, (count - 10 < 0) ? 0 : (count - 10),
                        ((count - 10 < 0) ? count : (count - (count - 10))),
                        false);

                if (chatAdapter != null) {
                    chatAdapter.setMessages(messageList);
                    ((ListView) chatListView.getRefreshableView())
                            .setSelection(chatAdapter.getCount() - 1);
                }
            }
        }
        super.onResume();
    }

    /**
     * When the app state is idle, a reading equal to the sensor's maximum range (nothing near)
     * selects normal mode and any closer reading selects in-call mode, so audio plays through the
     * earpiece while the phone is held to the ear.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        lastSensorValue = event.values[0];

        Logger.v("tag", "--> " + lastSensorValue + " | "
                + proximitySensor.getMaximumRange());

        if (appSetting.state == ForegroundAppSetting.stateIdle) {
            if (lastSensorValue == proximitySensor.getMaximumRange()) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
            } else {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
            }
        }

    }

    /**
     * Stops any audio playing or recording when the screen is no longer visible.
     */
    @Override
    public void onStop() {
        Logger.i("ChatFragment", "ChatActivity: onStop --->" + pin);

        AudioPlayer.stop();
        AudioRecorder.stop();
        super.onStop();
    }

}
