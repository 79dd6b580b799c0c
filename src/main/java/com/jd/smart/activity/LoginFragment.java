/*
 * Runs the login screen. It checks a user name and password and hands them to a WJLoginHelper,
 * with Weixin authorization and account binding as other routes. onCreate reads the launch
 * arguments, builds the helper, clears its cached files, reports device registration and registers
 * the Weixin result receiver; onDestroy unregisters that receiver. onCreateView binds the views
 * and makes this fragment the click listener and the user-name text watcher. The helper's answers
 * go to listener classes that are given this fragment, so they can reach its package-private
 * fields and methods. When picInfo is non-null, the captcha field is required and its text is sent
 * with the password login.
 */
package com.jd.smart.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.smart.JDApplication;
import com.jd.smart.JDBaseFragment;
import com.jd.smart.R;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ActivityStackManager;
import com.jd.smart.utils.ClickThrottle;
import com.jd.smart.utils.PreferenceUtil;
import com.jd.smart.utils.UpdateChecker;
import com.jd.smart.utils.deviceSocket.DeviceService;
import com.jd.smart.view.CustomerToast;
import com.jd.smart.view.GesturePwdStore;
import com.jd.smart.wxapi.WXLoginBindActivity;
import com.weltetia.cloud.jbox.utils.DisplayUtils;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import jd.wjlogin_sdk.common.WJLoginHelper;
import jd.wjlogin_sdk.common.listener.OnLoginCallback;
import jd.wjlogin_sdk.model.PicDataInfo;
import jd.wjlogin_sdk.model.WXTokenInfo;
import jd.wjlogin_sdk.util.MD5;

import org.apache.http.entity.StringEntity;

/**
 * Acts as the OnClickListener for every tappable view in the layout and as the TextWatcher for the
 * user-name field only; the password field has its own PasswordWatcher.
 */
public class LoginFragment extends JDBaseFragment implements TextWatcher, View.OnClickListener {
    String activityName = null;
    private TextView findPswView;
    private TextView agreementView;
    private String firstParam;
    private String secondParam;
    String keyArg = null;
    /**
     * When true, user-name edits keep the password, and the login button takes the password route
     * even if the helper does not ask for a password.
     */
    boolean autoFilling = false;
    private Button loginButton;
    private LinearLayout eyePsdLayout;
    private ImageView eyeImage;
    private boolean passwordVisible = false;
    /**
     * The same callback instance receives the results of both password login and quickLogin.
     */
    OnLoginCallback loginCallback = new LoginCallback(this);

    /**
     * The dialog cannot be dismissed by touching outside it, and the confirm listener is given the
     * url to act on.
     */
    void showPromptDialog(String url,String title){
        final PromptDialog promptDialog = new PromptDialog(activity,R.style.jdPromptDialog);
        promptDialog.title = title;
        promptDialog.show();
        promptDialog.setCanceledOnTouchOutside(false);
        promptDialog.setCancelListener(new DismissDialogClickListener(this,promptDialog));
        promptDialog.setConfirmListener(new OpenLoginWebClickListener(this,promptDialog,url));
    }

    private CheckBox protocolCheck;
    String valueArg = null;

    // Sends the statistics request unless the device is already marked as registered.
    private void reportRegistrationStatus() {
        // The flag defaults to false, so a device with no stored value posts the statistics
        // request, which has an empty body.
        if (!PreferenceUtil.getValue(activity, "has_reg_device",
                "reg_device", false).booleanValue()) {
            HttpUtils.post("https://gateway.example/c/service/statistics",
                    (StringEntity) null, new CreateDeviceCallback(this));
        }
    }


    /**
     * Wraps the Weixin authorization code in a WXTokenInfo; the result of wxLogin is handled by
     * WxLoginCallback.
     */
    void loginWithWeixinCode(String paramString) {
        WXTokenInfo localWXTokenInfo = new WXTokenInfo();
        localWXTokenInfo.setCode(paramString);
        loginHelper.wxLogin(localWXTokenInfo, new WxLoginCallback(this));
    }

    final void openWxBindPage(String url, String token) {
        String bindUrl = String.format("%1$s?appid=%2$s&token=%3$s&succcb=jdSmartLoginSuccess", url,
                Short.valueOf(JDApplication.getClientInfo().getDwAppID()), token);
        // The bind url carries the login token, so only the base address is logged.
        JdLog.logAndPersist(this.className, "wxLogin bindUrl = " + url);
        Intent intent = new Intent(this.activity, WXLoginBindActivity.class);
        intent.putExtra("url", bindUrl);
        // onActivityResult reacts to the result code (112 or 113), not to this request code, so
        // the bind page must finish with one of those codes.
        startPageForResult(intent, 112);
    }

    /**
     * Looks up the gesture password saved for the stored user name. firstLaunch becomes true when
     * there is none, whether the lookup returns null or an empty string.
     */
    final void refreshGestureFlag() {
        String str = PreferenceUtil.getValue(this.activity, "pref_user",
                "user_name", "");
        str = GesturePwdStore.getGesturePwd(this.activity, str);
        JDApplication.firstLaunch = (str == null || str.isEmpty());
        JdLog.logAndPersist(this.className, "JDApplication.GESTURES_FLAG = " + JDApplication.firstLaunch);
    }

    /**
     * The explicit class plus the "open_service" action tell DeviceService what to do when it
     * starts.
     */
    final void startDeviceService() {
        Intent intent = new Intent();
        intent.setClass(this.activity, DeviceService.class);
        intent.setAction("open_service");
        this.activity.startService(intent);
    }

    View clearButton;
    PicDataInfo picInfo;
    LinearLayout autoCodeLayout;
    private EditText autoCodeInput;
    ImageView autoCodeImage;
    private BroadcastReceiver wxLoginReceiver = new AuthResultReceiver(this);
    EditText usernameInput;
    private EditText passwordInput;
    private WJLoginHelper loginHelper;
    private View weixinLoginLayout;
    private TextView registerView;

    /**
     * Attached once from onCreateView, after passwordInput has been bound.
     */
    private void addPasswordWatcher() {
        passwordInput.addTextChangedListener(new PasswordWatcher(this));
    }

    /**
     * Decides whether the Weixin login row is shown in onCreateView.
     */
    private boolean isWeixinInstalled() {
        return WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID")
                .isWXAppInstalled();
    }

    /**
     * Registers the app id before sending the request, asking for scope snsapi_userinfo with state
     * "weixin". Nothing is returned here; the authorization reply arrives outside this method.
     */
    private void sendWeixinAuth() {
        JdLog.logAndPersist(this.className, "weiXinLogin() \u5fae\u4fe1\u767b\u5f55");
        final IWXAPI wxApi = WXAPIFactory.createWXAPI(this.activity,
                "YOUR_WX_APP_ID");
        wxApi.registerApp("YOUR_WX_APP_ID");
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "weixin";
        wxApi.sendReq(req);
    }

    private void registerWxReceiver() {
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("com.jd.smart.wxapi.wxLoginReceiver");
        // Because of the permission argument, only senders that hold that permission can deliver
        // to the receiver. The registration here pairs with the unregister in onDestroy.
        this.activity.registerReceiver(wxLoginReceiver, localIntentFilter,
                "com.jd.smart.wxapi.permission.receiver", null);
    }

    private void unregisterWxReceiver() {
        if (wxLoginReceiver != null) {
            this.activity.unregisterReceiver(wxLoginReceiver);
        }
    }

    /**
     * Checks the user name, then the password, then the captcha, the captcha only when picInfo is
     * non-null. Each value is trimmed, so whitespace counts as empty. The first empty field gets a
     * toast, is made focusable, and the method returns false.
     */
    private boolean validateInput() {
        boolean validateSuccess = false;
        String userNameStr = this.usernameInput.getText().toString().trim();
        if ((userNameStr == null) || (userNameStr.equals(""))) {
            Toast.makeText(this.activity, "请输入用户名", Toast.LENGTH_SHORT).show();
            this.usernameInput.setFocusable(true);
            return validateSuccess;
        }
        String passwordStr = this.passwordInput.getText().toString().trim();
        if ((passwordStr == null) || (passwordStr.equals(""))) {
            Toast.makeText(this.activity, "请输入密码", Toast.LENGTH_SHORT).show();
            this.passwordInput.setFocusable(true);
            return validateSuccess;
        }
        String authCode = this.autoCodeInput.getText().toString().trim();
        if (picInfo != null && ((authCode == null) || (authCode.equals("")))) {
            Toast.makeText(this.activity, "请输入验证码", Toast.LENGTH_SHORT).show();
            this.autoCodeInput.setFocusable(true);
        } else {
            return true;
        }
        return validateSuccess;
    }

    /**
     * Clears the activity stack through ActivityStackManager relative to this activity's class,
     * then opens MainFragmentActivity on tab index 0.
     */
    final void goToMainActivity() {
        ActivityStackManager.getInstance().finishActivitiesUntil(this.activity.getClass());
        Intent localIntent = new Intent(this.activity, MainFragmentActivity.class);
        localIntent.putExtra("index", 0);
        startPageForward(localIntent);
    }

    public void setUsername(String username) {
        // setText fires the text watcher, so afterTextChanged also clears the password unless
        // autoFilling is set.
        this.usernameInput.setText(username);
        if (TextUtils.isEmpty(this.usernameInput.getText())) {
            this.clearButton.setVisibility(View.GONE);
        } else {
            this.clearButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the back key is consumed (true); it closes the host activity. Other keys return false
     * so they keep their normal handling.
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.activity.finish();
        } else {
            ret = false;
        }
        return ret;
    }

    @Override
    public void afterTextChanged(Editable paramEditable) {
        // Any edit to the user name empties the password, so a password typed for one account is
        // never sent with another name.
        if (!this.autoFilling)
            this.passwordInput.setText("");
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A missing or empty token is only logged, and the method returns before calling
        // super.onActivityResult.
        if ((resultCode == 112) || (resultCode == 113)) {
            String token = intent.getStringExtra("token");
            if (TextUtils.isEmpty(token)) {
                JdLog.logAndPersist(this.className, "token is empty");
                return;
            }
            loginHelper.bindAccountLogin(token, new LoginCommonCallback(this));
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageViewAutoCode:
                try {
                    // Tapping the captcha image asks the helper for a new one, with the auth code
                    // reset to "0". If the call throws, the loading indicator is hidden again.
                    if (picInfo != null) {
                        this.showLoading(activity);
                        picInfo.setAuthCode("0");
                        loginHelper.refreshImageCode(picInfo, new CheckCodeRefreshCallback(this));
                    }
                } catch (Exception localException) {
                    this.hideLoading(activity);
                }
                break;
            case R.id.button_login:
                if (validateInput()) {
                    // The agreement checkbox is checked only after the fields pass validateInput.
                    if (!protocolCheck.isChecked()) {
                        CustomerToast.makeText(activity, this.getString(R.string.jdprotocol_hint), Toast.LENGTH_SHORT).show();
                    } else {
                        this.showLoading(activity);
                        // Password route: the trimmed password is sent only after MD5.encrypt32,
                        // along with the captcha text when picInfo exists. Otherwise quickLogin
                        // runs with no credentials from the form.
                        if (autoFilling || loginHelper.isNeedPwdInput()) {
                            String usernameStr = this.usernameInput.getText().toString().trim();
                            String passwordStr = MD5.encrypt32(this.passwordInput.getText().toString().trim());
                            if (this.picInfo != null) {
                                String authCode = autoCodeInput.getText().toString().trim();
                                picInfo.setAuthCode(authCode);
                            }
                            loginHelper.JDLoginWithPassword(usernameStr, passwordStr, picInfo, true, loginCallback);
                            MobJaAgentProxy.onEvent(this.activity, "weilian_201607054|4");
                        } else {
                            loginHelper.quickLogin(loginCallback);
                        }
                    }
                }
                break;
            case R.id.weixin_login:
                // Repeated taps within the throttle window send no new request, but the analytics
                // event is still recorded for each tap.
                if (!ClickThrottle.isFastClick()) {
                    this.sendWeixinAuth();
                }
                MobJaAgentProxy.onEvent(this.activity, "weilian_201607054|5");
                break;
            case R.id.find_psw:
                MobJaAgentProxy.onEvent(this.activity, "weilian_201607054|6");
                Intent localIntent = new Intent(this.activity, FindPswActivity.class);
                // 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP.
                localIntent.setFlags(67108864);
                this.startPageForward(localIntent);
                break;
            case R.id.to_register:
                // Retargets this activity's own intent, so its existing extras travel to
                // NewRegisterActivity along with activity_name.
                Intent localIntent1 = this.activity.getIntent().setClass(this.activity, NewRegisterActivity.class);
                localIntent1.putExtra("activity_name", MainFragmentActivity.class.getName());
                startPageForward(localIntent1);
                MobJaAgentProxy.onEvent(this.activity, "weilian_201607054|2");
                break;
            case R.id.login_agreement:
                Intent agreenmentIntent = new Intent(this.activity, RegisterProtocolActivity.class);
                agreenmentIntent.setFlags(67108864);
                this.startPageForward(agreenmentIntent);
                break;
            case R.id.bt_back:
                this.activity.finish();
                break;
            case R.id.eye_psd:
                // Toggles between the masked and the visible password input types and swaps the
                // eye icon to match.
                if (passwordVisible) {
                    passwordVisible = false;
                    eyeImage.setImageResource(R.drawable.nosee);
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);

                } else {
                    passwordVisible = true;
                    eyeImage.setImageResource(R.drawable.see);
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                }
                break;
            case R.id.delete_txt:
                // delete_txt is clearButton; clearing the name also hides the button and empties
                // the password through the watchers.
                setUsername("");
                break;
        }
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        Bundle localBundle;
        String tempString;
        if (this.getArguments() != null) {
            this.firstParam = this.getArguments().getString("param1");
            this.secondParam = this.getArguments().getString("param2");
        }
        localBundle = this.getArguments();

        // Each of activity_name, value and key is kept only when non-empty; otherwise its field
        // stays null.
        tempString = localBundle.getString("activity_name");
        if (tempString != null && tempString.length() > 0)
            this.activityName = tempString;
        tempString = localBundle.getString("value");
        if (tempString != null && tempString.length() > 0)
            this.valueArg = tempString;
        tempString = localBundle.getString("key");
        if (tempString != null && tempString.length() > 0)
            this.keyArg = tempString;
        UpdateChecker.checkForUpdate(this.activity, "smart_", "type1", false);
        // The helper must exist before deleteAllFiles and before any click handler uses it.
        this.loginHelper = new WJLoginHelper(this.activity, JDApplication.getClientInfo());
        this.loginHelper.SetDevleop(false);
        this.loginHelper.deleteAllFiles(new DeleteCacheCallback(this));
        reportRegistrationStatus();
        // Registered here and unregistered in onDestroy, so the receiver lives for the whole
        // fragment, not just its view.
        registerWxReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        View localView = paramLayoutInflater.inflate(R.layout.fragment_login, paramViewGroup, false);
        this.usernameInput = ((EditText) localView.findViewById(R.id.username));
        this.passwordInput = ((EditText) localView.findViewById(R.id.password));
        this.findPswView = ((TextView) localView.findViewById(R.id.find_psw));
        this.findPswView.setOnClickListener(this);
        this.agreementView = ((TextView) localView.findViewById(R.id.login_agreement));
        // Flag 8 is Paint.UNDERLINE_TEXT_FLAG, which underlines the agreement link.
        this.agreementView.getPaint().setFlags(8);
        this.agreementView.setOnClickListener(this);
        this.loginButton = ((Button) localView.findViewById(R.id.button_login));
        this.loginButton.setOnClickListener(this);
        this.autoCodeInput = ((EditText) localView.findViewById(R.id.autoCode));
        this.autoCodeImage = ((ImageView) localView.findViewById(R.id.imageViewAutoCode));
        this.autoCodeImage.setOnClickListener(this);
        this.autoCodeLayout = ((LinearLayout) localView.findViewById(R.id.autoCodeLayout));
        protocolCheck = ((CheckBox) localView.findViewById(R.id.cb_protocol));
        eyePsdLayout = ((LinearLayout) localView.findViewById(R.id.eye_psd));
        eyeImage = ((ImageView) localView.findViewById(R.id.eye));
        eyePsdLayout.setOnClickListener(this);
        // The header height scales with the screen width; for example, a width of 1080 gives
        // 633.6, which the cast truncates to 633.
        int iconHeight = (int) (DisplayUtils.getDisplayWidth() * 0.5866666666666667);
        View tipsLayout = localView.findViewById(R.id.login_title_icon);
        ViewGroup.LayoutParams layoutParams = tipsLayout.getLayoutParams();
        layoutParams.height = iconHeight;
        this.weixinLoginLayout = localView.findViewById(R.id.weixin_login_layout);
        localView.findViewById(R.id.weixin_login).setOnClickListener(this);
        // The Weixin row stays hidden when the Weixin app is not installed.
        this.weixinLoginLayout.setVisibility(isWeixinInstalled() ? View.VISIBLE : View.GONE);
        localView.findViewById(R.id.scrollview).setOnTouchListener(new TouchForwardListener(this));
        this.registerView = ((TextView) localView.findViewById(R.id.to_register));
        this.registerView.setOnClickListener(this);
        localView.findViewById(R.id.bt_back).setOnClickListener(this);
        addPasswordWatcher();
        // clearButton must be bound before setUsername and before the watcher runs, since both
        // call setVisibility on it.
        clearButton = localView.findViewById(R.id.delete_txt);
        clearButton.setOnClickListener(this);
        this.usernameInput.addTextChangedListener(this);
        // The saved user name is prefilled after the watcher is attached, so the clear button's
        // visibility matches the prefilled text.
        setUsername(PreferenceUtil.getValue(this.activity, "pref_user", "user_name", ""));

        return localView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters after super.onDestroy, matching the registration in onCreate.
        unregisterWxReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Shows the clear button only while the user-name field has text.
        if (TextUtils.isEmpty(this.usernameInput.getText())) {
            this.clearButton.setVisibility(View.GONE);
        } else {
            this.clearButton.setVisibility(View.VISIBLE);
        }
    }

}
