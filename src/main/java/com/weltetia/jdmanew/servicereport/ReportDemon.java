/*
 * Runs report rounds for one business type. reportFromDB reads a batch of stored records and wraps
 * them in the common info JSON. It compresses and posts the batch, then deletes it once the server
 * answers with parseable JSON. reportDemonMain then schedules a handler message for the next
 * round, broadcasts success and blocks on this object until woken. Subclasses supply the table,
 * URLs and type through initDemon, which the constructor calls, and they supply the run loop.
 * Results and failures reach the host app as broadcasts scoped to its own package.
 */
package com.weltetia.jdmanew.servicereport;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.weltetia.jdmanew.Jnipackage.SdkJniInter;
import com.weltetia.jdmanew.common.secure.NewBase64;
import com.weltetia.jdmanew.common.utils.MaCommonUtil;
import com.weltetia.jdmanew.common.utils.NetUtils;
import com.weltetia.jdmanew.db.DBCore;
import com.weltetia.jdmanew.http.StatisHttpPost;
import com.weltetia.jdmanew.model.CommonInfoModel;
import com.weltetia.jdmanew.model.RecordModel;
import com.weltetia.jdmanew.model.ReportStrategyModel;
import com.weltetia.jdmanew.sdkinterface.MaInitCommonInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ReportDemon implements Runnable {
	protected final String LOG_TAG = ReportDemon.class.getSimpleName();
	protected boolean stopThreadFlag = false; // 停止线程标示
	protected String mGetStrategyUrl = ""; // 获取上报数据策略的URL
	protected String mReportDataUrl = ""; // 上报数据的URL
	protected String mTableName = ""; // 表名
	protected CommonInfoModel commonInfoModel = null;

	protected Handler mHandler = null;
	protected Context mContext = null;
	protected final DBCore mDBManager;
	protected ReportStrategyModel mStrategyModel = null;

	/**
	 * Set by the first JSON or HTTP failure broadcast so that repeated failures send only one, and
	 * cleared once a server reply is parsed.
	 */
	private boolean bExHappen = false;
	protected int mBusinessType = 0;

	/**
	 * 非WiFi网络下停止上报的标示，所有子类共享这个变量
	 */
	private static boolean unWifiStopFlag = false;

	/**
	 * initDemon runs only when a strategy model is given; with null, the table, URLs and type keep
	 * their empty and zero defaults and the model stays null.
	 */
	public ReportDemon(DBCore dbManager, Context context, Handler handler, MaInitCommonInfo commoninfo, ReportStrategyModel strategyModel) {
		mHandler = handler;
		mDBManager = dbManager;
		commonInfoModel = CommonInfoModel.getInstance(context, commoninfo);
		mContext = context.getApplicationContext();
		bExHappen = false;
		mStrategyModel = strategyModel;
		if (mStrategyModel != null) {
			synchronized (mStrategyModel) {
				mStrategyModel = strategyModel;
			}
			initDemon();
		}
	}

	public abstract void initDemon();

	public boolean isExHappen() {
		return bExHappen;
	}

	/**
	 * The flag is static, so this pauses reporting off WiFi for every report thread at once;
	 * reportFromDB checks it at the start of each round.
	 */
	public static void closeUnWifiReport() {
		unWifiStopFlag = true;
	}

	public static void openUnWifiReport() {
		unWifiStopFlag = false;
	}

	public void reportDemonMain(boolean bNotifyActivity) {
		long resultType = 0;
		int errCode = 0;
		Long strategyCount = mStrategyModel.getPerCountByConditionType(NetUtils.getNetworkType(mContext));
		MaCommonUtil.MaCommonUtilLog(LOG_TAG,"reportDemonMain[count"+strategyCount+"]");
			errCode = reportFromDB(bNotifyActivity);
		// Drops any still-pending message of this type so that only one next-round trigger is
		// queued.
		mHandler.removeMessages(mBusinessType);
		Long strategyTime = mStrategyModel.getPerSecondByConditionType(NetUtils.getNetworkType(mContext));
		try {
			
			// 上报间隔至少10秒
			MaCommonUtil.MaCommonUtilLog(LOG_TAG,"sendEmptyMessageDelayed [time:"+(strategyTime * 1000 > MaCommonUtil.REPORT_MIN_INTERVAL_TIME ? strategyTime * 1000 : MaCommonUtil.REPORT_MIN_INTERVAL_TIME)+"][type:"+mBusinessType+"]");
			// The delay is the strategy's seconds for the current network times 1000, raised to
			// the minimum interval; for example, 30 seconds gives 30000 ms if that exceeds the
			// minimum.
			mHandler.sendEmptyMessageDelayed(mBusinessType, strategyTime * 1000 > MaCommonUtil.REPORT_MIN_INTERVAL_TIME ? strategyTime * 1000 : MaCommonUtil.REPORT_MIN_INTERVAL_TIME);
			if (errCode == 0) {
				resultType = MaCommonUtil.BROADCAST_RESULT_SEND_REPORT_SUCC;				
				sendBroadCastString((int) resultType);				
			}
			// Blocks until this instance is notified; an interrupt is printed and ends the round
			// so the run loop can recheck stopThreadFlag.
			synchronized (this) {
				wait();
			}			
		} catch (InterruptedException e) {
			e.printStackTrace();
		}		
	}

	@Override
	public abstract void run();

	/**
	 * Returns 1 when nothing was sent: the device is off WiFi while non-WiFi reporting is paused,
	 * there is no strategy, no update is needed, or no records are stored. Returns 0 when the
	 * batch was built and the post succeeded. Returns -1 on a build failure, a post failure or
	 * running out of memory.
	 */
	protected int reportFromDB(boolean bNotifyActivity) {	
		MaCommonUtil.MaCommonUtilLog(LOG_TAG,"onCreate,pid="+android.os.Process.myPid());
		int errorcode = 1;
		long firstId = -1;
		long lastId = -1;
		
		if (NetUtils.isWifi(mContext) || !unWifiStopFlag) {
		
		String bp = "";
		// Only statistic records get the bp.report tag in the common JSON header.
		if(MaCommonUtil.RECORD_TYPE_STATISTIC==mBusinessType)
		{
			bp = "bp.report";				
		}
		JSONObject baseJson = commonInfoModel.dataToJson(mContext,mBusinessType,bp);
		
		if (mStrategyModel == null || !mStrategyModel.isNeedUpdate()) {
			return 1;
		}		
		Long strategyCount = mStrategyModel.getPerCountByConditionType(NetUtils.getNetworkType(mContext));
		MaCommonUtil.MaCommonUtilLog(LOG_TAG,"reportFromDB GET COUNT:"+strategyCount);
		// Fetches at most the strategy's per-round count for the current network type.
		ArrayList<RecordModel> recordlist = mDBManager.queryLimit(mTableName, strategyCount);		
		String strRecordData = null;
		RecordModel r = null;
		if (recordlist.size() > 0) {
			JSONArray jsonarray = new JSONArray();
			JSONObject curJsondata = null;
			String curJsonStr = "";
			errorcode = -1;
			try {
				for (int i = 0; i < recordlist.size(); i++) {
					r = recordlist.get(i);
					strRecordData = r.getRecordJsonData();
					curJsondata = new JSONObject(strRecordData);
					// The ids of the first and last records tell delete which batch to remove;
					// with a single record, both hold the same id.
					if (i == 0) {
						firstId = Long.parseLong(r.getId());
					}
					if (i == recordlist.size() - 1) {
						lastId = Long.parseLong(r.getId());
					}
					jsonarray.put(curJsondata);
				}
				// The records go under the data key of the common info object.
				baseJson.put("data", jsonarray);
				curJsonStr = baseJson.toString();
				MaCommonUtil.MaCommonUtilLog(LOG_TAG,"jsonStr:"+curJsonStr);
				errorcode = 0;
			} catch (JSONException e) {
				// Only threads that notify the host report this, and only once until a later
				// parsed reply clears bExHappen.
				if (bNotifyActivity && bExHappen == false) {
					bExHappen = true;
					reqExreport("jsonException", "-1");
				}
				errorcode = -1;
			}catch (OutOfMemoryError er) {
				return errorcode;
			}
			StatisHttpPost httpPost = new StatisHttpPost(MaCommonUtil.POST_TIMEOUT, MaCommonUtil.CONN_TIMEOUT, MaCommonUtil.RETRY_NUM, "utf-8", "utf-8", true);
			httpPost.setRequestHeader("Accept-Encoding", "");
			httpPost.setStrUrl(mReportDataUrl);				
			MaCommonUtil.MaCommonUtilLog(LOG_TAG,"mReportDataUrl  :"+mReportDataUrl);
			NewBase64 newBase64 = new NewBase64();
			String returnStr="";
			try {
				// The JSON is gzipped and then passed through the native formatter; if either step
				// throws, an empty body is posted.
				returnStr = SdkJniInter.zipAndFormatString(newBase64.gZip(curJsonStr.getBytes()));
				MaCommonUtil.MaCommonUtilLog(LOG_TAG,"reportStr:"+returnStr);
			} catch (Exception e) {					
				e.printStackTrace();
			}
			httpPost.setStrData(returnStr);
			if (httpPost.send() == StatisHttpPost.SEND_OK) {
				byte[] sres = httpPost.getResponseData();
				String strRes = new String(sres);						
				MaCommonUtil.MaCommonUtilLog(LOG_TAG,"StatisHttpRequest.SEND_Okservice return :" + strRes);
				try {
					String curRes = new String(sres, "utf-8");							
					JSONObject json = new JSONObject(curRes);
					String code = json.optString("c");
					code = code.trim();
					
					// A non-zero service code is broadcast as an exception whatever
					// bNotifyActivity says, and the batch is still deleted below.
					if (!code.equals("0")) {
						reqExreport("code is " + code + " content:"	+ curJsonStr, code);
					}
					bExHappen = false;
					// Deleting only after a parseable reply keeps the records for the next round
					// when the post or the parse fails.
					mDBManager.delete(mTableName, recordlist, firstId, lastId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				errorcode = -1;						
				MaCommonUtil.MaCommonUtilLog(LOG_TAG,"setReportStrategy"+"[type:"+mBusinessType+"]");						
				if (bNotifyActivity && bExHappen == false) {
					bExHappen = true;
					reqExreport("http post fail", "-1");
				}
			}
		} else {
			errorcode = 1;
		}
		}

		return errorcode;
	}

	/**
	 * Packs an error into a string map and broadcasts it with the exception-message result type.
	 */
	protected void reqExreport(String errmsg, String errCode) {
		
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("errType", "5");
		map.put("function", "MAStatis");
		map.put("occurTime", MaCommonUtil.getCurrentMicrosecond());
		map.put("errCode", errCode);
		map.put("errNum", "1");
		map.put("errMsg", errmsg);		
		sendBroadCastHashMap(MaCommonUtil.BROADCAST_RESULT_SEND_EXCEPTION_MESSAGE, map);
	}

	// 将结果广播给业务方
	protected void sendBroadCastHashMap(int iRet, HashMap<String, String> map) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("restype", iRet);		
		bundle.putInt("bussinesstype", mBusinessType);
		bundle.putString("message", "");
		bundle.putSerializable("hashmessage", map);
		intent.putExtras(bundle);
		intent.setAction("android.intent.action.triggerapp");
		// setPackage limits delivery to receivers in this app's own package.
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent);
	}

	// 将结果广播给业务方
	protected void sendBroadCastString(int iRet) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("restype", iRet);
		bundle.putInt("bussinesstype", mBusinessType);
		intent.putExtras(bundle);
		intent.setAction("android.intent.action.triggerapp");
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent);
	}


	/**
	 * A null model is ignored; a new model takes effect from the next reportFromDB call.
	 */
	public void setReportStrategy(ReportStrategyModel strategyModel) {
		if (strategyModel != null) {
			synchronized (strategyModel) {
				mStrategyModel = strategyModel;
			}
		}

	}

	// 结束线程
	public void stopThread() {
		// The run loops test this flag only between rounds, so a thread blocked in wait keeps
		// waiting until it is woken.
		stopThreadFlag = true;
	}

};
