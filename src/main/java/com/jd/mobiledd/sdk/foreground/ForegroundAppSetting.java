/*
 * Process-wide singleton holding the IM client's user identity (aid, pin), JSS configuration,
 * ServiceManager, message-sound MediaPlayer, DBHelper and screen metrics. obtainInstance creates
 * it lazily from a Context, getInstance throws if it does not exist yet, and peekInstance returns
 * it or null. init2 must run after obtainInstance because it reads and writes jssConfig through
 * getInstance; it loads the stored user, creates helpers, seeds per-pin alert defaults once and
 * records display metrics. clear2 releases the player and database and drops the singleton, so the
 * next obtainInstance builds a fresh object.
 */
package com.jd.mobiledd.sdk.foreground;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.jd.jss.sdk.service.JssService;
import com.jd.mobiledd.sdk.AlertSettingsHelper;
import com.jd.mobiledd.sdk.config.GlobalConfig;
import com.jd.mobiledd.sdk.core.ServiceManager;
import com.jd.mobiledd.sdk.db.DBHelper;
import com.jd.mobiledd.sdk.db.UserInfo;
import com.jd.mobiledd.sdk.message.JSSConfigMessage;
import com.jd.mobiledd.sdk.message.iep.receive.IepGetProduct;
import com.jd.mobiledd.sdk.message.iep.receive.IepOrderList;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.smart.R;

/**
 * 前台应用设置类
 * 
 * 单例，保存当前用户的aid和pin、JSS配置、服务管理器、提示音播放器和屏幕参数。
 * 
 */
public class ForegroundAppSetting {
	private static ForegroundAppSetting instance = null;
	
	public static int stateIdle = 0;
	public static int stateActive = 1;
	private static String logTag = "TAG";
	
	public String serverHost;
	/**
	 * New objects start in stateIdle; the shown code never moves them to stateActive.
	 */
	public int state = stateIdle;
	public final Context appContext;

	public String aid;
	public String aidCache;
	public String pin;
	public String pinCache;
	public String nickname;
	
	public int nextIndex;
	public String lastError;
	private boolean isInit = false;
	
	public JssService jssService;
	public JSSConfigMessage jssConfig;
	 
	public IepGetProduct.Body productInfo;
	public IepOrderList.Body orderList;
	private int sessionMode;
	private int sessionType;
	private int sessionStatus;
	private int sessionLevel;
	private ServiceManager serviceManager;
	private MediaPlayer mediaPlayer;
	public int counter = 0;
	private DBHelper dbHelper;
	private int screenWidth;
	private int screenHeight;
	private float density;
	/**
	 * Stays -1 until setStatusReady sets it to 1, the only other value assigned here.
	 */
	private int status = -1;

	public ForegroundAppSetting(Context context) {
		Logger.e(logTag, "->ForegroundAppSetting() ,context:" + context); 
		this.appContext = context;
	}

	/**
	 * Throws NullPointerException both before the first obtainInstance and after clear2 has nulled
	 * the instance.
	 */
	public static ForegroundAppSetting getInstance() {
		if (instance == null){
			throw new NullPointerException("App settting : context is null.");
		}else{
			return instance;
		}
	}
	
	/**
	 * Synchronized so concurrent first calls create a single instance; once it exists, a later
	 * call returns it unchanged and its context argument is only logged, never stored.
	 */
	public static synchronized ForegroundAppSetting obtainInstance(Context context) throws Exception {
		if(context == null){
			throw new NullPointerException("ForegroundAppSetting context is null.");
		}else{
			Logger.e(logTag, "ForegroundAppSetting->getInst() --->,context:" + context);
		}
		int pid = android.os.Process.myPid();
		Logger.e(logTag, "Process.myPid():"+pid);
		if (instance == null){
			instance = new ForegroundAppSetting(context);
		}
		return instance;
	}

	public static ForegroundAppSetting peekInstance() {
		return instance;
	}

	public final void setSessionType(int paramInt) {
		this.sessionType = paramInt;
	}

	public final void setSessionMode(int paramInt) {
		this.sessionMode = paramInt;
	}

	/**
	 * GlobalConfig.initialized is reset first. Everything up to the preferences is inside one try,
	 * so a failure in the database, config, player or preferences is only logged and the display
	 * metrics below are still read.
	 */
	public final void init2() {
		try {
			GlobalConfig.initialized = false;
			Logger.info("TAG", "------>>>>>>>>ForegroundAppSetting->init()");

			dbHelper = new DBHelper(appContext);
			if (dbHelper != null) {
				UserInfo localAppSetting = dbHelper.getUserInfo();

				if (localAppSetting != null) {
					Logger.info("TAG", "userInfo aid is ->"
							+ localAppSetting.aid);
					Logger.info("TAG", "userInfo pin is ->"
							+ localAppSetting.pin);
					// An empty aid is stored as null, so callers can test for a missing aid with a
					// null check alone; pin is copied as is. With no stored user, aid and pin keep
					// whatever values they already had.
					if (!TextUtils.isEmpty(localAppSetting.aid)) {
						this.aid = localAppSetting.aid;
					} else {
						this.aid = null;
					}
					this.pin = localAppSetting.pin;

				} else {
					Logger.info("TAG",
							"ForegroundAppSetting.loadAppConfigInfo() userInfo is null");
				}
			}

			Logger.info("TAG", "---load the jss config11111");
			// Goes through the singleton rather than this object, so a config already loaded is
			// reused and a new JSSConfigMessage is built only when none exists.
			JSSConfigMessage localJSSHostConfig = ForegroundAppSetting
					.getInstance().jssConfig;
			if (localJSSHostConfig == null) {
				localJSSHostConfig = new JSSConfigMessage();
				localJSSHostConfig.init(appContext);
				Logger.info("TAG",
						"---load the jss config22222 + jss host is->"
								+ localJSSHostConfig.jssHostName);
				ForegroundAppSetting.getInstance().jssConfig = localJSSHostConfig;
			}
			this.serviceManager = new ServiceManager(appContext);
			this.mediaPlayer = MediaPlayer.create(appContext, R.raw.msg);
			Logger.info("TAG", "ForegroundAppSetting->() mgPin->" + this.pin);
			Context context = this.appContext;
			String str = this.pin;
			// The flag key is "isinit" plus the pin, e.g. pin "abc" gives "isinitabc", and a null
			// pin gives "isinitnull". The defaults below are written only the first time a given
			// pin passes through here.
			boolean bool = context.getSharedPreferences(
					"jd_im_sdk_client_preferences", 0)
					.getBoolean("isinit" + str, false);
			if (!bool) {
				Context localContext = this.appContext;
				String strTemp = this.pin;

				SharedPreferences.Editor localEditor = localContext
						.getSharedPreferences("jd_im_sdk_client_preferences", 0)
						.edit();
				localEditor.putBoolean("isinit" + strTemp, true);
				localEditor.commit();

				// First-run defaults for this pin: silent mode 0, message notify 1, vibrate 0,
				// sound 1, followed by auto_update 1 in the same preferences file.
				AlertSettingsHelper.setSilentMode(this.appContext, this.pin, 0);

				AlertSettingsHelper.setMessageNotify(this.appContext, this.pin, 1);
				AlertSettingsHelper.setVibrateSetting(this.appContext, this.pin, 0);
				AlertSettingsHelper.setSoundSetting(this.appContext, this.pin, 1);

				Context context3 = this.appContext;

				String str2 = this.pin;

				SharedPreferences.Editor editor2 = context3
						.getSharedPreferences(
								"jd_im_sdk_client_preferences", 0).edit();
				editor2.putInt("auto_update" + str2, 1);
				editor2.commit();
			} else {
				Logger.info("TAG", "ForegroundAppSetting->init() isInit->"
						+ isInit);
			}
		} catch (Exception e) {
			Logger.info("TAG", "ForegroundAppSetting->init() Exception->" + e);
		}

		// Outside the try, so a failure from getSystemService or the display is not caught here.
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(localDisplayMetrics);
		this.screenWidth = localDisplayMetrics.widthPixels;
		this.screenHeight = localDisplayMetrics.heightPixels;
		this.density = localDisplayMetrics.density;
	}

	public final void setSessionStatus(int paramInt) {
		this.sessionStatus = paramInt;
	}

	public final DBHelper getDbHelper() {
		return this.dbHelper;
	}

	public final void setSessionLevel(int paramInt) {
		this.sessionLevel = paramInt;
	}

	public final ServiceManager getServiceManager() {
		return this.serviceManager;
	}

	/**
	 * Only the static reference, pin, aid, the player and the database are touched; other fields
	 * stay on this object, which callers holding it can still read.
	 */
	public final void clear2() {

		Logger.e(logTag,"clear() ------------->");

		this.pin = null;
		this.aid = null;
		if (this.mediaPlayer != null) {
			this.mediaPlayer.stop();
			this.mediaPlayer.release();
			this.mediaPlayer = null;
		}
		if (this.dbHelper != null) {
			this.dbHelper.close();
		}
		instance = null;
		this.counter = 0;
	}

	/**
	 * Works only between init2 and clear2; before init2 and after clear2 the player field is null.
	 */
	public final void playSound() {
		this.mediaPlayer.start();
	}

	public final int getStatus() {
		return this.status;
	}

	public final void setStatusReady() {
		this.status = 1;
	}

	public final float getDensity() {
		return this.density;
	}

	public final int getScreenHeight() {
		return this.screenHeight;
	}
}
