/*
 * Common base for the SDK's activities. In onCreate and onStart it makes sure the app setting
 * singleton exists, and it ends the whole process when the setting is missing or its status is 1.
 * Between onStart and onStop it listens for connectivity changes and passes them to the abstract
 * onNetOn and onNetoff hooks. It also provides a static handler for posting runnables, a reused
 * toast and click reporting, and it starts a guide screen once when the wrapper's activity list is
 * empty on destroy.
 */
package com.jd.mobiledd.sdk.foreground.activity;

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
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.jd.mobiledd.sdk.AlertSettingsHelper;
import com.jd.mobiledd.sdk.JdImSdkWrapper;
import com.jd.mobiledd.sdk.stat.click.ClickReporter;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.utils.CrashReporter;

public abstract class BaseActivity extends FragmentActivity {
    
    public abstract void onNetoff();

    public abstract void onNetOn();
    private final String TAG="BaseActivity";
    private boolean isDisplayGuid = false;
    private ClickReporter mTBoClick;
    
    private ConnectivityReceiver mConnectivityReceiver = new ConnectivityReceiver();

    /**
     * Static, so every subclass shares it; sendUITask wraps a non-null runnable as a Message's obj
     * and sends it here, and null runnables are dropped.
     */
    public static Handler UIHandler = new UITaskHandler();    
    protected Toast mToast;
    
    
    public static void sendUITask(Runnable runnable) {
		if (runnable != null) {
			Message msg = new Message();
			msg.obj = runnable;
			UIHandler.sendMessage(msg);
		}
	}

    /**
     * Returns true as soon as any network reports CONNECTED; a missing service or a null info
     * array gives false.
     */
    public boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
		} else {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before any content is set, which holds because subclasses call
        // setContentView only after super.onCreate returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Log.d(TAG, "BaseActivity ,ForegroundAppSetting.getAppSetting(): "+ForegroundAppSetting.getAppSetting());
        if(ForegroundAppSetting.getAppSetting()==null){
            try {
                ForegroundAppSetting.obtainInstance(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // If obtaining the setting failed or its status is 1, the activity finishes and the whole
        // process is killed, not just this screen.
        if(ForegroundAppSetting.getAppSetting() == null
                || ForegroundAppSetting.getAppSetting().getStatus()==1){
            Log.d(TAG, "BaseActivity , android.os.Process.killProcess(android.os.Process.myPid())");
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        CrashReporter.handleIntent(getIntent());
    }

	@Override
	protected void onDestroy() {
		if (mToast != null) {
			mToast.cancel();
		}
		// Shows OpGuideActivity at most once: only when the wrapper's activity list is empty and
		// the guide-shown flag is not yet stored, and the flag is saved before the guide is
		// started.
		int count = JdImSdkWrapper.getInst().getActivitys().size();
		if(count == 0 && !isDisplayGuid && AlertSettingsHelper.isGuideShown(this) == false){
			isDisplayGuid = true;
			AlertSettingsHelper.setGuideShown(this);
		    Intent intent = new Intent(this,OpGuideActivity.class);
			startActivity(intent);
		}
		super.onDestroy();
	}

    @Override
    protected void onStop() {
        try {
            // Pairs with the registration in onStart; if that registration failed, unregistering
            // throws, which is caught and logged.
            unregisterReceiver(mConnectivityReceiver);
        } catch (Exception e) {
//            不应该抛出异常
            e.printStackTrace();
        }
        super.onStop();
    }
    
    @Override
    protected void onRestart() {
        CrashReporter.handleIntent(getIntent());
        super.onRestart();
    }
    
    @Override
    protected void onStart() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(mConnectivityReceiver, intentFilter);
        }catch (Exception e) {
//            不应该抛出异常
        }
        // Applies the same check as onCreate on every start, not only on creation.
        if(ForegroundAppSetting.getAppSetting() == null || ForegroundAppSetting.getAppSetting().getStatus()==1){
            Log.d(TAG, "BaseActivity , android.os.Process.killProcess(android.os.Process.myPid())");
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        super.onStart();
        
    }
    
    /**
     * Creates one reporter per activity on first use and reuses it, overwriting pin, aid and
     * target on each call; any exception is swallowed so the calling click handler continues.
     */
    protected void requestClick(String target){
    	if(mTBoClick==null){
			mTBoClick = new ClickReporter();
		}
		try {
			mTBoClick.pin = ForegroundAppSetting.getInstance().pin;
			mTBoClick.aid = ForegroundAppSetting.getInstance().aid;
			mTBoClick.target = target;
			mTBoClick.sendRequest();
		}catch(Exception e) {
			
		}
    }

    /**
     * Looks only at the active network, unlike isNetworkAvailable, which scans all networks; no
     * connected active network means onNetoff.
     */
    public class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                onNetOn();
            } else {
                onNetoff();
            }
        }

    }

    /**
     * Reuses one toast so quick messages replace each other; if anything throws, the toast is
     * dropped and recreated on the next call.
     */
    public void showMsg(String msg) {
        try {
            if (mToast == null)
                mToast = Toast.makeText(this, null, Toast.LENGTH_SHORT);
            mToast.setText(msg);
            mToast.show();
        } catch (Exception e) {
            mToast = null;
        }
    }
}
