/*
 * An activity that hosts one of three screens (order list, chat, or editable chat) in the single
 * `door_contents` container. It copies the launching intent's extras into public fields, and the
 * product and order into the `ForegroundAppSetting` singleton, then picks the screen from the
 * `which` extra. `onCreate` must assign `preferences` and `progressDialog` before `initFromIntent`
 * runs, because that method reads the `photo` preference and `showFragment` may dismiss the
 * dialog. It also offers an app update at most once while `GlobalConfig.updateChecked` is unset.
 * When the last registered activity closes, it launches the operation guide once.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Window;

import com.jd.mobiledd.sdk.AlertSettingsHelper;
import com.jd.mobiledd.sdk.JdImSdkWrapper;
import com.jd.mobiledd.sdk.config.GlobalConfig;
import com.jd.mobiledd.sdk.net.NetworkHelper;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.foreground.activity.OpGuideActivity;
import com.jd.mobiledd.sdk.message.iep.receive.IepGetProduct;
import com.jd.mobiledd.sdk.message.iep.receive.IepGetSkillGroup;
import com.jd.mobiledd.sdk.message.iep.receive.IepOrderList;
import com.jd.mobiledd.sdk.message.iep.receive.IepRequestService;
import com.jd.mobiledd.sdk.message.receive.TcpDownAnswer;
import com.jd.mobiledd.sdk.utils.DialogUtils2;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.TimeUtil;
import com.jd.mobiledd.sdk.utils.UpdateDialogs;
import com.jd.smart.R;

import java.text.ParseException;

/**
 * Despite its name this is an activity; fragments are swapped inside it by `showFragment`.
 */
public class MainFragment extends FragmentActivity {
    private FragmentTransaction transaction;
    private FragmentManager fragmentManager;
    private ChatFragment chatFragment;
    private ChatEditFragment chatEditFragment;
    private OrderListFragment orderListFragment;
    private SharedPreferences preferences;
    /**
     * The public fields below are overwritten by `initFromIntent` on every create and every new
     * intent, so they always describe the latest launch.
     */
    public String action;
    public String productId;
    public String shopId;// 专卖点ID
    public String venderId;
    public String popWaiterVenderName;
    public String popWaiterBrandName;
    public boolean waiterIsPop;
    public int fromJimi = 0;
    /**
     * Static, so it is shared by every instance. It holds the page key of the screen last shown
     * and is reset to null in `onDestroy`.
     */
    public static String currentPage;
    public IepGetSkillGroup.Body skillGroup;
    public IepRequestService.Body serviceRequest;

    public boolean transfer = false;

    /**
     * Stays 0 when the launching intent has no `waiterState` extra.
     */
    public int waiterState = 0;

    public TcpDownAnswer transferMessage;

    /**
     * Built in `onCreate` and shared with the hosted fragments, which show it while loading.
     * `showFragment` dismisses it when it reuses a chat fragment.
     */
    public Dialog progressDialog;

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.info("MainFragment", "MainFragment->onNewIntent() ------>");
        super.onNewIntent(intent);
        // Replaces the stored intent so that `getIntent()` inside `initFromIntent` returns the new
        // extras instead of the ones from the first launch.
        setIntent(intent);
        initFromIntent();
    }

    /**
     * Requires `preferences` to be non-null, so it may only run after `onCreate` has loaded them.
     */
    private void initFromIntent() {
        Intent intent = getIntent();
        fromJimi = intent.getIntExtra("fromjimi", 0);
        // `getSerializableExtra` returns null when the extra is absent, so a launch without a
        // product or order clears any earlier value in the singleton.
        ForegroundAppSetting.getInstance().productInfo = (IepGetProduct.Body) intent.getSerializableExtra("product");
        ForegroundAppSetting.getInstance().orderList = (IepOrderList.Body) intent.getSerializableExtra("order");
        action = intent.getStringExtra("action");
        productId = intent.getStringExtra("pid");

        shopId = intent.getStringExtra("shopId");
        venderId = intent.getStringExtra("venderId");
        waiterIsPop = intent.getBooleanExtra("waiterIsPop", false);
        // The vendor and brand names are read only for POP waiters; otherwise they keep whatever
        // an earlier intent left.
        if (waiterIsPop) {
            popWaiterVenderName = intent.getStringExtra("mPopWaiterVerderName");
            popWaiterBrandName = intent.getStringExtra("mPopWaiterBrandName");
        }


        transfer = intent.getBooleanExtra("transfer", false);
        waiterState = intent.getIntExtra("waiterState", 0);
        transferMessage = (TcpDownAnswer) intent.getSerializableExtra("transferMsg");
        skillGroup = (IepGetSkillGroup.Body) intent.getSerializableExtra("JD_SKILL_KEY");
        serviceRequest = (IepRequestService.Body) intent.getSerializableExtra("WEILIAN_VALUE");
        // `showFragment` uses this manager, so it must not be called before this line has run
        // once.
        fragmentManager = getSupportFragmentManager();
        String which = intent.getStringExtra("which");
        currentPage = which;
        Logger.info("MainFragment", "MainFragment->init() ------>currentDialog->" + currentPage);
        String strPhoto = preferences.getString("photo", null);
        Logger.info("MainFragment", "MainFragment->init() ------>strPhoto->" + strPhoto);
        TextUtils.isEmpty(strPhoto);
        // With `which` null, empty, or `frgOrderList`, the order list is shown; `frgChat` maps to
        // the `ChatDialog` tag. For example, `which="frgChat"` leads to
        // `showFragment("ChatDialog")`, which sets `currentPage` back to `frgChat`.
        if (!TextUtils.isEmpty(which) && !which.equals("frgOrderList")) {
            if (which.equals("frgChat")) {
                showFragment("ChatDialog");
            } else if (which.equals("frgPlatFormChat")) {
                showFragment("frgPlatFormChat");
            } else if (which.equals("frgEditChat")) {
                showFragment("frgEditChat");
            }
        } else {
            showFragment("OrderList");
        }
    }

    /**
     * Replaces the container's content with a cached fragment tagged with `fragmentName` and
     * records the matching page key in `currentPage`. Each fragment is created on first use and
     * reused afterwards, so its own fields survive switching between screens.
     */
    public final void showFragment(String fragmentName) {
        transaction = fragmentManager.beginTransaction();
        if (fragmentName.equals("OrderList")) {
            currentPage = "frgOrderList";
            if (orderListFragment == null) {
                orderListFragment = new OrderListFragment();
            }

            transaction.replace(R.id.door_contents, orderListFragment, fragmentName);

        } else if (fragmentName.equals("ChatDialog")) {

            currentPage = "frgChat";
            if (chatFragment == null) {
                chatFragment = new ChatFragment();
            } else {
                progressDialog.dismiss();
            }

            transaction.replace(R.id.door_contents, chatFragment, fragmentName);
        } else if (fragmentName.equals("frgEditChat")) {
            currentPage = "frgEditChat";
            if (chatEditFragment == null) {
                chatEditFragment = new ChatEditFragment();
            } else {
                progressDialog.dismiss();
            }

            transaction.replace(R.id.door_contents, chatEditFragment, fragmentName);
        }
        // The commit is asynchronous, so the new fragment is attached after this method returns.
        transaction.commit();


    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("MainFragment", "MainFragment->onCreate() ------>");
        Logger.debug("MainFragment", "MainFragment ,ForegroundAppSetting.getAppSetting(): " + ForegroundAppSetting.peekInstance());
        // With no settings singleton, or a status of 1, the activity finishes and the whole
        // process is killed before any view is built.
        if (ForegroundAppSetting.peekInstance() == null || 1 == ForegroundAppSetting.peekInstance().getStatus()) {
            Logger.debug("MainFragment", "MainFragment , android.os.Process.killProcess(android.os.Process.myPid())");
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        JdImSdkWrapper.getInst().addActivity(this);
        // `requestWindowFeature` must precede `setContentView`, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        preferences = this.getSharedPreferences("jd_im_sdk_client_preferences", Context.MODE_PRIVATE);
        this.setContentView(R.layout.jd_dongdong_sdk_act_main_holder);
        // Created before `initFromIntent`, because choosing a screen can dismiss it.
        progressDialog = DialogUtils2.createProgressDialog(this, R.layout.jd_dongdong_sdk_customprogressdialog);

        initFromIntent();

        if (!GlobalConfig.updateChecked) {
            // On Wi-Fi, or with update mode 0, the update dialog is offered right away using the
            // direct callback.
            if (NetworkHelper.isWifiConnected(MainFragment.this) || AlertSettingsHelper.getUpdateMode(MainFragment.this, ForegroundAppSetting.getInstance().pin) == 0) {
                UpdateDialogs.showUpdateDialog(MainFragment.this, new DirectUpdateCallback(MainFragment.this), "MainFragment");
                GlobalConfig.updateChecked = true;
            } else {

                // Otherwise the offer is throttled to once per day using the stored `update_time`.
                // For example, a time 30 hours old gives 30 > 23, so the dialog shows and the
                // current time is saved; at 5 hours nothing happens. A negative value, or a parse
                // failure that leaves `time` at -1, also shows the dialog.
                String startTime = preferences.getString("update_time", "");

                int time = -1;
                try {
                    time = TimeUtil.hoursSince(startTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (time > 23 || time < 0) {
                    UpdateDialogs.showUpdateDialog(MainFragment.this, new ScheduledUpdateCallback(MainFragment.this), "MainFragment");
                    GlobalConfig.updateChecked = true;
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("update_time", TimeUtil.getCurrentTime());
                    editor.commit();
                }
            }
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onStart() {
        // Repeats the `onCreate` guard on every start, before `super.onStart()`.
        if (ForegroundAppSetting.peekInstance() == null || 1 == ForegroundAppSetting.peekInstance().getStatus()) {
            Logger.debug("MainFragment", "MainFragment , android.os.Process.killProcess(android.os.Process.myPid())");
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        super.onStart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Logger.debug("TAG", "MainFragment()onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.debug("TAG", "MainFragment()onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
    	currentPage = null;
        // A failure while unregistering is ignored so that the rest of the teardown still runs.
        try {
            JdImSdkWrapper.getInst().removeActivity(this);
        } catch (Exception e) {
        }
        // Only when no registered activity remains and the guide has not been shown: the flag is
        // saved before launching, so the guide appears at most once.
        if (JdImSdkWrapper.getInst().getActivitys().size() == 0 && !AlertSettingsHelper.isGuideShown(this)) {
        	AlertSettingsHelper.setGuideShown(this);
            this.startActivity(new Intent(this, OpGuideActivity.class));
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result, whatever its request or result code, returns to the chat screen.
        showFragment("ChatDialog");
    }


    @Override
    public void onBackPressed() {
        SharedPreferences.Editor editor = preferences.edit();
        // Clears the stored photo whenever the user leaves with the back key.
        editor.remove("photo");
        editor.commit();
        super.onBackPressed();
    }


}
