package com.branoro.msmartsdk.openapi;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.branoro.msmartsdk.common.net.http.AsyncClient;
import com.branoro.msmartsdk.common.net.http.SyncClient;
import com.branoro.msmartsdk.common.net.network.NetworkMonitor;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.middleware.third.MSmartThirdManagerImp;
import com.branoro.msmartsdk.openapi.third.MSmartThirdManager;

/**
 * Facade of SDK interfaces
 */
public final class MSmartSDK {

    /**
     * Server Type<i>inland debug</i>.
     */
    private static final int SERVER_TYPE_INLAND_DEBUG = 0;

    /**
     * Server Type<i>inland release</i>.
     */
    private static final int SERVER_TYPE_INLAND_RELEASE = 1;

    /**
     * Server Type<i>overseas release</i>.<br>
     */
    private static final int SERVER_TYPE_OVERSEAS_RELEASE = 2;

    private static final String TAG = "MSmartSDK";

    // singleton
    private static volatile MSmartSDK mInstance = null;


    // app context
    private Context mContext;
    private Application mApplication;

    private String mClientType = "";
    private String appSrc = "";
    private String appKey = "";

    // appID of client app
    private String appId = "";

    private MSmartThirdManager thirdManager;

    /**
     * client type
     */
    private static final String CLIENT_TYPE = "1";

    /***
     * default constructor
     */
    private MSmartSDK() {
    }

    /**
     * Shared instance of MSmartSDK
     *
     * @return a shared instance
     */
    public static MSmartSDK getInstance() {
        if (mInstance == null) {
            synchronized (MSmartSDK.class) {
                if (mInstance == null) {
                    mInstance = new MSmartSDK();
                }
            }
        }
        return mInstance;
    }


    /**
     * Start saving logs to SDcard.
     *
     * @return {@code true} if successful,{@code false} if not
     * @see #stopSaveLogs()
     * @see #enableLog(boolean)
     */
    private boolean startSaveLogs() {
        boolean enabled;
        if (LogUtils.isSDCardAvailable()) {
            LogUtils.create(this.mContext);
            LogUtils.startSaveLogs();
            enabled = true;
        } else {
            enabled = false;
        }

        return enabled;
    }


    /**
     * Stop saving log files
     *
     * @see #enableLog(boolean)
     * @see #startSaveLogs()
     */
    private void stopSaveLogs() {
        LogUtils.stopSaveLogs();
    }


    /**
     * Enables SDK logging.
     *
     * @param enale enable:true,disable:false
     * @see #startSaveLogs()
     * @see #stopSaveLogs()
     */
    public final void enableLog(boolean enale) {
        LogUtils.enableLog(enale);
    }


    /**
     * Returns the app context
     *
     * @return the app context
     */
    public final Context getAppContext() {
        return this.mContext;
    }

    /**
     * Returns the application id
     *
     * @return the application id
     */
    public final String getAppId() {
        return appId;
    }

    /**
     * Returns the application key
     *
     * @return the application key
     */
    public final String getAppKey() {
        return appKey;
    }


    /**
     * Returns the application src
     *
     * @return the application src
     */
    public final String getAppSrc() {
        return appSrc;
    }

    /**
     * Gets the current Application
     *
     * @return the current Application
     */
    public final Application getApplication() {
        return mApplication;
    }


    /**
     * Gets client type
     *
     * @return client type
     */
    public final String getClientType() {
        return mClientType;
    }

    /**
     * Gets the instance of ThirdManager
     *
     * @return instance of ThirdManager
     */
    public final MSmartThirdManager getThirdManager() {
        return thirdManager;
    }


    /**
     * Initializes SDK with AppID and starts network monitoring.
     *
     * @param application the Application itself,should not be NULL
     * @param appID       appID,should not be empty
     * @param appKey      appKey,should not be empty
     * @param appSrc      source of client app,should not be empty
     */
    public final void initSDKWithAppID(Application application, final String appID, final String appKey, final String appSrc) {
        if (null == application || TextUtils.isEmpty(appID) || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSrc)) {
            throw new IllegalArgumentException("Initializing SDK failed,params should not be null!");
        }

        // Printing SDK version in log
        LogUtils.d("Smart living kit lib init,version:2.1.05");

        this.mApplication = application;
        // init param
        this.mContext = application.getApplicationContext();
        this.mClientType = CLIENT_TYPE;
        this.appId = appID;
        this.appKey = appKey;
        this.appSrc = appSrc;
        thirdManager = new MSmartThirdManagerImp();

        // init network monitor
        NetworkMonitor.getInstance().startMonitoring(this.mContext);

        LogUtils.v(TAG, String.format("Initializing SDK success:{appID:%s,appSrc:%s}", appID, appSrc));
    }


    /**
     * Initializes SDK with AppID and starts network monitoring.
     *
     * @param context the context itself,should not be NULL
     * @param appID   appID,should not be empty
     * @param appKey  appKey,should not be empty
     * @param appSrc  source of client app,should not be empty
     */
    public final void initSDKWithAppID(Context context, final String appID, final String appKey, final String appSrc) {
        if (null == context || TextUtils.isEmpty(appID) || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSrc)) {
            throw new IllegalArgumentException("Initializing SDK failed,params should not be null!");
        }

        // Printing SDK version in log
        LogUtils.i("Smart living kit lib init,version:2.1.05");

        // init param
        this.mContext = context.getApplicationContext();
        if (this.mContext instanceof Application) {
            this.mApplication = (Application) this.mContext;
        }
        this.mClientType = CLIENT_TYPE;
        this.appId = appID;
        this.appKey = appKey;
        this.appSrc = appSrc;
        thirdManager = new MSmartThirdManagerImp();

        // init network monitor
        NetworkMonitor.getInstance().startMonitoring(this.mContext);

        LogUtils.v(TAG, String.format("Initializing SDK success:{appID:%s,appSrc:%s}", appID, appSrc));
    }


    /**
     * Sets the server host according to the server type.
     *
     * @param type {@value #SERVER_TYPE_INLAND_DEBUG} or {@value #SERVER_TYPE_INLAND_RELEASE};
     *             other values leave the hosts unchanged
     */
    public final void setServerType(int type) {
        // set the right server host according to the action type
        switch (type) {
            case SERVER_TYPE_INLAND_DEBUG:
                AsyncClient.mServerHost = "debug-server.example";
                SyncClient.mServerHost = "debug-server.example";
                break;

            case SERVER_TYPE_INLAND_RELEASE:
                AsyncClient.mServerHost = "release-server.example";
                SyncClient.mServerHost = "release-server.example";
                break;

            default:
        }
    }

}
