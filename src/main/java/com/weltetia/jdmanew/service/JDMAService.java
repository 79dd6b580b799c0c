/*
 * Runs the reporting side as a bound Android service. onBind reads the init info and saved
 * strategies from the intent, seeds a ReportStrategyModel for each business type and starts a
 * strategy refresh for every type; each refresh runs a StrategyRefreshDemon on its own thread.
 * dealGetStrategySucc and dealGetStrategyFail clear the refresh flag, make sure the type's
 * ReportDemon thread runs, and post a delayed handler message that starts the next refresh. Every
 * SparseArray is keyed by business type, while locks and running flags are chosen by type parity.
 * The handler also wakes waiting report demons when clients call invokeThread.
 */
package com.weltetia.jdmanew.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.SparseArray;

import com.weltetia.jdmanew.IJDMAService;
import com.weltetia.jdmanew.common.utils.MaCommonUtil;
import com.weltetia.jdmanew.db.DBCore;
import com.weltetia.jdmanew.model.CommonInfoModel;
import com.weltetia.jdmanew.model.ReportStrategyModel;
import com.weltetia.jdmanew.sdkinterface.MaInitCommonInfo;
import com.weltetia.jdmanew.servicereport.ReportDemon;
import com.weltetia.jdmanew.servicereport.StrategyRefreshDemon;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JDMAService extends Service {
	
	private ReportStrategyModel reportStrategyModel;

	/**
	 * 公共参数信息
	 */
	protected CommonInfoModel commonInfoModel;
	public static final String LOG_TAG = JDMAService.class.getName();
	private MaInitCommonInfo mCommonInitInfo;
	/**
	 * Last strategy text per business type, seeded from the bind intent and replaced by each
	 * accepted server reply; it is the fallback when a model has to be built from scratch.
	 */
	private SparseArray<String> mArrayPreStrategy;
	/**
	 * Parsed strategy per type; the same instance is handed to the type's ReportDemon, so parsing
	 * into it changes what a running demon sees.
	 */
	private SparseArray<ReportStrategyModel> mArrayStrategy;
	/**
	 * Report demons and their threads, both keyed by business type; the handler and checkStrategy
	 * treat demons as ready only once the thread array holds RECORD_TYPE_MAX entries.
	 */
	SparseArray<ReportDemon> mArrayReportDemon;
	SparseArray<Thread> mArrayRecordDemonThread;
	private DBCore dbManager;

	/**
	 * 策略模块锁
	 */
	private final Object[] mStrategyModleLocks = new Object[MaCommonUtil.RECORD_TYPE_MAX];
	/**
	 * Set by refreshStrategy when it starts a refresh thread, and cleared only by
	 * dealGetStrategySucc or dealGetStrategyFail for the same parity slot.
	 */
	private boolean[] mRefrStrategyIsRunningList;

	
     public JDMAService(){
    	 
     }

	
	/**
	 * Binder calls can arrive on binder threads, so invokeThread only posts the type as the
	 * message what and leaves the wake-up to mHandler.
	 */
	private IJDMAService.Stub stub = new IJDMAService.Stub() {
		@Override
		public void invokeThread(int bussinessType) {
			MaCommonUtil.MaCommonUtilLog(LOG_TAG, "invokeThread [BussinessType:" + bussinessType + "]");
			mHandler.sendEmptyMessage(bussinessType);
		}

		@Override
		public void closeUnWifiReport() {
			MaCommonUtil.MaCommonUtilLog(LOG_TAG, "closeUnWifiReport");
			// This is a static call, so it switches the non-Wi-Fi setting for ReportDemon as a
			// whole rather than for one demon.
			ReportDemon.closeUnWifiReport();
		}

		@Override
		public void openUnWifiReport() {
			MaCommonUtil.MaCommonUtilLog(LOG_TAG, "openUnWifiReport");
			ReportDemon.openUnWifiReport();
		}

		@Override
		public void setCurrDebugMode(boolean isDebug) throws RemoteException {
			MaCommonUtil.setIsDebugMode(isDebug);
		}
		
	};

	/**
	 * Returns null, so the client gets no binder, when the intent, its extras or the "commoninfo"
	 * parcelable is missing. Otherwise the saved strategy at list index i becomes both the preset
	 * text and the model for business type i. mCommonInitInfo is assigned before any refresh
	 * starts because refreshStrategy reads its itemId.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		MaCommonUtil.MaCommonUtilLog(LOG_TAG, "OnBind");
		if (null != intent) {
			Bundle bundle = intent.getExtras();
			if (null == bundle) {
				MaCommonUtil.MaCommonUtilLog(LOG_TAG, "bundle null");
				return null;
			}
			mCommonInitInfo = (MaInitCommonInfo) bundle.getParcelable("commoninfo");
			if (null == mCommonInitInfo) {
				MaCommonUtil.MaCommonUtilLog(LOG_TAG, "mCommonInitInfo is null");
				return null;
			}
			// JDMaDbImpl puts a Vector; it arrives as an ArrayList only when the bundle was parcelled.
			@SuppressWarnings("unchecked")
			List<String> prevVec = (List<String>) bundle.getSerializable("prestrategy");
			for (int i = 0; i < prevVec.size(); i++) {
				String strategy = prevVec.get(i);
				MaCommonUtil.MaCommonUtilLog(LOG_TAG, "preStrategy:" + strategy + " bussinessType:" + i);
				setPreStrategy(i, strategy);
				ReportStrategyModel reportStrategyModel = new ReportStrategyModel(strategy);
				mArrayStrategy.put(i, reportStrategyModel);
			}
			MaCommonUtil.MaCommonUtilLog(LOG_TAG, "VEC size:" + mArrayPreStrategy.size());
			commonInfoModel = CommonInfoModel.getInstance(this, mCommonInitInfo);
	
			// 开始第一次更新策略
			for (int i = 0; i < MaCommonUtil.RECORD_TYPE_MAX; i++) {
				refreshStrategy(i);
			}
			return stub;
		}
		return null;
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		MaCommonUtil.MaCommonUtilLog(LOG_TAG, "onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}


	/**
	 * Builds every array and lock before any bind, since onBind and the handler index into them;
	 * Android runs onCreate before onBind.
	 */
	@Override
	public void onCreate() {
		MaCommonUtil.MaCommonUtilLog(LOG_TAG, "onCreate,pid=" + android.os.Process.myPid());
		dbManager = DBCore.getInstance(JDMAService.this);		
		mArrayRecordDemonThread = new SparseArray<Thread>();
		mArrayReportDemon = new SparseArray<ReportDemon>();
		mArrayStrategy = new SparseArray<ReportStrategyModel>();
		mArrayPreStrategy=new SparseArray<String> ();
		mRefrStrategyIsRunningList = new boolean[MaCommonUtil.RECORD_TYPE_MAX];
		for (int bussinessType = 0; bussinessType < MaCommonUtil.RECORD_TYPE_MAX; bussinessType++) {
			mStrategyModleLocks[bussinessType] = new Object();
			mRefrStrategyIsRunningList[bussinessType] = false;
		}
		MaCommonUtil.MaCommonUtilLog(LOG_TAG, "Vec size1:" + mArrayPreStrategy.size());
		
	}

	@Override
	public boolean onUnbind(Intent intent) {
		MaCommonUtil.MaCommonUtilLog(LOG_TAG, "onUnbind");
		for (int i = 0; i < mArrayReportDemon.size(); i++) {
			ReportDemon reportDemon = mArrayReportDemon.get(i);
			stopThread(reportDemon);
			mHandler.removeMessages(0);
		}

		return super.onUnbind(intent);

	}

	/**
	 * Cancels the pending refresh timers so no strategy refresh is scheduled after the service
	 * ends; demon wake-up messages are not removed here.
	 */
	@Override
	public void onDestroy() {
		MaCommonUtil.MaCommonUtilLog(LOG_TAG, "onDestroy");
		mHandler.removeMessages(MaCommonUtil.HANDLER_STRATEGE_REFRESH_STATIC);
		mHandler.removeMessages(MaCommonUtil.HANDLER_STRATEGE_REFRESH_EX);
		super.onDestroy();
	}

	private void stopThread(ReportDemon reportDemon) {

	}

	/**
	 * Starts at most one refresh per parity slot: if the slot's flag is already set, the call does
	 * nothing, so a timer firing for type 1 while an earlier type 1 refresh is still open is
	 * dropped. Until one of the deal methods clears the flag, no further refresh starts for that
	 * slot. The thread receives the current model, which is null when no preset was stored for the
	 * type.
	 */
	public void refreshStrategy(int bussinessType) {

		// 同时只允许一个刷新策略任务在执行
		synchronized (mStrategyModleLocks[bussinessType % 2]) {// lockIndex=bussinessType%2
			if (false == mRefrStrategyIsRunningList[bussinessType % 2]) {
				MaCommonUtil.MaCommonUtilLog(LOG_TAG, "refreshStrategy[" + bussinessType + "]");
				mRefrStrategyIsRunningList[bussinessType % 2] = true;
				StrategyRefreshDemon refreshStrategy = new StrategyRefreshDemon(mHandler, bussinessType,
						mArrayStrategy.get(bussinessType), this, mCommonInitInfo.itemId);
				Thread getStrategyThread = new Thread(refreshStrategy);
				getStrategyThread.start();
			}
		}

	}

	/**
	 * Built with the no-argument constructor, so messages run on the looper of the thread that
	 * constructs the service. Message what values 0 and 1 wake report demons, and the two refresh
	 * constants trigger scheduled strategy refreshes.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			int what = msg.what;
			switch (what) {
			case 0:
			case 1:
				ReportDemon currDemon = null;
				// Reads the demon under the service monitor, which checkStrategy and
				// checkReportThread also hold while they create or update demons, and only once
				// every type's thread is registered.
				synchronized (JDMAService.this) {
					if (mArrayReportDemon != null && mArrayRecordDemonThread != null
							&& mArrayRecordDemonThread.size() == MaCommonUtil.RECORD_TYPE_MAX) {
						currDemon = mArrayReportDemon.get(what);
					}
				}
				if (currDemon != null) {
					// notify must be called while holding the demon's own monitor, otherwise it
					// throws IllegalMonitorStateException; it wakes one thread waiting on that
					// demon.
					synchronized (currDemon) {
						try {
							currDemon.notify();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				break;

			case MaCommonUtil.HANDLER_STRATEGE_REFRESH_STATIC:
				MaCommonUtil.MaCommonUtilLog(LOG_TAG,
						"HANDLER_STRATEGE_REFRESH_STATIC start:" + System.currentTimeMillis());
				refreshStrategy(1);
				MaCommonUtil.MaCommonUtilLog(LOG_TAG,
						"HANDLER_STRATEGE_REFRESH_STATIC end:" + System.currentTimeMillis());
				break;

			case MaCommonUtil.HANDLER_STRATEGE_REFRESH_EX:
				MaCommonUtil.MaCommonUtilLog(LOG_TAG,
						"HANDLER_STRATEGE_REFRESH_EX start:" + System.currentTimeMillis());
				refreshStrategy(0);
				MaCommonUtil.MaCommonUtilLog(LOG_TAG,
						"HANDLER_STRATEGE_REFRESH_EX end:" + System.currentTimeMillis());
				break;
			}
		}
	};

	/***
	 * 策略获取失败
	 */

	public void dealGetStrategyFail(int bussinessType) {
		// On failure the current model is kept, but the report thread is still started if needed,
		// built from the preset strategy when no model exists, and the next attempt is scheduled
		// after the model's cycle.
		synchronized (mStrategyModleLocks[bussinessType % 2]) {
			mRefrStrategyIsRunningList[bussinessType % 2] = false;
			checkReportThread(bussinessType);
			ReportStrategyModel reportStrategyModel = mArrayStrategy.get(bussinessType);
			if (null != reportStrategyModel) {
				Message msg = Message.obtain();
				if (bussinessType == MaCommonUtil.RECORD_TYPE_EX) {
					msg.what = MaCommonUtil.HANDLER_STRATEGE_REFRESH_EX;
				} else {
					msg.what = MaCommonUtil.HANDLER_STRATEGE_REFRESH_STATIC;
				}
				// The cycle is multiplied by 60 * 1000, so it is taken as minutes: a cycle of 30
				// delays the next refresh by 1,800,000 ms.
				mHandler.sendMessageDelayed(msg, reportStrategyModel.getlCycle() * 60 * 1000);
			}
		}

	}

	/**
	 * 获取到服务器的策略,处理策略 通知该ReportDemon 根据此策略更新值
	 */

	public void dealGetStrategySucc(int bussinessType, String strategyInfo) {
		// The running flag is cleared first so a later refreshStrategy for this slot is not
		// skipped. checkStrategy runs before checkReportThread, so a newly created demon is built
		// from the freshly parsed model.
		synchronized (mStrategyModleLocks[bussinessType % 2]) {
			mRefrStrategyIsRunningList[bussinessType % 2] = false;
			MaCommonUtil.MaCommonUtilLog(LOG_TAG,
					"HANDLER_GET_STRATEGE_SUCC bussinessType:" + bussinessType + " strategyInfo:" + strategyInfo);
			checkStrategy(bussinessType, strategyInfo);
			checkReportThread(bussinessType);
			ReportStrategyModel reportStrategyModel = mArrayStrategy.get(bussinessType);
			if (reportStrategyModel != null) {
				Message msg = Message.obtain();
				if (bussinessType == MaCommonUtil.RECORD_TYPE_EX) {
					msg.what = MaCommonUtil.HANDLER_STRATEGE_REFRESH_EX;
				} else {
					msg.what = MaCommonUtil.HANDLER_STRATEGE_REFRESH_STATIC;
				}
				Long cycle = reportStrategyModel.getlCycle();
				MaCommonUtil.MaCommonUtilLog(LOG_TAG, "Cycle:" + cycle + " bussinessType:" + bussinessType);
				mHandler.sendMessageDelayed(msg, reportStrategyModel.getlCycle() * 60 * 1000);
			}

		}
	}

	/**
	 * Accepts a reply only when it parses as JSON and its trimmed "code" equals "0": " 0 " passes,
	 * but a missing code gives "" and the reply is ignored without touching the preset or sending
	 * a broadcast. An accepted reply becomes the new preset text and is broadcast with action
	 * android.intent.action.triggerapp.
	 */
	private synchronized void checkStrategy(int bussinessType, String strategyInfo) {
		MaCommonUtil.MaCommonUtilLog(LOG_TAG, "begin checkStrategy");
		ReportStrategyModel reportStrategyModel = mArrayStrategy.get(bussinessType);
		JSONObject strategyJson;
		try {

			strategyJson = new JSONObject(strategyInfo);
			String code = strategyJson.optString("code").trim();
			if (!"0".equals(code)) {
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		// Parses into the model instance the report thread already shares, so the new values reach
		// a running thread before setReportStrategy runs. With no model yet it is built from the
		// preset strategy, as checkReportThread does.
		if (reportStrategyModel == null) {
			reportStrategyModel = new ReportStrategyModel(getPreStrategy(bussinessType));
			mArrayStrategy.put(bussinessType, reportStrategyModel);
		}
		reportStrategyModel.parse(strategyInfo);

		// Stores the raw reply, so a model built later from the preset starts from the latest
		// accepted strategy.
		setPreStrategy(bussinessType, strategyInfo);

		Intent intentmessage = new Intent();

		Bundle bundle = new Bundle();
		bundle.putInt("restype", MaCommonUtil.BROADCAST_UPDATESTRATEGE); // 服务器策略
		bundle.putInt("bussinesstype", bussinessType);
		bundle.putString("message", strategyInfo);
		intentmessage.putExtras(bundle);
		intentmessage.setAction("android.intent.action.triggerapp");
		sendBroadcast(intentmessage);
		MaCommonUtil.MaCommonUtilLog(LOG_TAG,
				"sendBroadcast bussniessType:" + bussinessType + " message:" + strategyInfo);

		if (null == mArrayReportDemon || null == mArrayRecordDemonThread) {
			MaCommonUtil.MaCommonUtilLog(LOG_TAG,
					"null == mArrayReportDemon || null == mArrayRecordDemonThread      check return udpate");
			return;

		}

		// Until every type has a thread, the demon is left alone; checkReportThread, which runs
		// right after, creates it from the already updated model.
		if (mArrayRecordDemonThread.size() != MaCommonUtil.RECORD_TYPE_MAX) {
			MaCommonUtil.MaCommonUtilLog(LOG_TAG,
					"mArrayRecordDemonThread.size() != MaCommonUtil.RECORD_TYPE_MAX      check return udpate");
			return;
		}

		ReportDemon reportDemon = mArrayReportDemon.get(bussinessType);
		if (reportDemon == null) {
			MaCommonUtil.MaCommonUtilLog(LOG_TAG, "reportDemonstr      check return udpate");
			return;
		}

		reportDemon.setReportStrategy(mArrayStrategy.get(bussinessType));
		MaCommonUtil.MaCommonUtilLog(LOG_TAG,
				"setReportStrategy bussniessType:" + bussinessType + " strategyInfo:" + strategyInfo);
	}

	/**
	 * Makes sure the type has a model, built from the preset text if absent, and a report demon. A
	 * demon is created while fewer than RECORD_TYPE_MAX threads exist or none exists for this
	 * type, and its class name comes from RECORD_CLASS_ANME[bussinessType]. If reflection fails,
	 * nothing is registered, so the next call tries again.
	 */
	private synchronized void checkReportThread(int bussinessType) {

		ReportStrategyModel reportStrategyModel = mArrayStrategy.get(bussinessType);
		if (reportStrategyModel == null) {
			String strategyInfo = getPreStrategy(bussinessType);
			reportStrategyModel = new ReportStrategyModel(strategyInfo);//由预策略生成的
			mArrayStrategy.put(bussinessType, reportStrategyModel);
		}
		if (mArrayReportDemon == null) {
			mArrayRecordDemonThread = new SparseArray<Thread>();
		}

		if (mArrayRecordDemonThread.size() < MaCommonUtil.RECORD_TYPE_MAX
				|| mArrayRecordDemonThread.get(bussinessType) == null) {

			String reportClassName = MaCommonUtil.RECORD_CLASS_ANME[bussinessType];
			ReportDemon reportDemon;
			try {
				reportDemon = (ReportDemon) getAttributeObject(reportClassName, bussinessType);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			// Naming the thread after the demon class tells the per-type threads apart.
			Thread threadRecord = new Thread(reportDemon);
			threadRecord.setName(reportClassName);
			threadRecord.start();

			// Both arrays get their entry together, so the size check on the thread array also
			// means every type has a demon.
			mArrayReportDemon.put(bussinessType, reportDemon);
			mArrayRecordDemonThread.put(bussinessType, threadRecord);
		}

		Thread curThread = mArrayRecordDemonThread.get(bussinessType);
		if (null == curThread || curThread.isAlive()) {
			return;
		}
		curThread.start();
	}
	
	/**
	 * The named class needs a public constructor taking exactly DBCore, Context, Handler,
	 * MaInitCommonInfo and ReportStrategyModel; any lookup or construction failure propagates to
	 * checkReportThread. The demon receives the same model instance that is stored in
	 * mArrayStrategy.
	 */
	private Object getAttributeObject(String className ,int bussinessType)  throws Exception {
		return Class.forName(className).getConstructor(DBCore.class,Context.class,Handler.class,MaInitCommonInfo.class,ReportStrategyModel.class)
				.newInstance(dbManager,this,mHandler,mCommonInitInfo,mArrayStrategy.get(bussinessType));
	}

	/**
	 * Creates the array lazily, so this works even before onCreate has run; a later call for the
	 * same type replaces the text.
	 */
	public void setPreStrategy(int bussinessType, String preStrategy) {
		if(mArrayPreStrategy == null) {
			mArrayPreStrategy=new SparseArray<String>();
		}
		mArrayPreStrategy.put(bussinessType, preStrategy);
	}

	/**
	 * Never returns null: with no array, or no entry for the type, it returns the empty string,
	 * which callers pass straight to ReportStrategyModel.
	 */
	public String getPreStrategy(int bussinessType) {
		if (mArrayPreStrategy == null) {
			return "";
		} else {
			String preStragegyStr = mArrayPreStrategy.get(bussinessType);
			if (null == preStragegyStr) {
				preStragegyStr = "";
			}
			return preStragegyStr;
		}
	}

}
