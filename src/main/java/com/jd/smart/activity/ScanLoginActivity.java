/*
 * Shows the confirm screen for a login started by scanning a QR code. On creation it reads the
 * qrCodeKey extra, builds a WJLoginHelper and reports that key as scanned, with a loading
 * indicator shown. The confirm button sends confirmQRCodeLogined for the same key, but only while
 * loginConfirmable is true. Each request gets a callback object built with this activity, and
 * showLoginResult and handleSessionExpired are public so code outside the class can call them.
 */
package com.jd.smart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.smart.JDApplication;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.utils.PreferenceUtil;

import jd.wjlogin_sdk.common.WJLoginHelper;

public class ScanLoginActivity extends JDBaseActivity implements View.OnClickListener
{
    private WJLoginHelper loginHelper;
    TextView usernameView;
    /**
     * Never set inside this class, so it stays false unless other code in the package sets it;
     * while it is false, confirming only shows a toast asking for a new scan.
     */
    boolean loginConfirmable;
    /**
     * Key from the scanned code, passed in as the qrCodeKey extra; both the scanned and the
     * confirm requests send it.
     */
    String qrCodeKey;

    public void showLoginResult(boolean success, String result)
    {
        final PromptDialog dialog = new PromptDialog(activity, R.style.jdPromptDialog);
        dialog.title = success ? "登录成功" : "登录失败";

        // Only a failure gets a message; concatenating with an empty string turns a null result
        // into the text "null" instead of throwing.
        if (!success)
            dialog.message = "" + result;

        dialog.setConfirmListener(new PromptDialogListener(this, dialog, success));

        dialog.show();
        dialog.setCancelVisibility(View.GONE);
    }

    public boolean handleSessionExpired(Context context, String result)
    {
        boolean expired = false;

        // An expired session is recognised only by this error text inside the result. On a match
        // it clears stored login data and opens the login screen with CLEAR_TOP, which reuses that
        // screen if it is already in the task and closes the ones above it. It then finishes this
        // screen and returns true. Any other result, null included, returns false and changes
        // nothing.
        if (!TextUtils.isEmpty(result) && result.contains("程序出错了"))
        {
            Toast.makeText(activity, "当前登录已失效，请重新登录", Toast.LENGTH_SHORT).show();
            SystemSettingActivity.clearLoginInfo(context);
            Intent intent = new Intent(context, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            finish();
            expired = true;
        }

        return expired;
    }

    public void updateUsernameView()
    {
        // Read from the pref_user store with an empty default, so when no name is saved the line
        // shows an empty red span.
        String userName = PreferenceUtil.getValue(activity, "pref_user", "user_name", "");
        usernameView.setText(Html.fromHtml("您即将使用：<font color='#e4393c'>" + userName + "</font>"));
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_left:
                finishWithAnimation();
                break;

            case R.id.confirm_login:
                if (this.loginConfirmable)
                {
                    showLoading(activity);
                    this.loginHelper.confirmQRCodeLogined(this.qrCodeKey, new QrLoginConfirmCallback(this));
                }
                else
                {
                    Toast.makeText(activity, "更新扫码状态失败了，请重新扫码", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.cancel_login:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_login);

        ((ImageView) findViewById(R.id.iv_left)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("扫码登陆");

        this.usernameView = (TextView) findViewById(R.id.username);
        findViewById(R.id.confirm_login).setOnClickListener(this);
        findViewById(R.id.cancel_login).setOnClickListener(this);

        this.loginHelper = new WJLoginHelper(this, JDApplication.getClientInfo());
        this.loginHelper.SetDevleop(false);

        this.qrCodeKey = getIntent().getStringExtra("qrCodeKey");
        //通知服务器该qrCodeKey对应的二维码已经被扫描，等待确认.
        showLoading(activity);
        this.loginHelper.confirmQRCodeScanned(this.qrCodeKey, new QrScanCallback(this));
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Refreshed on every resume, so a name saved by another screen while this one was hidden
        // shows when the user comes back.
        updateUsernameView();
    }
}
