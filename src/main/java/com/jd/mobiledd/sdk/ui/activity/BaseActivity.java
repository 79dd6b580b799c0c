/*
 * A base screen that subclasses extend. In onCreate it registers with EventBus and AppStateUtils,
 * puts the root layout in place with its network banner and content container, and listens for
 * connectivity and screen-on/off broadcasts; onDestroy undoes each of these registrations. Events
 * posted on the bus come to onEventMainThread, which passes BaseMessage objects to one of two
 * empty hooks for subclasses to override. Requests to show or hide the loading dialog go through
 * myHandler, so the fragment is only touched from that handler's thread and only while the
 * activity is not finishing. Subclasses add their own content with setContainer after
 * super.onCreate has run.
 */
package com.jd.mobiledd.sdk.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.core.ServiceManager;
import com.jd.mobiledd.sdk.UserSession;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.BaseUpMessage;
import com.jd.mobiledd.sdk.ui.Fragment.FragmentLoading;
import com.jd.mobiledd.sdk.foreground.view.ViewByWatchConnectivity;
import com.jd.mobiledd.sdk.utils.AppStateUtils;
import com.jd.mobiledd.sdk.utils.IntentHelper;
import com.jd.mobiledd.sdk.utils.Logger2;
import com.jd.mobiledd.sdk.utils.NetworkUtils;

import de.greenrobot.event.EventBus;

/**
 * Dispatches service packets received through the event bus.
 */
public abstract class BaseActivity extends FragmentActivity
{
    public static final String TAG = BaseActivity.class.getName();
	/** @description show loading */
	public void showLoading() {
		// Only queues a message; the dialog is built later in MyHandler.handleMessage on the
		// looper of the thread that created myHandler, so this may be called from any thread.
		Logger2.info(TAG, "------ BaseActivity.showLoading() ------>");
        myHandler.obtainMessage();
        myHandler.sendEmptyMessage(HANDLER_MSG_SHOW_LOADING);
        Logger2.info(TAG, "<------ BaseActivity.showLoading() ------");
	}
	
	/** @description dismiss loading */
	public void dismissLoading() {
        // Also works by queueing a message, so a dismiss sent after a show is handled after that
        // show.
        Logger2.debug(TAG, "------ ActivityBase.dismissLoading() ------>");
        myHandler.obtainMessage();
        myHandler.sendEmptyMessage(HANDLER_MSG_DISMISS_LOADING);
        Logger2.info(TAG, "<------ BaseActivity.dismissLoading() ------");
	}

	/**
	 * Inner, non-static class so it can reach loadingFragment and the fragment manager. Both
	 * branches do nothing when the activity is finishing, and they log exceptions without
	 * rethrowing them, so a failed fragment transaction never reaches the caller.
	 */
	public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Logger2.debug(TAG, "------ BaseActivity.handleMessage(): msg.what: " + msg.what  + " ------");
            if (HANDLER_MSG_SHOW_LOADING == msg.what) {
                try{
                    if(BaseActivity.this != null && !BaseActivity.this.isFinishing()) {
                        // A new fragment is created each time and stored in the shared field, so
                        // any previous dialog is dismissed before it is replaced.
                        if (loadingFragment != null) {
                            loadingFragment.dismissAllowingStateLoss();
                        }
                        // show(ft, tag) commits the transaction. If it fails, for example after
                        // the state has been saved, the catch below logs the failure and the new
                        // fragment stays stored in the field.
                        loadingFragment = FragmentLoading.newInstance();
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        loadingFragment.show(ft, FragmentLoading.class.getName());
                    } else {
                        Logger2.warn(TAG, "------ BaseActivity.showLoading().runOnUiThread(), " +
                            "BaseActivity.this == null || BaseActivity.this.isFinishing() = true ------");
                    }
                } catch(Exception e) {
                    Logger2.error(TAG, "------ BaseActivity.showLoading().runOnUiThread().Exception{} ------", e);
                }
            } else if (HANDLER_MSG_DISMISS_LOADING == msg.what) {
                try{
                    if(BaseActivity.this != null && !BaseActivity.this.isFinishing()) {
                        // The reference is kept after dismissing, so the next show dismisses it
                        // again before it replaces it.
                        if(loadingFragment != null){
                            loadingFragment.dismissAllowingStateLoss();
                        }
                    }
                } catch(Exception e) {
                    Logger2.error(TAG, "------ BaseActivity.dismissLoading().runOnUiThread(), Exception: ------", e);
                }
            }
        }
    }

    /**
     * Banner from the root layout: onNetOff shows it and onNetOn hides it. It stays null until
     * onCreate runs findViewById.
     */
    private ViewByWatchConnectivity mConnectivityLayout;
    /**
     * The receivers are created along with the activity, so onDestroy always has objects to
     * unregister, even when registration in onCreate failed.
     */
    private ConnectivityReceiver mConnectivityReceiver = new ConnectivityReceiver();
    private ScreenStatusReceiver mScreenStatusReceiver = new ScreenStatusReceiver();
    protected Toast mToast;
    private FragmentLoading loadingFragment;
    /**
     * Message codes that handleMessage compares against msg.what to tell a show request from a
     * dismiss request.
     */
    public static final int HANDLER_MSG_SHOW_LOADING = 256;
    public static final int HANDLER_MSG_DISMISS_LOADING = 257;
    public MyHandler myHandler = new MyHandler();

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // EventBus finds subscriber methods by name, and onEvent(Object) below means every
        // subclass has at least one.
        EventBus.getDefault().register(this);
        AppStateUtils.getInstance().register(this);

        // Must come before setContentView, because Android rejects window features that are
        // requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.jd_dongdong_sdk_base_activity_root);

        mConnectivityLayout = (ViewByWatchConnectivity) findViewById(R.id.netView);

        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(mConnectivityReceiver, filter);

            IntentFilter filter2 = new IntentFilter();
            filter2.addAction(Intent.ACTION_SCREEN_ON);
            filter2.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(mScreenStatusReceiver, filter2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the shared toast stops a pending message from showing after this screen is
        // gone.
        if (mToast != null) {
            mToast.cancel();
        }
        AppStateUtils.getInstance().unregister(this);
        EventBus.getDefault().unregister(this);
        try {
            unregisterReceiver(mConnectivityReceiver);
            unregisterReceiver(mScreenStatusReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clears queued show/dismiss requests so they are not handled after destroy. UIHandler is
        // static, so passing null here also removes messages that any other instance queued on it.
        myHandler.removeCallbacksAndMessages(null);
        UIHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Empty catch-all subscriber that runs on the posting thread; all the real handling is in
     * onEventMainThread.
     */
    public void onEvent(Object o) {};

    /**
     * Only BaseMessage objects are handled; any other posted object is ignored. Among them a
     * BaseUpMessage goes to onServiceSendPacket and every other one goes to
     * onServiceReceivedPacket.
     */
    public void onEventMainThread(Object message) {
        if (message instanceof BaseMessage) {
            if (message instanceof BaseUpMessage) {
                onServiceSendPacket((BaseUpMessage) message);
            } else {
                onServiceReceivedPacket((BaseMessage) message);
            }
        }
    }

    /**
     * Needs mConnectivityLayout from onCreate; the connectivity receiver calls this only once the
     * receiver has been registered there.
     */
    public void onNetOff() {
        Logger2.debug(TAG, "onNetOff() >>>");
        mConnectivityLayout.setVisibility(View.VISIBLE);
        Logger2.debug(TAG, "onNetOff() <<<");
    }

    public void onNetOn() {
        Logger2.debug(TAG, "onNetOn() >>>");
        mConnectivityLayout.setVisibility(View.GONE);
        // The service is restarted only when a user pin is present, so a screen with no logged-in
        // session just hides the banner.
        if(!TextUtils.isEmpty(UserSession.getInstance().pin)) {
            ServiceManager.startServiceWithPin(UserSession.getInstance().pin);
        }
        Logger2.debug(TAG, "onNetOn() <<<");

    }

    @Override
    protected void onPause() {
        // Paired with onResume, so AppStateUtils treats the app as active only while an activity
        // is between resume and pause.
        AppStateUtils.getInstance().setActive(false);
        super.onPause();
    }

    @Override
    protected void onRestart() {
        // Runs the activity's current intent through IntentHelper again each time the screen comes
        // back from being stopped.
        IntentHelper.handleIntent(getIntent());
        super.onRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restarts the service after state restore with whatever pin the session holds; unlike
        // onNetOn, there is no check for an empty pin.
        ServiceManager.startServiceWithPin(UserSession.getInstance().pin);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppStateUtils.getInstance().setActive(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Hook for incoming service messages; it does nothing by default.
     */
    public void onServiceReceivedPacket(BaseMessage message) {

    }

    /**
     * Hook for outgoing service messages; it does nothing by default.
     */
    public void onServiceSendPacket(BaseUpMessage message) {

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * A single handler shared by every instance, because the field is static.
     */
    public static Handler UIHandler = new MainHandler();

    /**
     * Inflates the layout into R.id.container and attaches it, so it needs setContentView in
     * onCreate to have run first. Calling it twice appends both layouts.
     */
    protected void setContainer(int layoutId) {
        ViewGroup container = (ViewGroup) findViewById(R.id.container);
        LayoutInflater.from(this).inflate(layoutId, container, true);
    }

    /**
     * Reuses one Toast so that quick successive messages replace its text instead of queueing new
     * toasts. If anything throws, the field is reset and the next call makes a fresh toast.
     */
    public void showMsg(String msg) {
        try {
            if (mToast == null) {
                mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
            }

            mToast.setText(msg);
            mToast.show();
        } catch (Exception e) {
            mToast = null;
        }
    }

    protected class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null active network means offline straight away; otherwise
            // NetworkUtils.hasActiveNetwork decides between onNetOn and onNetOff.
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager.getActiveNetworkInfo() == null) {
                onNetOff();
                return;
            }
            if (NetworkUtils.hasActiveNetwork()) {
                onNetOn();
            } else {
                onNetOff();
            }
        }
    }
    protected class ScreenStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen on restarts the service with the session pin; screen off is only logged.
            if(Intent.ACTION_SCREEN_ON.equals(intent.getAction())){
                Logger2.debug(TAG, "onReceive(Context context, Intent intent) >>> screen on");
                ServiceManager.startServiceWithPin(UserSession.getInstance().pin);
            }else if(Intent.ACTION_SCREEN_OFF.equals(intent.getAction())){
                Logger2.debug(TAG, "onReceive(Context context, Intent intent) >>> screen off");
            }
        }
    }
    /**
     * Returns true as soon as any network reports CONNECTED. A null ConnectivityManager, a null
     * list or no connected entry gives false.
     */
    public boolean isNetworkAvailable(final Context context) {
        Logger2.debug(TAG, "isNetworkAvailable() >>>");
        final ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            final NetworkInfo[] networkInfo = cm.getAllNetworkInfo();
            if (networkInfo != null) for (int i = 0; i < networkInfo.length; i++)
                if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED)
                    return true;
        }
        return false;
    }
}
