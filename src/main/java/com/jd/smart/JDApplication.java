/*
 * Sets up the app once per process and keeps state the screens share. onCreate publishes this
 * object as the instance and starts crash reporting. Only in the main process it also sets up
 * push, sound and vibration settings, analytics, device discovery, background SDK setup and remote
 * assistance. Every process then binds the BLE service, speech, the image loader, the saved locale
 * and a screen observer. JDBaseActivity reports each page start and stop to
 * onActivityCountChanged, which arms the gesture lock when no page is started and shows the unlock
 * screen when one comes forward.
 */
package com.jd.smart;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.zalnolio.smartsdk.AssistanceListener;
import com.zalnolio.smartsdk.RemoteAssistanceManager;
import com.iflytek.cloud.SpeechUtility;
import com.jd.smart.activity.GesturesPwdUnlockActivity;
import com.jd.smart.activity.adddevice.WifiConfigUploader;
import com.jd.smart.activity.msg_center.MsgNoticeActivity;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.jdlink.JDLink;
import com.jd.smart.log.JdLog;
import com.jd.smart.receiver.ScreenObserver;
import com.jd.smart.service.DeviceDetailService;
import com.jd.smart.utils.AsyncTaskCompat;
import com.jd.smart.utils.ChannelReader;
import com.jd.smart.utils.NetworkUtils;
import com.jd.smart.utils.PackageInfoUtil;
import com.jd.smart.utils.PreferenceUtil;
import com.jd.smart.utils.DeviceUtils;
import com.jd.smart.utils.ScreenUtils;
import com.jd.smart.view.GesturePwdStore;
import com.weltetia.cloud.jbox.utils.DPIUtil;
import com.weltetia.jdmanew.JDMaUtils;
import com.weltetia.jdmanew.sdkinterface.MaInitCommonInfo;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.tencent.bugly.crashreport.CrashReport;
import com.xtremeprog.sdk.ble.BleService;
import com.xtremeprog.sdk.ble.v;

import java.io.File;
import java.util.List;
import java.util.Locale;

import jd.wjlogin_sdk.common.WJLoginHelper;
import jd.wjlogin_sdk.model.ClientInfo;

/**
 * @ClassName: JDApplication
 * @Description: 应用程序实例
 */

public class JDApplication extends MultiDexApplication {

    private String userPin;
    private String a2Token;
    /**
     * Assigned in onCreate. getInstance builds one under lock only if it is read before that.
     */
    private static JDApplication instance;
    private static final Object lock = new Object();
    /**
     * Set by JDBaseActivity in onCreate and onResume, so it holds the last created or resumed
     * page.
     */
    public static JDBaseActivity currentActivity;
    /**
     * Built once by getClientInfo and handed to the login helper.
     */
    private static ClientInfo clientInfo;
    private static WJLoginHelper wjLoginHelper;

    public static boolean isRunning = false;
    public static final long startTime = System.currentTimeMillis();
    /**
     * Set before the login helper is built, so any later call to initWjLogin skips setup.
     */
    private static boolean initialized = false;

    /**
     * Gate for JDBaseActivity.checkGestureLock: cleared when the check runs, and set back to true
     * when the reset prompt is dismissed.
     */
    public static boolean firstLaunch = true;
    BleService mBleService;
    v mBle;
    /**
     * Read through isBleConnected; JDBaseActivity.onCreate finishes any page created while it is
     * true.
     */
    private boolean bleConnected = false;
    private com.xtremeprog.sdk.ble.g bleCallback;
    /**
     * Bound to BleService in onCreate, on API 18 and above only.
     */
    private final ServiceConnection serviceConnection = new BleServiceConnection(this);
    /**
     * Tied to the looper of the thread that constructs this object; postToMainThread and the
     * gesture-lock timeout both post through it.
     */
    Handler mainHandler = new Handler();
    private AssistanceListener smartSdkCallback = new SmartSdkCallback();

    /**
     * Returns true only when login info is stored, the user's lock_state is 2 and a gesture
     * password exists. In that case GesturesPwdUnlockActivity is started single-top with
     * start_mode background. A lock_state of 2 with no stored password is put back to 1 and false
     * is returned.
     */
    public boolean showGestureUnlockIfNeeded(Activity activity) {
        if (activity != null && hasLoginInfo(activity)) {
            String user_name = PreferenceUtil.getValue(activity, "pref_user", "user_name", "");
            // The user_name saved in pref_user is the key for this user's lock_state; it counts as
            // 1 when nothing is saved.
            Integer lock_state = PreferenceUtil.getValue(activity, user_name, "lock_state", 1);

            if (lock_state == 2) {
                String key = GesturePwdStore.getGesturePwd(activity, user_name);
                if (key == null || key.isEmpty()) {
                    // unset the lock state
                    PreferenceUtil.putValue(activity, user_name, "lock_state", 1);
                } else {
                    Intent intent = new Intent(activity, GesturesPwdUnlockActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("start_mode", "background");
                    activity.startActivity(intent);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the object assigned in onCreate. Only if called earlier does it create and keep a
     * new one, under lock.
     */
    public static JDApplication getInstance() {

        synchronized (lock) {
            if (instance == null) {
                instance = new JDApplication();
            }
            return instance;
        }
    }

    /**
     * Finds this process by matching its pid in the running process list. Returns null when the
     * list is null or nothing matches, which onCreate and onTerminate treat as not the main
     * process.
     */
    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps != null) {
            for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
                if (procInfo.pid == pid) {
                    return procInfo.processName;
                }
            }
        }
        return null;
    }

    private ImageLoaderConfiguration buildImageLoaderConfig(Context context) {
        int memoryCacheSize;
        if (Build.VERSION.SDK_INT >= 5) {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // The memory cache gets a sixth of the per-app memory class, in megabytes. A 96 MB
            // class gives 96 / 6 = 16, so 16 * 1024 * 1024 bytes. The integer division runs first,
            // so a 100 MB class also gives 16 MB.
            memoryCacheSize = (manager.getMemoryClass() / 6) * 1024 * 1024;
        } else {
            memoryCacheSize = 4 * 1024 * 1024;
        }

        // Default display options: a transparent placeholder while loading, and the
        // device_occupied drawable for empty URIs and failures. Images are cached in memory and on
        // disk as full ARGB_8888 bitmaps with no scaling.
        com.nostra13.universalimageloader.core.DisplayImageOptions options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().showImageOnLoading(android.R.color.transparent).showImageForEmptyUri(R.drawable.device_occupied).showImageOnFail(R.drawable.device_occupied).resetViewBeforeLoading(false)
                .cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.NONE).bitmapConfig(Bitmap.Config.ARGB_8888).displayer(new SimpleBitmapDisplayer())
                .build();
        File cacheDir = StorageUtils.getCacheDirectory(context);

        // Five loader threads take tasks first in, first out. The LRU memory cache uses the size
        // above. The disk cache in the app cache directory has no size limit and names files by
        // the MD5 of the image URI.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(5)
                .threadPriority(4)
                .memoryCacheSize(memoryCacheSize)
                .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(memoryCacheSize))
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .diskCache(new UnlimitedDiskCache(cacheDir, null, new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator()))
                .imageDownloader(new BaseImageDownloader(this))
                .defaultDisplayImageOptions(options);

        if (Build.VERSION.SDK_INT >= 5) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            int memoryClass = activityManager.getMemoryClass() / 6 * 1024 * 1024;
        }
        // The library's debug logging follows the app's warn-log switch.
        if (JdLog.warnLogEnabled) {
            config.writeDebugLogs();
        }
        return config.build();
    }


    /**
     * 判断App是否处于前端（前台）运行
     *
     * @param context
     * @return false 在后台 true 在前台
     */
    final boolean isAppForeground(Context context) {
        // Looks only at the most recent task and compares its top activity's package with this
        // context's package. A null context, an empty or null task list, or another app on top all
        // give false.
        if (context == null)
            return false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskLists = am.getRunningTasks(1);
        if (taskLists != null && !taskLists.isEmpty()) {
            ComponentName topActivity = taskLists.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }


    public static SharedPreferences getAppPreferences() {
        // Returns null until some JDBaseActivity has been created, so callers must handle null.
        if (currentActivity != null) {
            return JDBaseActivity.getAppPreferences();
        } else {
            return null;
        }
    }

    /**
     * Built once and cached. The version and app name are read from the application, so it can be
     * built before any activity exists (initWjLogin at start).
     */
    public static ClientInfo getClientInfo() {
        // The screen is stored as width and height joined by an asterisk, so 1080 and 1920 give
        // 1080*1920. The version name and app name come from the application instance rather than
        // a page.
        if (clientInfo == null) {
            clientInfo = new ClientInfo();
            clientInfo.setDwAppID((short) 114);
            clientInfo.setClientType("android");
            clientInfo.setOsVer(Build.VERSION.RELEASE);
            clientInfo.setDwAppClientVer("" + PackageInfoUtil.getVersionName(getInstance()));
            clientInfo.setScreen(ScreenUtils.getScreenWidth() + "*" + ScreenUtils.getScreenHeight());
            clientInfo.setAppName(PackageInfoUtil.getAppName(getInstance()));
            clientInfo.setArea("SHA");
            clientInfo.setUuid(DeviceUtils.getUuid());
            clientInfo.setDwGetSig(1);
        }
        return clientInfo;
    }

    /**
     * 初始化JD登录模块
     */
    public static void initWjLogin() {
        // The client info must exist before the helper is built from it. A guid is then created,
        // and status 1 is reported, the counterpart of status 4 sent from onTerminate.
        if (!initialized) {
            initialized = true;
            Context context = JDApplication.getInstance()
                    .getApplicationContext();
            // Called for its effect of filling the static clientInfo, which the next statement
            // reads directly.
            JDApplication.getClientInfo();
            JDApplication.wjLoginHelper = new WJLoginHelper(context,
                    clientInfo);
            JDApplication.wjLoginHelper
                    .SetDevleop(false);
            JDApplication.wjLoginHelper.createGuid();
            // 向WJ登录上报App激活状态
            JDApplication.wjLoginHelper
                    .reportAppStatus((byte) 1);
        }
    }

    public String getA2Token() {
        return a2Token;
    }

    /**
     * Number of started JDBaseActivity pages, kept by onActivityCountChanged and never left below
     * zero.
     */
    private int activityCount = 0;
    /**
     * Posted five minutes after the count reaches zero, and removed when any page starts.
     */
    Runnable gestureLockTimeout = new SdkDisconnectTask(this);

    /**
     * delta is +1 from JDBaseActivity.onStart and -1 from onStop. Example: with one page open the
     * user leaves the app, so onStop brings the count to 0, the lock is enabled and the timeout is
     * posted for 300000 ms. On return, onStart adds 1, which cancels the timeout. Because
     * lockEnabled is true, the unlock check runs for that page.
     */
    public void onActivityCountChanged(Activity activity, int delta) {
        activityCount += delta;
        if (delta == 1)
            mainHandler.removeCallbacks(gestureLockTimeout);
        if (activityCount <= 0) {
            // Pulls a negative count, such as a stop with no matching start, back to zero.
            activityCount = 0;

            setLockEnabled(true);
            mainHandler.postDelayed(gestureLockTimeout, 5 * 60 * 1000);
        } else if (delta == 1 && lockEnabled) {
            // Splash, guide and login screens are matched by class name and skipped, so the lock
            // stays armed for the first regular page after them.
            String localClassName = activity.getLocalClassName();
            if (!localClassName.contains("LoadingActivity")
                    && !localClassName.contains("GuideActivity")
                    && !localClassName.contains("LoginActivity")) {
                // disable lock for current running.
                setLockEnabled(false);
                // The lock was just disabled, so later page starts in the same foreground stretch
                // skip this until the count reaches zero again.
                showGestureUnlockIfNeeded(activity);
            }
        }
    }

    /**
     * 根据类名启动 Activity
     */
    public void startActivityByName(Context context, String path, Bundle bundle) {
        // The component always uses the com.jd.smart package, so path must be the full class name
        // of an activity in this app. An empty bundle adds no extras, and a failed start is
        // printed and swallowed.
        try {
            Intent mIntent = new Intent();
            mIntent.setComponent(new ComponentName(
                    "com.jd.smart", path));
            if (bundle != null && !bundle.isEmpty()) {
                mIntent.putExtras(bundle);
            }
            context.startActivity(mIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startActivityWithExtra(Context context,
                                       String path,
                                       String key, String value) {
        Intent mIntent = new Intent();
        try {
            mIntent.setComponent(new ComponentName("com.jd.smart",
                    path));

            // The extra is added only when both key and value are non-empty; start failures are
            // printed and ignored.
            if (key != null && key.length() > 0 && value != null && value.length() > 0)
                mIntent.putExtra(key, value);

            context.startActivity(mIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setBleCallback(com.xtremeprog.sdk.ble.g callback) {
        this.bleCallback = callback;
    }

    /**
     * Posts through mainHandler, so the action runs on that handler's looper.
     */
    public void postToMainThread(Runnable action) {
        mainHandler.post(action);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so getInstance returns this object for everything set up below.
        JDApplication.instance = this;

        // Crash reporting starts before the process check, so every process of the app reports
        // crashes. Reports are tagged with the channel from ChannelReader, and console output
        // follows JdLog.consoleEnabled.
        CrashReport.UserStrategy userStrategy = new CrashReport.UserStrategy(getApplicationContext());
        userStrategy.setAppChannel(ChannelReader.getChannel());
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", JdLog.consoleEnabled, userStrategy);

        String processName = getCurrentProcessName(this);

        // Only the process named after the package runs this block; other processes go straight to
        // the shared setup below.
        if ("com.jd.smart".equals(processName)) {
            JDLink.getInstance().LogSwitch(0x01);
            JPushInterface.setDebugMode(ApiUrls.featureFlagB);
            JPushInterface.init(getApplicationContext());
            boolean shock;
            boolean voice;
            // On first run, a missing shock or voice setting is saved as "1" and taken as on.
            // Afterwards only the stored value "0" means off, and any other value counts as on.
            if (PreferenceUtil.getValue(this, "pref_user", "shock", "").equals("")) {
                PreferenceUtil.putValue(this, "pref_user", "shock", "1");
                shock = true;
            } else {
                shock = !PreferenceUtil.getValue(this, "pref_user", "shock", "").equals("0");
            }
            if (PreferenceUtil.getValue(this, "pref_user", "voice", "").equals("")) {
                PreferenceUtil.putValue(this, "pref_user", "voice", "1");
                voice = true;
            } else {
                voice = !PreferenceUtil.getValue(this, "pref_user", "voice", "").equals("0");
            }

            MsgNoticeActivity.applySilenceSettings(voice, shock);
            MaInitCommonInfo maInitCommonInfo = new MaInitCommonInfo();
            maInitCommonInfo.siteId = "YOUR_JDMA_SITE_ID";
            maInitCommonInfo.osPlant = "android";
            maInitCommonInfo.appVersion = "" + PackageInfoUtil.getVersionName(getInstance());
            // The version code text loses any dots; a text such as 1.2.3 would become 123.
            // appBuild reuses the same value.
            maInitCommonInfo.appVersionC = ("" + PackageInfoUtil.getVersionCode(getInstance())).replace(".", "");
            maInitCommonInfo.appBuild = maInitCommonInfo.appVersionC;
            maInitCommonInfo.channelInfo = ChannelReader.getChannel();
            maInitCommonInfo.uuid = DeviceUtils.getUuid();
            JDMaUtils.init(this, maInitCommonInfo);

            // The find_all discovery request goes to DeviceDetailService only when a network is
            // available at start.
            if (NetworkUtils.isNetworkAvailable()) {
                Intent findDeviceIntent = new Intent(this, DeviceDetailService.class);
                findDeviceIntent.setAction("com.jd.smart.action.find_all");
                startService(findDeviceIntent);
            }

            // Further SDK setup runs off the main thread on the shared AsyncTaskCompat pool.
            new SdkInitTask(this).executeOnExecutor(AsyncTaskCompat.threadPool);

            WifiConfigUploader.create("", 0).uploadPending();

            RemoteAssistanceManager.getInstance().init(this);
            RemoteAssistanceManager.getInstance().setDebug(true);

            // smartSdkCallback stays registered for the life of the process; onTerminate stops the
            // manager.
            RemoteAssistanceManager.getInstance().addListener(smartSdkCallback);

        }

        Intent serviceIntent = new Intent(this, BleService.class);
        // Bound only on API 18 and above, so mBleService stays unset on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
        }

        //讯飞语音
        SpeechUtility.createUtility(JDApplication.this, "appid=YOUR_IFLYTEK_APP_ID");

        //设置屏幕的density
        DPIUtil.setDensity(getResources().getDisplayMetrics().density);

        // The image loader singleton is set up once per process with the configuration built
        // above.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(buildImageLoaderConfig(this));

        // Setup default language
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // A saved set_locale overrides the system language. Any value starting with zh maps to
        // Locale.CHINA (zh_CN); others become a language-only Locale, so en gives en. An empty
        // value keeps the system default.
        String lang = pref.getString("set_locale", "");
        if (lang != null && !lang.equals("")) {
            Locale locale;
            if (lang.startsWith("zh")) {
                locale = Locale.CHINA;
            } else {
                locale = new Locale(lang);
            }
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            // Both the JVM default and the base context's resources are switched, so later
            // resource lookups in this process use the chosen language.
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }

        // Screen on and off changes are passed to a ScreenStateListener that holds this
        // application.
        screenObserver = new ScreenObserver(this);
        screenObserver.setScreenStateListener(new ScreenStateListener(this));

    }

    private ScreenObserver screenObserver;

    @Override
    public void onLowMemory() {
        JdLog.logVerbose("JDApplication", "onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        JdLog.logVerbose("JDApplication", "onTerminate");
        // 向WJ登录上报App状态 (only once initWjLogin has run)
        if (wjLoginHelper != null) wjLoginHelper.reportAppStatus((byte) 4);

        String processName = getCurrentProcessName(this);

        // Main-process teardown matches onCreate: remote assistance is stopped and isRunning is
        // cleared.
        if ("com.jd.smart".equals(processName)) {
            RemoteAssistanceManager.getInstance().removeListener(null);
            RemoteAssistanceManager.getInstance().stop();
            isRunning = false;
        }
        super.onTerminate();
    }

    public v getBleManager() {
        return mBle;
    }

    public boolean hasLoginInfo(Context context) {
        // Login counts as present only when both the A2 token and the pin stored in pref_user are
        // non-empty. The in-memory a2Token and userPin fields are not consulted.
        String a2 = PreferenceUtil.getValue(context, "pref_user", "A2", "");
        String pin = PreferenceUtil.getValue(context, "pref_user", "pin", "");
        return a2 != null && !a2.isEmpty() && pin != null && !pin.isEmpty();
    }

    public void setUserPin(String userPin) {
        this.userPin = userPin;
    }

    public void setA2Token(String a2Token) {
        this.a2Token = a2Token;
    }

    public String getUserPin() {
        // Never null: an unset or empty pin gives the empty string.
        return TextUtils.isEmpty(userPin) ? "" : userPin;
    }

    /** The write characteristic of the BLE device in use (set by setBleCallback), or null. */
    public com.xtremeprog.sdk.ble.g getCurrentDevice() {
        return bleCallback;
    }

    /** The address of the BLE device in use (kept as the user pin by the BLE screens). */
    public String getCurrentDeviceId() {
        // Returns the same value as getUserPin, so it is "" when no pin is set.
        return getUserPin();
    }

    public boolean isBleConnected() {
        return bleConnected;
    }

    // disable it when app is going foreground, enable it when app is going background.
    private boolean lockEnabled = true;

    public void setLockEnabled(boolean enabled) {
        // Set to true by onActivityCountChanged when no page is started, and to false once the
        // unlock check runs for a page coming forward.
        lockEnabled = enabled;
    }
}
