/*
 * Buffers report records per business type in memory, writes them to the database on a worker
 * thread, and asks a bound service to upload once the stored count meets strategy limits.
 * reqRecord filters by type and strategy, builds a RecordModel, pushes it onto the head of that
 * type's Vector and wakes the RecordDemons worker. The worker stores the oldest entry, bumps the
 * per-type count and calls judgeLimitAndSendMessage, which posts a delayed handler message whose
 * what is the type. The handler binds the service if it is not running and calls invokeThread on
 * it. Strategies live in memory and in SharedPreferences under "sdkstrategy" plus the type;
 * destroy tears down the receiver, worker, binding and service, then schedules the DBCore release.
 */
package com.weltetia.jdmanew.record;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.SparseArray;

import com.weltetia.jdmanew.IJDMAService;
import com.weltetia.jdmanew.broadcast.ReportFinishBroadCastReceiver;
import com.weltetia.jdmanew.common.utils.MaCommonUtil;
import com.weltetia.jdmanew.common.utils.NetUtils;
import com.weltetia.jdmanew.db.DBCore;
import com.weltetia.jdmanew.model.CommonInfoModel;
import com.weltetia.jdmanew.model.RecordModel;
import com.weltetia.jdmanew.model.ReportStrategyModel;
import com.weltetia.jdmanew.sdkinterface.MaInitCommonInfo;
import com.weltetia.jdmanew.sdkinterface.MaReportCommonInfo;
import com.weltetia.jdmanew.service.JDMAService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class JDMaDbImpl implements JDMaCore
{
	final String LOG_TAG;

	/**
	 * Kept apart from the what values 0 and 1, which the handler reads as business types.
	 */
	public static final int MSG_GONE = 1001;

	Context mContext;
	/** IJDMAService */
	IJDMAService ijdmaService;
	public static String mProjID;
	/**
	 * Holder for getInstance; the first call's arguments decide the shared instance.
	 */
	private static JDMaDbImpl mInstance;
	private boolean mCurrDebugMode;
	private RecordDemons mRecordDemons;
	private Thread mRecordThread;
	private DBCore mDBManager;
	/**
	 * Count of records in the database per business type, indexed by type; it has two slots, so
	 * only types 0 and 1 fit.
	 */
	private long[] mRecordNumList = { 0, 0 };
	/**
	 * One lock per type, picked by type % 2, guarding the matching mRecordNumList slot.
	 */
	private final Object[] mRecordNumlocks;
	private boolean isRegisterBroadCast = false;
	/**
	 * Time in ms of the last upload trigger per type, seeded at construction and used to space
	 * triggers by MSG_DELAY_TIME.
	 */
	public long[] mLastSendBroadCastTimeList = { 0, 0 }; 
	/**
	 * Parsed strategy per type; reqRecord drops records for a type whose entry is missing or does
	 * not need updating.
	 */
	private SparseArray<ReportStrategyModel> mStrategyList;
	private SharedPreferences sharedPreferences;
	/** 和内存中策略对应的存储数组,如果策略相同，则不存储 */
	private SparseArray<String> mArrayPreStrategy;
	/**
	 * Stays null when the constructor gets none, and then bindService does nothing.
	 */
	private MaInitCommonInfo cMaInitCommonInfo;
	/** IJDMAServiceConnection */
	private JDMAServiceConnection conn = null;
	/**
	 * Messages with what 0 or 1 trigger an upload for that business type; MSG_GONE releases the
	 * database singleton.
	 */
	private Handler mDelayGoneHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
			case 1:
				if (!isServiceRunning(mContext,
						"com.weltetia.jdmanew.service.JDMAService")) {
					MaCommonUtil.MaCommonUtilLog(LOG_TAG, "service not start");
					// bindService only returns false when no common info was given; the trigger is
					// then dropped.
					if (!bindService()) {
						return;
					}
				}
				// Until the connection delivers the binder this trigger is dropped without touching
				// the send time, so the next trigger is not delayed.
				if (ijdmaService == null) {
					return;
				}
				try {
					MaCommonUtil.MaCommonUtilLog(LOG_TAG,
							"invoke Thread[bussinesstype:" + msg.what + "]");
					// A failing remote call is only printed, and the send time below is still
					// recorded.
					ijdmaService.invokeThread(msg.what);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Later delays are measured from this moment, so triggers for one type stay at
				// least MSG_DELAY_TIME apart.
				synchronized (mLastSendBroadCastTimeList) {
					mLastSendBroadCastTimeList[msg.what] = System
							.currentTimeMillis();
				}
				break;
			case MSG_GONE:
				MaCommonUtil.MaCommonUtilLog(LOG_TAG, "DBCore.destoryInstance");
				DBCore.destoryInstance();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Synchronized lazy creation; arguments passed after the first call are ignored.
	 */
	public static synchronized JDMaDbImpl getInstance(Context context,
			MaInitCommonInfo commonInfo) {
		if (mInstance == null) {
			mInstance = new JDMaDbImpl(context, commonInfo);
		}
		return mInstance;
	}
	
	final synchronized boolean bindService() {
		boolean ret = false;
		// mArrayPreStrategy is only built when common info is non-null, so this guard also
		// protects it.
		if (cMaInitCommonInfo != null) {
			Vector<String> preStrategys = new Vector<String>();
			for (int i = 0; i < mArrayPreStrategy.size(); i++) {
				// Reads by key i and appends at position i, so keys 0 through size-1 give a Vector
				// in type order.
				preStrategys.insertElementAt(mArrayPreStrategy.get(i), i);
			}
			Intent intent = new Intent(mContext, JDMAService.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("commoninfo", cMaInitCommonInfo);
			bundle.putSerializable("prestrategy", preStrategys);
			intent.putExtras(bundle);
			// One connection object is reused so destroy can unbind the same instance that was
			// bound.
			setServiceConnectionInstance();
			mContext.bindService(intent, conn, Context.BIND_AUTO_CREATE);
			ret = true;
		}
		return ret;
	};
	
	private class JDMAServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			ijdmaService = IJDMAService.Stub.asInterface(service);
			try {
				// The service gives no binder when its intent lacks the common info.
				if (ijdmaService != null) ijdmaService.setCurrDebugMode(mCurrDebugMode);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

	}

	/**
	 * Scans at most 40 running services for an exact class-name match; an empty list gives false.
	 */
	static boolean isServiceRunning(Context context, String serviceName) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(40);
		if (serviceList.size() > 0) {
			for (int i = 0; i < serviceList.size(); i++) {
				if (serviceList.get(i).service.getClassName().equals(
						serviceName)) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	ReportFinishBroadCastReceiver reportFinishBroadCastReceiver;

	/**
	 * Idempotent through isRegisterBroadCast, so the constructor and every reqRecord can call it.
	 */
	private synchronized void registerBroadCast() {
		if (!isRegisterBroadCast) {
			reportFinishBroadCastReceiver = new ReportFinishBroadCastReceiver(this,mContext);
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.intent.action.triggerapp");
			mContext.registerReceiver(reportFinishBroadCastReceiver, filter);
			isRegisterBroadCast = true;
		}
	}
	
	private synchronized void setServiceConnectionInstance(){
		if (conn == null) {
			conn = new JDMAServiceConnection();
		}
	}
	
	/**
	 * Skips unregisterReceiver when nothing is registered, since Android throws
	 * IllegalArgumentException for an unknown receiver.
	 */
	private synchronized void unRegisterBroadCast() {
		if (isRegisterBroadCast) {
			mContext.unregisterReceiver(reportFinishBroadCastReceiver);
			isRegisterBroadCast = false;
		}
	}

	/**
	 * JDMaDbImpl 默认构造函数
	 * 
	 * @param context
	 * @param commonInfo
	 */
	public JDMaDbImpl(Context context, MaInitCommonInfo commonInfo) {
		LOG_TAG = JDMaDbImpl.class.getName();
		// Log output only: the second loop overwrites both keys, so key 1 ends as "i:1 loc:1" and
		// key 0 as "i:0 loc:0".
		SparseArray<String> testSparseArray = new SparseArray<String>();
		for (int i = 1; i >= 0; i--)
			testSparseArray.put(i, "i:" + (i + 1) + " loc:" + i);
		for (int i = 2 - 1; i >= 0; i--)
			testSparseArray.put(i, "i:" + i + " loc:" + i);
		for (int i = 0; i < testSparseArray.size(); i++)
			MaCommonUtil.MaCommonUtilLog(LOG_TAG, "testSparseArray i:" + i
					+ " value:" + testSparseArray.get(i));
		// The application context outlives the caller's context, which suits a shared instance.
		mContext = context.getApplicationContext();
		mDBManager = DBCore.getInstance(context);
		mRecordNumlocks = new Object[MaCommonUtil.RECORD_TYPE_MAX];
		for (int i = 0; i < MaCommonUtil.RECORD_TYPE_MAX; i++) {
			mRecordNumlocks[i] = new Object();
		}
		// Without common info the caches, strategies and preferences stay null, so reqRecord
		// returns early.
		if (commonInfo != null) {
			cMaInitCommonInfo = commonInfo;
			recordCacheVec = new SparseArray<Vector<RecordModel>>();
			// CacheList 对应的策略
			mStrategyList = new SparseArray<ReportStrategyModel>();
			// 对应CacheList的策略缓存数组
			mArrayPreStrategy = new SparseArray<String>();
			sharedPreferences = mContext.getSharedPreferences("maSdksetting",
					Context.MODE_PRIVATE);
			// 初始化BussinessType,默认为2个
			for (int j = 0; j < MaCommonUtil.RECORD_TYPE_MAX; j++) {
				// Loads the persisted strategy per type, "" when none is stored.
				String str = this.sharedPreferences.getString("sdkstrategy"
						+ j, "");
				mArrayPreStrategy.put(j, str);
				ReportStrategyModel reportStrategy = new ReportStrategyModel(
						str);
				Vector<RecordModel> vector = new Vector<RecordModel>();
				recordCacheVec.put(j, vector);
				mStrategyList.put(j, reportStrategy);
				// 从数据库读取已有的记录数
				updateRecordNumFromDB(j);
				// Seeding with now makes the first upload wait the full MSG_DELAY_TIME.
				mLastSendBroadCastTimeList[j] = System.currentTimeMillis();
			}
			registerBroadCast();
			MaCommonUtil.MaCommonUtilLog(LOG_TAG, "RegisterReceiver android.intent.action.triggerapp");
			bindService();
		}

	};

	@Override
	public void init(Context context) {
		MaCommonUtil.MaCommonUtilLog(LOG_TAG, "init,pid="
				+ android.os.Process.myPid());
		// Starts the worker only once; reqRecord starts it too when init was not called or after
		// destroy.
		if (mRecordDemons == null) {
			mRecordDemons = new RecordDemons(mDBManager, this, mContext);
			mRecordThread = new Thread(mRecordDemons);
			mRecordThread.start();
		}
	}

	/**
	 * 检索缓存
	 * 
	 * @param cMaReportCommonInfo
	 * @param param
	 * @param bussinessType
	 */
	@Override
	public void reqRecord(MaReportCommonInfo cMaReportCommonInfo,
			HashMap<String, String> param, int bussinessType) {
		// Types outside 0 to RECORD_TYPE_MAX - 1 are dropped, since every per-type array is
		// indexed by it.
		if (bussinessType < 0 || bussinessType >= MaCommonUtil.RECORD_TYPE_MAX) {
			return;
		}
		// A statistic record needs report info; other types can go without it.
		if (cMaReportCommonInfo == null && bussinessType == MaCommonUtil.RECORD_TYPE_STATISTIC) {
			return;
		}
		if (mStrategyList == null || mStrategyList.get(bussinessType) == null
				|| !mStrategyList.get(bussinessType).isNeedUpdate()) {
			// 策略不需要上报时，不接收上报的数据
			return;
		}
		if (mRecordDemons == null) {
			mRecordDemons = new RecordDemons(mDBManager, this, mContext);
			mRecordThread = new Thread(mRecordDemons);
			mRecordThread.start();
		}
		// Registers the receiver again if destroy removed it.
		registerBroadCast();

		RecordModel record = new RecordModel();
		record.setRecordJsonData(mContext, cMaReportCommonInfo, param, this);
		if (record.getRecordJsonData() == null
				|| record.getRecordJsonData().equals("")) {
			return;
		}
		Vector<RecordModel> vec = getVecByType(bussinessType);
		synchronized (vec) {
			// When 256 records are waiting, the new one is dropped; head insertion with tail
			// removal by the worker keeps the order first-in, first-out.
			if (vec.size() < CACHE_LIST_SIZE) {
				vec.add(0, record);
			}
		}
		// The worker waits on the RecordDemons monitor, so the notify must hold that same
		// lock; it is taken after the cache lock is released, as the worker checks the caches
		// while holding it.
		synchronized (mRecordDemons) {
			mRecordDemons.notify();
		}
	}

	/** Cache列表的大小限制 */
	private int CACHE_LIST_SIZE = 256;
	/** 内存中存活的缓存 */
	public SparseArray<Vector<RecordModel>> recordCacheVec;

	/**
	 * Called by the worker after each stored record, while it holds that type's cache lock. A
	 * trigger fires when the strategy reports overload for the current network type or the count
	 * is a positive multiple of 300; a pending message for the type is left alone. The delay is
	 * MSG_DELAY_TIME minus the time since the last send, clamped at 0: sent 4000 ms ago gives 6000
	 * ms, 12000 ms ago gives 0.
	 */
	@Override
	public void judgeLimitAndSendMessage(int bussinessType) {
		ReportStrategyModel reportStrgy = getStrategyByType(bussinessType);
		String netType = NetUtils.getNetworkType(mContext);
		if (reportStrgy == null) {
			return;
		} else {
			long curCount = mRecordNumList[bussinessType];
			MaCommonUtil.MaCommonUtilLog(LOG_TAG,
					"JudgeLimitAndSendMessage [NetType:" + netType
							+ "][Count:" + curCount + "]");
			if (reportStrgy.isCountOverload(netType, curCount)
					|| (curCount > 0 && (0 == (curCount % 300)))) {
				if (mDelayGoneHandler.hasMessages(bussinessType)) {
					return;
				}
				long currentTime = System.currentTimeMillis();
				long lastSendBroadTime;
				lastSendBroadTime = mLastSendBroadCastTimeList[bussinessType];
				long waitTime = currentTime - lastSendBroadTime;
				MaCommonUtil.MaCommonUtilLog(LOG_TAG,
						"JudgeLimitAndSendMessage,judge true,[wait time:"
								+ (MSG_DELAY_TIME - waitTime > 0 ? (MSG_DELAY_TIME - waitTime)
										: 0) + "][BussinessType:" + bussinessType
								+ "]");
				mDelayGoneHandler.sendEmptyMessageDelayed(bussinessType,
						(MSG_DELAY_TIME - waitTime > 0 ? (MSG_DELAY_TIME - waitTime)
								: 0));
			} else {
				// When neither condition holds, any pending trigger for this type is cancelled.
				mDelayGoneHandler.removeMessages(bussinessType);
			}
		}
	}

	/** 上报的时间间隔 */
	private long MSG_DELAY_TIME = 10000l;

	/** 检查数据库中所有的数据 */
	@Override
	public void checkAllDataInDB() {
		for (int i = 0; i < MaCommonUtil.RECORD_TYPE_MAX; i++) {
			checkDataInDBByType(i);
		}
	}

	/**
	 * Index 0 is the exception table and 1 the statistic table; any type other than RECORD_TYPE_EX
	 * maps to "statistic".
	 */
	private String[] dbNames = { "exception", "statistic"};

	@Override
	public void checkDataInDBByType(int bussinessType) {
		String dbName = "";
		switch (bussinessType) {
		case MaCommonUtil.RECORD_TYPE_EX:// exception
			dbName = dbNames[0];
			break;
		case MaCommonUtil.RECORD_TYPE_STATISTIC:// statistic
			dbName = dbNames[1];
			break;
		default:
			dbName = dbNames[1];
			break;
		}
		// Reads at most the strategy's per-network-type count of rows; they are only logged.
		if (getStrategyByType(bussinessType) != null) {
			Long count = getStrategyByType(bussinessType)
					.getPerCountByConditionType(
							NetUtils.getNetworkType(mContext));
			MaCommonUtil.MaCommonUtilLog(LOG_TAG, "count : " + count
					+ "   netType : "
					+ NetUtils.getNetworkType(mContext));
			// 查询落库执行sql
			ArrayList<RecordModel> select = mDBManager.queryLimit(dbName, count);
			if (select != null) {
				for (int i = 0; i < select.size(); i++) {
					RecordModel record = select.get(i);
					MaCommonUtil.MaCommonUtilLog(LOG_TAG, "select(" + dbName
							+ "):-- " + record.getId() + " : "
							+ record.getRecordJsonData());
				}
			}
		}
	}

	@Override
	public void addCommonInfo(HashMap<String, String> params, String userName,
			int bussinesType) {
		// Exception records get accountId, statistic records uid, others only net_type; params
		// must be non-null.
		switch (bussinesType) {
		case MaCommonUtil.RECORD_TYPE_EX:
			params.put("accountId",
					CommonInfoModel.getEncryptLoginUserName(userName));
			break;
		case MaCommonUtil.RECORD_TYPE_STATISTIC:
			params.put("uid",
					CommonInfoModel.getEncryptLoginUserName(userName));
			break;
		}
		params.put("net_type", NetUtils.getNetworkType(mContext));
	}

	@Override
	public long incrementRecordNum(int bussinessType) {
		// Increment and read happen under the type's lock, so the returned value is the count
		// after this record.
		synchronized (mRecordNumlocks[bussinessType % 2]) {
			mRecordNumList[bussinessType]++;
			return mRecordNumList[bussinessType];

		}
	}

	/**
	 * 更新策略
	 * 
	 * @param strategy
	 * @param bussinessType
	 * @return
	 */
	@Override
	public ReportStrategyModel updateReportStrategy(String strategy,
			int bussinessType) {
		// With no model in memory, the returned model is parsed from the stored pre-strategy,
		// while the incoming string is only persisted when it differs. With a model, a differing
		// string is parsed into it in place and persisted; an equal string writes nothing.
		ReportStrategyModel reportStrategyModel;
		if (mStrategyList.get(bussinessType) == null) {
			String preStrategy = getPreStrategy(bussinessType);
			reportStrategyModel = new ReportStrategyModel(preStrategy);
			mStrategyList.put(bussinessType, reportStrategyModel);
			if (!preStrategy.equals(strategy)) {
				MaCommonUtil.MaCommonUtilLog(LOG_TAG,
						"!preStrategy.equals(str)   check");
				setPreStrategy(bussinessType, strategy);
			}
		} else { // 设置预策略
			reportStrategyModel = mStrategyList.get(bussinessType);
			if (reportStrategyModel.reportStrategyStr.equals(strategy)) {
				MaCommonUtil.MaCommonUtilLog(LOG_TAG,
						"strategy.reportStrategyStr.equals(str)  equalse not need update");
			} else {
				MaCommonUtil.MaCommonUtilLog(LOG_TAG, "  update   strategy");
				reportStrategyModel.parse(strategy);
				setPreStrategy(bussinessType, strategy);
			}
		}
		return reportStrategyModel;
	}

	@Override
	public long getRecordNumByType(int bussinessType) {
		return mRecordNumList[bussinessType];
	}

	@Override
	public long updateRecordNumFromDB(int bussinessType) {
		String tableName = MaCommonUtil.TABLE_NAME_LIST[bussinessType];
		synchronized (mRecordNumlocks[bussinessType % 2]) {
			long count = mDBManager.queryCount(tableName);
			mRecordNumList[bussinessType] = count;
			return count;
		}
	}

	@Override
	public void setPreStrategy(int bussinessType, String strategy) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("sdkstrategy" + bussinessType, strategy);
		MaCommonUtil.MaCommonUtilLog(LOG_TAG, "set strategyInfo bussinessType:"
				+ bussinessType + " strategy:" + strategy);
		// commit writes synchronously before the in-memory copy is updated.
		editor.commit();
		mArrayPreStrategy.put(bussinessType, strategy);
	}

	@Override
	public String getPreStrategy(int bussinessType) {
		String str = "";
		// Falls back to preferences when the cache has no entry and caches the result, "" when
		// nothing is stored.
		if (mArrayPreStrategy.size() < bussinessType
				|| mArrayPreStrategy.get(bussinessType) == null) {
			str = sharedPreferences.getString("sdkstrategy" + bussinessType, "");
			MaCommonUtil.MaCommonUtilLog(LOG_TAG,
					"get strategyInfo bussinessType:" + bussinessType
							+ " strategy:" + str);
			mArrayPreStrategy.put(bussinessType, str);
		} else {
			str = mArrayPreStrategy.get(bussinessType);
		}
		return str;
	}

	@Override
	public Vector<RecordModel> getVecByType(int bussinessType) {
		// Out-of-range types give null, which the worker treats as a signal to stop.
		return (bussinessType >= 0 && bussinessType < MaCommonUtil.RECORD_TYPE_MAX) ? recordCacheVec
				.get(bussinessType) : null;
	}

	@Override
	public ReportStrategyModel getStrategyByType(int bussinessType) {
		return (bussinessType >= 0 && bussinessType < MaCommonUtil.RECORD_TYPE_MAX) ? mStrategyList
				.get(bussinessType) : null;
	}

	@Override
	public void getDataCountByType(int bussinessType) {
		String dbName = "";
		switch (bussinessType) {
		case MaCommonUtil.RECORD_TYPE_EX:
			dbName = dbNames[0];
			break;
		case MaCommonUtil.RECORD_TYPE_STATISTIC:
			dbName = dbNames[1];
			break;
		default:
			dbName = dbNames[1];
			break;
		}
		// The count is only logged.
		long count = mDBManager.queryCount(dbName);
		MaCommonUtil.MaCommonUtilLog(LOG_TAG, "The quantity of " + dbName
				+ " is:" + count);
	}

	@Override
	public void destroy() {
		MaCommonUtil.MaCommonUtilLog(LOG_TAG, "destroy");
		// Order matters: pending triggers are removed, then the worker is flagged and woken so it
		// leaves its wait.
		unRegisterBroadCast();
		mDelayGoneHandler.removeMessages(1, null);
		mDelayGoneHandler.removeMessages(0, null);
		if (mRecordDemons != null) {
			mRecordDemons.stopThread();
			// notify needs the worker's monitor; the woken worker sees the stop flag and exits.
			synchronized (mRecordDemons) {
				try {
					mRecordDemons.notify();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		if (recordCacheVec != null) {
			// With the caches and strategies cleared, getVecByType returns null and reqRecord
			// drops new records.
			recordCacheVec.clear();
		}
		if (mStrategyList != null) {
			mStrategyList.clear();
		}
		mRecordDemons = null;
		if (conn != null) {
			try {
				mContext.unbindService(conn);// 不再绑定服务
				// conn is cleared only when unbinding succeeds.
				conn = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			MaCommonUtil.MaCommonUtilLog(LOG_TAG, "conn is null");
		}

		try {
			Intent intent = new Intent(mContext, JDMAService.class);
			mContext.stopService(intent);
			ijdmaService = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The database singleton is released 5000 ms later through the handler's MSG_GONE case.
		mDelayGoneHandler.sendEmptyMessageDelayed(MSG_GONE, 5000l);

	}

	@Override
	public ReportStrategyModel getStratege(int bussinessType) {
		return mStrategyList.get(bussinessType);
	}

	@Override
	public void openUnWifiReport() {
	}

	@Override
	public void closeUnWifiReport() {
	}

	@Override
	public void setCurrDebugMode(boolean currMode) {
		try {
			mCurrDebugMode = currMode;
			MaCommonUtil.MaCommonUtilLog(LOG_TAG, "set debug mode !");
			if (ijdmaService != null) ijdmaService.setCurrDebugMode(currMode);
		} catch (Exception e) {
		}
	}
}
